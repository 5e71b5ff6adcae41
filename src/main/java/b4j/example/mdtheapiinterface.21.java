package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * Servlet request handler for the API. It picks the handler named by TheAction and returns every
 * reply, including errors, in the same encrypted form.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

 public anywheresoftware.b4a.keywords.Common __c = null;
 /**
  * Supplies _encryptmessage for every reply. It must be assigned before _handle runs, because both
  * the normal path and the catch block call it.
  */
 public functions _functions = null;

// Dispatches the request's "TheAction" to its handler; every reply is JSON, encrypted and Base64 encoded.
public String _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
String _theaction = "";
String _params = "";
Object _act = null;
Object _act1 = null;
Object _act2 = null;
String _access_token = "";
// The log runs before the try block, so it records every request, including ones whose parameters
// later fail to decode.
anywheresoftware.b4a.keywords.Common.LogImpl("720119555",BA.ObjectToString(_req),0);
try {
_theaction = _req.GetParameter("TheAction");
_params = _req.GetParameter("Params");
// Params is Base64-decoded once here, before dispatch. Both the session check and the handlers
// receive the decoded text.
_params = _base64decode(_params);
// The index returned here is the position of TheAction in this list, and the case numbers depend
// on that order. Inserting a name anywhere except the end moves every later action to the wrong
// handler. Only an exact match is dispatched, and any other value falls to the default branch.
switch (BA.switchObjectToInt(_theaction,"Login","GetMandates","UpdateMandate","UpdateInstalment","GetPayments","GetPaymentsprom","ActivatePolicy","IDCheckCustomer","ChangedCustomerInfo","GetPremiumQuote","CreateTraditionalPolicy","GetTraditionalPolicy","UpdateMemberDetails","UploadLoanDetails","UploadAVSResults","DebitOrderResultFirst","DebitOrderResultSecond","DebitOrderResultSplit","GetDueDiligence","UploadDueDiligence","UploadClientPostSignature","UploadClientPostSignatureTraditional","TraditionalDODefaults","GetDebitOrderDetails","UploadClientSignature","UploadAgentSignature")) {
case 0: {
// Login is the only action that runs without _checkuserstilllive, so it is the one way to start a
// session.
_flogin(_params,_resp);
 break; }
case 1: {
// The session check reads the decoded Params, so the token must travel inside Params and not as a
// separate request parameter. The same check guards every action from case 1 onward.
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetmandates(_params,_resp);
 }else {
 // Session no longer live: reply with result code 901
Map _x = new Map();
_x.Initialize();
// CallingFunction repeats the action name so the client can match this timeout reply to its
// request.
_x.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
// ResultCode is put as a string, so the JSON carries "901" in quotes and not the number 901.
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
// The body is a JSON array that holds one object, not a bare object. Clients read element 0.
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
// An indent of 2 only affects the layout of the JSON text before encryption. It does not change
// the content.
_res = _jsong.ToPrettyString((int)(2));
// The reply is built as JSON, then encrypted, then Base64-encoded. A client must undo these steps
// in reverse order: Base64-decode, decrypt, then parse JSON.
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 2: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fupdatemandate(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UpdateMandate"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 3: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fupdateinstalment(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UpdateInstalment"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 4: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetpayments(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetPayments"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 5: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetpaymentsprom(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetPayments"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 6: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_factivatepolicy(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 7: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fidcheckcustomer(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("IDCheckCustomer"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 8: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fchangedcustomerinfo(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("ChangedCustomerInfo"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 9: {
// This test is the reverse of the other cases, but the branches are also swapped. The reply is the
// same: a timed-out body when the session check fails, and the handler otherwise.
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.False) { 
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetPremiumQuote"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 }else {
_fgetpremiumquote(_params,_resp);
 };
 break; }
case 10: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fcreatetraditionalpolicy(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("CreateTraditionalPolicy"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 11: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgettraditionalpolicy(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetTraditionalPolicy"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 12: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fupdatememberdetails(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UpdateMemberDetails"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 13: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadloandetails(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadLoanDetails"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 14: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadavsresults(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadAVSResults"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 15: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fdebitorderresultfirst(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("DebitOrderResultFirst"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 16: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fdebitorderresultsecond(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSecond"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 17: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fdebitorderresultsplit(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSplit"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 18: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetduediligence(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetDueDiligence"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 19: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadduediligence(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadDueDiligence"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 20: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadclientpostsignature(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadClientPostSignature"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 21: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadclientpostsignaturetraditional(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadClientPostSignatureTraditional"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 22: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_ftraditionaldodefaults(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("TraditionalDODefaults"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 23: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetdebitorderdetails(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetDebitOrderDetails"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 24: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadclientsignature(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadClientSignature"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 25: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadagentsignature(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadAgentSignature"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
default: {
 // Unknown action: reply with result code 501
Map _x = new Map();
_x.Initialize();
// Unlike the timeout replies, this body has no CallingFunction, because there is no recognised
// action to name.
_x.Put((Object)("Result"),(Object)("Function Not Available"));
_x.Put((Object)("ResultCode"),(Object)("501"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 break; }
}
;
 } 
       catch (Exception e97) {
			// Every exception in the try block is answered with code 999, including one from
			// decoding Params and one from inside a handler. A handler that has already written
			// part of its reply before throwing will have this body written after that output.
			ba.setLastException(e97);
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("Result"),(Object)("Internal Server Error"));
// Code 999 marks a server-side failure, set apart from 901 for a timed-out session and 501 for an
// unknown action.
_x.Put((Object)("ResultCode"),(Object)("999"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
// The catch block encrypts and encodes its reply in the same way as the try block. An exception
// raised inside _encryptmessage or _base64encode here is therefore not caught, and it leaves
// _handle.
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 }
;
 // The result reaches the client only through resp. The returned empty string carries nothing.
 return "";
}
/**
 * Sets up the class instance for ba. It must run before _handle, which uses ba in its catch block.
 */
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}
}
