/*
 * Serves a JSON HTTP request that marks a client's in-progress funeral policies as activated. It
 * also holds helpers, all working on the shared database in main._sqdb, that build debit order
 * mandates and application documents, split journal amounts over shops and issue reference
 * numbers. _handle reads the Authorization header and the JSON body, resolves the agent through
 * _getagentdetails and finds the client by ID number. For each in-progress policy of that client
 * sold by that agent, it runs _policyactionsactivatedbyunderwriter, then
 * _policyactionsupdatestatusonpolicy, and queues a document entry on main._urllist. The document
 * helpers load a template text, replace <<<column>>> markers with values from query rows, then
 * write the result to disk and into blob columns. _initialize must run first, because the catch
 * blocks record exceptions on ba and the field defaults come from _class_globals.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Implements BA.SubDelegator so the runtime can ask this instance to dispatch subs by name. The
 * callSub at the end never dispatches anything itself; it returns the not-found marker.
 */
public class hdactivatepolicies extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static and shared by every instance: the first instance to initialise fills it from
     * ba.loadHtSubs, and later instances reuse the same table instead of scanning the class again.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Called through _initialize. The BA object is built once per instance; running it again on
     * the same instance skips creation but still resets the globals below.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            // The StandardBA binds this instance to its package and class name, which is how
            // events and subs are routed to it.
            this.ba = new StandardBA("b4j.example", "b4j.example.hdactivatepolicies", this);
            // Checked before loading, so the reflective scan of the class's methods happens at
            // most once per class load, not once per instance.
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            // Every instance's BA points to the one shared table, whether it loaded the table or
            // found it already filled.
            this.ba.htSubs = htSubs;
        }
        // In shell mode the globals method is looked up and called by reflection. Otherwise the
        // class_globals event is raised through ba. Both paths aim to assign the field defaults
        // set in _class_globals.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", hdactivatepolicies.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /**
     * Filled by the runtime, not by this class. The methods below call Common statically instead
     * of through this field.
     */
    public Common __c = null;
    public String _repo = "";
    /**
     * Set to "/uploads/" in _class_globals. It is appended to File.getDirApp() to find the client
     * signature image embedded in generated documents.
     */
    public String _downloadfolder = "";
    /**
     * Maps a file extension to a content type string. It is built in _class_globals.
     */
    public Map _contenttypes = null;
    /**
     * String helper, created in _class_globals. _csleadzero and _getnextref use its _len, _left
     * and _mid methods, so _initialize must have run before either is called.
     */
    public jstringfunctions _ffs = null;
    /**
     * Table names for policy sales, policy members and sub-policies, assigned in _class_globals.
     * The SQL below names the same tables literally rather than reading these fields.
     */
    public String _cspoliciessalestable = "";
    public String _cspolicymemberstable = "";
    public String _cssubpoliciestable = "";
    /**
     * Names of XSD types, assigned in _class_globals.
     */
    public String _type_string = "";
    public String _type_integer = "";
    public String _type_float = "";
    public String _type_date = "";
    public String _type_double = "";
    public String _type_binary = "";
    /**
     * The module reference fields stay null here. The methods below reach main, functions and
     * dbutils through their static members.
     */
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;
    public httputils2service _httputils2service = null;

    /**
     * Rebuilds the shop allocation rows in tbljournallinesallocations for one journal line. It
     * picks the debit or the credit side, deletes the line's old rows, then inserts new rows by
     * one of three methods: Pro Rata by each shop's account balance, Equal across shops, or Shop
     * for the current shop alone. Failures are logged and swallowed, and the result is an empty
     * string.
     */
    public String _changeallocations(long journalLineId, boolean flag, String method, double debit, double credit,
            long accountCode, String ledger) throws Exception {
        String isDebit;
        // The side is carried as the text form of a boolean. When debit and credit are equal, for
        // example 0 and 0, the credit side is chosen.
        if (debit > credit) {
            isDebit = BA.ObjectToString(true);
        } else {
            isDebit = BA.ObjectToString(false);
        }
        // Normalise the allocation method to its full name
        switch (BA.switchObjectToInt(method, "e", "E", "Equal", "s", "S", "Shop", "P", "p", "Pro Rata")) {
            case 0:
            case 1:
            case 2:
                method = "Equal";
                break;
            case 3:
            case 4:
            case 5:
                method = "Shop";
                break;
            case 6:
            case 7:
            case 8:
                // Each single-letter code is widened, so "e", "s" and "P" become "Equal", "Shop"
                // and "Pro Rata". The full names map to themselves.
                method = "Pro Rata";
                break;
            // Any other method text is kept as given. It then matches no case in the side switches
            // below, so the line ends up with its old rows deleted and no new ones.
            default:
                break;
        }
        // The outer and inner try blocks both log. An exception escaping the inner block's own
        // catch lands here and is logged with the exception text.
        try {
            try {
                String side;
                if (isDebit.equals(BA.ObjectToString(true))) {
                    side = "Debit";
                } else {
                    side = "Credit";
                }
                List deleteParams = new List();
                deleteParams.Initialize();
                deleteParams.Add(journalLineId);
                // The delete runs before any insert, so calling this again for the same journal
                // line replaces its allocations rather than adding to them.
                main._sqdb.ExecNonQuery2("delete from tbljournallinesallocations WHERE JournalLineID=? ", deleteParams);
                if (side.equals("Debit")) {
                    // Pro Rata is case 0, Equal case 1 and Shop case 2. This order differs from
                    // the normalising switch above, so the case numbers are not interchangeable.
                    switch (BA.switchObjectToInt(method, "Pro Rata", "Equal", "Shop")) {
                        case 0:
                            try {
                                // The list starts with the journal line id. The amount or factor
                                // is later put in front with InsertAt(0), so the placeholders
                                // receive amount first and line id second, plus the account code
                                // third for pro-rata inserts.
                                List params = new List();
                                params.Initialize();
                                params.Add(journalLineId);
                                // Stays 0.0 when the ledger name matches no case. That sends the
                                // line to the equal split below.
                                double balance = 0.0;
                                try {
                                    try {
                                        // Ledger names and short codes share a case: General and
                                        // G, Debtors and C, Creditors and S. CashBook reads the
                                        // same account transaction table as General. The balance
                                        // is credits minus debits of the account across rows that
                                        // join to a shop.
                                        switch (BA.switchObjectToInt(ledger, "General", "G", "CashBook", "Inventory",
                                                "Debtors", "C", "Creditors", "S")) {
                                            case 0:
                                            case 1:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 2:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 3:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 4:
                                            case 5:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 6:
                                            case 7:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                        // A failed query, a null sum or a non-numeric result
                                        // counts as a zero balance, which leads to the equal
                                        // split.
                                        ba.setLastException(e);
                                        balance = 0.0;
                                    }
                                    // Without a balance the amount is split equally over all shops
                                    if (balance == 0.0) {
                                        // Equal split: the debit is divided by the shop count
                                        // after the count is cut to a whole number. For example, a
                                        // debit of 300 over 3 shops inserts 100 for each shop.
                                        // With no shops, the INSERT … SELECT FROM clshops inserts
                                        // no rows.
                                        params.InsertAt(0,
                                                debit
                                                / (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")));
                                        main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops",
                                                params);
                                        // This break leaves the method switch, so the pro-rata
                                        // insert below is skipped.
                                        break;
                                    }
                                    // Factor = debit / total balance. Each shop row gets its own
                                    // balance times the factor, so the rows add up to the debit.
                                    // Example: a debit of 200 with balances of 600 and 400 (total
                                    // 1000) gives a factor of 0.2, so 120 and 80.
                                    params.InsertAt(0, debit / balance);
                                    // Appended last to match the AccountCode=? placeholder, which
                                    // comes after the factor and the line id in the SQL.
                                    params.Add(accountCode);
                                    // This switch lists the same names as the balance switch in a
                                    // different order, so case numbers differ. Each name still
                                    // reaches the same table as before.
                                    switch (BA.switchObjectToInt(ledger, "General", "CashBook", "Inventory", "Debtors",
                                            "Creditors", "G", "C", "S")) {
                                        case 0:
                                        case 5:
                                            // Each shop's raw balance is kept in CrBalance beside
                                            // its allocated debit, and DrBalance is set to 0.
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",
                                                    params);
                                            break;
                                        case 1:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",
                                                    params);
                                            break;
                                        case 2:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",
                                                    params);
                                            break;
                                        case 3:
                                        case 6:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",
                                                    params);
                                            break;
                                        case 4:
                                        case 7:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",
                                                    params);
                                            break;
                                        default:
                                            break;
                                    }
                                    // This break ends the Pro Rata case after a successful insert.
                                    break;
                                } catch (Exception e) {
                                    // If the pro-rata insert fails, the line falls back to the
                                    // equal split.
                                    ba.setLastException(e);
                                    // Re-initialising empties the list, which still held the
                                    // factor and account code. Only the line id and the new
                                    // per-shop amount are sent.
                                    params.Initialize();
                                    params.Add(journalLineId);
                                    params.InsertAt(0,
                                            debit
                                            / (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")));
                                    main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n\t\t\t\t\t\t  SELECT\n\t\t\t\t\t\t    clshops.Code,\n\t\t\t\t\t\t    ?,\n\t\t\t\t\t\t    0,\n\t\t\t\t\t\t    ? AS jid\n\t\t\t\t\t\t  FROM clshops",
                                            params);
                                    break;
                                }
                            } catch (Exception e) {
                                // Reached when the equal-split fallback itself fails, for example
                                // when the shop count cannot be parsed. The line is then left with
                                // no allocations.
                                ba.setLastException(e);
                                Common.LogImpl("711403366", BA.ObjectToString(Common.LastException(ba)), 0);
                                break;
                            }
                        // Equal method: every shop row gets debit divided by the whole-number shop
                        // count, as in the zero-balance case above.
                        case 1:
                            try {
                                List params = new List();
                                params.Initialize();
                                params.Add(journalLineId);
                                params.InsertAt(0,
                                        debit
                                        / (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")));
                                main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n\t\t\t\t\t\t  SELECT\n\t\t\t\t\t\t    clshops.Code,\n\t\t\t\t\t\t    ?,\n\t\t\t\t\t\t    0,\n\t\t\t\t\t\t    ? AS jid\n\t\t\t\t\t\t  FROM clshops",
                                        params);
                                break;
                            } catch (Exception e) {
                                ba.setLastException(e);
                                Common.LogImpl("711403385", BA.ObjectToString(Common.LastException(ba)), 0);
                                break;
                            }
                        // Shop method: a single row puts the whole debit on the current shop named
                        // in main._csshopname.
                        case 2:
                            try {
                                List params = new List();
                                params.Initialize();
                                // The order shop, amount, line id matches the three placeholders
                                // in the VALUES list.
                                params.Add(main._csshopname);
                                params.Add(debit);
                                params.Add(journalLineId);
                                main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,?, 0 , ?);",
                                        params);
                                break;
                            } catch (Exception e) {
                                ba.setLastException(e);
                                Common.LogImpl("711403397", BA.ObjectToString(Common.LastException(ba)), 0);
                                break;
                            }
                        default:
                            break;
                    }
                }
                // The credit side mirrors the debit side. The balance is debits minus credits, and
                // the amount goes into the Credit column.
                if (side.equals("Credit")) {
                    switch (BA.switchObjectToInt(method, "Pro Rata", "Equal", "Shop")) {
                        case 0:
                            try {
                                List params = new List();
                                params.Initialize();
                                params.Add(journalLineId);
                                double balance = 0.0;
                                try {
                                    try {
                                        // Only the five full ledger names are listed on this side.
                                        // A short code such as G leaves the balance at 0 and so
                                        // leads to the equal split.
                                        switch (BA.switchObjectToInt(ledger, "General", "CashBook", "Inventory", "Debtors",
                                                "Creditors")) {
                                            case 0:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 1:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 2:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 3:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            case 4:
                                                balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="
                                                        + BA.NumberToString(accountCode)));
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                        // Same rule as the debit side: any failure reading the
                                        // balance means a zero balance and an equal split of the
                                        // credit.
                                        ba.setLastException(e);
                                        balance = 0.0;
                                    }
                                    // Without a balance the amount is split equally over all shops
                                    if (balance == 0.0) {
                                        // Example: a credit of 90 over 3 shops gives 30 for each
                                        // shop, in the Credit column with Debit 0.
                                        params.InsertAt(0,
                                                credit
                                                / (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")));
                                        main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",
                                                params);
                                        break;
                                    }
                                    // Example: a credit of 50 with shop balances of 300 and 200
                                    // gives a factor of 0.1, so 30 and 20.
                                    params.InsertAt(0, credit / balance);
                                    params.Add(accountCode);
                                    switch (BA.switchObjectToInt(ledger, "General", "CashBook", "Inventory", "Debtors",
                                            "Creditors")) {
                                        case 0:
                                            // DrBalance holds each shop's debit-minus-credit
                                            // balance, and CrBalance is set to 0, the reverse of
                                            // the debit side.
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ",
                                                    params);
                                            break;
                                        case 1:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ",
                                                    params);
                                            break;
                                        case 2:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code; ",
                                                    params);
                                            break;
                                        case 3:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code; ",
                                                    params);
                                            break;
                                        case 4:
                                            main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code; ",
                                                    params);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                } catch (Exception e) {
                                    // Falls back to the equal credit split after a failed pro-rata
                                    // insert, with a freshly emptied parameter list.
                                    ba.setLastException(e);
                                    params.Initialize();
                                    params.Add(journalLineId);
                                    params.InsertAt(0,
                                            credit
                                            / (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")));
                                    main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",
                                            params);
                                    break;
                                }
                            } catch (Exception e) {
                                ba.setLastException(e);
                                Common.LogImpl("711403465", BA.ObjectToString(Common.LastException(ba)), 0);
                                break;
                            }
                        // Equal method on the credit side: credit over the whole-number shop
                        // count, for every shop.
                        case 1:
                            try {
                                List params = new List();
                                params.Initialize();
                                params.Add(journalLineId);
                                params.InsertAt(0,
                                        credit
                                        / (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")));
                                main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",
                                        params);
                                break;
                            } catch (Exception e) {
                                ba.setLastException(e);
                                Common.LogImpl("711403477", BA.ObjectToString(Common.LastException(ba)), 0);
                                break;
                            }
                        case 2:
                            try {
                                List params = new List();
                                params.Initialize();
                                params.Add(main._csshopname);
                                params.Add(credit);
                                params.Add(journalLineId);
                                // The 0 in the VALUES list fills Debit, so the three placeholders
                                // take shop, credit and line id.
                                main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,0,? , ?);",
                                        params);
                                break;
                            } catch (Exception e) {
                                ba.setLastException(e);
                                Common.LogImpl("711403488", BA.ObjectToString(Common.LastException(ba)), 0);
                                break;
                            }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Logs a fixed message instead of the exception text.
                ba.setLastException(e);
                Common.LogImpl("711403493", "problem with allocations", 0);
            }
        } catch (Exception e) {
            ba.setLastException(e);
            Common.LogImpl("711403497", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        // The result is an empty string on every path. Callers learn about failures only from the
        // log.
        return "";
    }

    /**
     * Parses value as a double and returns defaultValue when parsing fails. For example, "12.5"
     * gives 12.5, while "abc" or null give the default, because Double.parseDouble throws for
     * both.
     */
    public double _checkdouble(String value, double defaultValue) throws Exception {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            // The exception is recorded on ba before the default is returned, so LastException
            // reflects the parse failure.
            ba.setLastException(e);
            return defaultValue;
        }
    }

    /**
     * Assigns the field defaults. innerInitialize runs it, so every new instance starts from these
     * values.
     */
    public String _class_globals() throws Exception {
        _repo = "";
        // Combined with File.getDirApp() when the uploaded signature image is embedded.
        _downloadfolder = "/uploads/";
        _contenttypes = new Map();
        // Replaces the empty map created on the line above with a two-entry map keyed by
        // extension.
        _contenttypes = Common.createMap(new Object[]{"txt", "plain\\text", "png", "image/png"});
        _ffs = new jstringfunctions();
        // Table names stored as text for the policy sales, member and sub-policy tables.
        _cspoliciessalestable = "tblpoliciessales";
        _cspolicymemberstable = "tblpolicymembers";
        _cssubpoliciestable = "tblpolicysub";
        // XSD type names: string, int, float, date, double and base64Binary.
        _type_string = "xsd:string";
        _type_integer = "xsd:int";
        _type_float = "xsd:float";
        _type_date = "xsd:date";
        _type_double = "xsd:double";
        _type_binary = "xsd:base64Binary";
        return "";
    }

    /**
     * Left-pads the decimal text of number with zeros until it has width characters. For example,
     * 42 at width 6 becomes "000042". A number already at least width long is returned unchanged,
     * so 1234567 at width 6 stays "1234567".
     */
    public String _csleadzero(long number, long width) throws Exception {
        long length = _ffs._len(BA.NumberToString(number));
        if (length < width) {
            String zeros = "";
            // Number of zeros to add. With length 2 and width 6 this is 4.
            int missing = (int) (width - length);
            for (int i = 1; i <= missing; i++) {
                zeros = zeros + "0";
            }
            return zeros + BA.NumberToString(number);
        }
        // No padding is needed when the text already fills or exceeds width.
        return BA.NumberToString(number);
    }

    /**
     * Recomputes the basic amount, fee and total fields of the customer's active debit order
     * created by 'Funeral Policies'. It reads the premium from the customer's in-progress policies
     * and the fee rules from the debit order profile of the customer's category. Missing setup
     * ends the method early without any update.
     */
    public String _dodebitcalcs(long customerId, String installments) throws Exception {
        // Outside any try block: a customer id with no row or a non-numeric MasterGroup makes this
        // throw out of the method.
        long masterGroup = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="
                + BA.NumberToString(customerId)));
        try {
            // The parsed payment plan is discarded. The query works as a check, and a category
            // with no numeric plan ends the method before any change.
            Double.parseDouble(main._sqdb.ExecQuerySingleResult("select PaymentPlan from clcustomercategory where id="
                    + BA.NumberToString(masterGroup)));
        } catch (Exception e) {
            // Returning here leaves the debit order unchanged.
            ba.setLastException(e);
            return "";
        }
        long profileId;
        try {
            // The profile id is read from the category, not from the debit order row.
            profileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select DebitOrderProfile from clcustomercategory where id="
                    + BA.NumberToString(masterGroup)));
        } catch (Exception e) {
            ba.setLastException(e);
            return "";
        }
        long debitOrderId;
        try {
            // Finds the customer's active order created by 'Funeral Policies'. When none exists,
            // the id becomes 0 and the update below is skipped.
            debitOrderId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="
                    + BA.NumberToString(customerId)));
        } catch (Exception e) {
            ba.setLastException(e);
            debitOrderId = 0L;
            Common.LogImpl("710879007", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        try {
            // Only a positive order id leads to the fee calculation, so a missing active order
            // means no update.
            if (debitOrderId > 0L) {
                SQL.ResultSetWrapper profile = main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="
                        + BA.NumberToString(profileId));
                // When the profile id has no row, nothing is updated.
                if (profile.NextRow()) {
                    double premium;
                    try {
                        List premiumParams = new List();
                        premiumParams.Initialize();
                        premiumParams.Add(customerId);
                        // Premium per instalment = sum of AdminFee plus sum of PreParlour over
                        // sub-policies of the customer's in-progress policies. With no such
                        // policies the sums are null, parsing fails, and the premium becomes 0.
                        premium = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",
                                premiumParams));
                    } catch (Exception e) {
                        ba.setLastException(e);
                        premium = 0.0;
                        Common.LogImpl("710879037", BA.ObjectToString(Common.LastException(ba)), 0);
                    }
                    String feeType1;
                    double fee1;
                    double basic1;
                    double basic2;
                    String feeType2;
                    double fee2;
                    double basicContract1;
                    double basicContract2;
                    double total1;
                    double total2;
                    double feeContract1;
                    double feeContract2;
                    double totalContract1;
                    double totalContract2;
                    double basicInstalment;
                    double basicContract;
                    double feeInstalment;
                    double totalInstalment;
                    double feeContract;
                    double totalContract;
                    // Single debit order: the whole premium goes to the first order, and the
                    // second order's basic amount and fee stay 0.
                    if (profile.GetLong("NumberOfDebitOrders").longValue() == 1L) {
                        String doType = profile.GetString("DOType");
                        feeType1 = "";
                        fee1 = 0.0;
                        // A non-numeric installments value throws here and is caught by the outer
                        // handler, so the order is not updated.
                        long count = (long) Double.parseDouble(installments);
                        basic1 = premium;
                        basic2 = 0.0;
                        feeType2 = "";
                        fee2 = 0.0;
                        // Fixed Cost uses FeeBasic as an amount, Percentage takes FeeBasic percent
                        // of the premium, and Hybrid picks its rule by comparing the premium with
                        // Threshold. Any other type leaves the fee at 0 and the fee type empty.
                        switch (BA.switchObjectToInt(doType, "Fixed Cost", "Percentage", "Hybrid")) {
                            case 0:
                                feeType1 = doType;
                                fee1 = Double.parseDouble(profile.GetString("FeeBasic"));
                                break;
                            // Example: a premium of 200 with FeeBasic 5 gives a fee of 200 × 5 /
                            // 100 = 10.
                            case 1:
                                feeType1 = doType;
                                fee1 = premium * Double.parseDouble(profile.GetString("FeeBasic")) / 100.0;
                                break;
                            case 2:
                                // A premium equal to the threshold is not below it and uses the
                                // above rule. Example: threshold 150 and premium 200 use
                                // DOType_Above and FeeAbove.
                                if (premium < Double.parseDouble(profile.GetString("Threshold"))) {
                                    feeType1 = profile.GetString("DOType_Below");
                                    switch (BA.switchObjectToInt(feeType1, "Fixed Cost", "Percentage")) {
                                        case 0:
                                            fee1 = Double.parseDouble(profile.GetString("FeeBelow"));
                                            break;
                                        case 1:
                                            fee1 = premium * Double.parseDouble(profile.GetString("FeeBelow")) / 100.0;
                                            break;
                                        default:
                                            break;
                                    }
                                    // This break leaves the DOType switch, so the above-threshold
                                    // rule is not also applied.
                                    break;
                                }
                                feeType1 = profile.GetString("DOType_Above");
                                switch (BA.switchObjectToInt(feeType1, "Fixed Cost", "Percentage")) {
                                    case 0:
                                        fee1 = Double.parseDouble(profile.GetString("FeeAbove"));
                                        break;
                                    case 1:
                                        fee1 = premium * Double.parseDouble(profile.GetString("FeeAbove")) / 100.0;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Contract figures are per-instalment figures times the instalment count.
                        // Example: basic 200, fee 10 and 12 instalments give a basic contract of
                        // 2400, a total of 210 and a total contract of 2520.
                        basicContract1 = basic1 * count;
                        basicContract2 = basic2 * count;
                        total1 = fee1 + basic1;
                        total2 = fee2 + basic2;
                        feeContract1 = fee1 * count;
                        feeContract2 = fee2 * count;
                        totalContract1 = total1 * count;
                        totalContract2 = total2 * count;
                        basicInstalment = premium;
                        basicContract = basicInstalment * count;
                        // The combined figures add both orders. With one order, fee2 and basic2
                        // are 0, so they equal the first order's figures.
                        feeInstalment = fee1 + fee2;
                        totalInstalment = total1 + total2;
                        feeContract = feeInstalment * count;
                        totalContract = totalInstalment * count;
                    } else {
                        String doType = profile.GetString("DOType");
                        feeType1 = "";
                        feeType2 = "";
                        fee1 = 0.0;
                        fee2 = 0.0;
                        // The premium is split over two debit orders
                        double split1 = premium * Double.parseDouble(profile.GetString("Split_s1")) / 100.0;
                        // The second order takes the remainder of the premium rather than its own
                        // percentage. Example: premium 300 with Split_s1 60 gives 180 and 120.
                        double split2 = premium - split1;
                        long count = (long) Double.parseDouble(installments);
                        basic1 = split1;
                        basic2 = split2;
                        switch (BA.switchObjectToInt(doType, "Fixed Cost", "Percentage", "Hybrid")) {
                            case 0:
                                feeType1 = doType;
                                feeType2 = doType;
                                // A fixed cost is charged on each order, so the combined fee is
                                // twice FeeBasic.
                                fee1 = Double.parseDouble(profile.GetString("FeeBasic"));
                                fee2 = fee1;
                                break;
                            case 1:
                                feeType1 = doType;
                                feeType2 = doType;
                                // Here the fees use the premium times Split_s1 and Split_s2
                                // percentages. Example: premium 300, FeeBasic 5, splits 60 and 40
                                // give fees 9 and 6. If Split_s2 is not 100 minus Split_s1, the
                                // fee shares differ from the basic split above.
                                fee1 = premium * Double.parseDouble(profile.GetString("FeeBasic")) / 100.0
                                        * Double.parseDouble(profile.GetString("Split_s1")) / 100.0;
                                fee2 = premium * Double.parseDouble(profile.GetString("FeeBasic")) / 100.0
                                        * Double.parseDouble(profile.GetString("Split_s2")) / 100.0;
                                break;
                            case 2:
                                {
                                    // Under Hybrid each split is compared with the threshold on
                                    // its own, so the two orders can use different fee types.
                                    double threshold = Double.parseDouble(profile.GetString("Threshold"));
                                    if (split1 < threshold) {
                                        feeType1 = profile.GetString("DOType_Below");
                                        switch (BA.switchObjectToInt(feeType1, "Fixed Cost", "Percentage")) {
                                            case 0:
                                                fee1 = Double.parseDouble(profile.GetString("FeeBelow"));
                                                break;
                                            case 1:
                                                fee1 = split1 * Double.parseDouble(profile.GetString("FeeBelow")) / 100.0;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        feeType1 = profile.GetString("DOType_Above");
                                        switch (BA.switchObjectToInt(feeType1, "Fixed Cost", "Percentage")) {
                                            case 0:
                                                fee1 = Double.parseDouble(profile.GetString("FeeAbove"));
                                                break;
                                            case 1:
                                                fee1 = split1 * Double.parseDouble(profile.GetString("FeeAbove")) / 100.0;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // A split equal to the threshold uses the above rule, as for
                                    // the first order.
                                    if (split2 < threshold) {
                                        feeType2 = profile.GetString("DOType_Below");
                                        switch (BA.switchObjectToInt(feeType2, "Fixed Cost", "Percentage")) {
                                            case 0:
                                                fee2 = Double.parseDouble(profile.GetString("FeeBelow"));
                                                break;
                                            case 1:
                                                fee2 = split2 * Double.parseDouble(profile.GetString("FeeBelow")) / 100.0;
                                                break;
                                            default:
                                                break;
                                        }
                                        // This break leaves the DOType switch once the second
                                        // order's below-threshold fee is set.
                                        break;
                                    }
                                    feeType2 = profile.GetString("DOType_Above");
                                    switch (BA.switchObjectToInt(feeType2, "Fixed Cost", "Percentage")) {
                                        case 0:
                                            fee2 = Double.parseDouble(profile.GetString("FeeAbove"));
                                            break;
                                        case 1:
                                            fee2 = split2 * Double.parseDouble(profile.GetString("FeeAbove")) / 100.0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        // The same contract arithmetic as in the single-order branch, applied to
                        // each split.
                        basicContract1 = split1 * count;
                        basicContract2 = split2 * count;
                        total1 = fee1 + split1;
                        total2 = fee2 + split2;
                        feeContract1 = fee1 * count;
                        feeContract2 = fee2 * count;
                        totalContract1 = total1 * count;
                        totalContract2 = total2 * count;
                        basicInstalment = premium;
                        basicContract = basicInstalment * count;
                        feeInstalment = fee1 + fee2;
                        totalInstalment = total1 + total2;
                        feeContract = feeInstalment * count;
                        totalContract = totalInstalment * count;
                    }
                    // The parameters are added in the order of the placeholders in the UPDATE,
                    // from userid through TotalForContract, with the order id last for the WHERE
                    // clause.
                    List params = new List();
                    params.Initialize();
                    params.Add(main._cssystemuserid);
                    params.Add(functions._gettodaysdate());
                    params.Add(feeType1);
                    params.Add(feeType2);
                    params.Add(basic1);
                    params.Add(basic2);
                    params.Add(fee1);
                    params.Add(fee2);
                    params.Add(total1);
                    params.Add(total2);
                    params.Add(basicContract1);
                    params.Add(basicContract2);
                    params.Add(feeContract1);
                    params.Add(feeContract2);
                    params.Add(totalContract1);
                    params.Add(totalContract2);
                    params.Add(basicInstalment);
                    params.Add(feeInstalment);
                    params.Add(totalInstalment);
                    params.Add(basicContract);
                    params.Add(feeContract);
                    params.Add(totalContract);
                    params.Add(debitOrderId);
                    // Overwrites the fee and amount columns of the one active order found above.
                    // Profile settings copied into the order when it was created are not touched.
                    main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET userid=?,F_Date=?, FeeType_s1 = ?, FeeType_s2 = ?, BasicPerInstalment_s1 = ?, BasicPerInstalment_s2 = ?, FeePerInstallment_s1 = ?, FeePerInstallment_s2 = ?, TotalForInstallment_s1 = ?, TotalForInstallment_s2 = ?, BasicPerContract_s1 = ?, BasicPerContract_s2 = ?, FeePerContract_s1 = ?, FeePerContract_s2 = ?, TotalForContract_s1 = ?, TotalForContract_s2 = ?, BasicPerInstalment = ?, FeePerInstallment = ?, TotalForInstallment = ?, BasicPerContract = ?, FeePerContract = ?, TotalForContract = ? WHERE (((id)=?));",
                            params);
                }
            }
        } catch (Exception e) {
            // Any failure after the order lookup, such as a bad instalment count or profile value,
            // is logged and the order keeps its old figures.
            ba.setLastException(e);
            Common.LogImpl("710879217", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        return "";
    }

    /**
     * Creates a new active 'Funeral Policies' debit order for the customer and recalculates it
     * with _dodebitcalcs. It then fills the mandate template with customer and order data plus
     * signature images, and saves the RTF result to disk and to policy and customer file records.
     * It returns the new order id, or 0 when that id cannot be read.
     */
    public long _domandate(String signatureFile, long policyId, long customerId, String adminProfile, long clientId,
            String clientName, String installments) throws Exception {
        long debitOrderId = 0L;
        Map keyMap = null;
        // A date-time text with separators removed, used to name the temporary file and the saved
        // copy.
        String stamp = functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
        List deleteParams = new List();
        deleteParams.Initialize();
        deleteParams.Add(policyId);
        deleteParams.Add("Do Mandate");
        // Removes earlier mandate file records for this policy before a new one is stored.
        main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", deleteParams);
        // Deactivates the customer's earlier 'Funeral Policies' orders, so the order inserted
        // below is the one found by the DOStatus=1 lookups in _dodebitcalcs and further down.
        main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="
                + BA.NumberToString(customerId));
        long orderCount;
        try {
            // The count includes inactive orders, so references keep rising. With 3 existing
            // orders, Ref_s1 becomes DO7 and Ref_s2 becomes DO8 (count × 2 + 1 and + 2).
            orderCount = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="
                    + BA.NumberToString(customerId)));
        } catch (Exception e) {
            // When the count cannot be read, numbering starts from DO1 and DO2.
            ba.setLastException(e);
            orderCount = 0L;
            Common.LogImpl("710813478", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        // These two values feed the max(id) lookup after the insert, in adminProfile then customer
        // order.
        List insertParams = new List();
        insertParams.Initialize();
        insertParams.Add(adminProfile);
        insertParams.Add(clientId);
        // Order matters: the three placeholders in the INSERT take TotalInstallments, adminProfile
        // and the customer id used in the WHERE clause.
        List orderParams = new List();
        orderParams.Initialize();
        orderParams.Add(installments);
        orderParams.Add(adminProfile);
        orderParams.Add(clientId);
        // Copies tracking days, weekend adjustment, split percentages and frequency from the
        // category's debit order profile and payment plan. If the joins find no row, nothing is
        // inserted.
        main._sqdb.ExecNonQuery2("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, ?"
                + ", cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"
                + BA.NumberToString(orderCount * 2L + 1L) + "' AS Expr7, 'DO" + BA.NumberToString(orderCount * 2L + 2L)
                + "' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? ",
                orderParams);
        try {
            // The newest order for this profile and customer is taken as the one just inserted.
            debitOrderId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",
                    insertParams));
        } catch (Exception e) {
            // The id stays 0 when no matching order exists.
            ba.setLastException(e);
            Common.LogImpl("710813497", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        // Runs after the insert and deactivation, so it updates the order created above.
        _dodebitcalcs(customerId, installments);
        // Outside a try block: failure here throws out of the method after the order has already
        // been inserted.
        long adminProfileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="
                + BA.NumberToString(customerId)));
        // The admin profile names the cldocuments row that holds the mandate template.
        long mandateDocumentId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="
                + BA.NumberToString(adminProfileId)));
        List documentParams = new List();
        documentParams.Initialize();
        documentParams.Add(mandateDocumentId);
        // Both template text and description come from the same document id.
        String text = main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?", documentParams);
        String description = main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?", documentParams);
        // Each column of the client row becomes a placeholder named after the column. For example,
        // a column CardNumber fills <<<CardNumber>>>.
        SQL.ResultSetWrapper customer = main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="
                + BA.NumberToString(clientId));
        if (customer.NextRow()) {
            // Column indexes run from 0 to count − 1.
            int lastColumn = customer.getColumnCount() - 1;
            int column;
            for (column = 0; column <= lastColumn; column++) {
                String previous = text;
                String columnName = customer.GetColumnName(column);
                try {
                    String placeholder = "<<<" + columnName + ">>>";
                    // Null values become empty text, so a placeholder for a null column disappears
                    // instead of showing a null.
                    text = text.replace(placeholder, functions._checknull(customer.GetString2(column), ""));
                } catch (Exception e) {
                    // On failure the text reverts to its state before this column, and the column
                    // index and name are logged.
                    ba.setLastException(e);
                    text = previous;
                    Common.LogImpl("710813543", BA.NumberToString(column), 0);
                    Common.LogImpl("710813544", customer.GetColumnName(column), 0);
                }
            }
            // Reads the active order created above, with its payment term code, description and
            // frequency added as extra columns.
            SQL.ResultSetWrapper debitOrder = main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "
                    + BA.NumberToString(customerId) + " AND clcustomerdebitorders.DOStatus = 1");
            // When no active order is found, order placeholders stay in the text.
            if (debitOrder.NextRow()) {
                int lastOrderColumn = debitOrder.getColumnCount() - 1;
                for (column = 0; column <= lastOrderColumn; column++) {
                    String previous = text;
                    String columnName = debitOrder.GetColumnName(column);
                    // The first instalment date gets date-only formatting. Other order columns are
                    // inserted as raw text.
                    if (!columnName.equals("FirstInstalmentdate")) {
                        try {
                            String placeholder = "<<<" + columnName + ">>>";
                            text = text.replace(placeholder, functions._checknull(debitOrder.GetString2(column), ""));
                        } catch (Exception e) {
                            ba.setLastException(e);
                            text = previous;
                            Common.LogImpl("710813568", BA.NumberToString(column), 0);
                            Common.LogImpl("710813569", debitOrder.GetColumnName(column), 0);
                        }
                    } else {
                        try {
                            // DateTime's date format is shared by the process, so this setting
                            // stays in effect after the method returns.
                            DateTime.setDateFormat("yyyy-MM-dd");
                            text = text.replace("<<<FirstInstalmentdate>>>",
                                    functions._onlydate(functions._checknull(debitOrder.GetString2(column), "")));
                        } catch (Exception e) {
                            ba.setLastException(e);
                            text = previous;
                            Common.LogImpl("710813578", BA.NumberToString(column), 0);
                            Common.LogImpl("710813579", debitOrder.GetColumnName(column), 0);
                        }
                    }
                }
            }
            // Each fixed placeholder is replaced in its own try with a fallback to the previous
            // text, so one failing image leaves only that placeholder behind.
            String beforeDate = text;
            String withDate;
            try {
                withDate = text.replace("<<<DateNow>>>", functions._onlydate(functions._gettodaysdate()));
            } catch (Exception e) {
                ba.setLastException(e);
                withDate = beforeDate;
                Common.LogImpl("710813594", BA.NumberToString(column), 0);
            }
            String beforeShop = withDate;
            String withShop;
            try {
                withShop = withDate.replace("<<<Shop>>>", main._csshopname);
            } catch (Exception e) {
                ba.setLastException(e);
                withShop = beforeShop;
                Common.LogImpl("710813605", BA.NumberToString(column), 0);
            }
            String beforeClientSig = withShop;
            String withClientSig;
            try {
                // The client signature file from the upload folder is embedded as an RTF picture
                // group holding the JPEG as hex text.
                withClientSig = withShop.replace("<<<ClientSig>>>",
                        "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                        + functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, signatureFile) + "}}");
            } catch (Exception e) {
                ba.setLastException(e);
                withClientSig = beforeClientSig;
                Common.LogImpl("710813624", BA.NumberToString(column), 0);
            }
            String beforeClientSig1 = withClientSig;
            String withClientSig1;
            try {
                // The remaining signature images come from fixed file names in fixed folders
                // rather than from the arguments.
                withClientSig1 = withClientSig.replace("<<<ClientSig1>>>",
                        "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                        + functions._csconvertimagetohex("C:/signatures/", "c1.jpg") + "}}");
            } catch (Exception e) {
                ba.setLastException(e);
                withClientSig1 = beforeClientSig1;
                Common.LogImpl("710813632", BA.NumberToString(column), 0);
            }
            String beforeRepSig = withClientSig1;
            String withRepSig;
            try {
                withRepSig = withClientSig1.replace("<<<RepSignature>>>",
                        "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                        + functions._csconvertimagetohex("C:/Signatures/", "R.jpg") + "}}");
            } catch (Exception e) {
                ba.setLastException(e);
                withRepSig = beforeRepSig;
                Common.LogImpl("710813640", BA.NumberToString(column), 0);
            }
            String beforeWit1 = withRepSig;
            String withWit1;
            try {
                withWit1 = withRepSig.replace("<<<Wit1Sig>>>",
                        "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                        + functions._csconvertimagetohex("C:/Signatures/", "W1.jpg") + "}}");
            } catch (Exception e) {
                ba.setLastException(e);
                withWit1 = beforeWit1;
                Common.LogImpl("710813648", BA.NumberToString(column), 0);
            }
            String beforeWit2 = withWit1;
            String withWit2;
            try {
                withWit2 = withWit1.replace("<<<Wit2Sig>>>",
                        "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                        + functions._csconvertimagetohex("C:/Signatures/", "W2.jpg") + "}}");
            } catch (Exception e) {
                ba.setLastException(e);
                withWit2 = beforeWit2;
                Common.LogImpl("710813656", BA.NumberToString(column), 0);
            }
            // Set before the try, so a failure keeps the text from the previous step.
            String withWit3 = withWit2;
            try {
                withWit3 = withWit2.replace("<<<Wit3Sig>>>",
                        "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                        + functions._csconvertimagetohex("C:/Signatures/", "W3.jpg") + "}}");
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("710813664", BA.NumberToString(column), 0);
            }
            // A final pass by functions._parsepolicy with this policy id and the "rtf" format
            // produces the document text that is saved.
            String document = functions._parsepolicy(withWit3, policyId, "rtf", "");
            try {
                // The temporary copy is what is read back below for the blob columns. The client
                // folder copy is a separate output.
                File.WriteString(File.getDirTemp(), stamp + ".rtf", document);
                try {
                    // A failure to create the folder is ignored. The write that follows would then
                    // fail and is also ignored.
                    File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(clientId) + "/Documents");
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                try {
                    File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(clientId) + "/Documents",
                            "Mandate" + stamp + ".rtf", document);
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                // The file record is attached to the customer's newest policy, which may differ
                // from policyId.
                long latestPolicyId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="
                        + BA.NumberToString(customerId)));
                // Sets the shared date format before building the "date time" text stored in
                // f_Date.
                DateTime.setDateFormat("yyyy-MM-dd");
                String today = DateTime.Date(DateTime.getNow());
                String now = today + " " + DateTime.Time(DateTime.getNow());
                Map fields = new Map();
                fields.Initialize();
                fields.Put("mainid", latestPolicyId);
                fields.Put("f_Date", now);
                fields.Put("theTypeOfDocument", "DO Mandate");
                fields.Put("Description", description);
                // After the insert, the new row's id is read back as the highest id for that
                // policy.
                dbutils._insertsingle("clcustomerpolfiles", fields, true);
                long policyFileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
                        + BA.NumberToString(latestPolicyId)));
                Map fileInfo = new Map();
                fileInfo.Initialize();
                // The full temporary path is split into a directory and a file name, and these two
                // parts are used for every File call below.
                String tempPath = File.getDirTemp() + "\\" + stamp + ".rtf";
                if (!tempPath.equals("")) {
                    fileInfo.Put("Tag", functions._cspathincbackslash(tempPath));
                    fileInfo.Put("Text", functions._csreturnfilenamefromfullname(tempPath));
                    keyMap = new Map();
                    keyMap.Initialize();
                    keyMap.Put("id", policyFileId);
                    fields = new Map();
                    fields.Initialize();
                    // fields now points to a new map holding only the file name, which is written
                    // to the new policy file row.
                    fields.Put("ThefileName", "ApplicationForm_ " + clientName + ".rtf");
                    dbutils._updaterecord2("clcustomerpolfiles", fields, keyMap);
                    try {
                        // The whole file is read into an array sized by File.Size and stored in
                        // the TheFile blob column. A read failure leaves the record without file
                        // data.
                        byte[] data = new byte[(int) File.Size(BA.ObjectToString(fileInfo.Get("Tag")),
                                BA.ObjectToString(fileInfo.Get("Text")))];
                        File.InputStreamWrapper input = File.OpenInput(BA.ObjectToString(fileInfo.Get("Tag")),
                                BA.ObjectToString(fileInfo.Get("Text")));
                        input.ReadBytes(data, 0,
                                (int) File.Size(BA.ObjectToString(fileInfo.Get("Tag")), BA.ObjectToString(fileInfo.Get("Text"))));
                        input.Close();
                        main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
                                + BA.NumberToString(policyFileId), Common.ArrayToList(new Object[]{data}));
                    } catch (Exception e) {
                        ba.setLastException(e);
                    }
                }
                // Empties the file-name map from above before reusing it for the customer file
                // record.
                fields.Clear();
                fields.Put("mainid", customerId);
                fields.Put("f_Date", now);
                fields.Put("theTypeOfDocument", "System Document");
                fields.Put("Description", description);
                dbutils._insertsingle("clcustomerfiles", fields, true);
                long customerFileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="
                        + BA.NumberToString(customerId)));
                // Re-initialising replaces the key with the new customer-file id, so the update
                // does not reach the policy file row.
                keyMap.Initialize();
                keyMap.Put("id", customerFileId);
                Map nameFields = new Map();
                nameFields.Initialize();
                nameFields.Put("ThefileName", fileInfo.Get("Text"));
                dbutils._updaterecord2("clcustomerfiles", nameFields, keyMap);
                // Repeats the blob read for the customer file record from the same temporary file.
                try {
                    byte[] data = new byte[(int) File.Size(BA.ObjectToString(fileInfo.Get("Tag")),
                            BA.ObjectToString(fileInfo.Get("Text")))];
                    File.InputStreamWrapper input = File.OpenInput(BA.ObjectToString(fileInfo.Get("Tag")),
                            BA.ObjectToString(fileInfo.Get("Text")));
                    input.ReadBytes(data, 0,
                            (int) File.Size(BA.ObjectToString(fileInfo.Get("Tag")), BA.ObjectToString(fileInfo.Get("Text"))));
                    input.Close();
                    main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id=" + BA.NumberToString(customerFileId),
                            Common.ArrayToList(new Object[]{data}));
                } catch (Exception e) {
                    ba.setLastException(e);
                }
            } catch (Exception e) {
                // Any failure from the first file write onward is logged. The new debit order
                // stays in place.
                ba.setLastException(e);
                Common.LogImpl("710813765", BA.ObjectToString(Common.LastException(ba)), 0);
            }
        }
        // This value is set only by the max(id) lookup above. Errors in the document steps do not
        // change it.
        return debitOrderId;
    }

    /**
     * Resolves an auth token into a map of agent settings. It first looks for a live session keyed
     * by the token, then falls back to matching credentials from the token against clsalesreps for
     * the branch. An empty map means the agent is unknown.
     */
    public Map _getagentdetails(String authToken, String branchCode) throws Exception {
        Map details = new Map();
        try {
            boolean found = false;
            // Compares each key of main._thelivesessions with the token. A match uses the stored
            // session map, and the branch is not checked.
            int lastSession = main._thelivesessions.getSize() - 1;
            for (int i = 0; i <= lastSession; i++) {
                if (main._thelivesessions.GetKeyAt(i).equals(authToken)) {
                    found = true;
                    // Wraps the session's stored map, so the result holds the session's entries.
                    details = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) main._thelivesessions.Get(authToken));
                }
            }
            // When no session matches, the token is split by functions._splitoutauth into a map
            // whose userid and pwd entries are used in the lookup.
            if (!found) {
                details = functions._splitoutauth(authToken);
                List params = new List();
                params.Initialize();
                params.Add(details.Get("userid"));
                params.Add(details.Get("pwd"));
                params.Add(branchCode);
                // The sales rep must match the user id, password and branch code together.
                SQL.ResultSetWrapper rep = main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=? and LMSBranchCode=?",
                        params);
                if (rep.NextRow()) {
                    details.Put("Code", rep.GetString("Code"));
                    details.Put("Description", rep.GetString("Description"));
                    details.Put("csIDRep", rep.GetString("id"));
                    // Null columns get defaults: No for the can-sell flags, Bundled, Fixed Term,
                    // Yes for adding employers, and empty text for most others.
                    details.Put("cansellcreditlife", functions._checknull(rep.GetString("cansellcreditlife"), "No"));
                    details.Put("cansellvoluntarylife",
                            functions._checknull(rep.GetString("cansellvoluntarylife"), "No"));
                    details.Put("cansellstandalone", functions._checknull(rep.GetString("cansellstandalone"), "No"));
                    details.Put("voluntarystandaloneorbundled",
                            functions._checknull(rep.GetString("voluntarystandaloneorbundled"), "Bundled"));
                    details.Put("voluntaryfixedtermorcontinous",
                            functions._checknull(rep.GetString("voluntaryfixedtermorcontinous"), "Fixed Term"));
                    details.Put("LoanFixedOrReducing", functions._checknull(rep.GetString("LoanFixedOrReducing"), ""));
                    details.Put("loanamountmethod", functions._checknull(rep.GetString("loanamountmethod"), ""));
                    // Cost and cover figures are stored as doubles through functions._checkdouble,
                    // with 0.0 when missing.
                    details.Put("costperinstalmentstandalone",
                            functions._checkdouble(rep.GetString("costperinstalmentstandalone"), 0.0));
                    details.Put("standaloncostfirstinst",
                            functions._checkdouble(rep.GetString("standaloncostfirstinst"), 0.0));
                    details.Put("standaloncostsecondinst",
                            functions._checkdouble(rep.GetString("standaloncostsecondinst"), 0.0));
                    details.Put("standaloncoverfirstinst",
                            functions._checkdouble(rep.GetString("standaloncoverfirstinst"), 0.0));
                    details.Put("standaloncoversecondinst",
                            functions._checkdouble(rep.GetString("standaloncoversecondinst"), 0.0));
                    details.Put("canaddemployers", functions._checknull(rep.GetString("canaddemployers"), "Yes"));
                    details.Put("allpsuserinternal", functions._checknull(rep.GetString("allpsuserinternal"), ""));
                    details.Put("allpspwdinternal", functions._checknull(rep.GetString("allpspwdinternal"), ""));
                    details.Put("allpsmachineinternal",
                            functions._checknull(rep.GetString("allpsmachineinternal"), ""));
                    // Fixed interface identifiers and placeholder organisation and branch codes
                    // are added unchanged to every matched rep's map.
                    details.Put("user_if", "allps-ws");
                    details.Put("integrator", "ExampleIntegrator");
                    details.Put("product", "ExampleProduct");
                    details.Put("version", "0.9.28");
                    details.Put("org_cd", "<ORG_CD>");
                    details.Put("branch_cd", "<BRANCH_CD>");
                    details.Put("allpsorg_cdexternal", functions._checknull(rep.GetString("allpsorg_cdexternal"), ""));
                    details.Put("allpsBranch_cdexternal",
                            functions._checknull(rep.GetString("allpsBranch_cdexternal"), ""));
                    details.Put("allpsuserexternal", functions._checknull(rep.GetString("allpsuserexternal"), ""));
                    details.Put("allpspwdexternal", functions._checknull(rep.GetString("allpspwdexternal"), ""));
                    // assignedclientcategory defaults to "0" when null.
                    details.Put("assignedclientcategory",
                            functions._checknull(rep.GetString("assignedclientcategory"), "0"));
                    details.Put("allpsmachineexternal",
                            functions._checknull(rep.GetString("allpsmachineexternal"), ""));
                    details.Put("AdvisorUnderSupervision", functions._checknull(rep.GetString("UnderSupervision"), ""));
                    details.Put("IncludeMandateManagement",
                            functions._checknull(rep.GetString("IncludeMandateManagement"), ""));
                    details.Put("DefaultTrackingDays", functions._checknull(rep.GetString("DefaultTrackingDays"), ""));
                    details.Put("DefaultWeekendTracking",
                            functions._checknull(rep.GetString("DefaultWeekendTracking"), ""));
                    details.Put("IsInitiationFeeUsed", functions._checknull(rep.GetString("IsInitiationFeeUsed"), ""));
                    details.Put("FeeAgregationPercent",
                            functions._checknull(rep.GetString("FeeAgregationPercent"), ""));
                    details.Put("IncomeAndExpenceRequired",
                            functions._checknull(rep.GetString("IncomeAndExpenceRequired"), ""));
                    // The default and maximum mandate counts default to "1".
                    details.Put("DefaultMandateCount", functions._checknull(rep.GetString("DefaultMandateCount"), "1"));
                    details.Put("MaxMandateCount", functions._checknull(rep.GetString("MaxMandateCount"), "1"));
                } else {
                    // With no matching rep, the map is emptied. _handle treats an empty map as a
                    // failed login.
                    details.Clear();
                }
                // The result set is closed only on this path. The session path does not open one.
                rep.Close();
            }
        } catch (Exception e) {
            // Any failure returns a new empty map, which callers also treat as a failed login.
            ba.setLastException(e);
            details = new Map();
            details.Initialize();
        }
        return details;
    }

    /**
     * Issues the next unused reference for table, in the form prefix + six-digit number + space +
     * first three letters of shop + first three letters of user. Example: prefix POL, shop
     * Central, user admin and number 42 give "POL000042 Cenadm". The counter is kept in clnumbers
     * under the key prefix_shop_user.
     */
    public String _getnextref(String table, String prefix) throws Exception {
        List numberParams = new List();
        numberParams.Initialize();
        // _left takes up to three characters, so shorter names are used whole.
        String userPart = _ffs._left(main._csusername, 3L);
        String shopPart = _ffs._left(main._csshopname, 3L);
        long next;
        try {
            // The counter key, for example POL_Cen_adm. The same list is reused for the insert and
            // update below.
            numberParams.Add(prefix + "_" + shopPart + "_" + userPart);
            // The next number is the stored counter plus one. A missing row or a non-numeric value
            // sends control to the catch block.
            next = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",
                    numberParams)) + 1L;
        } catch (Exception e) {
            // The catch path is reached when no counter row exists or it cannot be read.
            ba.setLastException(e);
            // No counter yet: derive it from the latest reference in the table
            long suffixLength = _ffs._len(userPart) + _ffs._len(shopPart);
            // Finds the newest reference for this prefix, shop and user. The % matches the number
            // and the space between.
            String query = " select Reference as ref from " + table + " where reference like '" + prefix + "%" + shopPart + userPart
                    + "' order by id desc limit 1";
            SQL.ResultSetWrapper latest = main._sqdb.ExecQuery(query);
            try {
                if (latest.NextRow()) {
                    // The numeric part is taken as refLength − suffixLength − 3 characters
                    // starting at position 3, that is, the text between a three-character prefix
                    // and the shop-and-user suffix, then parsed and increased by one.
                    long refLength = _ffs._len(latest.GetString("ref"));
                    next = (long) Double.parseDouble(_ffs._mid(latest.GetString("ref"), 3, (int) (refLength - suffixLength - 3L))) + 1L;
                } else {
                    next = 1L;
                }
                // Creates the counter row, so later calls read it through the first path.
                main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values (" + BA.NumberToString(next)
                        + ",?)", numberParams);
            } catch (Exception e1) {
                // If deriving or storing the counter fails, numbering restarts at 1. The search
                // loop below still skips taken numbers.
                ba.setLastException(e1);
                next = 1L;
            }
        }
        // Increases the number until no row in table has that exact reference. Example: if 42 and
        // 43 are taken, 44 is used.
        boolean searching = true;
        while (searching) {
            String reference = prefix + _csleadzero(next, 6L) + " " + shopPart + userPart;
            List referenceParams = new List();
            referenceParams.Initialize();
            referenceParams.Add(reference);
            try {
                // The count query uses LIKE with the full reference text.
                if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select count(id) from " + table
                        + " where Reference like ?", referenceParams)) > 0L) {
                    next += 1L;
                } else {
                    searching = false;
                }
            } catch (Exception e) {
                // A failed count ends the search with the current number.
                ba.setLastException(e);
                searching = false;
            }
            // Logs the last recorded exception on each pass of the search loop, whether or not
            // that pass failed.
            Common.LogImpl("711206721", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        // Stores the number actually issued, so the next call starts after it.
        main._sqdb.ExecNonQuery2("update clnumbers set curnum=" + BA.NumberToString(next) + " where numchk like ?", numberParams);
        // Rebuilds the same text that was last checked as free.
        return prefix + _csleadzero(next, 6L) + " " + shopPart + userPart;
    }

    /**
     * Handles an activation request. It checks auth, the JSON body and the required BranchCode,
     * ClientIdnumber and LoanRefNumber fields, each failure writing a JSON error reply and
     * returning. It then activates the client's in-progress policies for this agent and writes a
     * JSON reply. The timer main._thetime is off while activation runs.
     */
    public String _handle(JServlet.ServletRequestWrapper request, JServlet.ServletResponseWrapper response)
            throws Exception {
        // The database time is logged before anything else. The second query's result is not used.
        Common.LogImpl("710485762", main._sqdb.ExecQuerySingleResult("Select TIME(NOw())"), 0);
        main._sqdb.ExecQuerySingleResult("Select TIME(NOw())");
        String token;
        try {
            // A missing Authorization header makes Get(0) throw, which produces the login error
            // reply.
            String header = BA.ObjectToString(request.GetHeaders("Authorization").Get(0));
            jstringfunctions stringFunctions = new jstringfunctions();
            // The token is the header text from position 7 to its end, dropping the scheme word in
            // front.
            token = stringFunctions._mid(header, 7, (int) (stringFunctions._len(header) - 6L));
        } catch (Exception e) {
            ba.setLastException(e);
            _returnloginerror("GetPremiumQuote", "Auth", response);
            return "";
        }
        Map reply = new Map();
        reply.Initialize();
        JSONParser parser = new JSONParser();
        // The whole request body is read and decoded as UTF-8 before JSON parsing.
        byte[] body = Bit.InputStreamToBytes(request.getInputStream().getObject());
        parser.Initialize(Common.BytesToString(body, 0, body.length, "UTF8"));
        Map requestData;
        try {
            // A body that is not a JSON object produces a 400 reply with "Json Body Missing".
            requestData = parser.NextObject();
            Common.LogImpl("710485782", BA.ObjectToString(requestData), 0);
        } catch (Exception e) {
            ba.setLastException(e);
            _returnerror(reply, "UploadAgentSignature", "Json Body Missing", response);
            return "";
        }
        String logFolder = "/logs/ActivatePolicies";
        // The log file name is the database's now() with separators removed. The request map is
        // saved before any field is validated.
        String logName = main._sqdb.ExecQuerySingleResult("select now()").replace("-", "").replace(".", "").replace(" ", "")
                .replace(":", "");
        File.MakeDir(File.getDirApp(), logFolder);
        File.WriteMap(File.getDirApp() + logFolder, logName + ".txt", requestData);
        String branchCode;
        try {
            // BranchCode must be present and non-empty. Otherwise a 400 "Parameter BranchCode is
            // missing!" reply is written.
            if (!requestData.ContainsKey("BranchCode")) {
                _returnparamertermissingerror(reply, "GetPremiumQuote", "BranchCode", response);
                return "";
            }
            branchCode = BA.ObjectToString(requestData.Get("BranchCode"));
            if (branchCode.length() < 1) {
                _returnparamertermissingerror(reply, "GetPremiumQuote", "BranchCode", response);
                return "";
            }
        } catch (Exception e) {
            ba.setLastException(e);
            _returnparamertermissingerror(reply, "GetPremiumQuote", "BranchCode", response);
            return "";
        }
        Map agent;
        try {
            // An empty agent map, or any failure during lookup, produces the 307 login error
            // reply.
            agent = _getagentdetails(token, branchCode);
            if (agent.getSize() < 1) {
                _returnloginerror("GetPremiumQuote", "Auth", response);
                return "";
            }
        } catch (Exception e) {
            ba.setLastException(e);
            _returnloginerror("GetPremiumQuote", "Auth", response);
            return "";
        }
        String clientIdNumber;
        try {
            // ClientIdnumber must be present and non-empty. Its value is used below to find the
            // customer.
            if (!requestData.ContainsKey("ClientIdnumber")) {
                _returnparamertermissingerror(reply, "ActivatePolicy", "ClientIdnumber", response);
                return "";
            }
            clientIdNumber = BA.ObjectToString(requestData.Get("ClientIdnumber"));
            if (clientIdNumber.length() < 1) {
                _returnparamertermissingerror(reply, "ActivatePolicy", "ClientIdnumber", response);
                return "";
            }
        } catch (Exception e) {
            ba.setLastException(e);
            _returnparamertermissingerror(reply, "ActivatePolicy", "ClientIdnumber", response);
            return "";
        }
        try {
            // Only the presence and length of LoanRefNumber are checked here.
            if (!requestData.ContainsKey("LoanRefNumber")) {
                _returnparamertermissingerror(reply, "ActivatePolicy", "LoanRefNumber", response);
                return "";
            }
            if (BA.ObjectToString(requestData.Get("LoanRefNumber")).length() < 1) {
                _returnparamertermissingerror(reply, "ActivatePolicy", "LoanRefNumber", response);
                return "";
            }
        } catch (Exception e) {
            ba.setLastException(e);
            _returnparamertermissingerror(reply, "ActivatePolicy", "LoanRefNumber", response);
            return "";
        }
        // From here on, replies are sent with a JSON content type.
        response.setContentType("application/json; charset=UTF8");
        // The timer is off only while the activation runs, which always turns it on again below.
        main._thetime.setEnabled(false);
        try {
            try {
                // The conversion result is discarded and its failure ignored. The same conversion
                // below, inside the outer try, does end activation on failure.
                BA.ObjectToLongNumber(agent.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            List idParams = new List();
            idParams.Initialize();
            idParams.Add(clientIdNumber);
            // A client ID number with no customer row throws here, and the reply becomes
            // "Activation Failed".
            long customerId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",
                    idParams));
            // The rep id restricts the policies below to those sold by this agent.
            long repId = BA.ObjectToLongNumber(agent.Get("csIDRep"));
            response.setContentType("application/json; charset=UTF8");
            // The admin profile query result is not used.
            main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="
                    + BA.ObjectToString(agent.Get("csIDRep")) + " limit 1");
            List premiumParams = new List();
            premiumParams.Initialize();
            premiumParams.Add(customerId);
            // The premium value is not used, but a client with no in-progress policies gets a null
            // sum. Parsing it throws, so the reply becomes "Activation Failed".
            Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",
                    premiumParams));
            // In Standalone mode the rep's in-progress policies are queried and the first row
            // read, and nothing further is done with them.
            switch (BA.switchObjectToInt(agent.Get("voluntarystandaloneorbundled"), "Bundled", "Standalone")) {
                case 1:
                    {
                        List standaloneParams = new List();
                        standaloneParams.Initialize();
                        standaloneParams.Add(repId);
                        standaloneParams.Add(customerId);
                        SQL.ResultSetWrapper standalonePolicies = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",
                                standaloneParams);
                        standalonePolicies.NextRow();
                        break;
                    }
                default:
                    break;
            }
            List policyParams = new List();
            policyParams.Initialize();
            policyParams.Add(customerId);
            policyParams.Add(repId);
            // Selects the client's in-progress policies sold by this rep, with the client's email,
            // ID number, preferred contact method and phone.
            SQL.ResultSetWrapper policies = main._sqdb.ExecQuery2("\n\t\tSELECT\n  clcustomerpolicies.*,\n  clcustomers.emailaddress,clcustomers.IDNumber,\n  clcustomers.preferedComsmethod,\n  clcustomers.Phone1\nFROM clcustomerpolicies\n  INNER JOIN clcustomers\n    ON clcustomerpolicies.customerID = clcustomers.id\nWHERE clcustomerpolicies.customerID = ?\nAND clcustomerpolicies.CurrentStatus LIKE 'In progress'\nAND clcustomerpolicies.SalesRep = ?",
                    policyParams);
            // With no matching rows the reply map stays empty and is written as an empty JSON
            // object.
            while (policies.NextRow()) {
                // A false result leaves the policy status unchanged, but the success reply and
                // document queue entry are still written for that policy.
                boolean activated = _policyactionsactivatedbyunderwriter((long) Double.parseDouble(policies.GetString("id")));
                if (activated) {
                    _policyactionsupdatestatusonpolicy("Policy activated by Underwriter",
                            (long) Double.parseDouble(policies.GetString("id")));
                }
                // These keys are overwritten on each policy, so the reply carries the last
                // policy's reference and document URL.
                reply.Put("reply_str", "Success");
                reply.Put("reply_cd", "207");
                reply.Put("PolicyReference", policies.GetString("PolicyNumber"));
                try {
                    // The document name is the database time with separators removed, followed by
                    // the customer id.
                    String documentName = main._sqdb.ExecQuerySingleResult("select now()").replace("-", "").replace(".", "")
                            .replace(" ", "").replace(":", "") + policies.GetString("customerID");
                    // The URL is main._csbaseurl + document name + ".pdf". The document is not
                    // created in this method.
                    reply.Put("DocURL", main._csbaseurl + documentName + ".pdf");
                    // Queue the policy document for generation
                    Map urlEntry = new Map();
                    urlEntry.Initialize();
                    urlEntry.Put("policyid", policies.GetString("id"));
                    urlEntry.Put("repnn", documentName);
                    urlEntry.Put("adminprofile", policies.GetString("PaymentMethodID"));
                    // Each entry holds the policy id, the document name and the admin profile id
                    // from PaymentMethodID.
                    main._urllist.Add(urlEntry.getObject());
                } catch (Exception e) {
                    ba.setLastException(e);
                }
            }
            // Closed before the reply is generated. The reply is indented by 2 spaces.
            policies.Close();
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize(reply);
            response.Write(generator.ToPrettyString(2));
        } catch (Exception e) {
            // Any failure sends "Activation Failed" with ResultCode 000. Entries put by earlier
            // policies stay in the reply map.
            ba.setLastException(e);
            reply.Put("reply_str", "Activation Failed");
            reply.Put("ResultCode", "000");
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize(reply);
            response.Write(generator.ToPrettyString(2));
        }
        // Turns the timer back on after either the success or the failure reply.
        main._thetime.setEnabled(true);
        return "";
    }

    /**
     * Must be called before any other method of a new instance. It creates ba and assigns the
     * field defaults.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        return "";
    }

    /**
     * Fills ^^^name^^^ markers in template from one joined row for the policy: sales rep, manager
     * names, client, policy and sub-policy data. It then removes the remaining marker characters.
     * format and extra are not read here.
     */
    public String _parsepolicy(String template, long policyId, String format, String extra) throws Exception {
        List params = new List();
        params.Initialize();
        params.Add(policyId);
        // The row joins the customer, sales, sub-policy, member and rep tables plus two levels of
        // the rep structure. Only the first row is used.
        SQL.ResultSetWrapper policy = main._sqdb.ExecQuery2("\n\t\n\tSELECT\n  clcustomers.id,\n  clsalesreps.Code,\n  clsalesreps.Description,\n  clsalesrepsstructure.ParentName,\n  clsalesrepsstructure_1.ParentName,\n  clsalesreps.LatestAgentSign,\n  clsalesreps.LatestClientSign,\n  clsalesreps.ContactNumber,\n  clcustomerpolicies.PolicyNumber,\n  tblpolicysub.TCover,\n  tblpolicysub.PreUnderwriter,\n  tblpolicysub.PreAdministrator,\n  tblpolicysub.PreParlour,\n  tblpolicysub.AdminFee,\n  tblpolicysub.JoiningFee,\n  clcustomerpolicies.*,\n  clcustomers.*,\n  clsalesreps.Branch,\n  tblpoliciessales.*,\n  tblpolicysub.*,\n  tblpolicymembers.*\nFROM clcustomerpolicies\n  LEFT OUTER JOIN clcustomers\n    ON clcustomerpolicies.customerID = clcustomers.id\n  LEFT OUTER JOIN tblpoliciessales\n    ON clcustomerpolicies.policyID = tblpoliciessales.id\n  LEFT OUTER JOIN tblpolicysub\n    ON tblpoliciessales.id = tblpolicysub.MasterPolicyID\n  LEFT OUTER JOIN tblpolicymembers\n    ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID\n  INNER JOIN clsalesreps\n    ON clcustomerpolicies.SalesRep = clsalesreps.id\n  LEFT OUTER JOIN clsalesrepsstructure\n    ON clsalesreps.id = clsalesrepsstructure.ChildID\n  LEFT OUTER JOIN clsalesrepsstructure clsalesrepsstructure_1\n    ON clsalesrepsstructure.ParentID = clsalesrepsstructure_1.ChildID\nWHERE clcustomerpolicies.id = ?\n\t",
                params);
        // If the policy has no row, the GetString calls below throw. The first block then returns
        // the template unchanged, and the signature blocks replace their markers with empty text.
        policy.NextRow();
        String replaced;
        try {
            // Null columns are replaced with empty text through functions._checknull.
            String text = template.replace("^^^SalManName^^^", functions._checknull(policy.GetString("Description"), ""));
            // Several placeholders from here on take their value from the PaymentMethod column.
            text = text.replace("^^^SalManAddress^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^SalManCellNumber^^^", functions._checknull(policy.GetString("ContactNumber"), ""));
            text = text.replace("^^^ClientSurname^^^", functions._checknull(policy.GetString("Surname"), ""));
            text = text.replace("^^^ClientName^^^", functions._checknull(policy.GetString("FirstName"), ""));
            text = text.replace("^^^ClientIdnumber^^^", functions._checknull(policy.GetString("idnumber"), ""));
            text = text.replace("^^^ClientDOB^^^", functions._checknull(policy.GetString("ClientDOB"), ""));
            text = text.replace("^^^ClientGender^^^", functions._checknull(policy.GetString("ClientGender"), ""));
            text = text.replace("^^^ClientCode^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^ClientAddLine1^^^", functions._checknull(policy.GetString("add1"), ""));
            text = text.replace("^^^ClientAddLine2^^^", functions._checknull(policy.GetString("add2"), ""));
            text = text.replace("^^^ClientAddSuburb^^^", functions._checknull(policy.GetString("ClientAddSuburb"), ""));
            text = text.replace("^^^ClientAddTown^^^", functions._checknull(policy.GetString("add3"), ""));
            text = text.replace("^^^ClientAddCode^^^", functions._checknull(policy.GetString("add4"), ""));
            text = text.replace("^^^ClientTelCell^^^", functions._checknull(policy.GetString("Phone1"), ""));
            text = text.replace("^^^Certificatenumber^^^", functions._checknull(policy.GetString("PolicyNumber"), ""));
            text = text.replace("^^^VoluntaryLifeCover^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^VoluntaryLifeBaseCover^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^AirTimeBenefit^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^TombstoneBenefit^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^GroceryBenefit^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^FuneralAssistance^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^VoluntaryLifeCover^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^LoanApplicationDate^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^PREMA^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^PREMB^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^PREMC^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^PREMD^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^ClientSignature^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            text = text.replace("^^^AgentSignature^^^", functions._checknull(policy.GetString("PaymentMethod"), ""));
            // Only the first row is read, so when several structure rows join, ParentName comes
            // from that row alone.
            replaced = text.replace("^^^ManagingRepresentative^^^",
                    functions._checknull(policy.GetString("ParentName"), ""));
        } catch (Exception e) {
            // Any failure in this block discards all replacements made in it and continues from
            // the untouched template.
            ba.setLastException(e);
            replaced = template;
        }
        String withClientSig;
        try {
            // The latest client signature stored on the sales rep row fills ^^^ClientSig^^^.
            withClientSig = replaced.replace("^^^ClientSig^^^", functions._checknull(policy.GetString("LatestClientSign"), ""));
        } catch (Exception e) {
            // On failure the signature marker is removed instead of left in the text.
            ba.setLastException(e);
            withClientSig = replaced.replace("^^^ClientSig^^^", "");
        }
        String withAgentSig;
        try {
            withAgentSig = withClientSig.replace("^^^AgentSig^^^", functions._checknull(policy.GetString("LatestAgentSign"), ""));
        } catch (Exception e) {
            ba.setLastException(e);
            withAgentSig = withClientSig.replace("^^^AgentSig^^^", "");
        }
        // Strip any placeholder markers that are left
        String result;
        try {
            // Removing the markers leaves the names inside as plain text. For example,
            // "<<<Surname3>>>" becomes "Surname3".
            result = withAgentSig.replace("^^^", "").replace("<<<", "").replace(">>>", "");
        } catch (Exception e) {
            // If stripping fails, the text keeps its markers.
            ba.setLastException(e);
            result = withAgentSig;
        }
        return result;
    }

    /**
     * Decides whether a policy is activated. It reads when the policy's admin profile accepts
     * policies. When that is "Approved By Underwriter", it defers to _policyrunactivatedrules;
     * otherwise it returns true. A policy with no joined row gives false.
     */
    public boolean _policyactionsactivatedbyunderwriter(long policyId) throws Exception {
        boolean activated = false;
        // Joins the policy to its admin profile through PaymentMethodID and to its customer, for
        // the acceptance rule and the customer id and description.
        SQL.ResultSetWrapper profile = main._sqdb.ExecQuery("SELECT clfuneralpolicyadminprofiles.WhenPolAccepted,clcustomers.id, clcustomers.Description FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = "
                + BA.NumberToString(policyId));
        try {
            if (profile.NextRow()) {
                // A null WhenPolAccepted throws here and, through the catch, yields false.
                if (profile.GetString("WhenPolAccepted").equals("Approved By Underwriter")) {
                    activated = _policyrunactivatedrules(policyId, (long) Double.parseDouble(profile.GetString("id")),
                            profile.GetString("Description"));
                } else {
                    // Any other acceptance rule activates the policy at once.
                    activated = true;
                }
            }
        } catch (Exception e) {
            // Failures are logged and leave the result false.
            ba.setLastException(e);
            Common.LogImpl("710944526", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        return activated;
    }

    /**
     * Writes a status to the policy and records it in the audit trail. Some statuses also set
     * PolicyActive and flag columns. The trail either gets a new entry chained to the active one
     * or, when none exists, a first entry.
     */
    public String _policyactionsupdatestatusonpolicy(String status, long policyId) throws Exception {
        Map fields = new Map();
        fields.Initialize();
        // Known statuses map to cases 0 to 4. Any other text goes to the default case.
        switch (BA.switchObjectToInt(status, "Policy Reinstated", "Policy activated by Underwriter", "Policy Cancelled",
                "Policy Lapsed", "Policy not taken Up")) {
            // A reinstated policy is stored as "Policy activated by Underwriter", active, with
            // policyreinstated set. The audit entry still records "Policy Reinstated".
            case 0:
                {
                    fields.Put("CurrentStatus", "Policy activated by Underwriter");
                    fields.Put("PolicyActive", "Yes");
                    fields.Put("policyreinstated", "Yes");
                    break;
                }
            case 1:
                {
                    fields.Put("CurrentStatus", "Policy activated by Underwriter");
                    fields.Put("PolicyActive", "Yes");
                    break;
                }
            // Cancelled and lapsed policies keep their status text and become inactive.
            case 2:
            case 3:
                {
                    fields.Put("CurrentStatus", status);
                    fields.Put("PolicyActive", "No");
                    break;
                }
            // Not taken up: inactive and flagged in policynottakenup.
            case 4:
                {
                    fields.Put("CurrentStatus", status);
                    fields.Put("PolicyActive", "No");
                    fields.Put("policynottakenup", "Yes");
                    break;
                }
            // Unknown statuses only change CurrentStatus. PolicyActive is left as it was.
            default:
                {
                    fields.Put("CurrentStatus", status);
                    break;
                }
        }
        // Resets smssent to 0 on every status change.
        fields.Put("smssent", 0);
        Map keyMap = new Map();
        keyMap.Initialize();
        keyMap.Put("id", policyId);
        // The policy row is updated before the audit trail, so an audit failure leaves the new
        // status in place.
        dbutils._updaterecord2("clcustomerpolicies", fields, keyMap);
        try {
            // Finds the policy's active audit entry. When there is none, the null result fails to
            // parse and the catch starts a new trail.
            long auditId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="
                    + BA.NumberToString(policyId)));
            try {
                // Parameter order matches the INSERT: new status, user id, user name, then the id
                // of the entry being superseded.
                List params = new List();
                params.Initialize();
                params.Add(status);
                params.Add(main._cssystemuserid);
                params.Add(main._csusername);
                params.Add(auditId);
                // The new entry copies the policy id and the old entry's status as PreviousStatus,
                // and links to it through PreviousStateID.
                main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",
                        params);
                params.Clear();
                params.Add(auditId);
                // The old entry is closed only after the new one is inserted, so there is no
                // moment without an active entry.
                main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",
                        params);
            } catch (Exception e) {
                // If the insert or close fails, the error is logged and the old entry may stay
                // active.
                ba.setLastException(e);
                Common.LogImpl("711010097", BA.ObjectToString(Common.LastException(ba)), 0);
            }
        } catch (Exception e) {
            ba.setLastException(e);
            // No active audit entry yet: start the trail
            List params = new List();
            params.Initialize();
            params.Add(policyId);
            params.Add(status);
            params.Add(main._cssystemuserid);
            // The first trail entry has PreviousStateID 0 and PreviousStatus 'Nothing', and it is
            // recorded under the name "System User".
            params.Add("System User");
            main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",
                    params);
        }
        return "";
    }

    /**
     * Returns true without reading its arguments, so an "Approved By Underwriter" profile
     * activates the policy just as other rules do.
     */
    public boolean _policyrunactivatedrules(long policyId, long customerId, String customerName) throws Exception {
        return true;
    }

    /**
     * Builds the HTML application form for a policy from its admin profile's template and stores
     * it as the policy's system document. It fills, in order: client columns, main member columns,
     * member columns by stage, product rows as pp1, pp2…, cover rows as pc/Pc1…, beneficiary rows
     * as pb1… and AVS check columns. Unfilled numbered placeholders are blanked after each group.
     * The first argument is not read.
     */
    public String _policysysdocumentcreate(long unused, String signatureFile, long customerId, long policyId,
            String clientName) throws Exception {
        // A date-time text with separators removed, used as the temporary and saved file name.
        String stamp = functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
        List deleteParams = new List();
        deleteParams.Initialize();
        deleteParams.Add(policyId);
        deleteParams.Add("System Document");
        // Removes earlier system document records for this policy, even if the template steps
        // below stop early.
        main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", deleteParams);
        long masterPolicyId = 0L;
        // The admin profile id comes from the policy's PaymentMethodID.
        String adminProfileId = main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="
                + BA.NumberToString(policyId));
        // With no admin profile, the method stops and does not create a new document.
        if (adminProfileId != null && !adminProfileId.equals("")) {
            // The parse is a check only. A non-numeric profile id throws out of the method.
            Double.parseDouble(adminProfileId);
            List params = new List();
            params.Initialize();
            params.Add(adminProfileId);
            String text = main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",
                    params);
            // The description stored on the file record is fixed.
            String description = "ProFormaApplicationForm";
            params.Clear();
            params.Add(customerId);
            // Client columns, plus card number, payment plan, employer and limit aliases, each
            // fill <<<ColumnName>>>.
            SQL.ResultSetWrapper customer = main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",
                    params);
            if (customer.NextRow()) {
                int lastColumn = customer.getColumnCount() - 1;
                int column;
                // Same column-by-column replacement as in _domandate. A failure reverts to the
                // text before that column.
                for (column = 0; column <= lastColumn; column++) {
                    String previous = text;
                    String columnName = customer.GetColumnName(column);
                    try {
                        String placeholder = "<<<" + columnName + ">>>";
                        text = text.replace(placeholder, functions._checknull(customer.GetString2(column), ""));
                    } catch (Exception e) {
                        ba.setLastException(e);
                        text = previous;
                        Common.LogImpl("710747956", BA.NumberToString(column), 0);
                        Common.LogImpl("710747957", customer.GetColumnName(column), 0);
                    }
                }
                params.Clear();
                params.Add(policyId);
                // The main member row joins sub-policy stage 2 with member stage 1. Its columns
                // fill unnumbered placeholders.
                SQL.ResultSetWrapper mainMember = main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",
                        params);
                if (mainMember.NextRow()) {
                    // masterPolicyId stays 0 when no main member row is found, and the member,
                    // product, cover and beneficiary queries below then use 0.
                    masterPolicyId = (long) Double.parseDouble(mainMember.GetString("MasterPolicyID"));
                    int lastMemberColumn = mainMember.getColumnCount() - 1;
                    for (column = 0; column <= lastMemberColumn; column++) {
                        String previous = text;
                        String columnName = mainMember.GetColumnName(column);
                        // The three date columns go through functions._onlydate. Other columns are
                        // inserted as raw text.
                        switch (BA.switchObjectToInt(columnName, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
                            case 0:
                            case 1:
                            case 2:
                                try {
                                    DateTime.setDateFormat("yyyy-MM-dd");
                                    String placeholder = "<<<" + columnName + ">>>";
                                    text = text.replace(placeholder,
                                            functions._onlydate(functions._checknull(mainMember.GetString2(column), "")));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    break;
                                }
                            default:
                                try {
                                    String placeholder = "<<<" + columnName + ">>>";
                                    text = text.replace(placeholder, functions._checknull(mainMember.GetString2(column), ""));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    Common.LogImpl("710747988", BA.NumberToString(column), 0);
                                    Common.LogImpl("710747989", mainMember.GetColumnName(column), 0);
                                    break;
                                }
                        }
                    }
                }
                params.Clear();
                params.Add(masterPolicyId);
                // Every member of the master policy is read, joined to the sub-policy of the same
                // stage.
                SQL.ResultSetWrapper members = main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
                        params);
                while (members.NextRow()) {
                    String stage = members.GetString("Stage");
                    int lastMemberColumn = members.getColumnCount() - 1;
                    for (column = 0; column <= lastMemberColumn; column++) {
                        String previous = text;
                        String columnName = members.GetColumnName(column);
                        switch (BA.switchObjectToInt(columnName, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
                            case 0:
                            case 1:
                            case 2:
                                try {
                                    DateTime.setDateFormat("yyyy-MM-dd");
                                    // Member placeholders carry the stage as a suffix. For
                                    // example, DateOfBirth for stage 5 fills <<<DateOfBirth5>>>.
                                    String placeholder = "<<<" + columnName + stage + ">>>";
                                    text = text.replace(placeholder,
                                            functions._onlydate(functions._checknull(members.GetString2(column), "")));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    break;
                                }
                            default:
                                {
                                    String key = columnName + stage;
                                    try {
                                        // Values whose text is "null" are skipped, leaving their
                                        // placeholder for the clearing pass below.
                                        if (!members.GetString2(column).equals("null")) {
                                            String placeholder = "<<<" + key + ">>>";
                                            text = text.replace(placeholder, functions._checknull(members.GetString2(column), ""));
                                        }
                                        break;
                                    } catch (Exception e) {
                                        ba.setLastException(e);
                                        text = previous;
                                        Common.LogImpl("710748027", BA.NumberToString(column), 0);
                                        Common.LogImpl("710748028", members.GetColumnName(column), 0);
                                        break;
                                    }
                                }
                        }
                    }
                }
                // This query is used for its column names. Its rows serve only to confirm that the
                // member set is not empty.
                SQL.ResultSetWrapper memberColumns = main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
                        params);
                // Clear the member placeholders of all stages that were not filled
                if (memberColumns.NextRow()) {
                    // Blanks member placeholders with stage suffixes 30 to 160 inclusive. Suffixes
                    // below 30 that were not filled above stay in the text.
                    for (int stageNumber = 30; stageNumber <= 160; stageNumber++) {
                        String stage = BA.NumberToString(stageNumber);
                        int lastMemberColumn = memberColumns.getColumnCount() - 1;
                        for (column = 0; column <= lastMemberColumn; column++) {
                            String previous = text;
                            String key = memberColumns.GetColumnName(column) + stage;
                            try {
                                text = text.replace("<<<" + key + ">>>", "");
                            } catch (Exception e) {
                                ba.setLastException(e);
                                text = previous;
                                Common.LogImpl("710748050", BA.NumberToString(column), 0);
                                Common.LogImpl("710748051", memberColumns.GetColumnName(column), 0);
                            }
                        }
                    }
                }
                double totalPremium = 0.0;
                params.Clear();
                params.Add(masterPolicyId);
                // Products of the master policy, each row with dates, cover, premium, type and age
                // limits.
                SQL.ResultSetWrapper products = main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",
                        params);
                // Products are numbered from 1 in result order. The first product's Cover fills
                // <<<ppCover1>>>, the second's <<<ppCover2>>>.
                long productNumber = 1L;
                while (products.NextRow()) {
                    int lastProductColumn = products.getColumnCount() - 1;
                    for (column = 0; column <= lastProductColumn; column++) {
                        String previous = text;
                        String columnName = products.GetColumnName(column);
                        switch (BA.switchObjectToInt(columnName, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
                            case 0:
                            case 1:
                            case 2:
                                try {
                                    DateTime.setDateFormat("yyyy-MM-dd");
                                    // Date placeholders for products use the same pp prefix and
                                    // product number as other columns.
                                    String placeholder = "<<<pp" + columnName + BA.NumberToString(productNumber) + ">>>";
                                    text = text.replace(placeholder,
                                            functions._onlydate(functions._checknull(products.GetString2(column), "")));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    break;
                                }
                            default:
                                try {
                                    String placeholder = "<<<pp" + columnName + BA.NumberToString(productNumber) + ">>>";
                                    text = text.replace(placeholder, functions._checknull(products.GetString2(column), ""));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    Common.LogImpl("710748087", BA.NumberToString(column), 0);
                                    Common.LogImpl("710748088", products.GetColumnName(column), 0);
                                    break;
                                }
                        }
                    }
                    // Advanced after each product, so it ends one past the last product, where the
                    // clearing loop starts.
                    productNumber += 1L;
                    // The premium total adds each product's PreParlour value. A value that is not
                    // a number counts as 0.
                    totalPremium += functions._checkdouble(products.GetString("Premium"), 0.0);
                }
                // Blanks 11 further product numbers. With 3 products, numbers 4 to 14 are cleared.
                for (int extra = 0; extra <= 10; extra++) {
                    int lastProductColumn = products.getColumnCount() - 1;
                    for (column = 0; column <= lastProductColumn; column++) {
                        String previous = text;
                        String key = "pp" + products.GetColumnName(column) + BA.NumberToString(productNumber);
                        try {
                            text = text.replace("<<<" + key + ">>>", "");
                        } catch (Exception e) {
                            ba.setLastException(e);
                            text = previous;
                            Common.LogImpl("710748106", BA.NumberToString(column), 0);
                            Common.LogImpl("710748107", products.GetColumnName(column), 0);
                        }
                    }
                    productNumber += 1L;
                }
                params.Clear();
                params.Add(masterPolicyId);
                // Cover rows join members to sub-policy covers by stage, skipping members without
                // a surname.
                SQL.ResultSetWrapper covers = main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",
                        params);
                long coverNumber = 1L;
                while (covers.NextRow()) {
                    int lastCoverColumn = covers.getColumnCount() - 1;
                    for (column = 0; column <= lastCoverColumn; column++) {
                        String previous = text;
                        String columnName = covers.GetColumnName(column);
                        switch (BA.switchObjectToInt(columnName, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
                            case 0:
                            case 1:
                            case 2:
                                try {
                                    DateTime.setDateFormat("yyyy-MM-dd");
                                    // Each cover value fills both the pc and the Pc spelling, so
                                    // templates may use either.
                                    String lowerPlaceholder = "<<<pc" + columnName + BA.NumberToString(coverNumber) + ">>>";
                                    String withLower = text.replace(lowerPlaceholder,
                                            functions._onlydate(functions._checknull(covers.GetString2(column), "")));
                                    String upperPlaceholder = "<<<Pc" + columnName + BA.NumberToString(coverNumber) + ">>>";
                                    text = withLower.replace(upperPlaceholder,
                                            functions._onlydate(functions._checknull(covers.GetString2(column), "")));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    break;
                                }
                            default:
                                try {
                                    String lowerPlaceholder = "<<<pc" + columnName + BA.NumberToString(coverNumber) + ">>>";
                                    String withLower = text.replace(lowerPlaceholder, functions._checknull(covers.GetString2(column), ""));
                                    String upperPlaceholder = "<<<Pc" + columnName + BA.NumberToString(coverNumber) + ">>>";
                                    text = withLower.replace(upperPlaceholder, functions._checknull(covers.GetString2(column), ""));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    Common.LogImpl("710748140", BA.NumberToString(column), 0);
                                    Common.LogImpl("710748141", covers.GetColumnName(column), 0);
                                    break;
                                }
                        }
                    }
                    coverNumber += 1L;
                }
                // Blanks 14 further cover numbers in both spellings. With 2 covers, numbers 3 to
                // 16 are cleared.
                for (int extra = 0; extra <= 13; extra++) {
                    int lastCoverColumn = covers.getColumnCount() - 1;
                    for (column = 0; column <= lastCoverColumn; column++) {
                        String previous = text;
                        String columnName = covers.GetColumnName(column);
                        try {
                            text = text.replace("<<<pc" + columnName + BA.NumberToString(coverNumber) + ">>>", "")
                                    .replace("<<<Pc" + columnName + BA.NumberToString(coverNumber) + ">>>", "");
                        } catch (Exception e) {
                            ba.setLastException(e);
                            text = previous;
                            Common.LogImpl("710748158", BA.NumberToString(column), 0);
                            Common.LogImpl("710748159", covers.GetColumnName(column), 0);
                        }
                    }
                    coverNumber += 1L;
                }
                params.Clear();
                params.Add(masterPolicyId);
                // Beneficiaries are members with stages 140 to 149 and a surname.
                SQL.ResultSetWrapper beneficiaries = main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",
                        params);
                long beneficiaryNumber = 1L;
                while (beneficiaries.NextRow()) {
                    int lastBeneficiaryColumn = beneficiaries.getColumnCount() - 1;
                    for (column = 0; column <= lastBeneficiaryColumn; column++) {
                        String previous = text;
                        String columnName = beneficiaries.GetColumnName(column);
                        switch (BA.switchObjectToInt(columnName, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
                            case 0:
                            case 1:
                            case 2:
                                try {
                                    DateTime.setDateFormat("yyyy-MM-dd");
                                    // Beneficiary placeholders are numbered from 1 in result order
                                    // with the pb prefix, for example <<<pbSurname1>>>.
                                    String placeholder = "<<<pb" + columnName + BA.NumberToString(beneficiaryNumber) + ">>>";
                                    text = text.replace(placeholder,
                                            functions._onlydate(functions._checknull(beneficiaries.GetString2(column), "")));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    break;
                                }
                            default:
                                try {
                                    String placeholder = "<<<pb" + columnName + BA.NumberToString(beneficiaryNumber) + ">>>";
                                    text = text.replace(placeholder, functions._checknull(beneficiaries.GetString2(column), ""));
                                    break;
                                } catch (Exception e) {
                                    ba.setLastException(e);
                                    text = previous;
                                    Common.LogImpl("710748191", BA.NumberToString(column), 0);
                                    Common.LogImpl("710748192", beneficiaries.GetColumnName(column), 0);
                                    break;
                                }
                        }
                    }
                    beneficiaryNumber += 1L;
                }
                // Blanks 11 further beneficiary numbers after the last one filled.
                for (int extra = 0; extra <= 10; extra++) {
                    int lastBeneficiaryColumn = beneficiaries.getColumnCount() - 1;
                    for (column = 0; column <= lastBeneficiaryColumn; column++) {
                        String previous = text;
                        String columnName = beneficiaries.GetColumnName(column);
                        try {
                            text = text.replace("<<<pb" + columnName + BA.NumberToString(beneficiaryNumber) + ">>>", "");
                        } catch (Exception e) {
                            ba.setLastException(e);
                            text = previous;
                            Common.LogImpl("710748209", BA.NumberToString(column), 0);
                            Common.LogImpl("710748210", beneficiaries.GetColumnName(column), 0);
                        }
                    }
                    beneficiaryNumber += 1L;
                }
                params.Clear();
                params.Add(customerId);
                try {
                    // The customer's newest AVS check fills <<<avsColumn>>> placeholders.
                    // DateOfAVS is an alias of F_Date.
                    long avsCheckId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",
                            params));
                    // The id is inserted as text into the query after being read as a number
                    // above.
                    SQL.ResultSetWrapper avs = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="
                            + BA.NumberToString(avsCheckId));
                    if (avs.NextRow()) {
                        int lastAvsColumn = avs.getColumnCount() - 1;
                        for (column = 0; column <= lastAvsColumn; column++) {
                            String previous = text;
                            String columnName = avs.GetColumnName(column);
                            try {
                                String placeholder = "<<<avs" + columnName + ">>>";
                                text = text.replace(placeholder, functions._checknull(avs.GetString2(column), ""));
                            } catch (Exception e) {
                                ba.setLastException(e);
                                text = previous;
                                Common.LogImpl("710748233", BA.NumberToString(column), 0);
                                Common.LogImpl("710748234", avs.GetColumnName(column), 0);
                            }
                        }
                    } else {
                        // When the id has no row, the column names from the result set still allow
                        // the avs placeholders to be blanked.
                        int lastAvsColumn = avs.getColumnCount() - 1;
                        for (column = 0; column <= lastAvsColumn; column++) {
                            String previous = text;
                            String columnName = avs.GetColumnName(column);
                            try {
                                text = text.replace("<<<avs" + columnName + ">>>", "");
                            } catch (Exception e) {
                                ba.setLastException(e);
                                text = previous;
                                Common.LogImpl("710748247", BA.NumberToString(column), 0);
                                Common.LogImpl("710748248", avs.GetColumnName(column), 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    // The customer has no AVS check. Any one row is read just for its column names
                    // so the avs placeholders can be blanked. An empty table leaves them in place.
                    SQL.ResultSetWrapper avs = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
                    if (avs.NextRow()) {
                        int lastAvsColumn = avs.getColumnCount() - 1;
                        for (column = 0; column <= lastAvsColumn; column++) {
                            String previous = text;
                            String columnName = avs.GetColumnName(column);
                            try {
                                text = text.replace("<<<avs" + columnName + ">>>", "");
                            } catch (Exception e1) {
                                ba.setLastException(e1);
                                text = previous;
                                Common.LogImpl("710748265", BA.NumberToString(column), 0);
                                Common.LogImpl("710748266", avs.GetColumnName(column), 0);
                            }
                        }
                    }
                }
                String beforeTotal = text;
                String withTotal;
                try {
                    // The premium total is inserted as a number converted to text.
                    withTotal = text.replace("<<<TotalPremium>>>", BA.NumberToString(totalPremium));
                } catch (Exception e) {
                    ba.setLastException(e);
                    withTotal = beforeTotal;
                }
                String beforeDate = withTotal;
                String withDate;
                try {
                    withDate = withTotal.replace("<<<DateNow>>>", functions._onlydate(functions._gettodaysdate()));
                } catch (Exception e) {
                    ba.setLastException(e);
                    withDate = beforeDate;
                    Common.LogImpl("710748294", BA.NumberToString(column), 0);
                }
                String beforeShop = withDate;
                String withShop;
                try {
                    withShop = withDate.replace("<<<Shop>>>", main._csshopname);
                } catch (Exception e) {
                    ba.setLastException(e);
                    withShop = beforeShop;
                    Common.LogImpl("710748305", BA.NumberToString(column), 0);
                }
                // Set before the try, so a failed image conversion keeps the text without the
                // signature.
                String withClientSig = withShop;
                try {
                    withClientSig = withShop.replace("<<<ClientSig>>>",
                            "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                            + functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, signatureFile) + "}}");
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("710748317", BA.NumberToString(column), 0);
                }
                // A final pass by functions._parsepolicy with the "htm" format produces the saved
                // document.
                String document = functions._parsepolicy(withClientSig, policyId, "htm", "");
                Common.LogImpl("710748374", "Just before file upload", 0);
                try {
                    // The temporary HTML file is the one read back into the blob column below.
                    File.WriteString(File.getDirTemp(), stamp + ".htm", document);
                    Common.LogImpl("710748379", "Wrote file to disk", 0);
                    DateTime.setDateFormat("yyyy-MM-dd");
                    String today = DateTime.Date(DateTime.getNow());
                    String now = today + " " + DateTime.Time(DateTime.getNow());
                    try {
                        // A failure to create the folder is ignored. The saved copy in that folder
                        // then fails without stopping the database steps.
                        File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(customerId) + "/Documents");
                    } catch (Exception e) {
                        ba.setLastException(e);
                    }
                    try {
                        File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(customerId) + "/Documents",
                                "Policy Application" + stamp + ".htm", document);
                    } catch (Exception e) {
                        ba.setLastException(e);
                    }
                    Map fields = new Map();
                    fields.Initialize();
                    // Unlike the mandate, this record is attached to the given policy id itself.
                    fields.Put("mainid", policyId);
                    fields.Put("f_Date", now);
                    fields.Put("theTypeOfDocument", "System Document");
                    fields.Put("Description", description);
                    dbutils._insertsingle("clcustomerpolfiles", fields, true);
                    // The new record's id is read back as the highest id for the policy.
                    long policyFileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
                            + BA.NumberToString(policyId)));
                    Common.LogImpl("710748404", "Just added record", 0);
                    Map fileInfo = new Map();
                    fileInfo.Initialize();
                    String tempPath = File.getDirTemp() + "\\" + stamp + ".htm";
                    if (!tempPath.equals("")) {
                        fileInfo.Put("Tag", functions._cspathincbackslash(tempPath));
                        fileInfo.Put("Text", functions._csreturnfilenamefromfullname(tempPath));
                        Map keyMap = new Map();
                        keyMap.Initialize();
                        keyMap.Put("id", policyFileId);
                        Map nameFields = new Map();
                        nameFields.Initialize();
                        // The stored file name is "ApplicationForm_ " followed by the client name
                        // and ".htm".
                        nameFields.Put("ThefileName", "ApplicationForm_ " + clientName + ".htm");
                        dbutils._updaterecord2("clcustomerpolfiles", nameFields, keyMap);
                        try {
                            // The whole temporary file is read into memory and stored as the
                            // TheFile blob. A failure leaves the record without file data.
                            byte[] data = new byte[(int) File.Size(BA.ObjectToString(fileInfo.Get("Tag")),
                                    BA.ObjectToString(fileInfo.Get("Text")))];
                            File.InputStreamWrapper input = File.OpenInput(BA.ObjectToString(fileInfo.Get("Tag")),
                                    BA.ObjectToString(fileInfo.Get("Text")));
                            input.ReadBytes(data, 0,
                                    (int) File.Size(BA.ObjectToString(fileInfo.Get("Tag")),
                                    BA.ObjectToString(fileInfo.Get("Text"))));
                            input.Close();
                            main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
                                    + BA.NumberToString(policyFileId), Common.ArrayToList(new Object[]{data}));
                        } catch (Exception e) {
                            ba.setLastException(e);
                        }
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("710748436", BA.ObjectToString(Common.LastException(ba)), 0);
                }
            }
        }
        return "";
    }

    /**
     * Adds code 400 and message to the given reply map and writes it as JSON indented by 2 spaces.
     * Entries already in the map are sent too.
     */
    public String _returnerror(Map reply, String action, String message, JServlet.ServletResponseWrapper response) throws Exception {
        reply.Put("reply_cd", "400");
        reply.Put("reply_str", message);
        JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
        generator.Initialize(reply);
        response.Write(generator.ToPrettyString(2));
        return "";
    }

    /**
     * Writes a fresh map with code 307 and a fixed login-failure message, whatever the action and
     * parameter.
     */
    public String _returnloginerror(String action, String parameter, JServlet.ServletResponseWrapper response) throws Exception {
        Map reply = new Map();
        reply.Initialize();
        reply.Put("reply_str", "Login Failed, User login details do not Agree");
        reply.Put("reply_cd", "307");
        JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
        generator.Initialize(reply);
        response.Write(generator.ToPrettyString(2));
        return "";
    }

    /**
     * Writes a 400 reply saying the named parameter has an incorrect format.
     */
    public String _returnparamerterformaterror(Map reply, String action, String parameter, JServlet.ServletResponseWrapper response)
            throws Exception {
        reply.Put("reply_cd", "400");
        reply.Put("reply_str", "Parameter " + parameter + " format is incorrect!");
        JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
        generator.Initialize(reply);
        response.Write(generator.ToPrettyString(2));
        return "";
    }

    /**
     * Writes a 400 reply naming the missing parameter. For example, BranchCode gives "Parameter
     * BranchCode is missing!".
     */
    public String _returnparamertermissingerror(Map reply, String action, String parameter, JServlet.ServletResponseWrapper response)
            throws Exception {
        reply.Put("reply_cd", "400");
        reply.Put("reply_str", "Parameter " + parameter + " is missing!");
        JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
        generator.Initialize(reply);
        response.Write(generator.ToPrettyString(2));
        return "";
    }

    /**
     * Returns a new map holding the entries of source whose value is neither null nor the text
     * "null". For example, {a: 1, b: null, c: "null"} gives {a: 1}. source itself is not changed.
     */
    public Map _trimmapofnulls(Map source) throws Exception {
        Map trimmed = new Map();
        trimmed.Initialize();
        int lastIndex = source.getSize() - 1;
        for (int i = 0; i <= lastIndex; i++) {
            try {
                // Values are compared with the text "null" through equals, so other objects are
                // kept unless they equal that text.
                if (source.GetValueAt(i) != null && !source.GetValueAt(i).equals("null")) {
                    trimmed.Put(source.GetKeyAt(i), source.GetValueAt(i));
                }
            } catch (Exception e) {
                // An entry that fails to copy is skipped and its key is logged, and copying
                // continues with the next one.
                ba.setLastException(e);
                Common.LogImpl("711337740", "Key that fails id " + BA.ObjectToString(source.GetKeyAt(i)), 0);
            }
        }
        return trimmed;
    }

    /**
     * Records the sender and reports that no sub was found here. Dispatch to the named sub does
     * not happen in this method.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // The sender is stored in BA.senderHolder before the answer, so code running for this call
        // can read it.
        BA.senderHolder.set(sender);
        // The SubNotFound marker tells the caller this delegator handles no sub by this name.
        return BA.SubDelegator.SubNotFound;
    }
}
