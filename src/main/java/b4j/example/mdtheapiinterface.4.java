package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.jstringfunctions _ffs = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;

/**
 * Writes a sale, then a customer policy, then an audit trail entry, then one member per slot the
 * policy type allows. Always returns "", so failures show only as exceptions.
 */
public String _createthesale(String _logedsalesrep,String _thegroupproductid,String _thegroupproductstage,String _thepolicyid,String _thepaymentmethodid,String _themembername,String _theuserid,String _theusername,String _theprempum,String _thecover,anywheresoftware.b4a.objects.collections.Map _extrafieldsandvalues) throws Exception{
List _bulkadditionprims = new List();
_bulkadditionprims.Initialize();
_bulkadditionprims.Clear();
_bulkadditionprims.Add(_thepaymentmethodid);
Map _fieldsandvalues = new Map();
_fieldsandvalues.Initialize();
SQL.ResultSetWrapper _rscustomer = main._sqdb.ExecQuery2("select *,day(paymentdate) as ddd ,month(paymentdate) as mmm from clcustomers where id=?",
        Common.ArrayToList(new Object[] {_themembername}));
_rscustomer.NextRow();
String _effectivedate = "";
// The same batch id goes on both the sale row and the customer policy row. It is taken before the
// date format is set below.
String _batchid = functions._gettodaysdate();
String _policycategory = main._sqdb.ExecQuerySingleResult2("select PolicyCategorytype from clpolicytypes where id=?",
        Common.ArrayToList(new Object[] {_thepolicyid}));
// The inception date is pushed out by 0, 1 or 2 months depending on the customer's payment day and month
switch (BA.switchObjectToInt(_policycategory, "Voluntary Life", "Credit Life")) {
    case 0:
    case 1:
        {
            _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
            break;
        }
    default:
        try {
            jstringfunctions _strings = new jstringfunctions();
            // The month is read by character position from the date text, so it depends on the
            // date layout the helper returns.
            long _todaymonth = (long) Double.parseDouble(_strings._mid(functions._onlydate(functions._gettodaysdate()), 6, 2));
            long _paymentday = (long) Double.parseDouble(_rscustomer.GetString("ddd"));
            // Only month numbers are compared, ignoring the year. For example, today in month 3
            // with a payment in month 5 gives 2 months if the payment day is 20 and 1 if it is 10.
            // When the payment month is not later, day 20 gives 1 month and day 10 gives 0.
            if (_todaymonth < Double.parseDouble(_rscustomer.GetString("mmm"))) {
                if (_paymentday > 15L) {
                    _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(2)));
                    break;
                }
                _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
                break;
            }
            if (_paymentday > 15L) {
                _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
                break;
            }
            _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
            break;
        } catch (Exception e) {
            ba.setLastException(e);
            _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
            break;
        }
}
String _inceptiondate = BA.ObjectToString(_fieldsandvalues.Get("InceptionDate"));
_fieldsandvalues.Put("PaymentMethodID", _thepaymentmethodid);
_fieldsandvalues.Put("PaymentMethod",
        main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?",
        Common.ArrayToList(new Object[] {_thepaymentmethodid})));
_fieldsandvalues.Put("ShopId", main._csshopid);
_fieldsandvalues.Put("userid", main._cssystemuserid);
_fieldsandvalues.Put("Reference", functions._getnextref("tblpoliciessales", "CF"));
// The date format is process-wide state, so setting it here also affects date formatting after
// this method returns.
DateTime.setDateFormat("yyyy-MM-dd");
_fieldsandvalues.Put("F_Date", functions._gettodaysdate());
_fieldsandvalues.Put("DPeriod", main._cscurrentperiod);
_fieldsandvalues.Put("CustomerID", _themembername);
_fieldsandvalues.Put("Surname", _rscustomer.GetString("Surname"));
_fieldsandvalues.Put("FullNames", _rscustomer.GetString("FirstName"));
_fieldsandvalues.Put("CustomerName", _rscustomer.GetString("Description"));
_fieldsandvalues.Put("CellNumber", _rscustomer.GetString("Phone1"));
_fieldsandvalues.Put("IDNumber", _rscustomer.GetString("IDNumber"));
try {
    // Date of birth needs more than 5 characters of ID number and gender needs more than 6. Any
    // failure here is logged and the sale goes ahead without these fields.
    if (_rscustomer.GetString("IDNumber").length() > 5) {
        _fieldsandvalues.Put("DateOfBirth", functions._calcdob(_rscustomer.GetString("IDNumber")));
        if (_rscustomer.GetString("IDNumber").length() > 6) {
            // The seventh digit of the ID number gives the gender: 0 to 4 is female
            switch (BA.switchObjectToInt(new jstringfunctions()._mid(_rscustomer.GetString("IDNumber"), 7, 1), "1",
                    "2", "3", "4", "0")) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    {
                        _fieldsandvalues.Put("Gender", "Female");
                        _fieldsandvalues.Put("Title", "Ms");
                        break;
                    }
                default:
                    {
                        _fieldsandvalues.Put("Gender", "Male");
                        _fieldsandvalues.Put("Title", "Mr");
                        break;
                    }
            }
        }
    }
} catch (Exception e) {
    ba.setLastException(e);
    Common.LogImpl("722216791", BA.ObjectToString(Common.LastException(ba)), 0);
}
// A new sale starts unprocessed, and the sale id lookup below relies on Processed being 0.
_fieldsandvalues.Put("processed", 0);
_fieldsandvalues.Put("Suspended", 0);
_fieldsandvalues.Put("Stage", 1);
_fieldsandvalues.Put("SalesRep", _logedsalesrep);
SQL.ResultSetWrapper _rspolicytype = main._sqdb.ExecQuery2("select * from clpolicytypes where id=?",
        Common.ArrayToList(new Object[] {_thepolicyid}));
_rspolicytype.NextRow();
String _waived;
// A null waiver flag counts as "No".
if (functions._checknull(_rspolicytype.GetString("waitingperiodwaived"), "No").equals("Yes")) {
    _waived = "Yes";
    // If the effective date cannot be worked out, _effectivedate stays "" and is stored on the
    // policy as is.
    try {
        _fieldsandvalues.Put("EffectiveDate",
                functions._returneffectivedate(_inceptiondate, _rspolicytype.GetString("WaitingPeriodIfWaived")));
        _effectivedate = BA.ObjectToString(_fieldsandvalues.Get("EffectiveDate"));
    } catch (Exception e) {
        ba.setLastException(e);
        Common.LogImpl("722216807", BA.ObjectToString(Common.LastException(ba)), 0);
    }
} else {
    _waived = "No";
    try {
        _fieldsandvalues.Put("EffectiveDate", functions._returneffectivedate(_inceptiondate, _rspolicytype.GetString("WaitingPeriodMonth")));
        _effectivedate = BA.ObjectToString(_fieldsandvalues.Get("EffectiveDate"));
    } catch (Exception e) {
        ba.setLastException(e);
        Common.LogImpl("722216816", BA.ObjectToString(Common.LastException(ba)), 0);
    }
}
_fieldsandvalues.Put("MainPolicyID", _thepolicyid);
// Voluntary and Credit Life use the cover passed in, while other categories take the fixed TCover
// of the policy type.
switch (BA.switchObjectToInt(_policycategory, "Voluntary Life", "Credit Life")) {
    case 0:
    case 1:
        {
            _fieldsandvalues.Put("Cover", _thecover);
            break;
        }
    default:
        {
            _fieldsandvalues.Put("Cover", _rspolicytype.GetString("TCover"));
            break;
        }
}
double _cover = BA.ObjectToNumber(_fieldsandvalues.Get("Cover"));
_fieldsandvalues.Put("premiumautoincrease", "No");
// The sale row always records "No" here; the waiver decided above reaches the members through
// _waived.
_fieldsandvalues.Put("waitingperiodwaived", "No");
_fieldsandvalues.Put("PolicyType", _rspolicytype.GetString("PolicyType"));
_fieldsandvalues.Put("Description", _rspolicytype.GetString("Product"));
_fieldsandvalues.Put("PolicyApplicationBatchId", _batchid);
Map _trimmedsale = functions._trimmapofnulls(_fieldsandvalues);
dbutils._insertsingle("tblpoliciessales", _trimmedsale, false);
// The sale id is taken as the highest unprocessed id for this shop and user, so it is only the row
// just inserted while no other unprocessed sale for the same shop and user is added in between.
long _saleid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from tblpoliciessales where shopid="
        + BA.NumberToString(main._csshopid) + " and userid=" + BA.NumberToString(main._cssystemuserid) + " and Processed=0"));
Map _policyfields = new Map();
_policyfields.Initialize();
try {
    _policyfields.Put("InceptionDate", _inceptiondate);
} catch (Exception e) {
    ba.setLastException(e);
}
_policyfields.Put("PolicyApplicationBatchId", _batchid);
_policyfields.Put("EffectiveDate", _effectivedate);
_policyfields.Put("policyID", _saleid);
_policyfields.Put("CustomerID", _themembername);
_policyfields.Put("CurrentStatus", "In progress");
DateTime.setDateFormat("yyyy-MM-dd");
_policyfields.Put("PaymentMethodID", _thepaymentmethodid);
_policyfields.Put("PaymentMethod",
        main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?",
        Common.ArrayToList(new Object[] {_thepaymentmethodid})));
_policyfields.Put("RecuringPaymentID", 0);
_policyfields.Put("SalesRep", _logedsalesrep);
_policyfields.Put("PolicyActive", "No");
// The group product id must parse as a number. Zero or less means no group product, and the policy
// type's own description is used instead.
if (Double.parseDouble(_thegroupproductid) > 0.0) {
    _policyfields.Put("groupProductID", _thegroupproductid);
    _policyfields.Put("groupProductDescription",
            main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypesgroupproducts where id=?",
            Common.ArrayToList(new Object[] {_thegroupproductid})));
    _policyfields.Put("groupProductstage", _thegroupproductstage);
    _policyfields.Put("groupProductstageDescription",
            main._sqdb.ExecQuerySingleResult2("SELECT StageNumber FROM clpolicytypesgroupproductsstages where id=?",
            Common.ArrayToList(new Object[] {_thegroupproductstage})));
} else {
    _policyfields.Put("groupProductID", 0);
    _policyfields.Put("groupProductDescription",
            main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypes where id=?",
            Common.ArrayToList(new Object[] {_thepolicyid})));
    _policyfields.Put("groupProductstage", 0);
    _policyfields.Put("groupProductstageDescription", "");
}
_policyfields.Put("SplitPolicy", "No");
// Every member created below is active.
long _activeflag = 1L;
Map _trimmedpolicy = functions._trimmapofnulls(_policyfields);
dbutils._insertsingle("clcustomerpolicies", _trimmedpolicy, false);
// The new policy is likewise taken as the highest id for this customer, so it depends on no other
// policy for the customer being inserted meanwhile.
long _customerpolicyid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerpolicies where CustomerID=?",
        Common.ArrayToList(new Object[] {_themembername})));
long _groupproductid;
// If groupProductID cannot be read, members get 0.
try {
    _groupproductid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select groupProductID from clcustomerpolicies where id="
            + BA.NumberToString(_customerpolicyid)));
} catch (Exception e) {
    ba.setLastException(e);
    _groupproductid = 0L;
}
// Continue the active audit trail entry of the policy, or start a new one if it has none
try {
    // With no active audit row, parsing the empty result throws and control passes to the outer
    // catch, which starts a new chain instead.
    long _audittrailid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="
            + BA.NumberToString(_customerpolicyid)));
    try {
        List _parameters = new List();
        _parameters.Initialize();
        _parameters.Add("Policy Created");
        _parameters.Add(_theuserid);
        _parameters.Add(_theusername);
        _parameters.Add(_audittrailid);
        // The new row copies the policy id and the old status from the current active row, which
        // is then closed; any failure in these two statements is swallowed.
        main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",
                _parameters);
        _parameters.Clear();
        _parameters.Add(_audittrailid);
        main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",
                _parameters);
    } catch (Exception e) {
        ba.setLastException(e);
    }
} catch (Exception e) {
    ba.setLastException(e);
    List _parameters = new List();
    _parameters.Initialize();
    _parameters.Add(_customerpolicyid);
    _parameters.Add("Policy Created");
    _parameters.Add(_theuserid);
    _parameters.Add(_theusername);
    // A new chain has no predecessor, so PreviousStateID is 0 and PreviousStatus is 'Nothing'.
    main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",
            _parameters);
}
List _parameters = new List();
_parameters.Initialize();
_parameters.Clear();
_parameters.Add(_thepolicyid);
SQL.ResultSetWrapper _rstypes = main._sqdb.ExecQuery2("SELECT clpolicytypes.*, cltypesofpolicies.TotalSpouce, cltypesofpolicies.TotalBeneficiaries, cltypesofpolicies.TotalDependants, cltypesofpolicies.TotalAdditional, cltypesofpolicies.TotalExtended FROM clpolicytypes INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ?",
        _parameters);
// Member numbers: 1 main member, 30 spouse, 31+ dependants, 150+ additional, 70+ extended, 140+ beneficiaries
if (_rstypes.NextRow()) {
    // Members are created only when the policy type joins to a row in cltypesofpolicies; the main
    // member is always created first.
    _createmember(_thepolicyid, _rscustomer, BA.NumberToString(1L), _saleid, _inceptiondate, _activeflag, BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum,
            BA.NumberToString(_cover), _extrafieldsandvalues);
    if (Double.parseDouble(_rstypes.GetString("TotalSpouce")) > 0.0) {
        _createmember(_thepolicyid, _rscustomer, BA.NumberToString(30L), _saleid, _inceptiondate, _activeflag, BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum,
                BA.NumberToString(_cover), _extrafieldsandvalues);
    }
    if (Double.parseDouble(_rstypes.GetString("TotalDependants")) > 0.0) {
        // Counts are truncated to whole numbers; for example, a total of 3 gives members 31, 32
        // and 33.
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalDependants"));
        for (int _i = 1; _i <= _count; _i++) {
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 30)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
    if (Double.parseDouble(_rstypes.GetString("TotalAdditional")) > 0.0) {
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalAdditional"));
        for (int _i = 1; _i <= _count; _i++) {
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 149)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
    if (Double.parseDouble(_rstypes.GetString("TotalExtended")) > 0.0) {
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalExtended"));
        for (int _i = 1; _i <= _count; _i++) {
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 69)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
    if (Double.parseDouble(_rstypes.GetString("TotalBeneficiaries")) > 0.0) {
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalBeneficiaries"));
        for (int _i = 1; _i <= _count; _i++) {
            // Beneficiaries start at 140 and additional members at 150, so the two ranges stay
            // apart only while TotalBeneficiaries is at most 10.
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 139)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
}
return "";
}

/**
 * Left-pads with zeros up to _length; for example, 42 with length 5 gives "00042". A number
 * already as long as _length or longer is returned unchanged.
 */
public String _csleadzero(long _number, long _length) throws Exception{
long _currentlength = _ffs._len(BA.NumberToString(_number));
if (_currentlength < _length) {
    String _zeros = "";
    int _count = (int) (_length - _currentlength);
    for (int _i = 1; _i <= _count; _i++) {
        _zeros = _zeros + "0";
    }
    return _zeros + BA.NumberToString(_number);
}
return BA.NumberToString(_number);
}
}
