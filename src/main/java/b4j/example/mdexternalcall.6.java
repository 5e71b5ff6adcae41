package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;

/**
 * Builds a debit order mandate for a funeral policy customer and stores the filled RTF document in
 * the database.
 */
public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator {


public Common __c = null;
public String _downloadfolder = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
/**
 * Returns the id of the newest debit order for this admin profile and client, or 0 if that lookup
 * fails. It returns that value even when no mandate document is produced.
 */
public long _domandate(String _signaturefile,long _mainid,long _customerid,String _adminprofile,long _clientid,String _documentref,String _totalinstallments) throws Exception{
String _timestamp = "";
anywheresoftware.b4a.objects.collections.List _params1 = null;
anywheresoftware.b4a.objects.collections.List _params2 = null;
anywheresoftware.b4a.objects.collections.List _params3 = null;
anywheresoftware.b4a.objects.collections.List _params4 = null;
anywheresoftware.b4a.objects.collections.List _insertparams = null;
long _numberofdo = 0L;
long _maxid = 0L;
long _adminprofileid = 0L;
long _mandatedocid = 0L;
String _html = "";
String _dodesc = "";
String _old = "";
String _colname = "";
int _i = 0;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _cust = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _do = null;
long _policyid = 0L;
String _datenow = "";
anywheresoftware.b4a.objects.collections.Map _filedata = null;
anywheresoftware.b4a.objects.collections.Map _filedata2 = null;
anywheresoftware.b4a.objects.collections.Map _con = null;
anywheresoftware.b4a.objects.collections.Map _valsupdate = null;
long _recid = 0L;
long _customerfileid = 0L;
String _upperfile = "";
byte[] _buffer = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _instream = null;
// RTF picture header used for every signature placeholder
String _sigheader = "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip ";
// Strips the separators from today's date so the timestamp can be used in file names.
_timestamp = _functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
_params1 = new anywheresoftware.b4a.objects.collections.List();
_params1.Initialize();
_params1.Add(_mainid);
_params1.Add("Do Mandate");
// Deletes earlier mandate rows under this mainid before a new one is stored.
_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _params1);
// Deactivates every earlier 'Funeral Policies' order for the customer before the insert. This
// leaves the new row as the only one with DOStatus 1, which the placeholder query relies on.
_main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="
        + BA.NumberToString(_customerid));
try {
    // Deactivated rows are still counted. If the count fails, numbering restarts at 0.
    _numberofdo = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="
            + BA.NumberToString(_customerid))) + 1L - 1L;
} catch (Exception e) {
    ba.setLastException(e);
    _numberofdo = 0L;
    Common.LogImpl("717170470", BA.ObjectToString(Common.LastException(ba)), 0);
}
_params2 = new anywheresoftware.b4a.objects.collections.List();
_params2.Initialize();
_params3 = new anywheresoftware.b4a.objects.collections.List();
_params3.Initialize();
_params3.Add(_adminprofile);
_params2.Add(_adminprofile);
_params2.Add(_clientid);
_insertparams = new anywheresoftware.b4a.objects.collections.List();
_insertparams.Initialize();
_insertparams.Add(_totalinstallments);
_insertparams.Add(_adminprofile);
_insertparams.Add(_clientid);
// new debit order built from the customer's category and debit order profile
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, "
        + "?"
        + ", cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"
        + BA.NumberToString(_numberofdo * 2L + 1L) + "' AS Expr7, 'DO" + BA.NumberToString(_numberofdo * 2L + 2L)
        + "' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? ",
        _insertparams);
try {
    // Double.parseDouble throws when max() finds no row. maxid then stays 0.
    _maxid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",
            _params2));
} catch (Exception e) {
    ba.setLastException(e);
    Common.LogImpl("717170489", BA.ObjectToString(Common.LastException(ba)), 0);
}
_dodebitcalcs(_customerid, _totalinstallments);
// Not guarded by a try. A missing policy or admin profile throws out of the method after the debit
// order has already been inserted.
_adminprofileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="
        + BA.NumberToString(_customerid)));
_mandatedocid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="
        + BA.NumberToString(_adminprofileid)));
_params4 = new anywheresoftware.b4a.objects.collections.List();
_params4.Initialize();
_params4.Add(_mandatedocid);
_html = _main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?", _params4);
_dodesc = _main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?", _params4);
_cust = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_cust = _main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="
        + BA.NumberToString(_clientid));
// With no matching customer row, no document is written and nothing is stored.
if (_cust.NextRow()) {
    // replace <<<Column>>> placeholders with the customer's values
    for (_i = 0; _i <= _cust.getColumnCount() - 1; _i++) {
        _old = _html;
        _colname = _cust.GetColumnName(_i);
        try {
            // Null values become empty text. If one column fails, the text is restored from old,
            // so earlier replacements are kept.
            _html = _html.replace("<<<" + _colname + ">>>", _functions._checknull(_cust.GetString2(_i), ""));
        } catch (Exception e) {
            ba.setLastException(e);
            _html = _old;
            Common.LogImpl("717170527", BA.NumberToString(_i), 0);
            Common.LogImpl("717170528", _cust.GetColumnName(_i), 0);
        }
    }
    _do = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
    // Matches only the active order, which after the earlier deactivation is the one just
    // inserted.
    _do = _main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "
            + BA.NumberToString(_customerid) + " AND clcustomerdebitorders.DOStatus = 1");
    if (_do.NextRow()) {
        // replace placeholders with the active debit order's values
        for (_i = 0; _i <= _do.getColumnCount() - 1; _i++) {
            _old = _html;
            _colname = _do.GetColumnName(_i);
            // The first instalment date is written without its time part. Every other column is
            // inserted as stored.
            if (!_colname.equals("FirstInstalmentdate")) {
                try {
                    _html = _html.replace("<<<" + _colname + ">>>", _functions._checknull(_do.GetString2(_i), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _html = _old;
                    Common.LogImpl("717170552", BA.NumberToString(_i), 0);
                    Common.LogImpl("717170553", _do.GetColumnName(_i), 0);
                }
            } else {
                try {
                    // The DateTime format is process-wide, so this setting also affects later date
                    // formatting.
                    DateTime.setDateFormat("yyyy-MM-dd");
                    _html = _html.replace("<<<FirstInstalmentdate>>>",
                            _functions._onlydate(_functions._checknull(_do.GetString2(_i), "")));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _html = _old;
                    Common.LogImpl("717170562", BA.NumberToString(_i), 0);
                    Common.LogImpl("717170563", _do.GetColumnName(_i), 0);
                }
            }
        }
    }
    _old = _html;
    try {
        _html = _html.replace("<<<DateNow>>>", _functions._onlydate(_functions._gettodaysdate()));
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170578", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Shop>>>", _main._csshopname);
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170589", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        // The two closing braces end the picture group and the rtf group opened in sigheader.
        _html = _html.replace("<<<ClientSig>>>",
                _sigheader + _functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _signaturefile) + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170601", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<ClientSig1>>>",
                _sigheader + _functions._csconvertimagetohex("C:/signatures/", "c1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170609", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<RepSignature>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "R.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170617", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Wit1Sig>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "W1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170625", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Wit2Sig>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "W2.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170633", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Wit3Sig>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "W3.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170641", BA.NumberToString(_i), 0);
    }
    try {
        // This temp file is the one read back into both database blobs. If writing it fails, the
        // outer catch skips all storing.
        File.WriteString(File.getDirTemp(), _timestamp + ".rtf", _html);
        try {
            // A failure here is ignored. The client folder copy is best effort.
            File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents");
        } catch (Exception e) {
            ba.setLastException(e);
        }
        try {
            File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents",
                    "Mandate" + _timestamp + ".rtf", _html);
        } catch (Exception e) {
            ba.setLastException(e);
        }
        // The mandate is filed under the customer's newest policy.
        _policyid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="
                + BA.NumberToString(_customerid)));
        // Set again because the global date format may have been changed above.
        DateTime.setDateFormat("yyyy-MM-dd");
        _datenow = DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow());
        // store the generated mandate against the policy
        _filedata = new anywheresoftware.b4a.objects.collections.Map();
        _filedata.Initialize();
        _filedata.Put("mainid", _policyid);
        _filedata.Put("f_Date", _datenow);
        _filedata.Put("theTypeOfDocument", "DO Mandate");
        _filedata.Put("Description", _dodesc);
        _dbutils._insertsingle("clcustomerpolfiles", _filedata, true);
        // Takes the highest id for this mainid as the row just inserted. A concurrent insert for
        // the same policy would be picked up instead.
        _recid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
                + BA.NumberToString(_policyid)));
        _filedata2 = new anywheresoftware.b4a.objects.collections.Map();
        _filedata2.Initialize();
        // Split into folder (Tag) and file name (Text) for the File calls below.
        _upperfile = File.getDirTemp() + "\\" + _timestamp + ".rtf";
        if (!_upperfile.equals("")) {
            _filedata2.Put("Tag", _functions._cspathincbackslash(_upperfile));
            new b4j.example.jstringfunctions();
            _filedata2.Put("Text", _functions._csreturnfilenamefromfullname(_upperfile));
            _con = new anywheresoftware.b4a.objects.collections.Map();
            _con.Initialize();
            _con.Put("id", _recid);
            _filedata = new anywheresoftware.b4a.objects.collections.Map();
            _filedata.Initialize();
            // The stored name uses the document reference, not the temp file's timestamp name.
            _filedata.Put("ThefileName", "ApplicationForm_ " + _documentref + ".rtf");
            _dbutils._updaterecord2("clcustomerpolfiles", _filedata, _con);
            try {
                // Reads the whole file into memory. The size is cast to int. A failure leaves the
                // row without its file but does not stop the customer copy.
                _buffer = new byte[(int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")),
                        BA.ObjectToString(_filedata2.Get("Text")))];
                _instream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
                _instream = File.OpenInput(BA.ObjectToString(_filedata2.Get("Tag")),
                        BA.ObjectToString(_filedata2.Get("Text")));
                _instream.ReadBytes(_buffer, 0,
                        (int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")), BA.ObjectToString(_filedata2.Get("Text"))));
                _instream.Close();
                _main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
                        + BA.NumberToString(_recid), Common.ArrayToList(new Object[]{_buffer}));
            } catch (Exception e) {
                ba.setLastException(e);
            }
        }
        // also keep a copy among the customer's files
        _filedata.Clear();
        _filedata.Put("mainid", _customerid);
        _filedata.Put("f_Date", _datenow);
        _filedata.Put("theTypeOfDocument", "System Document");
        _filedata.Put("Description", _dodesc);
        _dbutils._insertsingle("clcustomerfiles", _filedata, true);
        _customerfileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="
                + BA.NumberToString(_customerid)));
        // The new id replaces the policy file id, so the update below targets the customer file
        // row.
        _con.Initialize();
        _con.Put("id", _customerfileid);
        _valsupdate = new anywheresoftware.b4a.objects.collections.Map();
        _valsupdate.Initialize();
        // The customer copy keeps the temp file's timestamp name.
        _valsupdate.Put("ThefileName", _filedata2.Get("Text"));
        _dbutils._updaterecord2("clcustomerfiles", _valsupdate, _con);
        try {
            _buffer = new byte[(int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")),
                    BA.ObjectToString(_filedata2.Get("Text")))];
            _instream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
            _instream = File.OpenInput(BA.ObjectToString(_filedata2.Get("Tag")),
                    BA.ObjectToString(_filedata2.Get("Text")));
            _instream.ReadBytes(_buffer, 0,
                    (int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")), BA.ObjectToString(_filedata2.Get("Text"))));
            _instream.Close();
            _main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id=" + BA.NumberToString(_customerfileid),
                    Common.ArrayToList(new Object[]{_buffer}));
        } catch (Exception e) {
            ba.setLastException(e);
        }
    } catch (Exception e) {
        ba.setLastException(e);
        Common.LogImpl("717170738", BA.ObjectToString(Common.LastException(ba)), 0);
    }
}
return _maxid;
}
}
