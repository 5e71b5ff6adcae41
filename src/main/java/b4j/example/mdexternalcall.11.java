package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

/**
 * Runs the accounting rules enabled by a policy's admin profile.
 */
public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{

        public Common __c = null;
        public main _main = null;
        public dbutils  _dbutils = null;
/**
 * Raises the journal lines enabled by the policy's admin profile, may transfer the premium between
 * the customer's sub-accounts, posts the journal and marks the policy active. Returns false when
 * no profile row exists, when the transfer or the posting does not balance, or when posting
 * throws.
 */
public boolean _policyrunactivatedrules(long _policyid,long _customerid,String _customercode) throws Exception{
String _strbatch = "";
double _dblrepatamount = 0;
String _dt = "";
String _ref = "";
Map _map1 = new Map();
Map _map2 = new Map();
double _amt = 0;
double _mplseller = 0;
long _strjrn = 0L;
boolean _result = __c.True;
// set once the cash book journal for this policy has been created
boolean _bjrnopen = __c.False;
try {
// A failed lookup leaves the batch id empty.
_strbatch = _main._sqdb.ExecQuerySingleResult("select PolicyApplicationBatchId from clcustomerpolicies where id="+BA.NumberToString(_policyid));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_strbatch = "";
 };
try {
// A failed read of repatAmount is logged and leaves 0.
_dblrepatamount = _checkdouble(_main._sqdb.ExecQuerySingleResult("select repatAmount from tblversion"),(double) (0));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_dblrepatamount = 0;
Common.LogImpl("717432599",BA.ObjectToString(Common.LastException(ba)),0);
 };
SQL.ResultSetWrapper _rs = new SQL.ResultSetWrapper();
List _param = new List();
_param.Initialize();
_param.Add((Object)(_policyid));
// A single admin-profile row, found through the policy's PaymentMethodID, decides which of the
// three rule groups run. Without a row nothing is written and false is returned.
_rs = _main._sqdb.ExecQuery2("SELECT clfuneralpolicyadminprofiles.AccRaiseRiskPremium,clfuneralpolicyadminprofiles.AccRaisePremium,clfuneralpolicyadminprofiles.AccRunInterAccount FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id WHERE clcustomerpolicies.id=?",_param);
if (_rs.NextRow()) { 
_param = new List();
_param.Initialize();
if ((_rs.GetString("AccRaiseRiskPremium")).equals("Yes")) { 
// The flag is shared with the premium block, so both blocks write into one journal under one
// reference.
if (_bjrnopen==__c.False) { 
DateTime.setDateFormat("yyyy-MM-dd");
_ref = "";
// DateFormat is a process-wide DateTime setting, so the date part is yyyy-MM-dd here and in every
// later DateTime.Date call.
_dt = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
// _ref is reused for the payment record at 189 and for the balance check at 241.
_ref = _getnextref("tblgeneraljournal","CB");
_map1.Initialize();
_map1.Put((Object)("ShopId"),(Object)(_main._csshopid));
_map1.Put((Object)("Processed"),(Object)(0));
_map1.Put((Object)("JournalType"),(Object)("CashBook"));
_map1.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_map1.Put((Object)("Reference"),(Object)(_ref));
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_map1.Put((Object)("contradrcr"),(Object)("Debit"));
_map1.Put((Object)("Allocate"),(Object)("Shop"));
_map1.Put((Object)("contraaccountid"),(Object)(0));
_map1.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_map1,__c.True);
// The new journal's id is taken as the highest id for this user. That holds only if no other
// journal is inserted under the same userid in between.
_strjrn = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_bjrnopen = __c.True;
 };
// These fill the three ? in order: description, policy id, journal id. The line credits the
// funeral supplier with PreAdministrator, sets the policy type's expense account as contra, and
// 'S' routes it to the supplier postings.
_param.Add((Object)("Expence raised for Policy. Client "+_customercode));
_param.Add((Object)(_policyid));
_param.Add((Object)(_strjrn));
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines ( AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype ) \tSelect tblversion.FuneralPolSupplierID, tblgeneraljournal.id, tblversion.FuneralPolSupplierName,?, 0 AS dd, clpolicytypes.PreAdministrator, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.ExpenceAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty \tFROM tblgeneraljournal, ((tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id) INNER JOIN claccounts ON clpolicytypes.ExpenceAccountID = claccounts.id, (tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id) INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id \tWHERE (((clcustomerpolicies.id)=?) And ((tblgeneraljournal.id)=?)); \t",_param);
_param.Clear();
_param.Add((Object)("Repatriation premium paid to underwriter. Client "+_customercode));
_param.Add((Object)(_policyid));
_param.Add((Object)(_strjrn));
// Nothing is inserted unless the policy type has repatYesNo 'Yes'. The credit is the flat
// tblversion.repatAmount, and the contra is the account whose Code equals repatExpenseAccount.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT tblversion.repatSupplierId, tblgeneraljournal.id, tblversion.repatSupplier, ?, 0 AS dd, tblversion.repatAmount, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty FROM tblgeneraljournal, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.repatSupplierId = clsuppliers.id INNER JOIN claccounts ON tblversion.repatExpenseAccount = claccounts.Code WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ? AND clpolicytypes.repatYesNo LIKE 'Yes'\t",_param);
 };
if ((_rs.GetString("AccRaisePremium")).equals("Yes")) { 
if (_bjrnopen==__c.False) { 
DateTime.setDateFormat("yyyy-MM-dd");
_ref = "";
_dt = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_ref = _getnextref("tblgeneraljournal","CB");
_map1.Initialize();
_map1.Put((Object)("ShopId"),(Object)(_main._csshopid));
_map1.Put((Object)("Processed"),(Object)(0));
_map1.Put((Object)("JournalType"),(Object)("CashBook"));
_map1.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_map1.Put((Object)("Reference"),(Object)(_ref));
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_map1.Put((Object)("contradrcr"),(Object)("Debit"));
_map1.Put((Object)("Allocate"),(Object)("Shop"));
_map1.Put((Object)("contraaccountid"),(Object)(0));
_map1.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_map1,__c.True);
_strjrn = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_bjrnopen = __c.True;
 };
// Clearing is needed because _param still holds the risk-premium values when that block ran.
_param.Clear();
_param.Add((Object)("Income raised for Policy. Client "+_customercode));
_param.Add((Object)(_policyid));
_param.Add((Object)(_strjrn));
// The column list puts Credit before Debit, so the 0 goes to Credit and the customer is debited
// tblpolicysub.PreParlour. The contra is the policy type's income account, and 'C' routes the line
// to the customer postings.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.PreParlour, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.IncomeAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id INNER JOIN claccounts ON clpolicytypes.IncomeAccountID = claccounts.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_param);
_param.Clear();
_param.Add((Object)("Policy Admin fee raised for Policy. Client "+_customercode));
_param.Add((Object)(_policyid));
_param.Add((Object)(_strjrn));
// The admin fee is debited to the customer the same way. Its VAT type comes from
// tblversion.AdminFeeVatAccount, and the contra is the account whose Code equals
// tblversion.AdminFeeAccount.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.AdminFee, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.AdminFeeVatAccount = clvattpes.id INNER JOIN claccounts ON tblversion.AdminFeeAccount = claccounts.Code, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_param);
_param.Clear();
// The order is journal id, then policy id, to match the WHERE of the sum below. This is the
// reverse of the inserts above.
_param.Add((Object)(_strjrn));
_param.Add((Object)(_policyid));
try {
// Sums clpolicytypes.PreParlour, not the tblpolicysub.PreParlour debited above. An empty sum or a
// parse failure gives 0, which skips the transfer at 130.
_mplseller = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT Sum(clpolicytypes.PreParlour) AS tot FROM tblgeneraljournal, (tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id     WHERE (((tblgeneraljournal.id)=?) And ((clcustomerpolicies.id)=?));     ",_param)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_mplseller = 0;
 };
 };
if ((_rs.GetString("AccRunInterAccount")).equals("Yes")) { 
try {
if ((_main._sqdb.ExecQuerySingleResult("select PaymentMethod from clcustomerpolicies where id="+BA.NumberToString(_policyid))).equals("Cash Policy") == false) { 
// This is positive only when the premium block ran in this call, and that block also opened the
// journal, so _dt and _ref are set by now.
if (_mplseller>0) { 
_param.Clear();
// This transaction covers the transfer, both customer rows and the payment record. It is closed at
// 197 or 199.
_main._sqdb.BeginTransaction();
String _transferref = _getnextref("tblcustomerinteraccounttransfers","CT");
_map1 = new Map();
_map1.Initialize();
_map1.Put((Object)("ShopId"),(Object)(_main._csshopid));
_map1.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_map1.Put((Object)("Reference"),(Object)(_transferref));
DateTime.setDateFormat("yyyy-MM-dd");
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_map1.Put((Object)("CustomerID"),(Object)(_customerid));
_map1.Put((Object)("CustomerName"),(Object)(_customercode));
_map1.Put((Object)("Description"),(Object)("Policy charged to Client"));
_map1.Put((Object)("processed"),(Object)(0));
_map1.Put((Object)("AccountFrom"),(Object)("Transactional Account"));
_map1.Put((Object)("AccountTo"),(Object)("Funeral Policy Account"));
_amt = _mplseller;
_amt = _checkdouble(BA.NumberToString(_amt),(double) (0));
_map1.Put((Object)("Amount"),(Object)(_amt));
_map2 = new Map();
_map2 = _trimmapofnulls(_map1);
_dbutils._insertsingle("tblcustomerinteraccounttransfers",_map2,__c.False);
long _invoid = 0L;
// Takes the newest unprocessed transfer of this shop and user as the one just inserted.
_invoid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblcustomerinteraccounttransfers where shopid="+BA.NumberToString(_main._csshopid)+" and userid="+BA.NumberToString(_main._cssystemuserid)+" and Processed=0")));
_param.Clear();
_param.Add((Object)(_invoid));
// The AccountFrom row carries Amount as DRAmount. The next insert lists cRAmount first, so
// AccountTo gets Amount as CRAmount. Both rows say 'CR' in DRCR. A transfer of 50 gives a 50 debit
// and a 50 credit under one reference.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountFrom, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, cRAmount, dRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountTo, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_param);
_map1 = new Map();
_map2 = new Map();
_map1.Initialize();
_map1.Put((Object)("Processed"),(Object)(1));
_map2.Initialize();
_map2.Put((Object)("id"),(Object)(_invoid));
// The transfer is marked processed before the check, so the rollback at 199 undoes the flag along
// with the inserts.
_dbutils._updaterecord2("tblcustomerinteraccounttransfers",_map1,_map2);
double _del = 0;
try {
// An empty sum fails to parse and becomes 0. When neither row was inserted, both sides are 0 and
// the transfer still counts as balanced.
_del = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(dramount) as debit from clcustomertransactions where AccountCode>0 and SourceDocRef='"+_transferref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_del = 0;
 };
double _crd = 0;
try {
_crd = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(cramount) as credit from clcustomertransactions where AccountCode>0 and  SourceDocRef='"+_transferref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_crd = 0;
 };
// only keep the transfer when its customer transactions balance
if (_crd==_del) { 
_map1.Clear();
DateTime.setDateFormat("yyyy-MM-dd");
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("policyid"),(Object)(_policyid));
// Ties the payment record to the reference of the cash-book journal opened above.
_map1.Put((Object)("JournalRef"),(Object)(_ref));
_map1.Put((Object)("Amount"),(Object)(_checkdouble(BA.NumberToString(_mplseller),(double) (0))));
_map1.Put((Object)("Paid"),(Object)("No"));
_map1.Put((Object)("CashBackDone"),(Object)("No"));
_map1.Put((Object)("AgentCommPaid"),(Object)("No"));
_map1.Put((Object)("Reversed"),(Object)("No"));
_map1.Put((Object)("UnpaidCycleActive"),(Object)("No"));
_dbutils._insertsingle("clcustomerpoliciesjournalpayments",_map1,__c.False);
_main._sqdb.TransactionSuccessful();
 }else {
_main._sqdb.Rollback();
_result = __c.False;
 };
 };
 };
 } 
       catch (Exception e) {
			// Exceptions here, including a failed PaymentMethod lookup, are only logged, and
			// _result keeps its value.
			ba.setLastException(e);
Common.LogImpl("717432854",BA.ObjectToString(Common.LastException(ba)),0);
 };
 };
if (_bjrnopen==__c.True) { 
long _jrnid = 0L;
// The journal is looked up again as the newest one for this user. It equals _strjrn only while no
// other journal for the same userid has been inserted since it was created.
_jrnid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_rs = _main._sqdb.ExecQuery("select * from \ttblgeneraljournallines where JournalID="+BA.NumberToString(_jrnid));
while (_rs.NextRow()) {
// This runs before BeginTransaction at 219 and before the posting inserts, which read amounts only
// through tbljournallinesallocations joined on JournalLineID. Each column is parsed as a double,
// so a null id, Debit, Credit or AccountID throws out of the method.
_changeallocations((long)(Double.parseDouble(_rs.GetString("id"))),__c.False,"Shop",Double.parseDouble(_rs.GetString("Debit")),Double.parseDouble(_rs.GetString("Credit")),(long)(Double.parseDouble(_rs.GetString("AccountID"))),_rs.GetString("jrnType"));
 }
;
try {
// Everything from here to 258 commits or rolls back together.
_main._sqdb.BeginTransaction();
_param.Clear();
_param.Add((Object)(_jrnid));
// Postings run per jrntype: 'G' here, 'S' from 225, 'C' from 229. The contra account receives the
// gross amount, with Debit and Credit swapped by the column order.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G' ;  ",_param);
// For 'G' lines the account gets the amount net of VAT, gross - gross*rate/(rate+100). With 115 at
// rate 15 that is 115 - 15 = 100, and the next insert sends the 15 to the VAT account.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G'; ",_param);
// Cross join with claccounts: every account with FinancialCat 'Vat' gets a row. With more than one
// such account and a nonzero rate, the VAT is counted more than once on one side and the check at
// 256 fails.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='G'; ",_param);
// Cross join with claccounts: every 'Suppliers' account gets the gross amount on the line's own
// side. The inner join to clvattpes drops lines whose vattypeid has no VAT type row.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Suppliers' and tblgeneraljournallines.jrntype='S'; ",_param);
// Writes one supplier ledger row per 'S' line. clsuppliertransactions is not part of the balance
// check below.
_main._sqdb.ExecNonQuery2("INSERT INTO clsuppliertransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_param);
// The column list reads CRAmount, DRAmount while the select gives Debit first, so the contra
// account gets the net amount on the opposite side. A line credit of 115 at rate 15 becomes a
// contra debit of 100.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_param);
// The VAT part lands on the same swapped side as the contra, so contra plus VAT equals the gross
// posted to the Suppliers account: 100 + 15 = 115.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='S'; ",_param);
// Same pattern for 'C' lines: the Customers control account gets the gross amount on the line's
// own side.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Customers' and tblgeneraljournallines.jrntype='C'; ",_param);
// Customer ledger rows are tagged with the 'Funeral Policy Account' subaccount. Like the supplier
// ledger, they are not part of the balance check.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending,subaccount, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn,'Funeral Policy Account', tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_param);
// The contra gets the net amount on the opposite side, so a debit of 115 at rate 15 becomes a
// contra credit of 100.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_param);
// The VAT part is swapped like the contra, giving a 15 credit in the 115 example.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='C'; ",_param);
_map1 = new Map();
_map2 = new Map();
_map1.Initialize();
_map1.Put((Object)("Processed"),(Object)(1));
_map2.Initialize();
_map2.Put((Object)("id"),(Object)(_jrnid));
double _del = 0;
try {
// The check sums only claccountstransactions rows with this journal's reference and AccountCode >
// 0. An empty sum fails to parse and becomes 0, so having no rows at all also counts as balanced.
_del = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(dramount) as debit from claccountstransactions where AccountCode>0 and SourceDocRef='"+_ref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_del = 0;
 };
double _crd = 0;
try {
_crd = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(cramount) as credit from claccountstransactions where AccountCode>0 and  SourceDocRef='"+_ref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_crd = 0;
 };
// only mark the journal processed when its account transactions balance
if (_crd==_del) { 
_dbutils._updaterecord2("tblgeneraljournal",_map1,_map2);
_main._sqdb.TransactionSuccessful();
 }else {
// On a mismatch the postings and the Processed flag are dropped, and the policy is not activated.
_main._sqdb.Rollback();
_result = __c.False;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Any failure while posting drops the postings and returns false.
_main._sqdb.Rollback();
_result = __c.False;
 };
 };
if (_result==__c.True) { 
// Reached only when no balance check failed and posting did not throw.
_main._sqdb.ExecNonQuery("update clcustomerpolicies set PolicyActive='Yes' where ID="+BA.NumberToString(_policyid));
 };
 }else {
_result = __c.False;
 };
return _result;
}
}
