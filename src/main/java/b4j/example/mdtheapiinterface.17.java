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

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common __c = null;
    public String _downloadfolder = "";
    public Map _therepdetails = null;
    public String _idnumberg = "";
    public String _guidg = "";
    public main _main = null;
    public functions _functions = null;

    public String _fuploadclientpostsignaturetraditional(String _jsonstring, JServlet.ServletResponseWrapper _resp)
            throws Exception {
        String idNumber = "";
        long activeDebitOrder = 0L;
        JSONParser parser = new JSONParser();
        parser.Initialize(_jsonstring);
        BA.IterableList rows = parser.NextArray();
        int rowCount = rows.getSize();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) rows.Get(rowIndex));
            BA.IterableList values = row.Values();
            int valueCount = values.getSize();
            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                try {
                    idNumber = BA.ObjectToString(row.Get("IDNumber"));
                    _idnumberg = idNumber;
                    if (idNumber.length() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                    return "";
                }
                try {
                    String guid = BA.ObjectToString(row.Get("guid"));
                    _guidg = guid;
                    if (guid.length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                    return "";
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        long customerId = 0L;
        try {
            try {
                List idArgs = new List();
                idArgs.Initialize();
                idArgs.Add(idNumber);
                customerId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2(
                        "select id from clcustomers where idnumber=?", idArgs));
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamertermissingerror("UploadLoanDetails", "IDNumber", _resp);
                return "";
            }
            long repId;
            try {
                repId = BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
                repId = 0L;
            }
            // Fails into the "No Record" response when the customer has no master group
            long masterGroup = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="
                    + BA.NumberToString(customerId)));
            long customerCategory;
            try {
                customerCategory = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="
                        + BA.NumberToString(customerId)));
            } catch (Exception e) {
                ba.setLastException(e);
                customerCategory = 201L;
            }
            new jstringfunctions();
            String currentDate = functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
            // Agent and client signatures are written as base64-decoded images into the download folder
            String agentFileName = "a" + BA.NumberToString(repId) + currentDate + ".jpg";
            try {
                byte[] bytes = new StringUtils().DecodeBase64(BA.ObjectToString(_therepdetails.Get("AgentSig")));
                String folder = File.getDirApp() + _downloadfolder;
                File.OutputStreamWrapper out = File.OpenOutput(folder, agentFileName, false);
                out.WriteBytes(bytes, 0, bytes.length);
                out.Close();
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("721626970", BA.ObjectToString(Common.LastException(ba)), 0);
            }
            String clientFileName = "c" + BA.NumberToString(repId) + currentDate + ".jpg";
            try {
                byte[] bytes = new StringUtils().DecodeBase64(BA.ObjectToString(_therepdetails.Get("ClientSig")));
                String folder = File.getDirApp() + _downloadfolder;
                File.OutputStreamWrapper out = File.OpenOutput(folder, clientFileName, false);
                out.WriteBytes(bytes, 0, bytes.length);
                out.Close();
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("721626982", BA.ObjectToString(Common.LastException(ba)), 0);
            }
            _resp.setContentType("application/json; charset=UTF8");
            List policyArgs = new List();
            policyArgs.Initialize();
            policyArgs.Add(repId);
            policyArgs.Add(customerId);
            SQL.ResultSetWrapper policies = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.InceptionDate",
                    policyArgs);
            while (policies.NextRow()) {
                _policysysdocumentcreate((long) Double.parseDouble(policies.GetString("id")), clientFileName, customerId,
                        (long) Double.parseDouble(policies.GetString("id")), idNumber);
            }
            Map debitOrder = new Map();
            debitOrder.Initialize();
            List adminProfileArgs = new List();
            adminProfileArgs.Initialize();
            adminProfileArgs.Add(BA.ObjectToString(_therepdetails.Get("csIDRep")));
            long adminProfileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid=? limit 1",
                    adminProfileArgs));
            List premiumArgs = new List();
            premiumArgs.Initialize();
            premiumArgs.Add(customerId);
            premiumArgs.Add(repId);
            double premium = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress' and SalesRep=?\n",
                    premiumArgs));
            new jstringfunctions();
            List mandateArgs = new List();
            mandateArgs.Initialize();
            mandateArgs.Add(repId);
            mandateArgs.Add(customerId);
            SQL.ResultSetWrapper mandatePolicies = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",
                    mandateArgs);
            try {
                try {
                    debitOrder.Put("Trackingdays",
                            main._sqdb.ExecQuerySingleResult("SELECT cldebitorderprofiles.NumberOfTrackingDays FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id WHERE clcustomercategory.id ="
                            + BA.NumberToString(customerCategory)));
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("721627153", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                try {
                    debitOrder.Put("Frequency",
                            main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.FrequencyDescriptionForDO FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id ="
                            + BA.NumberToString(customerCategory)));
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("721627159", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                try {
                    String startDate = main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.CurrentStartDate FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id = "
                            + BA.NumberToString(customerCategory));
                    long cutoffDate = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(),
                            2L)));
                    // Too close to the current start date: use the following statement date
                    if (cutoffDate > DateTime.DateParse(functions._onlydate(startDate))) {
                        startDate = main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.onefromNextStatment FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id = "
                                + BA.NumberToString(customerCategory));
                    }
                    debitOrder.Put("StartDate", startDate);
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("721627169", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                debitOrder.Put("Instalments",
                        main._sqdb.ExecQuerySingleResult(" SELECT  cldebitorderprofiles.TotalInstallments FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id ="
                        + BA.NumberToString(customerCategory)));
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("721627173", BA.ObjectToString(Common.LastException(ba)), 0);
            }
            if (mandatePolicies.NextRow()) {
                activeDebitOrder = _domandate(clientFileName, (long) Double.parseDouble(mandatePolicies.GetString("id")), customerId,
                        BA.NumberToString(adminProfileId), customerId, idNumber, BA.ObjectToString(debitOrder.Get("Instalments")));
            }
            debitOrder.Put("installmentamt", premium * 100.0);
            debitOrder.Put("ActiveDO", activeDebitOrder);
            debitOrder.Put("DORef",
                    main._sqdb.ExecQuerySingleResult("select Ref_s1 from clcustomerdebitorders where id="
                    + BA.NumberToString(activeDebitOrder)));
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientPostSignature");
            header.Put("Result", "Success");
            header.Put("ResultCode", "333");
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            response.Add(debitOrder.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientPostSignature");
            header.Put("Result", "No Record");
            header.Put("ResultCode", "000");
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            response.Add(main._cscustomers.getObject());
            response.Add(main._csinventory.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        }
        return "";
    }

    public String _fuploadclientsignature(String _jsonstring, JServlet.ServletResponseWrapper _resp) throws Exception {
        String signature = "";
        String partNumber = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(_jsonstring);
        BA.IterableList rows = parser.NextArray();
        int rowCount = rows.getSize();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) rows.Get(rowIndex));
            BA.IterableList values = row.Values();
            int valueCount = values.getSize();
            int valueIndex = 0;
            while (valueIndex < valueCount) {
                try {
                    String idNumber = BA.ObjectToString(row.Get("IDNumber"));
                    _idnumberg = idNumber;
                    if (idNumber.length() < 1) {
                        _returnparamertermissingerror("UploadClientSignature", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "IDNumber", _resp);
                    return "";
                }
                try {
                    String guid = BA.ObjectToString(row.Get("guid"));
                    _guidg = guid;
                    if (guid.length() < 1) {
                        _returnparamertermissingerror("UploadClientSignature", "guid", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "guid", _resp);
                    return "";
                }
                try {
                    signature = BA.ObjectToString(row.Get("Signature"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "AgentSignature", _resp);
                    return "";
                }
                try {
                    partNumber = BA.ObjectToString(row.Get("PartNumber"));
                    valueIndex++;
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "PartNumber", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        try {
            try {
                BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            // The client signature arrives in parts; each part is appended to the stored one
            try {
                String clientSig = BA.ObjectToString(_therepdetails.Get("ClientSig"));
                if (new jstringfunctions()._len(signature) > 0L) {
                    String combined = clientSig + signature;
                    _therepdetails.Put("ClientSig", combined);
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            _resp.setContentType("application/json; charset=UTF8");
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientSignature");
            header.Put("Result", "Success");
            header.Put("ResultCode", "333");
            header.Put("PartNumber", partNumber);
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientSignature");
            header.Put("Result", "No Record");
            header.Put("ResultCode", "000");
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            response.Add(main._cscustomers.getObject());
            response.Add(main._csinventory.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        }
        return "";
    }
}
