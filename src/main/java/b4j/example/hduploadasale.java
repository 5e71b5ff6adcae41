/*
 * Serves an HTTP endpoint that takes a JSON sale upload, checks the caller's credentials against
 * clusers, and writes the sale and its related rows into the database held by main._sqdb. _handle
 * runs the whole flow. It decodes the Authorization header through functions._splitoutauth, parses
 * the request body and requires a non-empty BranchCode. It then inserts the sale with its lines
 * and ledger rows, or skips them when the Reference already exists, and reconciles the clnumbers
 * counters before writing a JSON reply. The _refresh methods each run one SELECT and return its
 * rows as a list of column-name-to-text maps; _handle calls none of them. An instance must pass
 * through _initialize first, which builds its runtime context, shares one static sub table across
 * instances and runs the class globals.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hduploadasale extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Filled by the first instance that initializes and then handed to every later instance's
     * runtime context, so the reflective scan for subs happens once per class.
     */
    public static HashMap<String, Method> htSubs;

    private void innerInitialize(BA ba) throws Exception {
        // Guarded so that a second initialization reuses the existing context instead of building
        // another one, while the class-globals step below still runs on every call.
        if (this.ba == null) {
            this.ba = new StandardBA("b4j.example", "b4j.example.hduploadasale", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is invoked by reflection with a null argument; otherwise
        // it is raised as the class_globals event through the runtime.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", hduploadasale.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public Common __c = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;
    public httputils2service _httputils2service = null;

    /**
     * Holds no globals to set up, so the globals step in innerInitialize has no effect beyond
     * making the call.
     */
    public String _class_globals() throws Exception {
        return "";
    }

    /**
     * Returns an empty string on every path, so the outcome reaches the client only through resp.
     * The early exits for an unreadable header, an unparsable body or a missing or empty
     * BranchCode write no reply body.
     */
    public String _handle(JServlet.ServletRequestWrapper req, JServlet.ServletResponseWrapper resp)
            throws Exception {
        String authString;
        try {
            // Only the first Authorization value is read. If the lookup or the substring step
            // throws, the catch records the exception and ends the request without a reply.
            String authHeader = BA.ObjectToString(req.GetHeaders("Authorization").Get(0));
            jstringfunctions stringFunctions = new jstringfunctions();
            // Strip the "Basic " prefix from the header value
            authString = stringFunctions._mid(authHeader, 7, (int) (stringFunctions._len(authHeader) - 6L));
        } catch (Exception e) {
            ba.setLastException(e);
            return "";
        }
        Map responseMap = new Map();
        responseMap.Initialize();
        // The returned map is read for its userid and pwd keys, and both feed the credential query
        // further down.
        Map authMap = functions._splitoutauth(authString);

        JSONParser parser = new JSONParser();
        // The whole body is read into memory and decoded as UTF-8. The content type is set before
        // parsing, so it is already in place on every path that follows.
        byte[] body = Bit.InputStreamToBytes(req.getInputStream().getObject());
        parser.Initialize(Common.BytesToString(body, 0, body.length, "UTF8"));
        resp.setContentType("application/json; charset=UTF8");
        Map m;
        try {
            // Text that does not parse as a JSON object lands in the catch, which ends the request
            // without a reply.
            m = parser.NextObject();
        } catch (Exception e) {
            ba.setLastException(e);
            return "";
        }
        try {
            // BranchCode is only checked for presence and non-empty text; nothing else in this
            // method reads it.
            if (!m.ContainsKey("BranchCode")) {
                return "";
            }
            if (BA.ObjectToString(m.Get("BranchCode")).length() < 1) {
                return "";
            }
        } catch (Exception e) {
            ba.setLastException(e);
            return "";
        }

        List unamepwd = new List();
        unamepwd.Initialize();
        unamepwd.Add(authMap.Get("userid"));
        unamepwd.Add(authMap.Get("pwd"));
        // The credentials are bound as given to the UserID and UserPassword columns. Any matching
        // row counts as a successful login.
        SQL.ResultSetWrapper rs2 = main._sqdb.ExecQuery2("select * from clusers where UserID=? and UserPassword=?",
                unamepwd);
        if (rs2.NextRow()) {
            rs2.Close();
            // The first tblsales row supplies the Reference used for duplicate detection and the
            // Customer used for the balance update, so tblsales must hold at least one row.
            List tblsales = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) m.Get("tblsales"));
            Map m2 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) tblsales.Get(0));
            List referenceArgs = new List();
            referenceArgs.Initialize();
            referenceArgs.Add(BA.ObjectToString(m2.Get("Reference")));
            SQL.ResultSetWrapper salesrec = main._sqdb.ExecQuery2("select id from tblsales where Reference=?",
                    referenceArgs);
            // An existing Reference marks the upload as a resend. None of the sale tables are
            // written, but the clnumbers step below still runs and the client still gets the
            // success reply.
            if (salesrec.NextRow()) {
                Common.LogImpl("71769532", "Sale already done", 0);
            } else {
                dbutils._insertmaps("tblsales",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) m.Get("tblsales")));
                long lid = 0L;
                try {
                    // The new sale id is fetched back by its Reference and parsed through double,
                    // so "42" becomes 42.0 and then 42. A failure is logged and rethrown, which
                    // leaves _handle before any lines, ledger rows or reply are written.
                    lid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from tblsales where Reference=?",
                            referenceArgs));
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("71769541", BA.ObjectToString(Common.LastException(ba)), 0);
                    throw e;
                }
                // Link every sale line to the newly inserted sale
                List tblsaleslines = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("tblsaleslines"));
                int lastLine = tblsaleslines.getSize() - 1;
                for (int k = 0; k <= lastLine; k++) {
                    Map mp = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) tblsaleslines.Get(k));
                    mp.Put("SalesID", lid);
                    // Removing and then inserting at the same index keeps the list's size and
                    // order, so k and lastLine stay valid for the whole loop.
                    tblsaleslines.RemoveAt(k);
                    tblsaleslines.InsertAt(k, mp.getObject());
                }
                // Lines are inserted only after every one of them carries SalesID. Each table
                // after that is filled from the upload key of the same name, with one _insertmaps
                // call per table.
                dbutils._insertmaps("tblsaleslines", tblsaleslines);
                dbutils._insertmaps("claccountstransactions",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("claccountstransactions")));
                dbutils._insertmaps("clcustomerloyalty",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("clcustomerloyalty")));
                dbutils._insertmaps("clcustomertransactions",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("clcustomertransactions")));
                dbutils._insertmaps("clinventorytransactions",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("clinventorytransactions")));
                dbutils._insertmaps("clstockmovements",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("clstockmovements")));
                dbutils._insertmaps("clsuppliertransactions",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("clsuppliertransactions")));
                dbutils._insertmaps("cluserstransactions",
                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) m.Get("cluserstransactions")));
                // Only a positive Customer value triggers the recalculation. The same value is
                // bound both as the transactions' AccountCode and as the clcustomers row id.
                // Example: credits of 500 and debits of 200 on the transactional account give a
                // currentBalance of 300.
                if (BA.ObjectToNumber(m2.Get("Customer")) > 0.0) {
                    // Recalculate the customer's balance from the transactions
                    List customerArgs = new List();
                    customerArgs.Initialize();
                    customerArgs.Add(m2.Get("Customer"));
                    customerArgs.Add(m2.Get("Customer"));
                    main._sqdb.ExecNonQuery2("update clcustomers set currentBalance =(select Sum(cramount)-Sum(DRAmount) as Balanc from clcustomertransactions where AccountCode=? and (subaccount is null or subaccount like 'Transactional Account')) where id=?",
                            customerArgs);
                }
            }
            // salesrec is closed whether the sale was new or a resend; rs2 was already closed when
            // this branch was entered.
            salesrec.Close();

            // One result-set variable is reused across iterations. It is closed before each new
            // query and once more after the loop, so at most one stays open at a time.
            SQL.ResultSetWrapper numrec = new SQL.ResultSetWrapper();
            List cln = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) m.Get("clnumbers"));
            int lastNumber = cln.getSize() - 1;
            for (int k = 0; k <= lastNumber; k++) {
                Map m3 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) cln.Get(k));
                // An error on one clnumbers entry is logged and swallowed, so later entries are
                // still processed and the reply is still Success.
                try {
                    List numchkArgs = new List();
                    numchkArgs.Initialize();
                    numchkArgs.Add(BA.ObjectToString(m3.Get("numchk")));
                    if (numrec.IsInitialized()) {
                        numrec.Close();
                    }
                    numrec = main._sqdb.ExecQuery2("select * from clnumbers where numchk=?", numchkArgs);
                    if (numrec.NextRow()) {
                        // Only move the counter forward
                        if (numrec.GetLong("curnum").longValue() < BA.ObjectToNumber(m3.Get("curnum"))) {
                            List updateArgs = new List();
                            updateArgs.Initialize();
                            updateArgs.Add(m3.Get("curnum"));
                            updateArgs.Add(BA.ObjectToString(m3.Get("numchk")));
                            main._sqdb.ExecNonQuery2("update clnumbers set curnum=? where numchk=?", updateArgs);
                        }
                    } else {
                        // The uploaded id is removed before the insert, so the new counter row is
                        // written without it.
                        m3.Remove("id");
                        dbutils._insertsingle("clnumbers", m3, false);
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("71769593", BA.ObjectToString(Common.LastException(ba)), 0);
                }
            }
            if (numrec.IsInitialized()) {
                numrec.Close();
            }
            // TheRef from the upload is echoed unchanged, and reply_cd is sent as the string "207"
            // rather than a number.
            responseMap.Put("TheRef", m.Get("TheRef"));
            responseMap.Put("reply_str", "Success");
            responseMap.Put("reply_cd", "207");
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize(responseMap);
            resp.Write(generator.ToPrettyString(2));
        } else {
            rs2.Close();
            // A failed credential check stores nothing and writes only the "307" reply.
            responseMap.Put("reply_str", "Login Failed, User login details do not Agree");
            responseMap.Put("reply_cd", "307");
            List replyList = new List();
            replyList.Initialize();
            replyList.Add(responseMap.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize(responseMap);
            resp.Write(generator.ToPrettyString(2));
        }
        return "";
    }

    /**
     * Must be called before _handle so that ba is set for the error paths that record exceptions.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        return "";
    }

    /**
     * Returns every claccounts row as a map from column name to text value, so a row with id 3
     * becomes {id: "3", ...}. Each refresh method below builds its rows the same way and closes
     * its result set before returning.
     */
    public List _refreshclaccounts() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from claccounts\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                // GetString2 reads by column index, so every value arrives as text whatever the
                // column's type.
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclcashbackprofiles() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from clcashbackprofiles\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclcustomercategory() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from clcustomercategory\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclcustomerloyalty() throws Exception {
        List list = new List();
        list.Initialize();
        // Rows are grouped by customer, so each map holds customerid and the summed Quantity
        // instead of the raw loyalty rows.
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT customerid,sum(Quantity) as Quantity FROM clcustomerloyalty group by CustomerID;\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclcustomersearchfields() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from clcustomersearchfields\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclgroupsecurity(String userId) throws Exception {
        List list = new List();
        list.Initialize();
        List args = new List();
        args.Initialize();
        args.Add(userId);
        // The user is matched on clusers.id, not UserID. The rows returned are the group-security
        // entries for that user's SecurityGroupId.
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("\nSELECT clgroupsecurity.* from  clusers INNER JOIN clgroupsecurity ON clusers.SecurityGroupId = clgroupsecurity.groupid\nWHERE clusers.id = ? \t",
                args);
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclinventoryshop(String shopCode) throws Exception {
        List list = new List();
        list.Initialize();
        List args = new List();
        args.Initialize();
        args.Add(shopCode);
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("\n\tSELECT\n  *\nFROM clinventoryshop where ShopCode=?\n\t",
                args);
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclinventoryspecials(String shopId) throws Exception {
        List list = new List();
        list.Initialize();
        List args = new List();
        args.Initialize();
        args.Add(shopId);
        // Rows for the given shop and rows with ShopID 0 are both returned, read from the table
        // qualified with the posdata schema.
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("\nSELECT * FROM posdata.clinventoryspecials where ( ShopID=? or ShopID=0);\t",
                args);
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclperiods() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from clperiods\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclpricematrix(String storeCode) throws Exception {
        List list = new List();
        list.Initialize();
        list.Clear();
        List args = new List();
        args.Initialize();
        args.Add(storeCode);
        // The price list code always comes from main._defaultpricelist, so only the store code
        // varies between calls.
        args.Add(main._defaultpricelist);
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("\n\tSELECT\n  *\nFROM clpricematrix where StoreCode=? and PriceListCode=?\n\t",
                args);
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshcltermstypes() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from cltermstypes\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshclusers(String shop) throws Exception {
        List list = new List();
        list.Initialize();
        List args = new List();
        args.Initialize();
        args.Add(shop);
        // Returns only the users whose Shop column equals the argument.
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("\nSELECT * from clusers\nWHERE clusers.Shop = ? \t",
                args);
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    public List _refreshtblversion() throws Exception {
        List list = new List();
        list.Initialize();
        SQL.ResultSetWrapper rs = main._sqdb.ExecQuery("\nSELECT * from tblversion\t");
        while (rs.NextRow()) {
            Map row = new Map();
            row.Initialize();
            int lastColumn = rs.getColumnCount() - 1;
            for (int col = 0; col <= lastColumn; col++) {
                row.Put(rs.GetColumnName(col), rs.GetString2(col));
            }
            list.Add(row.getObject());
        }
        rs.Close();
        return list;
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
