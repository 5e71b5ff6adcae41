package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public Common __c = null;
public main _main = null;
public dbutils _dbutils = null;

/**
 * Runs the rules switched on in the admin profile linked to the policy's payment method: raise the
 * risk premium, raise the premium, and move money between the client's accounts. It then posts the
 * journal and, if every step held, marks the policy active. It returns false when no profile row
 * matches, when a balance check fails, or when posting throws. If no rule is "Yes", nothing is
 * written, and the policy is still activated.
 */
public boolean  _policyrunactivatedrules(long _policyid,long _customerid,String _customername) throws Exception{
boolean _result = true;
boolean _jn = false;
long _journalid = 0L;
double _preparlourtotal = 0;
String _fdate = "";
String _ref = "";
SQL.ResultSetWrapper _c = null;
List _queryfields = null;
Map _mm = null;
try {
_main._sqdb.ExecQuerySingleResult("select PolicyApplicationBatchId from clcustomerpolicies where id="+BA.NumberToString(_policyid));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
_checkdouble(_main._sqdb.ExecQuerySingleResult("select repatAmount from tblversion"),0.0);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("722937623",BA.ObjectToString(__c.LastException(ba)),0);
 };
// The profile is found through clcustomerpolicies.PaymentMethodID, and only the first returned row
// is read.
_c = _main._sqdb.ExecQuery2("SELECT clfuneralpolicyadminprofiles.AccRaiseRiskPremium,clfuneralpolicyadminprofiles.AccRaisePremium,clfuneralpolicyadminprofiles.AccRunInterAccount FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id WHERE clcustomerpolicies.id=?",__c.ArrayToList(new Object[]{(Object)(_policyid)}));
if (_c.NextRow()==__c.True) { 
_queryfields = new List();
_queryfields.Initialize();
// Each flag must equal "Yes" exactly; any other value skips that rule.
if ((_c.GetString("AccRaiseRiskPremium")).equals("Yes")) { 
// the journal header is created once and shared by both raise blocks
if (_jn==__c.False) { 
// The date part of F_Date follows yyyy-MM-dd. The time part is added from the current time.
DateTime.setDateFormat("yyyy-MM-dd");
_fdate = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
// _ref is kept for later. It becomes JournalRef on the payment record, and it is the SourceDocRef
// that the settle step's balance check sums by.
_ref = _getnextref("tblgeneraljournal","CB");
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ShopId"),(Object)(_main._csshopid));
_mm.Put((Object)("Processed"),(Object)(0));
_mm.Put((Object)("JournalType"),(Object)("CashBook"));
_mm.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_mm.Put((Object)("Reference"),(Object)(_ref));
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_mm.Put((Object)("contradrcr"),(Object)("Debit"));
_mm.Put((Object)("Allocate"),(Object)("Shop"));
_mm.Put((Object)("contraaccountid"),(Object)(0));
_mm.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_mm,__c.True);
// The new header's id is taken as this user's highest journal id, not from the insert. This relies
// on no other journal being added for the same userid in between.
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_jn = __c.True;
 };
// The order must match the placeholders: TransDescription, then the policy id, then the journal
// id.
_queryfields.Add((Object)("Expence raised for Policy. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// Adds one expense line per tblpolicysub row of the master policy. Debit is 0 and Credit is the
// policy type's PreAdministrator. The account is the funeral policy supplier, and jrntype 'S'
// routes the line to the supplier postings.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines ( AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype ) \tSelect tblversion.FuneralPolSupplierID, tblgeneraljournal.id, tblversion.FuneralPolSupplierName,?, 0 AS dd, clpolicytypes.PreAdministrator, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.ExpenceAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty \tFROM tblgeneraljournal, ((tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id) INNER JOIN claccounts ON clpolicytypes.ExpenceAccountID = claccounts.id, (tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id) INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id \tWHERE (((clcustomerpolicies.id)=?) And ((tblgeneraljournal.id)=?)); \t",_queryfields);
_queryfields.Clear();
_queryfields.Add((Object)("Repatriation premium paid to underwriter. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// The repatriation line is written only for policy types with repatYesNo 'Yes'. Its credit is
// tblversion.repatAmount, and the expense account is matched by Code, not by id.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT tblversion.repatSupplierId, tblgeneraljournal.id, tblversion.repatSupplier, ?, 0 AS dd, tblversion.repatAmount, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty FROM tblgeneraljournal, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.repatSupplierId = clsuppliers.id INNER JOIN claccounts ON tblversion.repatExpenseAccount = claccounts.Code WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ? AND clpolicytypes.repatYesNo LIKE 'Yes'\t",_queryfields);
 };
if ((_c.GetString("AccRaisePremium")).equals("Yes")) { 
if (_jn==__c.False) { 
DateTime.setDateFormat("yyyy-MM-dd");
_fdate = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_ref = _getnextref("tblgeneraljournal","CB");
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ShopId"),(Object)(_main._csshopid));
_mm.Put((Object)("Processed"),(Object)(0));
_mm.Put((Object)("JournalType"),(Object)("CashBook"));
_mm.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_mm.Put((Object)("Reference"),(Object)(_ref));
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_mm.Put((Object)("contradrcr"),(Object)("Debit"));
_mm.Put((Object)("Allocate"),(Object)("Shop"));
_mm.Put((Object)("contraaccountid"),(Object)(0));
_mm.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_mm,__c.True);
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_jn = __c.True;
 };
// The list may still hold the risk block's values, or be empty if that block was skipped.
_queryfields.Clear();
_queryfields.Add((Object)("Income raised for Policy. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// Credit is listed before Debit here, so "0 AS dd" lands in Credit and PreParlour in Debit: the
// customer is debited. jrntype 'C' routes the line to the customer postings.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.PreParlour, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.IncomeAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id INNER JOIN claccounts ON clpolicytypes.IncomeAccountID = claccounts.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_queryfields);
_queryfields.Clear();
_queryfields.Add((Object)("Policy Admin fee raised for Policy. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// The admin fee is also a customer debit. Its VAT type and account come from the tblversion admin
// fee settings, with the account matched by Code.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.AdminFee, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.AdminFeeVatAccount = clvattpes.id INNER JOIN claccounts ON tblversion.AdminFeeAccount = claccounts.Code, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_queryfields);
_queryfields.Clear();
// This query's WHERE names the journal id before the policy id, so the values are added in that
// order.
_queryfields.Add((Object)(_journalid));
_queryfields.Add((Object)(_policyid));
try {
// A sum over no rows cannot be parsed, and the catch turns it into 0.
_preparlourtotal = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT Sum(clpolicytypes.PreParlour) AS tot FROM tblgeneraljournal, (tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id     WHERE (((tblgeneraljournal.id)=?) And ((clcustomerpolicies.id)=?));     ",_queryfields));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_preparlourtotal = 0;
 };
 };
// _preparlourtotal is only set in the premium block. If that block did not run, the total stays 0
// and no transfer is made.
if ((_c.GetString("AccRunInterAccount")).equals("Yes")) { 
try {
// cash policies are not moved between the client's accounts
if ((_main._sqdb.ExecQuerySingleResult("select PaymentMethod from clcustomerpolicies where id="+BA.NumberToString(_policyid))).equals("Cash Policy") == false && _preparlourtotal>0) { 
_queryfields.Clear();
// Everything from here to the balance check commits or rolls back as one unit.
_main._sqdb.BeginTransaction();
// The "CT" reference ties the two customer rows to this transfer for the balance check below.
String _transferref = _getnextref("tblcustomerinteraccounttransfers","CT");
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ShopId"),(Object)(_main._csshopid));
_mm.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_mm.Put((Object)("Reference"),(Object)(_transferref));
DateTime.setDateFormat("yyyy-MM-dd");
// _fdate is always set by now. A positive total only comes from the premium block, and that block
// creates the journal header first.
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_mm.Put((Object)("CustomerID"),(Object)(_customerid));
_mm.Put((Object)("CustomerName"),(Object)(_customername));
_mm.Put((Object)("Description"),(Object)("Policy charged to Client"));
_mm.Put((Object)("processed"),(Object)(0));
_mm.Put((Object)("AccountFrom"),(Object)("Transactional Account"));
_mm.Put((Object)("AccountTo"),(Object)("Funeral Policy Account"));
_mm.Put((Object)("Amount"),(Object)(_checkdouble(BA.NumberToString(_preparlourtotal),0.0)));
Map _m = _trimmapofnulls(_mm);
_dbutils._insertsingle("tblcustomerinteraccounttransfers",_m,__c.False);
// The transfer's id is taken as the newest unprocessed transfer of this shop and user, which is
// the one just inserted.
long _resultid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblcustomerinteraccounttransfers where shopid="+BA.NumberToString(_main._csshopid)+" and userid="+BA.NumberToString(_main._cssystemuserid)+" and Processed=0")));
_queryfields.Add((Object)(_resultid));
// The first row debits the Transactional Account: Amount goes to DRAmount and 0 to CRAmount.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountFrom, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_queryfields);
// The second row lists cRAmount before dRAmount, so the same Amount credits the Funeral Policy
// Account. For 150.00, the rows give debit 150.00 and credit 150.00.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, cRAmount, dRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountTo, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_queryfields);
Map _processedmap = new Map();
_processedmap.Initialize();
_processedmap.Put((Object)("Processed"),(Object)(1));
Map _wheremap = new Map();
_wheremap.Initialize();
_wheremap.Put((Object)("id"),(Object)(_resultid));
// The transfer is flagged processed before the balance check. A rollback undoes the flag as well.
_dbutils._updaterecord2("tblcustomerinteraccounttransfers",_processedmap,_wheremap);
double _ff1 = 0;
try {
// Rows with AccountCode 0 or less are left out of both sums. A sum over no rows falls back to 0.
_ff1 = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from clcustomertransactions where AccountCode>0 and SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_transferref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_ff1 = 0;
 };
double _ff2 = 0;
try {
_ff2 = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from clcustomertransactions where AccountCode>0 and  SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_transferref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_ff2 = 0;
 };
// the transfer only stands when debits and credits balance
if (_ff1==_ff2) { 
// The map is reused. Clearing it drops the transfer fields before the payment record is built.
_mm.Clear();
DateTime.setDateFormat("yyyy-MM-dd");
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("policyid"),(Object)(_policyid));
// JournalRef links this payment to the CB journal raised above.
_mm.Put((Object)("JournalRef"),(Object)(_ref));
_mm.Put((Object)("Amount"),(Object)(_checkdouble(BA.NumberToString(_preparlourtotal),0.0)));
_mm.Put((Object)("Paid"),(Object)("No"));
_mm.Put((Object)("CashBackDone"),(Object)("No"));
_mm.Put((Object)("AgentCommPaid"),(Object)("No"));
_mm.Put((Object)("Reversed"),(Object)("No"));
_mm.Put((Object)("UnpaidCycleActive"),(Object)("No"));
_dbutils._insertsingle("clcustomerpoliciesjournalpayments",_mm,__c.False);
// The commit covers the transfer, both customer rows, the processed flag and the payment record.
_main._sqdb.TransactionSuccessful();
 }else {
_main._sqdb.Rollback();
// False here stops the policy activation, but the journal is still settled below.
_result = __c.False;
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Errors in the transfer are logged only; _result is left as it was.
__c.LogImpl("722937878",BA.ObjectToString(__c.LastException(ba)),0);
 };
 };
// settle the journal
if (_jn==__c.True) { 
// The journal id is read again as this user's highest journal id, under the same rule as when the
// header was created.
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
// Allocations must exist before posting, because every insert below joins
// tbljournallinesallocations. A line with no allocation posts nothing. This loop runs before
// BeginTransaction, so its writes are not undone by the rollback below.
SQL.ResultSetWrapper _gotalloc = _main._sqdb.ExecQuery("select * from \ttblgeneraljournallines where JournalID="+BA.NumberToString(_journalid));
while (_gotalloc.NextRow()) {
_changeallocations((long)(Double.parseDouble(_gotalloc.GetString("id"))),__c.False,"Shop",Double.parseDouble(_gotalloc.GetString("Debit")),Double.parseDouble(_gotalloc.GetString("Credit")),(long)(Double.parseDouble(_gotalloc.GetString("AccountID"))),_gotalloc.GetString("jrnType"));
 }
;
try {
_main._sqdb.BeginTransaction();
_queryfields.Clear();
_queryfields.Add((Object)(_journalid));
// Each jrntype is posted in three ways. The full amount goes to a control or ledger account on one
// side. The net amount goes to the contra account on the other side, through swapped CR and DR
// columns. The VAT goes to the Vat account, also on the other side. The lines raised in this
// method use 'S' and 'C' only.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G' ;  ",_queryfields);
// The net amount is amount - amount*vatrate/(vatrate+100), and the VAT is
// amount*vatrate/(vatrate+100). For 115.00 at rate 15, the VAT is 15.00 and the net is 100.00.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='G'; ",_queryfields);
// claccounts is cross-joined, so one row is written per account with FinancialCat 'Suppliers'. The
// journal only balances when exactly one such account exists; the same holds for 'Vat' and
// 'Customers'.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Suppliers' and tblgeneraljournallines.jrntype='S'; ",_queryfields);
// This is the supplier subledger entry. It is not in claccountstransactions, so the balance check
// does not see it.
_main._sqdb.ExecNonQuery2("INSERT INTO clsuppliertransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='S'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Customers' and tblgeneraljournallines.jrntype='C'; ",_queryfields);
// The customer subledger entry is always booked to the 'Funeral Policy Account' subaccount.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending,subaccount, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn,'Funeral Policy Account', tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='C'; ",_queryfields);
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ID"),(Object)(_journalid));
double _ff1 = 0;
try {
// The check sums every claccountstransactions row carrying this journal's reference with
// AccountCode above 0. A sum over no rows becomes 0.
_ff1 = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from claccountstransactions where AccountCode>0 and SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_ref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_ff1 = 0;
 };
double _ff2 = 0;
try {
_ff2 = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from claccountstransactions where AccountCode>0 and  SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_ref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_ff2 = 0;
 };
// the journal is only marked processed when debits and credits balance
if (_ff1==_ff2) { 
Map _mm1 = new Map();
_mm1.Initialize();
_mm1.Put((Object)("Processed"),(Object)(1));
Map _mm2 = new Map();
_mm2.Initialize();
_mm2.Put((Object)("id"),(Object)(_journalid));
_dbutils._updaterecord2("tblgeneraljournal",_mm1,_mm2);
_main._sqdb.TransactionSuccessful();
 }else {
_main._sqdb.Rollback();
// Only the postings and the flag are undone here. The header and lines written before
// BeginTransaction remain, with Processed left at 0.
_result = __c.False;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Any error while posting undoes all the postings and blocks the activation.
_main._sqdb.Rollback();
_result = __c.False;
 };
 };
// The policy becomes active only when neither balance check failed and posting did not throw.
if (_result) { 
_main._sqdb.ExecNonQuery("update clcustomerpolicies set PolicyActive='Yes' where ID="+BA.NumberToString(_policyid));
 };
 }else {
// With no admin profile for the payment method, nothing is written and the policy stays as it was.
_result = __c.False;
 };
return _result;
}
}
