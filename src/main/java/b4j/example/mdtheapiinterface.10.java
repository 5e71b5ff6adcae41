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

/**
 * Both handlers write their replies directly to the servlet response and keep request values in
 * instance fields.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common __c = null;
    /**
     * This must hold the rep details before either handler runs, since both read csIDRep from it.
     */
    public Map _therepdetails = null;
    /**
     * These hold the last IDNumber and guid validated. _fgetduediligence updates only _guidg.
     */
    public String _idnumberg = "";
    public String _guidg = "";
    public main _main = null;
    public functions _functions = null;

    /**
     * Validates a JSON array of rows that need IDNumber, guid and a non-empty LoanInfo, then
     * writes the debit order details to _resp. On a missing field an error reply is written; the
     * return value is always "".
     */
    public String _fgetdebitorderdetails(String _apireceived, JServlet.ServletResponseWrapper _resp) throws Exception {
        String _idnumber = "";
        Map _loaninfo = null;
        JSONParser _parser = new JSONParser();
        _parser.Initialize(_apireceived);
        new List();
        // The body must be a JSON array at top level. Anything else throws here, before any reply
        // is written, and the exception leaves the method.
        BA.IterableList _firstarray = _parser.NextArray();
        new Map();
        // An empty array runs no check, so _idnumber stays "" for the customer lookup below.
        int groupLen1 = _firstarray.getSize();
        for (int index1 = 0; index1 < groupLen1; index1++) {
            Map _rowmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _firstarray.Get(index1));
            BA.IterableList group4 = _rowmap.Values();
            // A row with no keys runs no check at all. A row with several keys repeats the same
            // checks once per key.
            int groupLen4 = group4.getSize();
            // the same checks run once for every value of the row
            for (int index4 = 0; index4 < groupLen4; index4++) {
                BA.ObjectToString(group4.Get(index4));
                try {
                    // With several rows, the customer lookup after the loop uses the last row's
                    // IDNumber.
                    _idnumber = BA.ObjectToString(_rowmap.Get("IDNumber"));
                    _idnumberg = _idnumber;
                    if (_idnumber.length() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                    return "";
                }
                try {
                    String _guid = BA.ObjectToString(_rowmap.Get("guid"));
                    _guidg = _guid;
                    if (_guid.length() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                    return "";
                }
                try {
                    new Map();
                    // A LoanInfo value that is not a JSON object fails the cast and is reported as
                    // a missing loaninfo.
                    _loaninfo = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _rowmap.Get("LoanInfo"));
                    if (_loaninfo.getSize() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "loaninfo", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "loaninfo", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        long _cscusid = 0L;
        try {
            try {
                List _idparams = new List();
                _idparams.Initialize();
                _idparams.Add(_idnumber);
                // The id comes back as text and is parsed through double before narrowing, so "42"
                // and "42.0" both give 42.
                _cscusid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?", _idparams));
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamertermissingerror("UploadLoanDetails", "IDNumber", _resp);
            }
            try {
                BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            _resp.setContentType("application/json; charset=UTF8");
            Map _directdebit = new Map();
            Map _sendemailbody = new Map();
            _directdebit.Initialize();
            _sendemailbody.Initialize();
            long _tindorid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="
                    + BA.ObjectToString(_therepdetails.Get("csIDRep")) + " limit 1"));
            List _params1 = new List();
            _params1.Initialize();
            _params1.Add(_cscusid);
            // SUM over no matching rows gives NULL, so a customer with no in-progress policy makes
            // this parse throw and the call ends in the "No Record" reply.
            double _prem = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",
                    _params1));
            new jstringfunctions();
            // The match is exact and case-sensitive: "Bundled" is case 0 and "Standalone" is case
            // 1. Any other value leaves both maps empty but still reports success.
            switch (BA.switchObjectToInt(_therepdetails.Get("voluntarystandaloneorbundled"), "Bundled", "Standalone")) {
                case 0: {
                    _directdebit.Put("BundledorStandAlone", _therepdetails.Get("voluntarystandaloneorbundled"));
                    _directdebit.Put("TransType", _loaninfo.Get("TypeOfAuthentication"));
                    // The premium is sent multiplied by 100. For example, a sum of 150.5 goes out
                    // as 15050.0.
                    _directdebit.Put("installmentamt", _prem * 100.0);
                    // Bundled replies carry a fixed Split type and account code alongside the
                    // amount.
                    _sendemailbody.Put("TransType", "Split");
                    _sendemailbody.Put("aet_acc", "BR_8698");
                    try {
                        _sendemailbody.Put("alloc_amt", _functions._returnint(_prem * 100.0));
                    } catch (Exception e) {
                        ba.setLastException(e);
                        _sendemailbody.Put("alloc_amt", _functions._returnint(_prem * 100.0));
                        Common.LogImpl("721495966", BA.ObjectToString(Common.LastException(ba)), 0);
                    }
                    break;
                }
                case 1: {
                    _directdebit.Put("BundledorStandAlone", _therepdetails.Get("voluntarystandaloneorbundled"));
                    _directdebit.Put("TransType", _loaninfo.Get("TypeOfAuthentication"));
                    // For Standalone, the installment amount goes into the email body map rather
                    // than the direct debit map.
                    _sendemailbody.Put("TransType", _loaninfo.Get("TypeOfAuthentication"));
                    _sendemailbody.Put("installmentamt", _prem * 100.0);
                    break;
                }
                default:
                    break;
            }
            Map _responcecode = new Map();
            _responcecode.Initialize();
            _responcecode.Put("CallingFunction", "UploadClientPostSignature");
            _responcecode.Put("Result", "Success");
            _responcecode.Put("ResultCode", "333");
            // Clients read the reply by position: the result code first, then the direct debit
            // map, then the email body map.
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_directdebit.getObject());
            _responceback.Add(_sendemailbody.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            // Every reply is pretty JSON with indent 2, encrypted, then Base64 encoded. The
            // failure replies use the same wrapping.
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map _responcecode = new Map();
            _responcecode.Initialize();
            _responcecode.Put("CallingFunction", "UploadClientPostSignature");
            _responcecode.Put("Result", "No Record");
            _responcecode.Put("ResultCode", "000");
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_main._cscustomers.getObject());
            _responceback.Add(_main._csinventory.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        }
        return "";
    }

    /**
     * Validates IDNumber and guid per row, then replies with the rep's in-progress policies, due
     * diligence script, supervision flag, checklist questions and client signature setting.
     */
    public String _fgetduediligence(String _apireceived, JServlet.ServletResponseWrapper _resp) throws Exception {
        String _idnumber = "";
        JSONParser _parser = new JSONParser();
        _parser.Initialize(_apireceived);
        new List();
        BA.IterableList _firstarray = _parser.NextArray();
        new Map();
        int groupLen1 = _firstarray.getSize();
        for (int index1 = 0; index1 < groupLen1; index1++) {
            Map _rowmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _firstarray.Get(index1));
            BA.IterableList group5 = _rowmap.Values();
            int groupLen5 = group5.getSize();
            // the same checks run once for every value of the row
            for (int index5 = 0; index5 < groupLen5; index5++) {
                BA.ObjectToString(group5.Get(index5));
                try {
                    _idnumber = BA.ObjectToString(_rowmap.Get("IDNumber"));
                    if (_idnumber.length() < 1) {
                        _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _resp);
                    return "";
                }
                try {
                    String _guid = BA.ObjectToString(_rowmap.Get("guid"));
                    _guidg = _guid;
                    if (_guid.length() < 1) {
                        _returnparamertermissingerror("GetPremiumQuote", "guid", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("GetPremiumQuote", "guid", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        try {
            List _idparams = new List();
            _idparams.Initialize();
            _idparams.Add(_idnumber);
            // LIKE makes % and _ in the ID act as wildcards, and only the first matching
            // customer's id is used.
            long _cscusid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber like ?", _idparams));
            // The rep id filters policies by SalesRep below and selects the supervision row.
            long _tindorid = BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            List _lpolicies = new List();
            _lpolicies.Initialize();
            Map _result = new Map();
            _result.Initialize();
            new SQL.ResultSetWrapper();
            List _list1 = new List();
            _list1.Initialize();
            _list1.Add(_cscusid);
            _list1.Add(_tindorid);
            // LEFT OUTER JOIN keeps policies that have no sub rows. Their Prem comes back null and
            // is sent as "".
            SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.groupProductDescription AS 'Product', SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem', clcustomerpolicies.PolicyNumber, tblpolicysub.TCover, clcustomerpolicies.id FROM clcustomerpolicies LEFT OUTER JOIN tblpolicysub ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? GROUP BY clcustomerpolicies.groupProductDescription, clcustomerpolicies.PolicyNumber, clcustomerpolicies.id ORDER BY clcustomerpolicies.id",
                    _list1);
            while (_rs.NextRow()) {
                Map _entry1 = new Map();
                _entry1.Initialize();
                _list1.Clear();
                _entry1.Put("Product", _functions._checknull(_rs.GetString("Product"), ""));
                _entry1.Put("Prem", _functions._checknull(_rs.GetString("Prem"), ""));
                _entry1.Put("Cover", _functions._checknull(_rs.GetString("TCover"), ""));
                _lpolicies.Add(_entry1.getObject());
            }
            _result.Put("Policies", _lpolicies.getObject());
            new SQL.ResultSetWrapper();
            List _list5 = new List();
            _list5.Initialize();
            _list5.Add(_cscusid);
            String _sqlquery = "SELECT\n  clcustomerpolicies.id,\n  tblversion.DueDiligenceScript AS Script\nFROM tblversion,\n     clcustomers\n       INNER JOIN clcustomerpolicies\n         ON clcustomers.id = clcustomerpolicies.customerID\nWHERE clcustomers.id = ?\nAND (clcustomerpolicies.CurrentStatus = 'In progress')";
            SQL.ResultSetWrapper _rsscript = _main._sqdb.ExecQuery2(_sqlquery, _list5);
            // Only the first returned row is read, so the script comes from one in-progress policy
            // of the customer, and that policy's id is passed to the parser.
            if (_rsscript.NextRow()) {
                try {
                    String _duediligencescript = _functions._checknull(_rsscript.GetString("Script"), "Not");
                    // A null script maps to "Not" and is left out. A stored script whose text is
                    // literally "Not" is left out too.
                    if (!_duediligencescript.equals("Not")) {
                        _result.Put("DueDiligenceScript",
                                _functions._parsecustomerpolicydata(_duediligencescript,
                                (long) Double.parseDouble(_rsscript.GetString("id"))));
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("722478942", BA.ObjectToString(Common.LastException(ba)), 0);
                }
            }
            // Any non-null UnderSupervision value other than exactly "No" counts as supervised, so
            // "Y" or "no" give "Yes". A null value gives "No".
            if (__c.Not(_functions._checknull(_main._sqdb.ExecQuerySingleResult("SELECT clsalesreps.UnderSupervision FROM clsalesreps WHERE clsalesreps.id = "
                    + BA.NumberToString(_tindorid)), "No").equals("No"))) {
                _result.Put("AdvisorUnderSupervision", "Yes");
            } else {
                _result.Put("AdvisorUnderSupervision", "No");
            }
            new SQL.ResultSetWrapper();
            List _lratings = new List();
            _lratings.Initialize();
            SQL.ResultSetWrapper _rsratings = _main._sqdb.ExecQuery("\n\tSELECT\n  clchecklistssubitems.id,\n  clchecklistssubitems.listid,\n  clchecklistssubitems.ItemsDescription,\n  clchecklistssubitems.MinResponce,\n  clchecklistssubitems.MaxResponce\nFROM tblversion\n  INNER JOIN clchecklistssubitems\n    ON tblversion.duediligencechecklist = clchecklistssubitems.listid");
            while (_rsratings.NextRow()) {
                Map _entry4 = new Map();
                _entry4.Initialize();
                _entry4.Put("checklistid", _rsratings.GetString("listid"));
                _entry4.Put("checklistitemid", _rsratings.GetString("id"));
                _entry4.Put("ItemsDescription", _rsratings.GetString("ItemsDescription"));
                // Missing bounds default to a scale of 1 to 3, and Responce starts empty.
                _entry4.Put("min", _functions._checknull(_rsratings.GetString("MinResponce"), BA.NumberToString(1)));
                _entry4.Put("max", _functions._checknull(_rsratings.GetString("MaxResponce"), BA.NumberToString(3)));
                _entry4.Put("Responce", "");
                _lratings.Add(_entry4.getObject());
            }
            _result.Put("Ratingquestions", _lratings.getObject());
            // This clears AgentSig on the instance's rep details map.
            _therepdetails.Put("AgentSig", "");
            List _list4 = new List();
            _list4.Initialize();
            _list4.Add("clientID");
            new SQL.ResultSetWrapper();
            SQL.ResultSetWrapper _rssigns = _main._sqdb.ExecQuery2("\n\tSELECT distinct\n  clfuneralpolicyadminprofiles.clientsignsduediligece\nFROM clcustomerpolicies\n  INNER JOIN clfuneralpolicyadminprofiles\n    ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id\nWHERE clcustomerpolicies.customerID = ? order by Code",
                    _list4);
            String _clientsigns;
            // The client signature setting defaults to "Yes" when no row is found or the value is
            // null.
            if (_rssigns.NextRow()) {
                try {
                    _functions._checknull(_rssigns.GetString("clientsignsduediligece"), "Yes");
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                _clientsigns = _functions._checknull(_rssigns.GetString("clientsignsduediligece"), "Yes");
            } else {
                _clientsigns = "Yes";
            }
            _result.Put("clientsignsduediligece", _clientsigns);
            Map _responcecode = new Map();
            _responcecode.Initialize();
            // A success reply holds two entries: the result code, then the result map.
            _responcecode.Put("CallingFunction", "GetDueDiligence");
            _responcecode.Put("Result", "Success");
            _responcecode.Put("ResultCode", "333");
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_result.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map _responcecode = new Map();
            _responcecode.Initialize();
            _responcecode.Put("CallingFunction", "GetDueDiligence");
            _responcecode.Put("Result", "No Record");
            _responcecode.Put("ResultCode", "000");
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_main._cscustomers.getObject());
            _responceback.Add(_main._csinventory.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        }
        return "";
    }
}
