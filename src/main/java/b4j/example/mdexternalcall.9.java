package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public String _downloadfolder = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
/**
 * Reads a JSON array of due diligence records and stores a due diligence row with its checklist
 * rows and linked policies. It then fills the RTF template and stores it on that row. The outcome
 * goes to _resp as JSON, and the method always returns "".
 */
public String  _fuploadduediligence(String _rawjsondata,JServlet.ServletResponseWrapper _resp) throws Exception{
String _clientidnumber = "";
String _auth = "";
List _duereponces = null;
String _dpip = "";
String _dpipsourceofwealth = "";
String _dueriskrating = "";
String _duefppoa = "";
Map _authresult = null;
long _due_salesrepid = 0L;
String _duetmpwk = "";
long _salesrepid = 0L;
long _custid = 0L;
String _sigfilename = "";
jstringfunctions _jf = null;
String _icodocx = "";
SQL.ResultSetWrapper _r = null;
List _a1 = null;
List _b1 = null;
List _args = null;
String _savedata = "";
String _repldata = "";

 JSONParser _jp = new JSONParser();
 _jp.Initialize(_rawjsondata);
 Map _clslsmap = null;
 BA.IterableList _li = _jp.NextArray();
 BA.IterableList group1 = _li;
 int groupLen1 = group1.getSize();
 // Every record in the array writes into the same locals. The checks apply to each record, but the
 // inserts after the loop run once, with the last record's values.
 for (int index1 = 0;index1 < groupLen1 ;index1++){
  _clslsmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group1.Get(index1)));

  // the parameter checks run once for every value of the record
  BA.IterableList group4 = _clslsmap.Values();
  int groupLen4 = group4.getSize();
  // A record with no values skips every check below. Its fields then keep whatever an earlier
  // record set, or the initial empty strings and null list.
  for (int index4 = 0; index4 < groupLen4; index4++) {

   try{
    _clientidnumber = BA.ObjectToString(_clslsmap.Get((Object)("ClientIdnumber")));
    // An empty value counts as missing, and an exception while reading it gives the same error.
    // The method returns after writing that error.
    if ((_clientidnumber).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","ClientIdnumber",_resp);
     return "";
    }
   }catch(Exception e6){
    ba.setLastException(e6);
    _returnparamertermissingerror("UploadDueDiligence","ClientIdnumber",_resp);
    return "";}

   try{
    _auth = BA.ObjectToString(_clslsmap.Get((Object)("auth")));
    if ((_auth).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","auth",_resp);
     return "";
    }
   }catch(Exception e18){
    ba.setLastException(e18);
    _returnparamertermissingerror("UploadDueDiligence","auth",_resp);
    return "";}

   try{
    // DueReponcesData must be a non-empty list. Each entry must be a map carrying DueQuestionId
    // and DueQuestionScore.
    _duereponces = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_clslsmap.Get((Object)("DueReponcesData"))));
    if ((_duereponces.getSize())<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueReponcesListData",_resp);
     return "";
    }
   }catch(Exception e30){
    ba.setLastException(e30);
    _returnparamertermissingerror("UploadDueDiligence","DueReponcesListData",_resp);
    return "";}

   try{
    // DueDPIPANSWER is only required to be non-empty; its value is not stored.
    if ((BA.ObjectToString(_clslsmap.Get((Object)("DueDPIPANSWER")))).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueDPIPANSWER",_resp);
     return "";
    }
   }catch(Exception e41){
    ba.setLastException(e41);
    _returnparamertermissingerror("UploadDueDiligence","DueDPIPANSWER",_resp);
    return "";}

   try{
    _dpip = BA.ObjectToString(_clslsmap.Get((Object)("DueDPIPCategory")));
    if ((_dpip).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueDPIPCategory",_resp);
     return "";
    }
   }catch(Exception e54){
    ba.setLastException(e54);
    _returnparamertermissingerror("UploadDueDiligence","DueDPIPCategory",_resp);
    return "";}

   try{
    _dpipsourceofwealth = BA.ObjectToString(_clslsmap.Get((Object)("DueSourceofwealthifDPIP")));
    if ((_dpipsourceofwealth).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
     return "";
    }
   }catch(Exception e67){
    ba.setLastException(e67);
    _returnparamertermissingerror("UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
    return "";}

   try{
    _dueriskrating = BA.ObjectToString(_clslsmap.Get((Object)("DueRiskRating")));
    if ((_dueriskrating).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueRiskRating",_resp);
     return "";
    }
   }catch(Exception e79){
    ba.setLastException(e79);
    _returnparamertermissingerror("UploadDueDiligence","DueRiskRating",_resp);
    return "";}

   try{
    _duefppoa = BA.ObjectToString(_clslsmap.Get((Object)("DueFPPOANSWER")));
    if ((_duefppoa).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueFPPOANSWER",_resp);
     return "";
    }
   }catch(Exception e92){
    ba.setLastException(e92);
    _returnparamertermissingerror("UploadDueDiligence","DueFPPOANSWER",_resp);
    return "";}

   String _fieldlist = "\n\t\n\t\n\t\n\tDueDPIPANSWER\n\tDueFPPOANSWER\nDueDPIPCategory\nDueSourceofwealthifDPIP \nDueQuestionId\nDueQuestionScore\nDueRiskRating\n\nDueReponcesData  (\tDueQuestionId\n\t\t\t\t\tDueQuestionScore)\n\t";
  }
 }

 _resp.setContentType("application/json; charset=UTF8");
 try{
  try{
   _authresult = _getagentdetails(_auth);
   // An empty agent lookup result ends the request with a data error on Auth.
   if ((_authresult.getSize()) < (long) (Double.parseDouble("1")))  {
    _returnparamerterdataerror("UploadClientSignature","Auth",_resp);
    return "";
   }
  }catch(Exception e104){
   ba.setLastException(e104);
   _returnparamerterdataerror("UploadClientSignature","Auth",_resp);
   return "";}

  try{
   BA.ObjectToLongNumber((_authresult.Get((Object)("csIDRep"))));
  }catch (Exception e108) {
   ba.setLastException(e108);}

  try{
   List _idargs = new List();
   _idargs.Initialize();
   _idargs.Add((Object)(_clientidnumber));
   // If the customer lookup fails, a missing-parameter error is written, but processing continues
   // with _custid at 0. A success or failure reply is then written after it.
   _custid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idargs)));
  }catch(Exception e111){
   ba.setLastException(e111);
   _returnparamertermissingerror("UploadLoanDetails","IDNumber",_resp);}

  try{
   // A missing or non-numeric csIDRep gives sales rep 0. That 0 goes into the row, the file name
   // and every query filtered by SalesRep.
   _salesrepid = (long) (BA.ObjectToLongNumber((_authresult.Get((Object)("csIDRep")))));
  }catch(Exception e114){
   ba.setLastException(e114);
   _salesrepid = (long) (0);}

  _jf = new jstringfunctions();
  // Removing '-', '.', ' ' and ':' leaves a digits-only stamp. It names the signature files and
  // the temporary rtf.
  _duetmpwk = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
  // The name is "a", the sales rep id and the digit-only stamp. For example, rep 42 gives "a42" +
  // stamp + ".jpg".
  _sigfilename = ("a"+BA.NumberToString(_salesrepid)+_duetmpwk+".jpg");
  try{
   // The raw base64 is kept as a text file and also decoded to the jpg named by _sigfilename. If
   // either step fails, it is only logged; the <<<AgentSig>>> step later reads that jpg.
   File.WriteString(File.getDirApp()+_downloadfolder,"agentsig"+_duetmpwk+".txt",BA.ObjectToString((_authresult.Get((Object)("AgentSig")))));
   StringUtils jstu = new StringUtils();
   byte[] clb = jstu.DecodeBase64(BA.ObjectToString((_authresult.Get((Object)("AgentSig")))));
   File.OutputStreamWrapper out1 = File.OpenOutput(File.getDirApp()+_downloadfolder,_sigfilename,false);
   out1.WriteBytes(clb,(int) (0),clb.length);
   out1.Close();
  }catch(Exception e137){
   ba.setLastException(e137);
   Common.LogImpl("718153659",BA.ObjectToString(Common.LastException(ba)),(int) (0));}
  // ClientSig is blanked in the agent map. The signature placed in the document comes only from
  // AgentSig.
  _authresult.Put((Object)("ClientSig"),(Object)(""));

  Map _duemap = new Map();
  _duemap.Initialize();
  _duemap.Put((Object)("AdvisorUnderSupervision"),_authresult.Get((Object)("AdvisorUnderSupervision")));
  _duemap.Put((Object)("ClientAgrees"),(Object)("Do"));
  _duemap.Put((Object)("salesrepid"),(Object)(_salesrepid));
  _duemap.Put((Object)("customerid"),(Object)(_custid));
  _duemap.Put((Object)("F_Date"),(Object)(_functions._gettodaysdate()));
  _duemap.Put((Object)("DueDPIPCategory"),(Object)(_dpip));
  _duemap.Put((Object)("DueSourceofwealthifDPIP"),(Object)(_dpipsourceofwealth));
  _duemap.Put((Object)("DueRiskRating"),(Object)(_dueriskrating));
  _duemap.Put((Object)("DueFPPOANSWER"),(Object)(_duefppoa));
  this._dbutils._insertsingle("clduediligence",_duemap,true);

  // The id of the row just inserted is taken as the highest id for this sales rep and customer
  // pair. Despite its name, _due_salesrepid holds that due diligence id, which all later rows and
  // the stored file hang on.
  _due_salesrepid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clduediligence where salesrepid="+BA.NumberToString(_salesrepid)+" and customerid="+BA.NumberToString(_custid))));

  // Each response becomes one checklist row: DueQuestionId goes to checklistid and
  // DueQuestionScore to Responce.
  int _lastresponce = _duereponces.getSize()-1;
  for (int i = 0 ;i <= _lastresponce;i++) {
   Map _checklistmap = new Map();
   _checklistmap.Initialize();
   Map _responce = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_duereponces.Get(i)));
   _checklistmap.Put((Object)("clduediligenceid"),(Object)(_due_salesrepid));
   _checklistmap.Put((Object)("checklistid"),_responce.Get((Object)("DueQuestionId")));
   _checklistmap.Put((Object)("Responce"),_responce.Get((Object)("DueQuestionScore")));
   this._dbutils._insertsingle("clduediligencechecklists",_checklistmap,true);}

  _args = new List();
  _args.Initialize();
  _args.Add((Object)(_due_salesrepid));
  _args.Add((Object)(_custid));
  _args.Add((Object)(_salesrepid));
  // Every in-progress policy of this customer sold by this rep is linked to the new due diligence
  // record.
  _main._sqdb.ExecNonQuery2("INSERT INTO clduediligenceattachedpolicies (diligenceid, customerpolicyid) SELECT ?, clcustomerpolicies.id "
    + "FROM clcustomerpolicies "
    + "WHERE clcustomerpolicies.customerID = ? "
    + "AND clcustomerpolicies.CurrentStatus LIKE 'In progress'"
    + "AND clcustomerpolicies.SalesRep = ?",_args);

  // the template of the policy admin profile is filled in below
  long _paymethodid2 = 0L;
  String _insdueformwk = "";
  // The template row is picked by using the customer's highest PaymentMethodID as an id into
  // clfuneralpolicyadminprofiles.
  _paymethodid2 = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="+BA.NumberToString(_custid))));
  _insdueformwk = (_main._sqdb.ExecQuerySingleResult("select DueDiligenceTemplate from clfuneralpolicyadminprofiles where id="+BA.NumberToString(_paymethodid2)));
  _icodocx = _insdueformwk;
  SQL.ResultSetWrapper _r3 = null;
  _args = new List();
  _args.Initialize();
  _args.Add((Object)(_due_salesrepid));
  // _args now holds only the due diligence id, and the checklist query below reuses it.
  _r3 = _main._sqdb.ExecQuery2("SELECT clsalesreps.Code, clsalesreps.Description AS agentDescription, clduediligence.F_Date AS 'Date',OnUNList,IsAFPPO,IsADPIP, clduediligence.TypeOfRelationShip, clduediligence.ClientAgrees, clduediligence.SOFSalary, clduediligence.SOFOwnBusiness, clduediligence.SOFGrantPension, clduediligence.SOFOther, clduediligence.MonthlyIncome, clduediligence.MonthlyExpenses, clduediligence.MonthyAvailable, clduediligence.ReplacingExistingPolicy, clduediligence.ReasonAffordable, clduediligence.ReasonSelfCover, clduediligence.ReasonChildCover, clduediligence.ReasonSpouseCover, clduediligence.ReasonExtendedFamilyCover, clduediligence.ReasonVAS, clduediligence.ReasonOther, clduediligence.AdvisorUnderSupervision, clcustomers.* FROM clduediligence INNER JOIN clsalesreps ON clduediligence.salesrepid = clsalesreps.id INNER JOIN clcustomers ON clduediligence.customerid = clcustomers.id WHERE clduediligence.id = ?",_args);
  // If the join finds no row (for example, the sales rep id is not in clsalesreps), template
  // filling and file storage are skipped. The reply is still Success.
  if (_r3.NextRow()) {
   //Recordset Exists
   for (int i = 0; i <= _r3.getColumnCount() - 1; i++) {
    _savedata = _icodocx;
    _repldata = _r3.GetColumnName(i);
    if(!_repldata.equals("Date")){
     try{
      // A failed replacement restores the template saved just before it and logs the column index
      // and name, so one bad column does not undo the others.
      _icodocx = _icodocx.replace("<<<"+_repldata+">>>", _functions._checknull(_r3.GetString2(i),""));
     }catch(Exception e198){
      ba.setLastException(e198);
      _icodocx = _savedata;
      Common.LogImpl("718153725",BA.NumberToString(i),(int) (0));
      Common.LogImpl("718153726",_r3.GetColumnName(i),(int) (0));
     }
    }
    else{
     try{
      // The date format is set globally before _onlydate is called, so dates come out as
      // yyyy-MM-dd.
      DateTime.setDateFormat("yyyy-MM-dd");
      _icodocx = _icodocx.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_r3.GetString2(i),"")));
     }catch(Exception e205){
      ba.setLastException(e205);
      _icodocx = _savedata;
      Common.LogImpl("718153735",BA.NumberToString(i),(int) (0));
      Common.LogImpl("718153736",_r3.GetColumnName(i),(int) (0));
     }
    }
   }

   _r = _main._sqdb.ExecQuery2("SELECT   clduediligencechecklists.id, clduediligencechecklists.ItemsDescription As ChlstItem,  clduediligencechecklists.Responce As ChlstScore FROM clduediligencechecklists where clduediligenceid=? order by id",_args);
   double _chlst_chlstscoretot = 0;
   _b1 = new List();
   _b1.Initialize();
   long _chlstscorecnt = 1;
   while (_r.NextRow()) {
    // _b1 is rebuilt for every row, so after the loop it holds one row's column names. With no
    // rows it stays empty and the clearing loop below does nothing.
    _b1.Clear();
    // A null score counts as 1 toward the total. A non-numeric score throws out to the outer
    // handler, which replies "No Record" after the inserts have already run.
    _chlst_chlstscoretot = _chlst_chlstscoretot + Double.parseDouble(_functions._checknull(_r.GetString("ChlstScore"),BA.NumberToString(1)));

    for (int i = 0; i <= _r.getColumnCount() - 1; i++) {
     _b1.Add((Object)(_r.GetColumnName(i)));
     _savedata = _icodocx;
     // Checklist placeholders carry the 1-based row number: the first row fills <<<ChlstItem1>>>
     // and <<<ChlstScore1>>>, the second <<<ChlstItem2>>>, and so on.
     _repldata = _r.GetColumnName(i)+BA.NumberToString(_chlstscorecnt);
     if(!_repldata.equals("Date")){
      try{
       _icodocx = _icodocx.replace("<<<"+_repldata+">>>",_functions._checknull(_r.GetString2(i),""));
      }catch(Exception e247){
       ba.setLastException(e247);
       _icodocx = _savedata;
       Common.LogImpl("718153761",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153762",_r.GetColumnName(i),(int) (0));
      }
     }
     else{
      try{
       DateTime.setDateFormat("yyyy-MM-dd");
       _icodocx = _icodocx.replace("<<<Date>>>", _functions._onlydate(_functions._checknull(_r.GetString2(i),"")));
      }catch(Exception e254){
       ba.setLastException(e254);
       _icodocx = _savedata;
       Common.LogImpl("718153771",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153772",_r.GetColumnName(i),(int) (0));
      }
     }
    }
    _chlstscorecnt = _chlstscorecnt +1;
   }
   _savedata = _icodocx;

   // clear the numbered placeholders that had no row
   for (int u2 = 0; u2 <= 12; u2++){
    for (int u1 = 0; u1 <= _b1.getSize()-1; u1++){
     try{
      _repldata = BA.ObjectToString(_b1.Get(u1))+BA.NumberToString(u2);
      _icodocx = _icodocx.replace("<<<"+_repldata+">>>", "");
     }catch(Exception e270){
      ba.setLastException(e270);
      Common.LogImpl("718153789",BA.ObjectToString(Common.LastException(ba)),(int) (0));
     }
    }
   }
   _savedata = _icodocx;

   try{
    _icodocx = _icodocx.replace("<<<ChlstScoretot>>>", BA.NumberToString(_chlst_chlstscoretot));
   }catch(Exception e277){
    ba.setLastException(e277);
    _icodocx = _savedata;
   }

   _a1 = new List();
   _a1.Initialize();
   _args = new List();
   _args.Initialize();
   _args.Add((Object)(_custid));
   _args.Add((Object)(_salesrepid));
   // Premium is the policy's summed AdminFee plus its summed PreParlour. The left join keeps
   // policies that have no tblpolicysub rows.
   _r = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.groupProductDescription AS 'product', SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'premium', clcustomerpolicies.PolicyNumber, tblpolicysub.TCover as 'cover', clcustomerpolicies.id FROM clcustomerpolicies "
     + "LEFT OUTER JOIN tblpolicysub ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID "
     + "WHERE clcustomerpolicies.customerID = ? "
     + "AND clcustomerpolicies.CurrentStatus LIKE 'In progress'"
     + "AND clcustomerpolicies.SalesRep = ? "
     + "GROUP BY clcustomerpolicies.groupProductDescription, clcustomerpolicies.PolicyNumber, clcustomerpolicies.id "
     + "ORDER BY clcustomerpolicies.id",_args);
   long _instscorecnt = 1;
   while  (_r.NextRow()) {
    _a1.Clear();
    for (int i = 0; i <= _r.getColumnCount() - 1; i++) {
     _a1.Add((Object)(_r.GetColumnName(i)));
     _savedata = _icodocx;
     // Policy placeholders are numbered the same way, for example <<<product1>>>, <<<premium1>>>,
     // <<<cover1>>> and <<<PolicyNumber1>>>.
     _repldata = _r.GetColumnName(i)+BA.NumberToString(_instscorecnt);
     if(!_repldata.equals("Date")){
      try{
       _icodocx = _icodocx.replace("<<<"+_repldata+">>>", _functions._checknull(_r.GetString2(i),""));
      }catch(Exception e320){
       ba.setLastException(e320);
       _icodocx = _savedata;
       Common.LogImpl("718153834",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153835",_r.GetColumnName(i),(int) (0));
      }
     }
     else{
      try{
       DateTime.setDateFormat("yyyy-MM-dd");
       _icodocx = _icodocx.replace("<<<Date>>>", _functions._onlydate(_functions._checknull(_r.GetString2(i),"")));
      }catch(Exception e327){
       ba.setLastException(e327);
       _icodocx = _savedata;
       Common.LogImpl("718153844",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153845",_r.GetColumnName(i),(int) (0));
      }
     }
    }
    _instscorecnt = _instscorecnt+1;
   }

   int u1;
   for (u1 = 0; u1 <= 12; u1++){
    for (int u2 = 0; u2 <= _a1.getSize()-1; u2++){
     try{
      _repldata = BA.ObjectToString(_a1.Get(u2))+BA.NumberToString(u1);
      _icodocx = _icodocx.replace("<<<"+_repldata+">>>", "");
     }catch(Exception e344){
      ba.setLastException(e344);
      Common.LogImpl("718153865",BA.ObjectToString(Common.LastException(ba)),(int) (0));
     }
    }
   }

   _args.Clear();
   _args.Add((Object)(_custid));
   try{
    // Only the customer's latest AVS check fills the <<<avs...>>> placeholders.
    long _clcustavs_id = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",_args)));
    // The F_Date alias makes the date available as <<<avsDateOfAVS>>> as well as <<<avsF_Date>>>.
    _r = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="+BA.NumberToString(_clcustavs_id));
    if (_r.NextRow()) {
     //Recordset Exists
     int _lastcolumn = _r.getColumnCount() - 1;
     for (u1 = 0; u1 <= _lastcolumn; u1++) {
      _savedata = _icodocx;
      String _valuedata = _r.GetColumnName(u1);
      try{
       _repldata = _valuedata;
       _icodocx = _icodocx.replace("<<<avs"+_repldata+">>>", _functions._checknull(_r.GetString2(u1),""));
      }catch(Exception e305){
       ba.setLastException(e305);
       _icodocx = _savedata;
       Common.LogImpl("718153888",BA.NumberToString(u1),(int) (0));
       Common.LogImpl("718153889",_r.GetColumnName(u1),(int) (0));
      }
     }
    }
    else{
     int _lastcolumn = _r.getColumnCount() - 1;
     for (u1 = 0; u1 <= _lastcolumn; u1++) {
      _savedata = _icodocx;
      String _valuedata = _r.GetColumnName(u1);
      try{
       _repldata = _valuedata;
       _icodocx = _icodocx.replace("<<<avs"+_repldata+">>>", "");
      }catch(Exception e374){
       ba.setLastException(e374);
       _icodocx = _savedata;
       Common.LogImpl("718153902",BA.NumberToString(u1),(int) (0));
       Common.LogImpl("718153903",_r.GetColumnName(u1),(int) (0));
      }
     }
    }
   }catch(Exception e387){
    ba.setLastException(e387);
    _r = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
    if (_r.NextRow()) {
     //Recordset Exists
     int _lastcolumn = _r.getColumnCount() - 1;
     for (u1 = 0; u1 <= _lastcolumn; u1++) {
      _savedata = _icodocx;
      String _valuedata = _r.GetColumnName(u1);
      try{
       _repldata = _valuedata;
       _icodocx = _icodocx.replace("<<<avs"+_repldata+">>>", "");
      }catch(Exception e395){
       ba.setLastException(e395);
       _icodocx = _savedata;
       Common.LogImpl("718153920",BA.NumberToString(u1),(int) (0));
       Common.LogImpl("718153921",_r.GetColumnName(u1),(int) (0));
      }
     }
    }
   }

   _savedata = _icodocx;
   try{
    _icodocx = _icodocx.replace("<<<DateNow>>>", _functions._onlydate(_functions._gettodaysdate()));
   }catch(Exception e406){
    ba.setLastException(e406);
    _icodocx = _savedata;
    Common.LogImpl("718153941",BA.NumberToString(u1),(int) (0));
   }

   _savedata = _icodocx;
   try{
    _icodocx = _icodocx.replace("<<<Shop>>>", _main._csshopname);
   }catch(Exception e412){
    ba.setLastException(e412);
    _icodocx = _savedata;
    Common.LogImpl("718153952",BA.NumberToString(u1),(int) (0));
   }

   _savedata = _icodocx;
   try{
    // The jpg is embedded as hex inside an RTF picture group, with fixed scaling and size so it
    // fits the template.
    _icodocx = _icodocx.replace("<<<AgentSig>>>", "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_sigfilename)+"}}");
   }catch(Exception e420){
    ba.setLastException(e420);
    _icodocx = _savedata;
    Common.LogImpl("718153969",BA.NumberToString(u1),(int) (0));
   }

   // the filled template is stored with the due diligence record
   try{
    // The rtf is written to the temp folder and read back in full, and those bytes are stored in
    // clduediligence.TheFile. A read or update failure is swallowed without a log.
    File.WriteString(File.getDirTemp(), _duetmpwk+".rtf",_icodocx);
    _savedata = "";
    DateTime.setDateFormat("yyyy-MM-dd");

    Map _well = new Map();
    _well.Initialize();
    String _rtfpath = File.getDirTemp()+_duetmpwk+".rtf";
    if (!_rtfpath.equals("")){
     _well.Put((Object)("Tag"),(Object)(_functions._cspathincbackslash(_rtfpath)));
     _jf = new jstringfunctions();
     _well.Put((Object)("Text"),(Object)(_functions._csreturnfilenamefromfullname(_rtfpath)));
     try{
      byte[] byteData = new byte[(int) (File.Size(BA.ObjectToString(_well.Get((Object)("Tag"))),BA.ObjectToString(_well.Get((Object)("Text")))))];
      File.InputStreamWrapper in = File.OpenInput(BA.ObjectToString(_well.Get((Object)("Tag"))),BA.ObjectToString(_well.Get((Object)("Text"))));
      in.ReadBytes(byteData,(int) (0),(int) (File.Size(BA.ObjectToString(_well.Get((Object)("Tag"))),BA.ObjectToString(_well.Get((Object)("Text"))))));
      in.Close();
      _main._sqdb.ExecNonQuery2("update clduediligence set TheFile=? where id="+BA.NumberToString(_due_salesrepid), Common.ArrayToList(new Object[]{byteData}));
     }catch(Exception e453){
      ba.setLastException(e453);
     }
    }
   }catch(Exception e457){
    ba.setLastException(e457);
    Common.LogImpl("718154001",BA.ObjectToString(Common.LastException(ba)),(int) (0));
   }
  }

  // On success the reply is a one-element array with ResultCode 333.
  _resp.setContentType("application/json; charset=UTF8");
  Map obj3 = new Map();obj3.Initialize();obj3.Put("CallingFunction", "UploadDueDiligence");
  obj3.Put("Result","Success");
  obj3.Put("ResultCode", "333");
  List returndata2 = new List();returndata2.Initialize();
  returndata2.Add(obj3.getObject());

  JSONParser.JSONGenerator jsngn = new JSONParser.JSONGenerator();jsngn.Initialize2(returndata2);String savedData = "";
  savedData = (jsngn.ToPrettyString(2));
  _resp.Write(savedData);
  return "";
 }
 catch(Exception e505){
  ba.setLastException(e505);

  Map obj = new Map();obj.Initialize();obj.Put("CallingFunction", "UploadDueDiligence");
  obj.Put("Result","No Record");
  obj.Put("ResultCode", "000");

  List returndata = new List();returndata.Initialize();
  returndata.Add(obj.getObject());

  JSONParser.JSONGenerator jsngn = new JSONParser.JSONGenerator();jsngn.Initialize2(returndata);String savedData = "";
  savedData = (jsngn.ToPrettyString(2));
  _resp.Write(savedData);
  return "";
 }
}
}
