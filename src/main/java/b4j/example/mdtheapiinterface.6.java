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
 * Builds a debit-order mandate for a funeral policy from an RTF template, stores the filled
 * document on disk and in two file tables, and replaces the customer's active funeral-policy debit
 * order with a new one.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public anywheresoftware.b4a.keywords.Common __c = null;
public String _downloadfolder = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
/**
 * Returns the id read back after the insert, or 0 if that read fails. Database changes made before
 * a later failure are kept.
 */
public long  _domandate(String _theclientsignaturefile,long _ipolicyid,long _payerid,String _paymentmethodpassedin,long _paidbyclientid,
            String _policynumber,String _adminmethodpassedin) throws Exception{
long _newdoid = 0L;
Map _wheremap = null;
String _timestamp = functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
long _mainid = _ipolicyid;
long _customerid = _payerid;
List _deleteargs = new List();
_deleteargs.Initialize();
_deleteargs.Add(_mainid);
_deleteargs.Add("Do Mandate");
main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _deleteargs);
// Every earlier 'Funeral Policies' order of this customer is set to DOStatus 0 first, so the
// DOStatus = 1 query further down finds the row inserted here.
main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="
        + BA.NumberToString(_customerid));
long _docount;
try {
    // Counts all of the customer's debit orders, not only funeral ones. Adding 1 and subtracting 1
    // leaves the count unchanged, and it falls back to 0 if the query fails.
    _docount = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="
            + BA.NumberToString(_customerid))) + 1L - 1L;
} catch (Exception e) {
    ba.setLastException(e);
    _docount = 0L;
    Common.LogImpl("722675494", BA.ObjectToString(Common.LastException(ba)), 0);
}
List _profileargs = new List();
_profileargs.Initialize();
_profileargs.Add(_paymentmethodpassedin);
_profileargs.Add(_paidbyclientid);
List _insertargs = new List();
_insertargs.Initialize();
_insertargs.Add(_adminmethodpassedin);
_insertargs.Add(_paymentmethodpassedin);
_insertargs.Add(_paidbyclientid);
// Each order takes the next pair of references after those of the earlier orders: with 3 existing
// orders Ref_s1/Ref_s2 become DO7/DO8, and with none they become DO1/DO2. The placeholders bind,
// in order, the admin method, the payment method and _paidbyclientid. If the joins find no row,
// nothing is inserted.
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, "
        + "?"
        + ", cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"
        + BA.NumberToString(_docount * 2L + 1L) + "' AS Expr7, 'DO" + BA.NumberToString(_docount * 2L + 2L)
        + "' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? ",
        _insertargs);
try {
    // _newdoid stays 0 when this query throws, for example when max(id) is null and cannot be
    // parsed.
    _newdoid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",
            _profileargs));
} catch (Exception e) {
    ba.setLastException(e);
    Common.LogImpl("722675513", BA.ObjectToString(Common.LastException(ba)), 0);
}
// This runs after the insert and before the template is filled, so any values it writes to the
// debit order show up in the DOStatus = 1 row read below.
_dodebitcalcs(_customerid, _adminmethodpassedin);
// This call sits outside any try, so a customer without policies makes the parse throw, and the
// exception leaves the method.
long _adminprofileid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="
        + BA.NumberToString(_customerid)));
long _mandatedocid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="
        + BA.NumberToString(_adminprofileid)));
List _docargs = new List();
_docargs.Initialize();
_docargs.Add(_mandatedocid);
String _rtf = main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?", _docargs);
String _docdescription = main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?", _docargs);
SQL.ResultSetWrapper _clientrs = main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="
        + BA.NumberToString(_paidbyclientid));
// With no payer row, no document is filled or written, but the new debit order remains.
if (_clientrs.NextRow()) {
    // fill the <<<column>>> placeholders of the template with the payer's customer fields
    int _lastcol = _clientrs.getColumnCount() - 1;
    int _col;
    // Client columns are replaced before debit-order columns. A placeholder whose name appears in
    // both results, such as id, therefore gets the client value.
    for (_col = 0; _col <= _lastcol; _col++) {
        String _before = _rtf;
        String _colname = _clientrs.GetColumnName(_col);
        try {
            String _placeholder = "<<<" + _colname + ">>>";
            // String.replace swaps every occurrence literally, and null values become empty text.
            // On failure the template goes back to its state before this column.
            _rtf = _rtf.replace(_placeholder, functions._checknull(_clientrs.GetString2(_col), ""));
        } catch (Exception e) {
            ba.setLastException(e);
            _rtf = _before;
            Common.LogImpl("722675551", BA.NumberToString(_col), 0);
            Common.LogImpl("722675552", _clientrs.GetColumnName(_col), 0);
        }
    }
    SQL.ResultSetWrapper _dors = main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "
            + BA.NumberToString(_customerid) + " AND clcustomerdebitorders.DOStatus = 1");
    if (_dors.NextRow()) {
        // fill the placeholders with the active debit order's fields
        int _lastdocol = _dors.getColumnCount() - 1;
        for (_col = 0; _col <= _lastdocol; _col++) {
            String _before = _rtf;
            String _colname = _dors.GetColumnName(_col);
            if (!_colname.equals("FirstInstalmentdate")) {
                try {
                    String _placeholder = "<<<" + _colname + ">>>";
                    _rtf = _rtf.replace(_placeholder, functions._checknull(_dors.GetString2(_col), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _rtf = _before;
                    Common.LogImpl("722675576", BA.NumberToString(_col), 0);
                    Common.LogImpl("722675577", _dors.GetColumnName(_col), 0);
                }
            } else {
                try {
                    // This sets the date format for the whole process, and it is not restored
                    // afterwards.
                    DateTime.setDateFormat("yyyy-MM-dd");
                    _rtf = _rtf.replace("<<<FirstInstalmentdate>>>",
                            functions._onlydate(functions._checknull(_dors.GetString2(_col), "")));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _rtf = _before;
                    Common.LogImpl("722675586", BA.NumberToString(_col), 0);
                    Common.LogImpl("722675587", _dors.GetColumnName(_col), 0);
                }
            }
        }
    }
    String _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<DateNow>>>", functions._onlydate(functions._gettodaysdate()));
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        // At this point _col holds one past the last column of the loop that ran last, so the
        // logged number is not a column index.
        Common.LogImpl("722675602", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Shop>>>", main._csshopname);
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675613", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        // In the picture size, picwgoal 6000 twips is 6000 / 1440 ≈ 4.17 inches wide and pichgoal
        // 1521 is ≈ 1.06 inches high. Only ClientSig uses the passed-in file. The other signatures
        // come from fixed paths.
        _rtf = _rtf.replace("<<<ClientSig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _theclientsignaturefile) + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675625", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<ClientSig1>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/signatures/", "c1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675633", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<RepSignature>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "R.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675641", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Wit1Sig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "W1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675649", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Wit2Sig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "W2.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675657", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Wit3Sig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "W3.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675665", BA.NumberToString(_col), 0);
    }
    try {
        // The temp copy is written first because both TheFile blobs below are read back from it.
        File.WriteString(File.getDirTemp(), _timestamp + ".rtf", _rtf);
        try {
            // Failure to create the folder or write the client copy is ignored, and the blob
            // storage still proceeds.
            File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_paidbyclientid) + "/Documents");
        } catch (Exception e) {
            ba.setLastException(e);
        }
        try {
            File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_paidbyclientid) + "/Documents",
                    "Mandate" + _timestamp + ".rtf", _rtf);
        } catch (Exception e) {
            ba.setLastException(e);
        }
        // The file row is attached to the customer's newest policy, not to _ipolicyid.
        long _latestpolicyid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="
                + BA.NumberToString(_customerid)));
        DateTime.setDateFormat("yyyy-MM-dd");
        String _today = DateTime.Date(DateTime.getNow());
        String _filedate = _today + " " + DateTime.Time(DateTime.getNow());
        Map _record = new Map();
        _record.Initialize();
        _record.Put("mainid", _latestpolicyid);
        _record.Put("f_Date", _filedate);
        _record.Put("theTypeOfDocument", "DO Mandate");
        _record.Put("Description", _docdescription);
        dbutils._insertsingle("clcustomerpolfiles", _record, true);
        // The new row's id is read back as max(id) for that policy, so a row inserted in between
        // by another writer would be picked instead.
        long _polfileid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
                + BA.NumberToString(_latestpolicyid)));
        Map _fileinfo = new Map();
        _fileinfo.Initialize();
        // The path is built with a backslash so that the two helpers can split it into the folder
        // and file name that File.Size and File.OpenInput expect.
        String _tempfile = File.getDirTemp() + "\\" + _timestamp + ".rtf";
        if (!_tempfile.equals("")) {
            _fileinfo.Put("Tag", functions._cspathincbackslash(_tempfile));
            _fileinfo.Put("Text", functions._csreturnfilenamefromfullname(_tempfile));
            _wheremap = new Map();
            _wheremap.Initialize();
            _wheremap.Put("id", _polfileid);
            _record = new Map();
            _record.Initialize();
            _record.Put("ThefileName", "ApplicationForm_ " + _policynumber + ".rtf");
            dbutils._updaterecord2("clcustomerpolfiles", _record, _wheremap);
            try {
                // The whole temp file is read into one array and stored as the row's blob.
                byte[] _filebytes = new byte[(int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")),
                        BA.ObjectToString(_fileinfo.Get("Text")))];
                File.InputStreamWrapper _in = File.OpenInput(BA.ObjectToString(_fileinfo.Get("Tag")),
                        BA.ObjectToString(_fileinfo.Get("Text")));
                _in.ReadBytes(_filebytes, 0,
                        (int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")), BA.ObjectToString(_fileinfo.Get("Text"))));
                _in.Close();
                main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
                        + BA.NumberToString(_polfileid), Common.ArrayToList(new Object[]{_filebytes}));
            } catch (Exception e) {
                ba.setLastException(e);
            }
        }
        // Clear reuses the map that last held ThefileName, before the customer-level record is
        // filled into it.
        _record.Clear();
        _record.Put("mainid", _customerid);
        _record.Put("f_Date", _filedate);
        _record.Put("theTypeOfDocument", "System Document");
        _record.Put("Description", _docdescription);
        dbutils._insertsingle("clcustomerfiles", _record, true);
        long _custfileid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="
                + BA.NumberToString(_customerid)));
        // Initialize empties the map, which dropped the policy-file id, before the customer-file
        // id is put in.
        _wheremap.Initialize();
        _wheremap.Put("id", _custfileid);
        Map _filenamemap = new Map();
        _filenamemap.Initialize();
        _filenamemap.Put("ThefileName", _fileinfo.Get("Text"));
        dbutils._updaterecord2("clcustomerfiles", _filenamemap, _wheremap);
        try {
            byte[] _filebytes = new byte[(int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")),
                    BA.ObjectToString(_fileinfo.Get("Text")))];
            File.InputStreamWrapper _in = File.OpenInput(BA.ObjectToString(_fileinfo.Get("Tag")),
                    BA.ObjectToString(_fileinfo.Get("Text")));
            _in.ReadBytes(_filebytes, 0,
                    (int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")), BA.ObjectToString(_fileinfo.Get("Text"))));
            _in.Close();
            main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id=" + BA.NumberToString(_custfileid),
                    Common.ArrayToList(new Object[]{_filebytes}));
        } catch (Exception e) {
            ba.setLastException(e);
        }
    } catch (Exception e) {
        // Any failure from the temp write onward skips the remaining steps.
        ba.setLastException(e);
        Common.LogImpl("722675762", BA.ObjectToString(Common.LastException(ba)), 0);
    }
}
return _newdoid;
}
}
