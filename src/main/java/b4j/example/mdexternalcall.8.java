package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public main _main = null;
    public functions _functions = null;

    public String _fgetrules(String data, JServlet.ServletResponseWrapper resp) throws Exception {
        String auth = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(data);
        BA.IterableList records = parser.NextArray();
        int recordCount = records.getSize();
        for (int i = 0; i < recordCount; i++) {
            Map record = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) records.Get(i));
            BA.IterableList values = record.Values();
            int valueCount = values.getSize();
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    auth = BA.ObjectToString(record.Get("auth"));
                    if (auth.length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("GetRules", "auth", resp);
                    return "";
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("GetRules", "auth", resp);
                    return "";
                }
            }
        }
        resp.setContentType("application/json; charset=UTF8");
        Map credentials = functions._splitoutauth(auth);
        if (credentials.getSize() > 0) {
            List args = new List();
            args.Initialize();
            args.Add(credentials.Get("userid"));
            args.Add(credentials.Get("pwd"));
            SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",
                    args);
            if (rs.NextRow()) {
                long repId = (long) Double.parseDouble(rs.GetString("id"));
                Map returnMsg = new Map();
                returnMsg.Initialize();
                returnMsg.Put("Description", rs.GetString("Description"));
                returnMsg.Put("cansellcreditlife", functions._checknull(rs.GetString("cansellcreditlife"), "No"));
                returnMsg.Put("cansellvoluntarylife", functions._checknull(rs.GetString("cansellvoluntarylife"), "No"));
                Map status = new Map();
                status.Initialize();
                status.Put("CallingFunction", "getRules");
                status.Put("Result", "Success");
                status.Put("ResultCode", "333");
                List retList = new List();
                retList.Initialize();
                retList.Add(status.getObject());
                retList.Add(returnMsg.getObject());
                JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                generator.Initialize2(retList);
                resp.Write(generator.ToPrettyString(2));
            } else {
                // no sales rep matches the supplied user id and password
                Map status = new Map();
                status.Initialize();
                status.Put("CallingFunction", "getRules");
                status.Put("Result", "Login Failed, User login details do not Agree");
                status.Put("ResultCode", "900");
                List retList = new List();
                retList.Initialize();
                retList.Add(status.getObject());
                JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                generator.Initialize2(retList);
                resp.Write(generator.ToPrettyString(2));
            }
        }
        return "";
    }

    public String _fuploadagentsignature(String data, JServlet.ServletResponseWrapper resp) throws Exception {
        String auth = "";
        String signaturePart = "";
        String partNumber = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(data);
        BA.IterableList records = parser.NextArray();
        int recordCount = records.getSize();
        for (int i = 0; i < recordCount; i++) {
            Map record = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) records.Get(i));
            BA.IterableList values = record.Values();
            int valueCount = values.getSize();
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    auth = BA.ObjectToString(record.Get("auth"));
                    if (auth.length() < 1) {
                        _returnparamertermissingerror("UploadAgentSignature", "auth", resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "auth", resp);
                    return "";
                }
                try {
                    signaturePart = BA.ObjectToString(record.Get("AgentSignature"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "AgentSignature", resp);
                    return "";
                }
                try {
                    partNumber = BA.ObjectToString(record.Get("PartNumber"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "PartNumber", resp);
                    return "";
                }
                try {
                    BA.ObjectToString(record.Get("TotalParts"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "TotalParts", resp);
                    return "";
                }
            }
        }
        resp.setContentType("application/json; charset=UTF8");
        try {
            Map agent;
            try {
                agent = _getagentdetails(auth);
                if (agent.getSize() < 1) {
                    _returnparamerterdataerror("UploadAgentSignature", "Auth", resp);
                    return "";
                }
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamerterdataerror("UploadAgentSignature", "Auth", resp);
                return "";
            }
            try {
                BA.ObjectToLongNumber(agent.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            // append this part to the signature collected so far
            try {
                String storedSignature = BA.ObjectToString(agent.Get("AgentSig"));
                if (new jstringfunctions()._len(signaturePart) > 0L) {
                    agent.Put("AgentSig", storedSignature + signaturePart);
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            resp.setContentType("application/json; charset=UTF8");
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadAgentSignature");
            status.Put("Result", "Success");
            status.Put("ResultCode", "333");
            status.Put("PartNumber", partNumber);
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        } catch (Exception e) {
            ba.setLastException(e);
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadAgentSignature");
            status.Put("Result", "No Record");
            status.Put("ResultCode", "000");
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        }
    }

    public String _fuploadclientsignature(String data, JServlet.ServletResponseWrapper resp) throws Exception {
        String auth = "";
        String signaturePart = "";
        String partNumber = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(data);
        BA.IterableList records = parser.NextArray();
        int recordCount = records.getSize();
        for (int i = 0; i < recordCount; i++) {
            Map record = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) records.Get(i));
            BA.IterableList values = record.Values();
            int valueCount = values.getSize();
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    auth = BA.ObjectToString(record.Get("auth"));
                    if (auth.length() < 1) {
                        _returnparamertermissingerror("UploadClientSignature", "auth", resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "auth", resp);
                    return "";
                }
                try {
                    signaturePart = BA.ObjectToString(record.Get("ClientSignaturePart"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "ClientSignaturePart", resp);
                    return "";
                }
                try {
                    partNumber = BA.ObjectToString(record.Get("PartNumber"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "PartNumber", resp);
                    return "";
                }
                try {
                    BA.ObjectToString(record.Get("TotalParts"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "TotalParts", resp);
                    return "";
                }
                try {
                    if (BA.ObjectToString(record.Get("ClientIdnumber")).length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("UploadClientSignature", "ClientIdnumber", resp);
                    return "";
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "ClientIdnumber", resp);
                    return "";
                }
            }
        }
        resp.setContentType("application/json; charset=UTF8");
        try {
            Map agent;
            try {
                agent = _getagentdetails(auth);
                if (agent.getSize() < 1) {
                    _returnparamerterdataerror("UploadClientSignature", "Auth", resp);
                    return "";
                }
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamerterdataerror("UploadClientSignature", "Auth", resp);
                return "";
            }
            try {
                BA.ObjectToLongNumber(agent.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            // append this part to the signature collected so far
            try {
                String storedSignature = BA.ObjectToString(agent.Get("ClientSig"));
                if (new jstringfunctions()._len(signaturePart) > 0L) {
                    agent.Put("ClientSig", storedSignature + signaturePart);
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            resp.setContentType("application/json; charset=UTF8");
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadClientSignature");
            status.Put("Result", "Success");
            status.Put("ResultCode", "333");
            status.Put("PartNumber", partNumber);
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        } catch (Exception e) {
            ba.setLastException(e);
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadClientSignature");
            status.Put("Result", "No Record");
            status.Put("ResultCode", "000");
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        }
    }
}
