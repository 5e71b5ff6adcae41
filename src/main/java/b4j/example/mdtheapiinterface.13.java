package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * Servlet-side handler that looks up a customer by ID number and writes one or more encrypted,
 * Base64-encoded JSON replies to the response.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common __c = null;
    public Map _therepdetails = null;
    public main _main = null;
    public functions _functions = null;

    /**
     * Reads a JSON array of maps from the client and answers through _response. The return value
     * is always an empty string. A missing IDNumber writes an error reply and stops early.
     */
    public String _fidcheckcustomer(String _clntsend, JServlet.ServletResponseWrapper _response) throws Exception {
        String idNumber = "";
        SQL.ResultSetWrapper customerRs = null;
        String oneFromNext = "";
        String twoFromNext = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(_clntsend);
        // The body must be a JSON array at the top level. Anything else throws out of this method
        // before any reply is written.
        List received = parser.NextArray();
        int receivedCount = received.getSize();
        // every received map must carry an IDNumber
        for (int i = 0; i < receivedCount; i++) {
            Map item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) received.Get(i));
            BA.IterableList values = item.Values();
            int valueCount = values.getSize();
            // The check runs once per value in the map, so a map with no entries is never checked.
            // idNumber ends up holding the IDNumber of the last map checked.
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    idNumber = BA.ObjectToString(item.Get("IDNumber"));
                    if (idNumber.length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _response);
                    return "";
                } catch (Exception e) {
                    // Any failure while reading IDNumber is answered the same way as a missing
                    // one.
                    ba.setLastException(e);
                    _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _response);
                    return "";
                }
            }
        }
        // Set before the first Write so that it applies to every reply below.
        _response.setContentType("application/json; charset=UTF8");
        Map customerMap = new Map();
        customerMap.Initialize();
        try {
            List idParams = new List();
            idParams.Initialize();
            idParams.Add(idNumber);
            // No matching row yields no single result, so parsing throws and control goes to the
            // outer catch, which sends the No Record reply. The ID number is passed as a LIKE
            // pattern, so % or _ inside it match as wildcards.
            long customerId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber like ?",
                    idParams));
            List customerParams = new List();
            customerParams.Initialize();
            customerParams.Add(customerId);
            customerRs = main._sqdb.ExecQuery2("SELECT * FROM clcustomers WHERE clcustomers.id = ? ORDER BY clcustomers.IDNumber",
                    customerParams);
            while (customerRs.NextRow()) {
                String nextPaymentDate = "";
                // This query is not filtered by customer. After the loop, nextPaymentDate holds
                // the value from the last category row.
                SQL.ResultSetWrapper categoryRs = main._sqdb.ExecQuery("SELECT clcustomercategory.id, clcustomercategory.Description,date( cltermstypes.CurrentStartDate) AS 'Next payment Date',date(cltermstypes.onefromNextStatment) as 'onefromnext',  cltermstypes.id as 'termid'  FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id");
                List categoryList = new List();
                categoryList.Initialize();
                while (categoryRs.NextRow()) {
                    categoryRs.GetString("Description");
                    nextPaymentDate = functions._checknull(categoryRs.GetString("Next payment Date"), "");
                    long cutoff = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(),
                            5L)));
                    // too close to the next date: take the one after it
                    if (cutoff > DateTime.DateParse(functions._onlydate(nextPaymentDate))) {
                        nextPaymentDate = functions._checknull(categoryRs.GetString("onefromnext"), "");
                    }
                    String description = Common.SmartStringFormatter("", categoryRs.GetString("Description"));
                    categoryList.Add(description + " " + Common.SmartStringFormatter("", categoryRs.GetString("Next payment Date")));
                }
                Common.LogImpl("720512813", customerRs.GetString("id"), 0);
                try {
                    if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT count(id) FROM clcustomerpolicies where CurrentStatus='Policy activated by Underwriter' and customerid="
                            + customerRs.GetString("id"))) > 0L) {
                        customerMap.Put("ExsistingRelationShip", "Yes");
                    } else {
                        customerMap.Put("ExsistingRelationShip", "No");
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("ExsistingRelationShip", "No");
                    Common.LogImpl("720512824", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                SQL.ResultSetWrapper bankRs = main._sqdb.ExecQuery("SELECT id,Code FROM clbanks order by Code");
                List bankCodes = new List();
                bankCodes.Initialize();
                while (bankRs.NextRow()) {
                    bankRs.GetString("Code");
                    bankCodes.Add(bankRs.GetString("Code"));
                }
                List paymentDates = new List();
                paymentDates.Initialize();
                // The customer's own payment date is used, falling back to the category date when
                // it is null. It is then replaced by that date when it falls before the cutoff.
                String paymentDate = functions._onlydate(functions._checknull(customerRs.GetString("paymentdate"), nextPaymentDate));
                long cutoff = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(), 5L)));
                if (cutoff > DateTime.DateParse(functions._onlydate(paymentDate))) {
                    paymentDate = nextPaymentDate;
                }
                try {
                    // a customer without policies gets a choice of upcoming dates
                    if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerpolicies where customerID="
                            + BA.NumberToString(customerId))) == 0L) {
                        // DateParse below uses this pattern, so every date string it reads must be
                        // in yyyy-MM-dd form.
                        DateTime.setDateFormat("yyyy-MM-dd");
                        long today = DateTime.DateParse(functions._onlydate(functions._gettodaysdate()));
                        long nextDate = DateTime.DateParse(functions._onlydate(nextPaymentDate));
                        DateTime.setDateFormat("yyyy-MM-dd");
                        // days between today and the next payment date
                        long daysUntilNext = (long) ((nextDate - today) / 8.64E07);
                        String twoMonthsAhead = functions._csgetmonthesca(functions._onlydate(functions._gettodaysdate()), 2L);
                        jstringfunctions stringFunctions = new jstringfunctions();
                        stringFunctions._initialize(ba);
                        // Parsing under yyyy-MM-dd only succeeds if the first 8 characters are
                        // "yyyy-MM-". Appending "05" makes the limit the 5th of the month two
                        // months ahead.
                        String limitDateText = stringFunctions._left(twoMonthsAhead, 8L) + "05";
                        long limitDate = DateTime.DateParse(limitDateText);
                        SQL.ResultSetWrapper termRs = main._sqdb.ExecQuery("select * from cltermstypes where id="
                                + customerRs.GetString("MasterGroup"));
                        // The NextRow result is ignored. If there is no row, the GetString calls
                        // throw and are logged. oneFromNext and twoFromNext then keep their
                        // earlier values, which may come from a previous customer row or be empty.
                        termRs.NextRow();
                        try {
                            oneFromNext = functions._checknull(termRs.GetString("onefromNextStatment"), nextPaymentDate);
                        } catch (Exception e) {
                            ba.setLastException(e);
                            Common.LogImpl("720512868", BA.ObjectToString(Common.LastException(ba)), 0);
                        }
                        try {
                            twoFromNext = functions._checknull(termRs.GetString("twofromNextStatment"), nextPaymentDate);
                        } catch (Exception e) {
                            ba.setLastException(e);
                            Common.LogImpl("720512873", BA.ObjectToString(Common.LastException(ba)), 0);
                        }
                        // With fewer than 5 days to go, the next date is skipped and the date
                        // after it is always offered. Any further date is offered only if it falls
                        // before the limit. An unparseable date throws into the catch below,
                        // leaving paymentDates with whatever was already added.
                        if (daysUntilNext < 5L) {
                            paymentDates.Add(oneFromNext);
                            if (DateTime.DateParse(twoFromNext) < limitDate) {
                                paymentDates.Add(twoFromNext);
                            }
                        } else {
                            paymentDates.Add(nextPaymentDate);
                            if (DateTime.DateParse(oneFromNext) < limitDate) {
                                paymentDates.Add(oneFromNext);
                            }
                            if (DateTime.DateParse(twoFromNext) < limitDate) {
                                paymentDates.Add(twoFromNext);
                            }
                        }
                    } else {
                        // A customer who already has policies is offered only the single resolved
                        // payment date.
                        paymentDates.Add(paymentDate);
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("720512896", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                // This No Record reply carries no customer map, unlike the success reply and the
                // reply from the outer catch. Clients must not read the second element as the
                // customer.
                if (customerRs.GetString("IDNumber") == null) {
                    Map header = new Map();
                    header.Initialize();
                    header.Put("CallingFunction", "IDCheckCustomer");
                    header.Put("Result", "No Record");
                    header.Put("ResultCode", "000");
                    List reply = new List();
                    reply.Initialize();
                    reply.Add(header.getObject());
                    reply.Add(main._cscustomers.getObject());
                    reply.Add(main._csinventory.getObject());
                    JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                    generator.Initialize2(reply);
                    String json = generator.ToPrettyString(2);
                    // The reply is encrypted first and then Base64-encoded, so the client must
                    // decode before decrypting.
                    _response.Write(_base64encode(functions._encryptmessage(json)));
                    continue;
                }
                customerMap.Put("FirstName", functions._checknull(customerRs.GetString("FirstName"), ""));
                customerMap.Put("Surname", functions._checknull(customerRs.GetString("Surname"), ""));
                try {
                    List params = new List();
                    params.Initialize();
                    // _therepdetails must be set before this call. Otherwise Get throws and the
                    // field falls back to empty.
                    params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("code",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.clientcode\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("code", "");
                }
                try {
                    List params = new List();
                    params.Initialize();
                    params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("EmployerName",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.Employer\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("EmployerName", "");
                }
                try {
                    List params = new List();
                    params.Initialize();
                    params.Add(_therepdetails.Get("branch_cd"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("codeinternal",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.clientcode\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), ""));
                    // The customer's stored code overwrites the branch lookup just made. Only a
                    // failed lookup sets checkinternalcode to Yes.
                    customerMap.Put("codeinternal", functions._checknull(customerRs.GetString("code"), ""));
                    customerMap.Put("checkinternalcode", "No");
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("codeinternal", "");
                    customerMap.Put("checkinternalcode", "Yes");
                }
                try {
                    List params = new List();
                    params.Initialize();
                    params.Add(_therepdetails.Get("branch_cd"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("EmployerNameinternal",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.Employer\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), "AllGroup"));
                    customerMap.Put("checkinternalemployer", "No");
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("EmployerNameinternal", "AllGroup");
                    customerMap.Put("checkinternalemployer", "Yes");
                }
                customerMap.Put("countryofresidence", functions._checknull(customerRs.GetString("countryofresidence"), ""));
                customerMap.Put("IDNumber", functions._checknull(customerRs.GetString("IDNumber"), ""));
                customerMap.Put("Add1", functions._checknull(customerRs.GetString("Add1"), ""));
                customerMap.Put("Add2", functions._checknull(customerRs.GetString("Add2"), ""));
                customerMap.Put("Add3", functions._checknull(customerRs.GetString("Add3"), ""));
                customerMap.Put("Add4", functions._checknull(customerRs.GetString("Add4"), ""));
                customerMap.Put("EmployerContactNumber", functions._checknull(customerRs.GetString("EmployerContactNumber"), ""));
                customerMap.Put("MasterGroup", customerRs.GetString("MasterGroup"));
                // Unlike the lookups above, this query has no local catch. A failure here goes to
                // the outer catch, which answers No Record.
                customerMap.Put("MasterGroupDescription",
                        main._sqdb.ExecQuerySingleResult("select Description from clcustomercategory where id="
                        + customerRs.GetString("MasterGroup")));
                customerMap.Put("Bank", functions._checknull(customerRs.GetString("Bank"), ""));
                customerMap.Put("Branch", functions._checknull(customerRs.GetString("Branch"), ""));
                customerMap.Put("aType", functions._checknull(customerRs.GetString("aType"), ""));
                customerMap.Put("aNumber", functions._checknull(customerRs.GetString("aNumber"), ""));
                customerMap.Put("EmployeeRefNumber", functions._checknull(customerRs.GetString("EmployeeRefNumber"), ""));
                customerMap.Put("Phone1", functions._checknull(customerRs.GetString("Phone1"), ""));
                customerMap.Put("emailaddress", functions._checknull(customerRs.GetString("emailaddress"), ""));
                customerMap.Put("paymentcycle", functions._checknull(customerRs.GetString("paymentcycle"), "Monthly"));
                customerMap.Put("paymentwhen", functions._checknull(customerRs.GetString("paymentwhen"), ""));
                customerMap.Put("preferedComsmethod", functions._checknull(customerRs.GetString("preferedComsmethod"), ""));
                customerMap.Put("paymentDate", paymentDates.getObject());
                customerMap.Put("IsEmployed", functions._checknull(customerRs.GetString("IsEmployed"), ""));
                List policyParams = new List();
                policyParams.Initialize();
                policyParams.Add(customerId);
                policyParams.Add(_therepdetails.Get("csIDRep"));
                try {
                    // limit 1 returns a single in-progress Traditional policy for this customer
                    // and sales rep. If there is none, the value is 0.0, and if the lookup fails
                    // it is the string "0".
                    customerMap.Put("TraditionsPolicyID",
                            functions._checkdouble(main._sqdb.ExecQuerySingleResult2("\n\tSELECT\n  clcustomerpolicies.id\nFROM clcustomerpolicies\n  INNER JOIN tblpoliciessales\n    ON clcustomerpolicies.policyID = tblpoliciessales.id\n  INNER JOIN clpolicytypes\n    ON tblpoliciessales.MainPolicyID = clpolicytypes.id\nWHERE clcustomerpolicies.customerID = ?\nAND clcustomerpolicies.CurrentStatus LIKE 'In progress'\nAND clcustomerpolicies.SalesRep = ?\nAND clpolicytypes.PolicyCategorytype LIKE 'Traditional' limit 1",
                            policyParams), 0.0));
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("TraditionsPolicyID", "0");
                }
                Map header = new Map();
                header.Initialize();
                header.Put("CallingFunction", "IDCheckCustomer");
                header.Put("Result", "Success");
                // "333" marks success and "000" marks No Record. The reply order is header,
                // customer map, then the two lists from main.
                header.Put("ResultCode", "333");
                List reply = new List();
                reply.Initialize();
                reply.Add(header.getObject());
                reply.Add(customerMap.getObject());
                reply.Add(main._cscustomers.getObject());
                reply.Add(main._csinventory.getObject());
                JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                generator.Initialize2(reply);
                String json = generator.ToPrettyString(2);
                // One reply is written for each customer row, so the response body may hold
                // several encoded messages.
                _response.Write(_base64encode(functions._encryptmessage(json)));
            }
        } catch (Exception e) {
            // unknown customer: answer with a new client code
            ba.setLastException(e);
            // An unknown customer is given a newly generated client code and flagged for both
            // internal checks.
            customerMap.Put("codeinternal", functions._getnextclientcode());
            customerMap.Put("EmployerNameinternal", "AllGroup");
            customerMap.Put("IDNumber", idNumber);
            customerMap.Put("checkinternalcode", "Yes");
            customerMap.Put("checkinternalemployer", "Yes");
            // When the ID lookup at the top failed, customerRs is still null. These calls then
            // throw, and code and EmployerName fall back to empty.
            try {
                List params = new List();
                params.Initialize();
                params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                params.Add(customerRs.GetString("IDNumber"));
                customerMap.Put("code",
                        functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.clientcode\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                        params), ""));
            } catch (Exception e1) {
                ba.setLastException(e1);
                customerMap.Put("code", "");
            }
            try {
                List params = new List();
                params.Initialize();
                params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                params.Add(customerRs.GetString("IDNumber"));
                customerMap.Put("EmployerName",
                        functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.Employer\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                        params), ""));
            } catch (Exception e1) {
                ba.setLastException(e1);
                customerMap.Put("EmployerName", "");
            }
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "IDCheckCustomer");
            header.Put("Result", "No Record");
            header.Put("ResultCode", "000");
            List reply = new List();
            reply.Initialize();
            reply.Add(header.getObject());
            reply.Add(customerMap.getObject());
            reply.Add(main._cscustomers.getObject());
            reply.Add(main._csinventory.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(reply);
            String json = generator.ToPrettyString(2);
            _response.Write(_base64encode(functions._encryptmessage(json)));
        }
        return "";
    }
}
