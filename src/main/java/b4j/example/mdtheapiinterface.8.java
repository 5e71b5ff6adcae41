package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public anywheresoftware.b4a.keywords.Common __c = null;
    public Map _therepdetails = null;
    public String _guidg = "";
    public b4j.example.main _main = null;
    public b4j.example.dbutils _dbutils = null;
    public b4j.example.functions _functions = null;

    public String _fcreatetraditionalpolicy(String _jsondata, anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
 	String _snationalid;
 	_snationalid = "";
 	String _spoilticyproductid;
 	_spoilticyproductid = "";
 	long _ncustomerid;
 	_ncustomerid = 0;
 	long _adminprofile;
 	_adminprofile = (long) (0L);
 	Map _details;
 	_details = null;
 	anywheresoftware.b4j.objects.collections.JSONParser _p;
 	_p = new anywheresoftware.b4j.objects.collections.JSONParser();
 	_p.Initialize(_jsondata);
 	BA.IterableList _mainlist;
 	_mainlist = _p.NextArray();
 	int _mainlen = _mainlist.getSize();
 	// every value of every request object repeats the field checks
 	for (int _i = 0; _i < _mainlen; _i++) {
 		Map _map1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _mainlist.Get(_i));
 		BA.IterableList _values = _map1.Values();
 		int _valueslen = _values.getSize();
 		for (int _j = 0; _j < _valueslen; _j++) {
 			BA.ObjectToString(_values.Get(_j));
 	try {java.lang.Object _snational;
_snational = _map1.Get("IDNumber");
_snationalid = BA.ObjectToString(_snational);
if (_snationalid.length()<1) { 
_returnparamertermissingerror("CreateTraditionalPolicy","IDNumber",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","IDNumber",_resp);
return "";
 };
 	try {java.lang.Object _gueid;
_gueid = _map1.Get("guid");
_guidg = BA.ObjectToString(_gueid);
if (_guidg.length()<1) { 
_returnparamertermissingerror("CreateTraditionalPolicy","guid",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","guid",_resp);
return "";
 };
 	try {java.lang.Object _spollticyproduc;
_spollticyproduc = _map1.Get("PolicyProductID");
_spoilticyproductid = BA.ObjectToString(_spollticyproduc);
if (_spoilticyproductid.length()<1) { 
_returnparamertermissingerror("CreateTraditionalPolicy","PolicyProductID",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","PolicyProductID",_resp);
return "";
 };
 	_ncustomerid = (long) (0L);
 	try {anywheresoftware.b4a.objects.collections.List _idlist;
 	_idlist = new anywheresoftware.b4a.objects.collections.List();
 	_idlist.Initialize();
 	_idlist.Add(_snationalid);
 	_ncustomerid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idlist)));
 	} 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","IDNumber",_resp);
 };
 		}
 	}
 	_resp.setContentType("application/json; charset=UTF8");
 	anywheresoftware.b4a.objects.collections.List _paramslist;
 	_paramslist = new anywheresoftware.b4a.objects.collections.List();
 	_paramslist.Initialize();
 	_paramslist.Add(_spoilticyproductid);
 	anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs;
 	_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
 	_rs = _main._sqdb.ExecQuery2("SELECT\n  clpolicytypes.id,\n  clpolicytypes.Code,\n  clpolicytypes.Description,\n  clpolicytypes.TCover,\n  clpolicytypes.PolicyType,\n  clpolicytypes.PreUnderwriter,\n  clpolicytypes.PreAdministrator,\n  clpolicytypes.PreParlour\nFROM clpolicytypes\nWHERE clpolicytypes.id = ?\nORDER BY clpolicytypes.Description",_paramslist);
 	anywheresoftware.b4a.objects.collections.Map _itemsmap;
 	_itemsmap = new anywheresoftware.b4a.objects.collections.Map();
 	_itemsmap.Initialize();
 	if (_rs.NextRow()) {
 	anywheresoftware.b4a.objects.collections.List _replist;
 	_replist = new anywheresoftware.b4a.objects.collections.List();
 	_replist.Initialize();
 	_replist.Add(_therepdetails.Get((Object)("csIDRep")));
 	_adminprofile = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid=? limit 1",_replist)));
 	_createthesale(BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_spoilticyproductid,BA.NumberToString(_adminprofile),BA.NumberToString(_ncustomerid),BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.ObjectToString(_therepdetails.Get((Object)("Code"))),_rs.GetString("PreParlour"),_rs.GetString("TCover"),_itemsmap);
 }
;
 	anywheresoftware.b4a.objects.collections.List _salesidlist;
 	_salesidlist = new anywheresoftware.b4a.objects.collections.List();
 	_salesidlist.Initialize();
 	anywheresoftware.b4j.objects.SQL.ResultSetWrapper _salesrs;
 	_salesrs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
 	_salesidlist.Add(_ncustomerid);
 	_salesidlist.Add(_therepdetails.Get((Object)("csIDRep")));
 	_salesrs = _main._sqdb.ExecQuery2("\n"+"\tSELECT\n"+" clcustomerpolicies.id\n"+"FROM clcustomerpolicies\n"+"  INNER JOIN tblpoliciessales\n"+"    ON clcustomerpolicies.policyID = tblpoliciessales.id\n"+"  INNER JOIN clpolicytypes\n"+"    ON tblpoliciessales.MainPolicyID = clpolicytypes.id\n"+"WHERE clcustomerpolicies.customerID = ?\n"+"AND clcustomerpolicies.CurrentStatus LIKE 'In progress'\n"+"AND clcustomerpolicies.SalesRep = ?\n"+"AND clpolicytypes.PolicyCategorytype LIKE 'Traditional'",_salesidlist);
 	// the last matching policy is the one reported back
 	while (_salesrs.NextRow()) {
 	_details = _returnfulldetailsofpolicy((long)(Double.parseDouble(_salesrs.GetString("id"))));
 }
;
 	try {Map _returnmap;
_returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("CreateTraditionalPolicy"));
_returnmap.Put((Object)("Result"),(Object)("Successfully Created Policy"));
_returnmap.Put((Object)("ResultCode"),(Object)("333"));
anywheresoftware.b4a.objects.collections.List _refmap;
_refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
_refmap.Add(_details.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg;
_jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("CreateTraditionalPolicy"));
_returnmap.Put((Object)("Result"),(Object)("Internal Server Error"));
_returnmap.Put((Object)("ResultCode"),(Object)("999"));
anywheresoftware.b4a.objects.collections.List _refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 };
return "";
 }
public String _fdebitorderresultfirst(String _jsondata, anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
 	String _snationalid;
 	_snationalid = "";
 	String _transtype;
 	_transtype = "";
 	Map _responcemap;
 	_responcemap = null;
 	Map _callmap;
 	_callmap = null;
 	anywheresoftware.b4j.objects.collections.JSONParser _p;
 	_p = new anywheresoftware.b4j.objects.collections.JSONParser();
 	_p.Initialize(_jsondata);
 	BA.IterableList _mainlist;
 	_mainlist = _p.NextArray();
 	int _mainlen = _mainlist.getSize();
 	for (int _i = 0; _i < _mainlen; _i++) {
 		Map _map1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _mainlist.Get(_i));
 		BA.IterableList _values = _map1.Values();
 		int _valueslen = _values.getSize();
 		for (int _j = 0; _j < _valueslen; _j++) {
 			BA.ObjectToString(_values.Get(_j));
 	try {java.lang.Object _snational;
_snational = _map1.Get("IDNumber");
_snationalid = BA.ObjectToString(_snational);
if (_snationalid.length()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","IDNumber",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","IDNumber",_resp);
return "";
 };
 	try {java.lang.Object _gueid;
_gueid = _map1.Get("guid");
_guidg = BA.ObjectToString(_gueid);
if (_guidg.length()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","guid",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","guid",_resp);
return "";
 };
 	try {java.lang.Object _ttype;
_ttype = _map1.Get("TransType");
_transtype = BA.ObjectToString(_ttype);
if (_transtype.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
return "";
 };
 	try {_responcemap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _map1.Get("Responce"));
if (_responcemap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
return "";
 };
 	try {_callmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _map1.Get("callMap"));
if (_responcemap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
return "";
 };
 		}
 	}
 	switch (BA.switchObjectToInt(_responcemap.Get((Object)("reply_cd")),"207","Accepted","6022","Not Authorized")) {
 	case 0: case 1: case 2: case 3: {
 		Map _datamap;
 		_datamap = new Map();
 		_datamap.Initialize();
 		_datamap.Put((Object)("branch"),_therepdetails.Get((Object)("allpsBranch_cdexternal")));
 		_datamap.Put((Object)("UserID"),_therepdetails.Get((Object)("allpsuserexternal")));
 		_datamap.Put((Object)("IDNumber"),(Object)(_snationalid));
 		_datamap.Put((Object)("pmt_cycle"),(Object)(""));
 		_datamap.Put((Object)("thebank"),_callmap.Get((Object)("thebank")));
 		// TT3 uses its own field names, every other type the TT1/EFT ones
 		switch (BA.switchObjectToInt(_transtype,"TT1","EFT","TT3")) {
 		case 0: case 1: 
 			_datamap.Put((Object)("PromissoryId"),_responcemap.Get((Object)("promissory_id")));
 			_datamap.Put((Object)("Status"),_callmap.Get((Object)("status")));
 			_datamap.Put((Object)("ClientNum"),_callmap.Get((Object)("client_no")));
 			_datamap.Put((Object)("Reference"),_callmap.Get((Object)("loan_ref_no")));
 			_datamap.Put((Object)("totalValue"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/100.00));
 			_datamap.Put((Object)("instalment"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))/100.00));
 			try {_datamap.Put((Object)("totalinstalments"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))));
 			} 
       catch (Exception e) {
				ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233753",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 			break;
 		case 2: 
 			_datamap.Put((Object)("PromissoryId"),_responcemap.Get((Object)("prom_id")));
 			_datamap.Put((Object)("ClientNum"),_callmap.Get((Object)("clientno")));
 			_datamap.Put((Object)("Reference"),_callmap.Get((Object)("loanrefno")));
 			_datamap.Put((Object)("Status"),_callmap.Get((Object)("active")));
 			_datamap.Put((Object)("totalValue"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("promvalue")))/100.00));
 			_datamap.Put((Object)("instalment"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("instval")))/100.00));
 			try {_datamap.Put((Object)("totalinstalments"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("promvalue")))/BA.ObjectToNumber(_callmap.Get((Object)("instval")))));
 			} 
       catch (Exception e) {
				ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233765",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 			break;
 		default: 
 			_datamap.Put((Object)("PromissoryId"),_responcemap.Get((Object)("promissory_id")));
 			_datamap.Put((Object)("Status"),_callmap.Get((Object)("status")));
 			_datamap.Put((Object)("ClientNum"),_callmap.Get((Object)("client_no")));
 			_datamap.Put((Object)("Reference"),_callmap.Get((Object)("loan_ref_no")));
 			_datamap.Put((Object)("totalValue"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/100.00));
 			_datamap.Put((Object)("instalment"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))/100.00));
 			try {_datamap.Put((Object)("totalinstalments"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))));
 			} 
       catch (Exception e) {
				ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233777",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 			break;
 		}
 		_datamap.Put((Object)("Type"),(Object)("ACOL"));
 		_datamap.Put((Object)("DateAddedammended"),(Object)(_functions._gettodaysdate()));
 		_datamap.Put((Object)("create_dt"),(Object)(_functions._gettodaysdate()));
 		_dbutils._insertsingle("clintercondebitorders",_datamap,anywheresoftware.b4a.keywords.Common.False);
 		anywheresoftware.b4a.objects.collections.List _paramslist;
 		_paramslist = new anywheresoftware.b4a.objects.collections.List();
 		_paramslist.Initialize();
 		_paramslist.Add(_datamap.Get((Object)("branch")));
 		_paramslist.Add(_datamap.Get((Object)("PromissoryId")));
 		Map _insttmap;
 		// replace the instalment schedule of this promissory note
 		try {_main._sqdb.ExecNonQuery2("delete from clinterconinstallments where branch=? and PromissoryId=?",_paramslist);
 		_insttmap = new Map();
 		_insttmap.Initialize();
 		int _ii;
 		{
 final int step164 = 1;
 final int limit164 = (int) (BA.ObjectToNumber(_datamap.Get((Object)("totalinstalments"))));
 for (_ii = (int) (1) ;_ii <= limit164 ;_ii = _ii + step164 ) {
 	_insttmap.Put((Object)("Inst"),(Object)(_ii));
 	_insttmap.Put((Object)("branch"),_datamap.Get((Object)("branch")));
 	_insttmap.Put((Object)("PromissoryId"),_datamap.Get((Object)("PromissoryId")));
 	_insttmap.Put((Object)("Amount"),(Object)(_functions._checkdouble(BA.ObjectToString(_datamap.Get((Object)("instalment"))),1)));
 	_insttmap.Put((Object)("DateAdded"),(Object)(_functions._gettodaysdate()));
 	_insttmap.Put((Object)("Type"),(Object)(""));
 	_insttmap.Put((Object)("Cycle"),(Object)(""));
 	_insttmap.Put((Object)("InstStatus"),(Object)(""));
 	_insttmap.Put((Object)("InstDt"),(Object)(_functions._gettodaysdate()));
 	_dbutils._insertsingle("clinterconinstallments",_insttmap,anywheresoftware.b4a.keywords.Common.False);
 }
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233814",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 		break;
 	}
 	default:
 		break;
 	}
new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
 try {Map _returnmap;
_returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("DebitOrderResultFirst"));
_returnmap.Put((Object)("Result"),(Object)("Success"));
_returnmap.Put((Object)("ResultCode"),(Object)("333"));
anywheresoftware.b4a.objects.collections.List _refmap;
_refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg;
_jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("DebitOrderResultFirst"));
_returnmap.Put((Object)("Result"),(Object)("No Record"));
_returnmap.Put((Object)("ResultCode"),(Object)("000"));
anywheresoftware.b4a.objects.collections.List _refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
_refmap.Add(_main._cscustomers.getObject());
_refmap.Add(_main._csinventory.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 };
return "";
 }
}
