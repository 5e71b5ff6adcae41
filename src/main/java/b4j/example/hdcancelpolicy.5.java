package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

/**
 * Accounting steps run for a customer policy, using the database held by main and the record
 * helpers in dbutils.
 */
public class hdcancelpolicy             extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    
   
	public Common __c = null;
	public main _main = null;
	public dbutils _dbutils = null;
	
/**
 * Runs the rules switched on in the policy's admin profile: expense, premium and inter-account
 * transfer. The first two share one cash-book journal. The method then posts that journal to the
 * ledgers and, when everything balanced, marks the policy active. It returns false when no profile
 * is found, when a balance check fails or when posting throws.
 */
public boolean  _policyrunactivatedrules(long _policyid,long _customerid,String _customername) throws Exception{
boolean _succ = true;
boolean _journalcreated = false;
long _journalid = 0L;
double _premiumtotal = 0;
String _nowvalue = "";
String _refnobatch = "";
List _params = null;
SQL.ResultSetWrapper _rs = null;
try {
    main._sqdb.ExecQuerySingleResult("select PolicyApplicationBatchId from clcustomerpolicies where id="+BA.NumberToString(_policyid));
} catch (Exception ex) {
    ba.setLastException(ex);
}
try {
    _checkdouble(main._sqdb.ExecQuerySingleResult("select repatAmount from tblversion"),0.0);
} catch (Exception e7) {
    ba.setLastException(e7);
    Common.LogImpl("712386327",BA.ObjectToString(Common.LastException(ba)),0);
}
_params = new List();
_params.Initialize();
_params.Add(_policyid);
_rs = main._sqdb.ExecQuery2("SELECT clfuneralpolicyadminprofiles.AccRaiseRiskPremium,clfuneralpolicyadminprofiles.AccRaisePremium,clfuneralpolicyadminprofiles.AccRunInterAccount FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id WHERE clcustomerpolicies.id=?"
,_params);
// The profile is matched through the policy's PaymentMethodID, and only the first row is read.
if (_rs.NextRow()) {
_params = new List();
_params.Initialize();
if ((_rs.GetString("AccRaiseRiskPremium")).equals("Yes")) {
 // the journal header is created only once, by the first rule that needs it
 if (!_journalcreated) {
 // DateTime.setDateFormat changes the format for every later DateTime.Date call in the process,
 // not only this one. F_Date becomes the date and the time joined by one space.
 DateTime.setDateFormat("yyyy-MM-dd");
 String _datevalue = DateTime.Date(DateTime.getNow());
 _nowvalue = _datevalue + " " + DateTime.Time(DateTime.getNow());
 _refnobatch = _getnextref("tblgeneraljournal","CB");
 Map _mp = new Map();
 _mp.Initialize();
 _mp.Put("ShopId",main._csshopid);
 _mp.Put("Processed",0);
 _mp.Put("JournalType","CashBook");
 _mp.Put("userid",main._cssystemuserid);
 _mp.Put("Reference",_refnobatch);
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("DPeriod",main._cscurrentperiod);
 _mp.Put("contradrcr","Debit");
 _mp.Put("Allocate","Shop");
 _mp.Put("contraaccountid",0);
 _mp.Put("contraaccount","");
 dbutils._insertsingle("tblgeneraljournal",_mp,true);
 // The new header id is taken as this user's highest journal id, so no other journal by the same
 // user may be inserted between the insert and this query. Parsing as a double first lets both
 // "12" and "12.0" convert.
 _journalid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(main._cssystemuserid))));
 _journalcreated = true;
 }
 // The parameter order matches the placeholders: description, policy id, journal id.
 _params.Add("Expence raised for Policy. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // The column order decides the side: Debit gets 0 and Credit gets PreAdministrator. One line is
 // written per matching tblpolicysub row. When the joins match nothing, no line is written and no
 // error is raised.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines ( AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype ) \tSelect tblversion.FuneralPolSupplierID, tblgeneraljournal.id, tblversion.FuneralPolSupplierName,?, 0 AS dd, clpolicytypes.PreAdministrator, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.ExpenceAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty \tFROM tblgeneraljournal, ((tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id) INNER JOIN claccounts ON clpolicytypes.ExpenceAccountID = claccounts.id, (tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id) INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id \tWHERE (((clcustomerpolicies.id)=?) And ((tblgeneraljournal.id)=?)); \t"
 ,_params);
 _params.Clear();
 _params.Add("Repatriation premium paid to underwriter. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // Only policy types with repatYesNo 'Yes' produce this line. The expense account is matched by
 // Code, not by id.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT tblversion.repatSupplierId, tblgeneraljournal.id, tblversion.repatSupplier, ?, 0 AS dd, tblversion.repatAmount, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty FROM tblgeneraljournal, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.repatSupplierId = clsuppliers.id INNER JOIN claccounts ON tblversion.repatExpenseAccount = claccounts.Code WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ? AND clpolicytypes.repatYesNo LIKE 'Yes'\t"
 ,_params);
}
if ((_rs.GetString("AccRaisePremium")).equals("Yes")) {
 if (!_journalcreated) {
 DateTime.setDateFormat("yyyy-MM-dd");
 String _datevalue = DateTime.Date(DateTime.getNow());
 _nowvalue = _datevalue + " " + DateTime.Time(DateTime.getNow());
 _refnobatch = _getnextref("tblgeneraljournal","CB");
 Map _mp = new Map();
 _mp.Initialize();
 _mp.Put("ShopId",main._csshopid);
 _mp.Put("Processed",0);
 _mp.Put("JournalType","CashBook");
 _mp.Put("userid",main._cssystemuserid);
 _mp.Put("Reference",_refnobatch);
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("DPeriod",main._cscurrentperiod);
 _mp.Put("contradrcr","Debit");
 _mp.Put("Allocate","Shop");
 _mp.Put("contraaccountid",0);
 _mp.Put("contraaccount","");
 dbutils._insertsingle("tblgeneraljournal",_mp,true);
 _journalid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(main._cssystemuserid))));
 _journalcreated = true;
 }
 // Clearing is needed because the list still holds the three values from the expense rule when
 // that rule ran.
 _params.Clear();
 _params.Add("Income raised for Policy. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // Here the column list is Credit, Debit, so the 0 goes to Credit and the tblpolicysub premium
 // goes to Debit on the customer's account.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.PreParlour, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.IncomeAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id INNER JOIN claccounts ON clpolicytypes.IncomeAccountID = claccounts.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?"
 ,_params);
 _params.Clear();
 _params.Add("Policy Admin fee raised for Policy. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // The admin fee takes its own VAT type and account from tblversion.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.AdminFee, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.AdminFeeVatAccount = clvattpes.id INNER JOIN claccounts ON tblversion.AdminFeeAccount = claccounts.Code, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?"
 ,_params);
 // The journal id is added first here, matching the placeholder order of this query.
 _params.Clear();
 _params.Add(_journalid);
 _params.Add(_policyid);
 try {
 // Sum gives NULL when nothing matches. Parsing then throws, and the total falls back to 0, which
 // also switches off the inter-account rule.
 _premiumtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT Sum(clpolicytypes.PreParlour) AS tot FROM tblgeneraljournal, (tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id     WHERE (((tblgeneraljournal.id)=?) And ((clcustomerpolicies.id)=?));     "
 ,_params));
 } catch (Exception e203) {
 ba.setLastException(e203);
 _premiumtotal = 0;
 }
}
// _premiumtotal is set only by the AccRaisePremium rule. This rule therefore acts only when that
// rule also ran in this call and gave a positive total, which also guarantees that _nowvalue was
// set along with the journal header.
if ((_rs.GetString("AccRunInterAccount")).equals("Yes")) {
 try {
 // Cash policies are never transferred between accounts.
 if (!main._sqdb.ExecQuerySingleResult("select PaymentMethod from clcustomerpolicies where id="+BA.NumberToString(_policyid)).equals("Cash Policy") && _premiumtotal>0) {
 _params.Clear();
 // The transaction covers the transfer record, both customer rows, the Processed flag and the
 // journal payment record, so a failed balance check undoes all of them.
 main._sqdb.BeginTransaction();
 String _ref = _getnextref("tblcustomerinteraccounttransfers","CT");
 Map _mp = new Map();
 _mp.Initialize();
 _mp.Put("ShopId",main._csshopid);
 _mp.Put("userid",main._cssystemuserid);
 _mp.Put("Reference",_ref);
 DateTime.setDateFormat("yyyy-MM-dd");
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("DPeriod",main._cscurrentperiod);
 _mp.Put("CustomerID",_customerid);
 _mp.Put("CustomerName",_customername);
 _mp.Put("Description","Policy charged to Client");
 _mp.Put("processed",0);
 _mp.Put("AccountFrom","Transactional Account");
 _mp.Put("AccountTo","Funeral Policy Account");
 _mp.Put("Amount",_checkdouble(BA.NumberToString(_premiumtotal),0.0));
 Map _mptrimmed = _trimmapofnulls(_mp);
 dbutils._insertsingle("tblcustomerinteraccounttransfers",_mptrimmed,false);
 String _shopid = BA.NumberToString(main._csshopid);
 // The transfer id is the highest unprocessed one for this shop and user, so the row just inserted
 // must still be the latest such row.
 long _transid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from tblcustomerinteraccounttransfers where shopid="+_shopid+" and userid="+BA.NumberToString(main._cssystemuserid)+" and Processed=0")));
 _params.Add(_transid);
 // Both rows are tagged 'CR'. The first puts the amount in DRAmount against AccountFrom. The
 // second, whose column list is reversed, puts it in CRAmount against AccountTo. One transfer
 // therefore yields one debit and one credit of the same amount.
 main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountFrom, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, cRAmount, dRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountTo, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 "
 ,_params);
 Map _mpprocessed = new Map();
 _mpprocessed.Initialize();
 _mpprocessed.Put("Processed",1);
 Map _lo = new Map();
 _lo.Initialize();
 _lo.Put("id",_transid);
 dbutils._updaterecord2("tblcustomerinteraccounttransfers",_mpprocessed,_lo);
 double _drtotal;
 try {
 // Only rows with AccountCode>0 count. A NULL sum falls back to 0, so if neither side finds rows,
 // both totals are 0 and the check below passes.
 _drtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from clcustomertransactions where AccountCode>0 and SourceDocRef=?",Common.ArrayToList(new Object[]{_ref})));
 } catch (Exception e194) {
 ba.setLastException(e194);
 _drtotal = 0;
 }
 double _crtotal;
 try {
 _crtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from clcustomertransactions where AccountCode>0 and  SourceDocRef=?",Common.ArrayToList(new Object[]{_ref})));
 } catch (Exception e199) {
 ba.setLastException(e199);
 _crtotal = 0;
 }
 // the transfer is only committed when its debits and credits balance
 if (_drtotal==_crtotal) {
 _mp.Clear();
 DateTime.setDateFormat("yyyy-MM-dd");
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("policyid",_policyid);
 _mp.Put("JournalRef",_refnobatch);
 // JournalRef links the payment record to the cash-book journal created above.
 _mp.Put("Amount",_checkdouble(BA.NumberToString(_premiumtotal),0.0));
 _mp.Put("Paid","No");
 _mp.Put("CashBackDone","No");
 _mp.Put("AgentCommPaid","No");
 _mp.Put("Reversed","No");
 _mp.Put("UnpaidCycleActive","No");
 dbutils._insertsingle("clcustomerpoliciesjournalpayments",_mp,false);
 main._sqdb.TransactionSuccessful();
 } else {
 // A failed check makes the call return false and leaves the policy inactive, but the journal
 // posting below still runs.
 main._sqdb.Rollback();
 _succ = false;
 }
 }
 } catch (Exception e227) {
 ba.setLastException(e227);
 Common.LogImpl("712386582",BA.ObjectToString(Common.LastException(ba)),0);
 }
}
if (_journalcreated) {
 // The journal is looked up again by the user's highest id rather than by _journalid. The two
 // match only while no other journal by this user has been inserted in between.
 long _lastjournalid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(main._cssystemuserid))));
 // Every posting query inner-joins tbljournallinesallocations, so only lines with allocation rows
 // get posted. The allocations are therefore built here, before the posting transaction opens.
 SQL.ResultSetWrapper _rs1 = main._sqdb.ExecQuery("select * from \ttblgeneraljournallines where JournalID="+BA.NumberToString(_lastjournalid));
 while (_rs1.NextRow()) {
 long _journallineid = (long)(Double.parseDouble(_rs1.GetString("id")));
 _changeallocations(_journallineid,false,"Shop",Double.parseDouble(_rs1.GetString("Debit")),
 Double.parseDouble(_rs1.GetString("Credit")),
 (long)(Double.parseDouble(_rs1.GetString("AccountID"))),_rs1.GetString("jrnType"));
 }
 try {
 main._sqdb.BeginTransaction();
 _params.Clear();
 _params.Add(_lastjournalid);
 // Each jrntype is posted as one gross entry on one side and a net entry plus a VAT entry on the
 // other, so each group balances. For 'G' the gross goes to contraaccountid with Debit and Credit
 // swapped. For 'S' and 'C' the gross goes to the control account, and the net and VAT go to the
 // swapped side. Lines inserted by this method carry only 'S' or 'C'.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G' ;  "
 ,_params);
 // The VAT split uses the VatRate stored on each journal line, which was copied from clvattpes
 // when the line was inserted. For a gross amount of 115 at rate 15, the VAT part is 115*15/115 =
 // 15 and the net part is 100. At rate 0 the whole amount is net.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G'; "
 ,_params);
 // claccounts is cross-joined and filtered only by FinancialCat, so each line is posted once per
 // account in that category. The totals balance only when exactly one 'Vat', 'Suppliers' or
 // 'Customers' account exists.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='G'; "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Suppliers' and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 // The supplier subledger receives the same gross amounts as the control account. It lies outside
 // claccountstransactions, so the balance check below does not include it.
 main._sqdb.ExecNonQuery2("INSERT INTO clsuppliertransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Customers' and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 // Customer subledger rows are always booked to the 'Funeral Policy Account' sub-account.
 main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending,subaccount, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn,'Funeral Policy Account', tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 Map _map = new Map();
 _map.Initialize();
 _map.Put("ID",_lastjournalid);
 double _drtotal;
 try {
 // The totals cover every claccountstransactions row with this journal Reference, including rows
 // written before this call. Subledger rows are not counted.
 _drtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from claccountstransactions where AccountCode>0 and SourceDocRef=?",Common.ArrayToList(new Object[]{_refnobatch})));
 } catch (Exception e260) {
 ba.setLastException(e260);
 _drtotal = 0;
 }
 double _crtotal;
 try {
 _crtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from claccountstransactions where AccountCode>0 and  SourceDocRef=?",Common.ArrayToList(new Object[]{_refnobatch})));
 } catch (Exception e265) {
 ba.setLastException(e265);
 _crtotal = 0;
 }
 // the journal is only marked processed when its debits and credits balance
 if (_drtotal==_crtotal) {
 Map _map1 = new Map();
 _map1.Initialize();
 _map1.Put("Processed",1);
 Map _map2 = new Map();
 _map2.Initialize();
 _map2.Put("id",_lastjournalid);
 dbutils._updaterecord2("tblgeneraljournal",_map1,_map2);
 main._sqdb.TransactionSuccessful();
 } else {
 main._sqdb.Rollback();
 _succ = false;
 }
 } catch (Exception e246) {
 ba.setLastException(e246);
 main._sqdb.Rollback();
 _succ = false;
 }
}
// The policy is activated only when no balance check failed and posting raised no exception. An
// exception caught by the inter-account rule is only logged and does not block activation.
if (_succ) {
 main._sqdb.ExecNonQuery("update clcustomerpolicies set PolicyActive='Yes' where ID="+BA.NumberToString(_policyid));
}
} else {
// With no admin profile linked through PaymentMethodID, no rule runs and the call fails.
_succ = false;
}
return _succ;
}
}
