/*
 * Sends SMS messages through an HTTP form-post service, pulls delivery statuses and replies back
 * from it, and sends e-mails whose SMTP settings come from an ini template stored as a database
 * blob. Each public entry point builds a resumable state machine, runs it once with resume, and
 * either returns a wrapper the caller can wait on or returns nothing. Each machine suspends at
 * WaitFor on an http job, on an inner machine or on an SMTP send, and continues when resume is
 * called again with the event's result. Outcomes are written into the clcustomercoms table through
 * main._sqdb, keyed by row id or, as a fallback, by message text. _initialize must run before
 * anything else, because it creates ba and assigns the service URLs and folder used by every flow.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.http.HttpClientWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.net.SMTPWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.Shell;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Each instance keeps its service settings in its own fields. The static htSubs map is built once,
 * from the first instance that initializes, and every later instance reuses it.
 */
public class mdsms extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;

    /**
     * Creates this instance's BA the first time it runs. It then runs class_globals so the fields
     * below receive their defaults. A second call skips the BA creation but still resets the
     * fields to those defaults.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("b4j.example", "b4j.example.mdsms", this);
            // Only the first instance of the class pays for the reflection scan. Every later
            // instance copies the cached map in the assignment after this block.
            if (htSubs == null) {
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        // In shell mode class_globals is invoked by reflection with a null argument; otherwise it
        // is raised as an event on ba. Either way, the URLs and the download folder stay empty
        // strings until this step has run.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            this.getClass().getMethod("_class_globals", mdsms.class).invoke(this, new Object[] {null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public Common __c = null;
    /**
     * Endpoint that _callfunction posts outgoing messages to.
     */
    public String _smswebservices = "";
    /**
     * Holds the status endpoint. _callfunctionstatus posts to its own literal of the same value,
     * so changing this field alone does not redirect status requests.
     */
    public String _smswebservicesresult = "";
    /**
     * Endpoint that _callfunctionreplies posts to.
     */
    public String _smswebservicesreplies = "";
    /**
     * Appended to File.getDirApp() with no separator, so the value must begin and end with a slash
     * to form a valid folder path. Every service response is saved there as result.txt, and each
     * new response overwrites the previous one.
     */
    public String _downloadfolder = "";
    public String _org_cd = "";
    public String _branch_cd = "";
    public String _machine = "";
    public String _user_if = "";
    public String _integrator = "";
    public String _product = "";
    public String _version = "";
    public String _guid = "";
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;
    public httputils2service _httputils2service = null;

    /**
     * Starts the send flow. The first resume posts the request and parks at WaitFor, so this
     * returns at once. The wrapper later completes with 'True' when the row was marked sent, or
     * 'False' when the job failed or the update threw. It completes with null when the outer catch
     * ran.
     */
    public Common.ResumableSubWrapper _callfunction(String _query, String _id) throws Exception {
        ResumableSub_callFunction rsub = new ResumableSub_callFunction(this, _query, _id);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Posts the SMS request and marks the message row as sent or failed.
    public static class ResumableSub_callFunction extends BA.ResumableSub {
        mdsms parent;
        String _query;
        String _id;

        public ResumableSub_callFunction(mdsms parent, String _query, String _id) {
            this.parent = parent;
            this._query = _query;
            this._id = _id;
        }

        /**
         * These are fields rather than locals because they must survive between the two resume
         * calls on either side of WaitFor.
         */
        String _url = "";
        String _xml = "";
        httpjob _j = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            // The request is posted before the wait is registered. Passing _j as
                            // the sender in the next state is what ties the job's completion back
                            // to this flow.
                            case 0:
                                state = 1;
                                _url = parent._smswebservices;
                                _xml = _query;
                                _j = new httpjob();
                                _j._initialize(ba, "", parent);
                                _j._poststring(_url, _xml);
                                continue;
                            case 1:
                                // Enters the outer try. Anything that throws from here until state
                                // 18 goes to state 17, which logs the exception and ends the flow
                                // with a null result.
                                state = 18;
                                catchState = 17;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 17;
                                Common.WaitFor("jobdone", ba, this, _j);
                                state = 19;
                                return;
                            // Resumed after the job finishes. result[0] replaces _j with the job
                            // the completion event reported.
                            case 19:
                                state = 4;
                                _j = (httpjob) result[0];
                                continue;
                            // A failed job goes to state 14, which marks the row as ERROR. A
                            // successful job goes through the inner try that starts at state 7.
                            case 4:
                                state = 15;
                                if (_j._success) {
                                    state = 6;
                                    continue;
                                }
                                state = 14;
                                continue;
                            case 6:
                                state = 7;
                                continue;
                            case 7:
                                state = 12;
                                catchState = 11;
                                state = 9;
                                continue;
                            // The caller's id selects the row. The row is stamped with the
                            // database's now() as both SentDate and CreateDate. If the update
                            // throws, catch state 11 releases the job and returns 'False', so the
                            // row keeps its earlier values.
                            case 9:
                                {
                                    state = 12;
                                    catchState = 11;
                                    List args = new List();
                                    args.Initialize();
                                    args.Add(_id);
                                    main._sqdb.ExecNonQuery2("update clcustomercoms set MessageSent=1,SentDate=now(),CreateDate=now(),Status='SENT TO SERVICE' where id=?",
                                            args);
                                    _j._release();
                                    Common.ReturnFromResumableSub(this, "True");
                                    return;
                                }
                            // Inner catch. The failed update is not logged here; the caller sees
                            // only 'False'.
                            case 11:
                                state = 12;
                                catchState = 17;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 12:
                                state = 15;
                                catchState = 17;
                                continue;
                            // MessageSent goes back to 0 and Status becomes 'ERROR', so a failed
                            // post leaves the row marked as not sent.
                            case 14:
                                {
                                    state = 15;
                                    List args = new List();
                                    args.Initialize();
                                    args.Add(_id);
                                    main._sqdb.ExecNonQuery2("update clcustomercoms set MessageSent=0,Status='ERROR' where id=?",
                                            args);
                                    _j._release();
                                    Common.ReturnFromResumableSub(this, "False");
                                    return;
                                }
                            case 15:
                                state = 18;
                                _j._release();
                                continue;
                            // Outer catch target. The last exception is logged, and the flow ends
                            // through state -1, which completes the wrapper with null instead of
                            // 'True' or 'False'.
                            case 17:
                                state = 18;
                                catchState = 0;
                                Common.LogImpl("719464217", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 18:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Has an empty body. Finished jobs reach the waiting flows as result[0] of their WaitFor on
     * 'jobdone', not through code here.
     */
    public void _jobdone(httpjob _j) throws Exception {
    }

    /**
     * Starts the replies flow and returns its wrapper after the request is posted. The wrapper
     * completes with '' once every returned Table element has been handled, with 'False' when the
     * job failed or saving or parsing threw, and with null when the outer catch ran.
     */
    public Common.ResumableSubWrapper _callfunctionreplies(String _query, String _id) throws Exception {
        ResumableSub_callFunctionreplies rsub = new ResumableSub_callFunctionreplies(this, _query, _id);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Fetches replies from the service and updates the status of the matching messages.
    public static class ResumableSub_callFunctionreplies extends BA.ResumableSub {
        mdsms parent;
        String _query;
        String _id;

        public ResumableSub_callFunctionreplies(mdsms parent, String _query, String _id) {
            this.parent = parent;
            this._query = _query;
            this._id = _id;
        }

        String _url = "";
        String _xml = "";
        /**
         * Reused for every fallback update. It is cleared and refilled with the status and the
         * message text for each element that takes that path.
         */
        List _lst = null;
        httpjob _j = null;
        xml2map _x2m = null;
        Map _root = null;
        Map _table = null;
        Map _book = null;
        String _status = "";
        long _unique = 0L;
        /**
         * The loop's group, position and size are kept in fields so that the for-each over Table
         * elements can be split across states 36 and 37.
         */
        BA.IterableList group;
        int index;
        int groupLength;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                _url = parent._smswebservicesreplies;
                                _xml = _query;
                                _lst = new List();
                                _lst.Initialize();
                                _j = new httpjob();
                                _j._initialize(ba, "", parent);
                                _j._poststring(_url, _xml);
                                continue;
                            case 1:
                                state = 34;
                                catchState = 33;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 33;
                                // Suspends until the posted job completes. Errors before the job
                                // resolves go to catch state 33, which logs them and ends with
                                // null.
                                Common.WaitFor("jobdone", ba, this, _j);
                                state = 35;
                                return;
                            case 35:
                                state = 4;
                                _j = (httpjob) result[0];
                                continue;
                            case 4:
                                state = 31;
                                if (_j._success) {
                                    state = 6;
                                    continue;
                                }
                                state = 30;
                                continue;
                            case 6:
                                state = 7;
                                continue;
                            case 7:
                                state = 28;
                                catchState = 27;
                                state = 9;
                                continue;
                            // The raw body is saved to result.txt under the download folder before
                            // parsing. The parsed root must hold a NewDataSet map; if it is
                            // missing or of another type, the cast throws and catch state 27
                            // releases the job and returns 'False'.
                            case 9:
                                state = 10;
                                catchState = 27;
                                File.WriteString(File.getDirApp() + parent._downloadfolder, "result.txt",
                                        _j._getstring());
                                _x2m = new xml2map();
                                _x2m._initialize(ba);
                                _root = new Map();
                                _root = _x2m._parse(_j._getstring());
                                _table = new Map();
                                _table = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _root.Get("NewDataSet"));
                                continue;
                            // Each Table element under NewDataSet becomes one _book map. With no
                            // elements, groupLength is 0 and state 36 goes straight to 25,
                            // returning '' without any update.
                            case 10:
                                state = 25;
                                _book = new Map();
                                group = _x2m._getelements(_table, "Table");
                                index = 0;
                                groupLength = group.getSize();
                                state = 36;
                                continue;
                            // This is the for-each test. While index is below groupLength, the
                            // next element is wrapped and processed, and state 37 increments index
                            // and returns here. With three elements, the body runs for indexes 0,
                            // 1 and 2.
                            case 36:
                                state = 25;
                                if (index < groupLength) {
                                    state = 12;
                                    _book = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                            (Map.MyMap) group.Get(index));
                                }
                                continue;
                            case 37:
                                state = 36;
                                index++;
                                continue;
                            // Status is read before the per-element try, so the fallback update
                            // can still use it when reading 'unique' fails.
                            case 12:
                                state = 13;
                                _status = BA.ObjectToString(_book.Get("Status"));
                                continue;
                            case 13:
                                state = 24;
                                catchState = 17;
                                state = 15;
                                continue;
                            // Primary match: 'unique' is converted to a long and used as the row
                            // id. A value that is not numeric makes the conversion throw, and
                            // catch state 17 moves to the fallback; the loop does not abort.
                            case 15:
                                {
                                    state = 24;
                                    catchState = 17;
                                    _unique = BA.ObjectToLongNumber(_book.Get("unique"));
                                    List args = new List();
                                    args.Initialize();
                                    args.Add(_status);
                                    args.Add(_unique);
                                    main._sqdb.ExecNonQuery2("update clcustomercoms set status=? where id=?", args);
                                    continue;
                                }
                            // Opens the fallback's own try, so a failing fallback is caught at
                            // state 22 and the loop still continues.
                            case 17:
                                state = 18;
                                catchState = 27;
                                continue;
                            case 18:
                                state = 23;
                                catchState = 22;
                                state = 20;
                                continue;
                            // Fallback match by message text. Every row whose SendMessage equals
                            // the element's 'message' receives the status, so several rows with
                            // identical text are all updated at once.
                            case 20:
                                state = 23;
                                catchState = 22;
                                _lst.Clear();
                                _lst.Add(_status);
                                _lst.Add(_book.Get("message"));
                                main._sqdb.ExecNonQuery2("update clcustomercoms set status=? where SendMessage=?", _lst);
                                continue;
                            // Logs a failed fallback update and moves on to the next element.
                            case 22:
                                state = 23;
                                catchState = 27;
                                Common.LogImpl("719595300", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            // Runs after the fallback path whether or not the fallback threw, and
                            // logs whatever exception was recorded last.
                            case 23:
                                state = 24;
                                catchState = 27;
                                Common.LogImpl("719595302", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            // Hands control to state 37, which advances to the next Table element.
                            case 24:
                                state = 37;
                                catchState = 27;
                                continue;
                            // Normal end of the loop. Returning '' rather than 'False' is what
                            // tells a caller the response was processed.
                            case 25:
                                state = 28;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "");
                                return;
                            // A failure in saving or parsing the response, or one that escapes the
                            // loop, releases the job and returns 'False'.
                            case 27:
                                state = 28;
                                catchState = 33;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 28:
                                state = 31;
                                catchState = 33;
                                continue;
                            case 30:
                                state = 31;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 31:
                                state = 34;
                                _j._release();
                                continue;
                            case 33:
                                state = 34;
                                catchState = 0;
                                Common.LogImpl("719595316", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 34:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Starts the delivery-status flow. It completes the same way as the replies flow: '' after
     * processing, 'False' on a failed job or parse, and null from the outer catch.
     */
    public Common.ResumableSubWrapper _callfunctionstatus(String _query, String _id) throws Exception {
        ResumableSub_callFunctionstatus rsub = new ResumableSub_callFunctionstatus(this, _query, _id);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Fetches delivery statuses from the service and updates the matching messages.
    public static class ResumableSub_callFunctionstatus extends BA.ResumableSub {
        mdsms parent;
        String _query;
        String _id;

        public ResumableSub_callFunctionstatus(mdsms parent, String _query, String _id) {
            this.parent = parent;
            this._query = _query;
            this._id = _id;
        }

        String _url = "";
        String _xml = "";
        List _lst = null;
        httpjob _j = null;
        xml2map _x2m = null;
        Map _root = null;
        Map _table = null;
        /**
         * String helper that splits the 'unique' reference into its prefix and the numeric row id.
         */
        jstringfunctions _st = null;
        long _refid = 0L;
        Map _book = null;
        String _status = "";
        String _unique = "";
        BA.IterableList group;
        int index;
        int groupLength;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            // Posts to a literal URL instead of a field, so this flow ignores
                            // _smswebservicesresult.
                            case 0:
                                state = 1;
                                _url = "https://www.budgetmessaging.com/smsstatus.ashx";
                                _xml = _query;
                                _lst = new List();
                                _lst.Initialize();
                                _j = new httpjob();
                                _j._initialize(ba, "", parent);
                                _j._poststring(_url, _xml);
                                continue;
                            case 1:
                                state = 38;
                                catchState = 37;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 37;
                                Common.WaitFor("jobdone", ba, this, _j);
                                state = 39;
                                return;
                            case 39:
                                state = 4;
                                _j = (httpjob) result[0];
                                continue;
                            case 4:
                                state = 35;
                                if (_j._success) {
                                    state = 6;
                                    continue;
                                }
                                state = 34;
                                continue;
                            case 6:
                                state = 7;
                                continue;
                            case 7:
                                state = 32;
                                catchState = 31;
                                state = 9;
                                continue;
                            case 9:
                                // Same save-and-parse step as the replies flow, with the same
                                // 'False' result if NewDataSet cannot be read. _refid starts at 0
                                // and is only overwritten for references that carry the prefix.
                                state = 10;
                                catchState = 31;
                                File.WriteString(File.getDirApp() + parent._downloadfolder, "result.txt",
                                        _j._getstring());
                                _x2m = new xml2map();
                                _x2m._initialize(ba);
                                _root = new Map();
                                _root = _x2m._parse(_j._getstring());
                                _table = new Map();
                                _table = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _root.Get("NewDataSet"));
                                _st = new jstringfunctions();
                                _st._initialize(ba);
                                _refid = 0L;
                                continue;
                            case 10:
                                state = 29;
                                _book = new Map();
                                group = _x2m._getelements(_table, "Table");
                                index = 0;
                                groupLength = group.getSize();
                                state = 40;
                                continue;
                            // For-each test over the Table elements. State 41 increments index and
                            // returns here; with none, the flow goes to 29 and returns ''.
                            case 40:
                                state = 29;
                                if (index < groupLength) {
                                    state = 12;
                                    _book = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                            (Map.MyMap) group.Get(index));
                                }
                                continue;
                            case 41:
                                state = 40;
                                index++;
                                continue;
                            case 12:
                                state = 13;
                                _status = BA.ObjectToString(_book.Get("Status"));
                                continue;
                            case 13:
                                state = 28;
                                catchState = 21;
                                state = 15;
                                continue;
                            // Reads the reference inside the per-element try, so a failure here
                            // takes the fallback path at state 21.
                            case 15:
                                state = 16;
                                catchState = 21;
                                _unique = BA.ObjectToString(_book.Get("unique"));
                                continue;
                            case 16:
                                state = 19;
                                // References sent by this module carry the "GROUPSRUSZ" prefix followed by the row id.
                                if (_st._left(_unique, 10L).equals("GROUPSRUSZ")) {
                                    state = 18;
                                }
                                continue;
                            // Takes the text after the 10-character prefix and parses it as the
                            // row id. For a reference made of the prefix and 42, _len gives 12, so
                            // _mid is asked for 2 characters starting at position 11. A remainder
                            // that does not parse throws and goes to the message-text fallback.
                            case 18:
                                {
                                    state = 19;
                                    _refid = (long) Double.parseDouble(_st._mid(_unique, 11,
                                            (int) (_st._len(_unique) - 10L)));
                                    List args = new List();
                                    args.Initialize();
                                    args.Add(_status);
                                    args.Add(_refid);
                                    main._sqdb.ExecNonQuery2("update clcustomercoms set status=? where id=?", args);
                                    continue;
                                }
                            // A reference without the prefix falls through here with no update at
                            // all, not even the fallback.
                            case 19:
                                state = 28;
                                continue;
                            // Entered only when reading or parsing the reference threw. It opens
                            // the fallback try, whose failures go to state 26.
                            case 21:
                                state = 22;
                                catchState = 31;
                                continue;
                            case 22:
                                state = 27;
                                catchState = 26;
                                state = 24;
                                continue;
                            // Every row whose SendMessage equals the element's message text gets
                            // this status.
                            case 24:
                                state = 27;
                                catchState = 26;
                                _lst.Clear();
                                _lst.Add(_status);
                                _lst.Add(_book.Get("message"));
                                main._sqdb.ExecNonQuery2("update clcustomercoms set status=? where SendMessage=?", _lst);
                                continue;
                            case 26:
                                state = 27;
                                catchState = 31;
                                Common.LogImpl("719529770", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            // Runs after the fallback path regardless of its outcome and logs the
                            // last recorded exception.
                            case 27:
                                state = 28;
                                catchState = 31;
                                Common.LogImpl("719529772", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 28:
                                state = 41;
                                catchState = 31;
                                continue;
                            // End of the loop. The job is released and '' returned.
                            case 29:
                                state = 32;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "");
                                return;
                            case 31:
                                state = 32;
                                catchState = 37;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 32:
                                state = 35;
                                catchState = 37;
                                continue;
                            case 34:
                                state = 35;
                                _j._release();
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 35:
                                state = 38;
                                _j._release();
                                continue;
                            case 37:
                                state = 38;
                                catchState = 0;
                                Common.LogImpl("719529786", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 38:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Resets every setting to its default. It is reached only from innerInitialize, so these
     * values exist only after _initialize.
     */
    public String _class_globals() throws Exception {
        _smswebservices = "https://www.budgetmessaging.com/sendsms.ashx";
        _smswebservicesresult = "https://www.budgetmessaging.com/smsstatus.ashx";
        _smswebservicesreplies = "https://www.budgetmessaging.com/smsreply.ashx";
        _downloadfolder = "/uploads/";
        _org_cd = "0000";
        _branch_cd = "0000";
        _machine = "workstation.example";
        _user_if = "ws-user";
        _integrator = "Integrator";
        _product = "Product";
        _version = "0.9.28";
        _guid = "";
        return "";
    }

    /**
     * Runs the replies flow for one day by sending the same value as start and end date. It
     * returns nothing, so the outcome shows only in the table updates and the log.
     */
    public void _getreplies(String _thedate) throws Exception {
        ResumableSub_getreplies rsub = new ResumableSub_getreplies(this, _thedate);
        rsub.resume(ba, null);
    }

    public static class ResumableSub_getreplies extends BA.ResumableSub {
        mdsms parent;
        String _thedate;

        public ResumableSub_getreplies(mdsms parent, String _thedate) {
            this.parent = parent;
            this._thedate = _thedate;
        }

        String _xml = "";
        String _result = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 12;
                                catchState = 11;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 11;
                                // The form body carries main's SMS credentials and the date
                                // exactly as given. None of these values is URL-encoded.
                                _xml = "user=" + Common.SmartStringFormatter("", main._smsuser) + "&password="
                                        + Common.SmartStringFormatter("", main._smspwd) + "&startdate="
                                        + Common.SmartStringFormatter("", _thedate) + "&enddate="
                                        + Common.SmartStringFormatter("", _thedate);
                                // Suspends until the replies flow completes. result[0] is the
                                // string that flow returned.
                                Common.WaitFor("complete", ba, this, parent._callfunctionreplies(_xml, ""));
                                state = 13;
                                return;
                            case 13:
                                state = 4;
                                _result = (String) result[0];
                                continue;
                            // Both branches lead to state 9, so the returned value does not change
                            // what happens next.
                            case 4:
                                state = 9;
                                if (!_result.equals("")) {
                                    state = 6;
                                    continue;
                                }
                                state = 8;
                                continue;
                            case 6:
                                state = 9;
                                continue;
                            case 8:
                                state = 9;
                                continue;
                            case 9:
                                state = 12;
                                continue;
                            // An exception while building the request or waiting is logged, and
                            // the flow ends with no further action.
                            case 11:
                                state = 12;
                                catchState = 0;
                                Common.LogImpl("719398670", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 12:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Has an empty body. Completions of the inner flows reach the waiting subs as WaitFor results,
     * not through code here.
     */
    public void _complete(String _result) throws Exception {
    }

    /**
     * Fetches delivery statuses for one day, with the given date as both start and end. Rows are
     * updated inside _callfunctionstatus, and this method returns nothing.
     */
    public void _getresults(String _thedate) throws Exception {
        ResumableSub_getresults rsub = new ResumableSub_getresults(this, _thedate);
        rsub.resume(ba, null);
    }

    public static class ResumableSub_getresults extends BA.ResumableSub {
        mdsms parent;
        String _thedate;

        public ResumableSub_getresults(mdsms parent, String _thedate) {
            this.parent = parent;
            this._thedate = _thedate;
        }

        String _xml = "";
        String _ref = "";
        String _result = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 12;
                                catchState = 11;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 11;
                                _xml = "user=" + Common.SmartStringFormatter("", main._smsuser) + "&password="
                                        + Common.SmartStringFormatter("", main._smspwd) + "&startdate="
                                        + Common.SmartStringFormatter("", _thedate) + "&enddate="
                                        + Common.SmartStringFormatter("", _thedate);
                                // The empty reference is passed as _callfunctionstatus's id
                                // argument. The status flow matches rows from the response itself.
                                _ref = "";
                                Common.WaitFor("complete", ba, this, parent._callfunctionstatus(_xml, _ref));
                                state = 13;
                                return;
                            case 13:
                                state = 4;
                                _result = (String) result[0];
                                continue;
                            case 4:
                                state = 9;
                                if (!_result.equals("")) {
                                    state = 6;
                                    continue;
                                }
                                state = 8;
                                continue;
                            case 6:
                                state = 9;
                                continue;
                            case 8:
                                state = 9;
                                continue;
                            case 9:
                                state = 12;
                                continue;
                            case 11:
                                state = 12;
                                catchState = 0;
                                Common.LogImpl("719267598", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 12:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Status fetch over a date range. Start and end are sent separately; otherwise it behaves like
     * _getresults.
     */
    public void _getresultsrange(String _startdate, String _enddate) throws Exception {
        ResumableSub_getresultsRange rsub = new ResumableSub_getresultsRange(this, _startdate, _enddate);
        rsub.resume(ba, null);
    }

    public static class ResumableSub_getresultsRange extends BA.ResumableSub {
        mdsms parent;
        String _startdate;
        String _enddate;

        public ResumableSub_getresultsRange(mdsms parent, String _startdate, String _enddate) {
            this.parent = parent;
            this._startdate = _startdate;
            this._enddate = _enddate;
        }

        String _xml = "";
        String _ref = "";
        String _result = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 12;
                                catchState = 11;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 11;
                                _xml = "user=" + Common.SmartStringFormatter("", main._smsuser) + "&password="
                                        + Common.SmartStringFormatter("", main._smspwd) + "&startdate="
                                        + Common.SmartStringFormatter("", _startdate) + "&enddate="
                                        + Common.SmartStringFormatter("", _enddate);
                                _ref = "";
                                Common.WaitFor("complete", ba, this, parent._callfunctionstatus(_xml, _ref));
                                state = 13;
                                return;
                            case 13:
                                state = 4;
                                _result = (String) result[0];
                                continue;
                            case 4:
                                state = 9;
                                if (!_result.equals("")) {
                                    state = 6;
                                    continue;
                                }
                                state = 8;
                                continue;
                            case 6:
                                state = 9;
                                continue;
                            case 8:
                                state = 9;
                                continue;
                            case 9:
                                state = 12;
                                continue;
                            case 11:
                                state = 12;
                                catchState = 0;
                                Common.LogImpl("719333132", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 12:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Logs the message and the HTTP status code. The error code is not logged, and no table row is
     * changed.
     */
    public String _httpclient1_responseerror(String _message, int _statuscode, int _errorcode) throws Exception {
        Common.LogImpl("719660801", _message, 0);
        Common.LogImpl("719660802", BA.NumberToString(_statuscode), 0);
        return "";
    }

    /**
     * Synchronous counterpart of the status flow, for a response delivered by an HttpClient event.
     * It reads the body as UTF8 text, saves it to result.txt, and applies each Table element's
     * Status to clcustomercoms. A failure for one element falls back to matching by message text.
     * A failure outside the loop is logged, and the method still returns ''.
     */
    public String _httpclient1_responsesuccess(HttpClientWrapper.HttpResponeWrapper _httpresponsewrapper,
            int _responsecode) throws Exception {
        Common.LogImpl("719726337", "ResponseSuccess", 0);
        String _result = _httpresponsewrapper.GetString("UTF8");
        try {
            File.WriteString(File.getDirApp() + _downloadfolder, "result.txt", _result);
            List _lst = new List();
            _lst.Initialize();
            xml2map _xmlobject = new xml2map();
            _xmlobject._initialize(ba);
            Map _root = _xmlobject._parse(_result);
            Map _table = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _root.Get("NewDataSet"));
            jstringfunctions _st = new jstringfunctions();
            _st._initialize(ba);
            BA.IterableList group = _xmlobject._getelements(_table, "Table");
            int groupLength = group.getSize();
            // One pass per Table element under NewDataSet. An empty set means no updates.
            for (int index = 0; index < groupLength; index++) {
                Map _book = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group.Get(index));
                // Read outside the inner try so the message-text fallback can still apply the
                // status.
                String _status = BA.ObjectToString(_book.Get("Status"));
                try {
                    String _unique = BA.ObjectToString(_book.Get("unique"));
                    // Only prefixed references are applied by id. For the prefix followed by 42,
                    // the length is 12 and _mid is asked for 2 characters from position 11; a
                    // remainder that does not parse throws into the fallback.
                    if (_st._left(_unique, 10L).equals("GROUPSRUSZ")) {
                        long _refid = (long) Double.parseDouble(_st._mid(_unique, 11,
                                (int) (_st._len(_unique) - 10L)));
                        List args = new List();
                        args.Initialize();
                        args.Add(_status);
                        args.Add(_refid);
                        main._sqdb.ExecNonQuery2("update clcustomercoms set status=? where id=?", args);
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    try {
                        _lst.Clear();
                        _lst.Add(_status);
                        _lst.Add(_book.Get("message"));
                        main._sqdb.ExecNonQuery2("update clcustomercoms set status=? where SendMessage=?", _lst);
                    } catch (Exception e1) {
                        ba.setLastException(e1);
                        Common.LogImpl("719726369", BA.ObjectToString(Common.LastException(ba)), 0);
                    }
                    Common.LogImpl("719726371", BA.ObjectToString(Common.LastException(ba)), 0);
                }
            }
        } catch (Exception e) {
            ba.setLastException(e);
            Common.LogImpl("719726375", BA.ObjectToString(Common.LastException(ba)), 0);
        }
        return "";
    }

    /**
     * Must be called before any other method. Every flow resumes with this instance's ba and reads
     * the URLs and the folder that initialization sets.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        return "";
    }

    /**
     * Starts the plain e-mail flow. The wrapper completes with true only when the SMTP send
     * reports success. It completes with false when the send fails, when tblversion has no row,
     * when the template file is missing, or when an exception was caught.
     */
    public Common.ResumableSubWrapper _sendemail(String _emailaddress, String _sendmessage, String _subject)
            throws Exception {
        ResumableSub_sendEMail rsub = new ResumableSub_sendEMail(this, _emailaddress, _sendmessage, _subject);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Sends an e-mail using the SMTP settings stored in the version table's template.
    public static class ResumableSub_sendEMail extends BA.ResumableSub {
        mdsms parent;
        String _emailaddress;
        String _sendmessage;
        String _subject;

        public ResumableSub_sendEMail(mdsms parent, String _emailaddress, String _sendmessage, String _subject) {
            this.parent = parent;
            this._emailaddress = _emailaddress;
            this._sendmessage = _sendmessage;
            this._subject = _subject;
        }

        List _tolst = null;
        List _cclst = null;
        List _bcclst = null;
        List _attlst = null;
        Map _fsmap = null;
        String _repnn = "";
        SQL.ResultSetWrapper _rs = null;
        String _thefilename = "";
        String _thefoldername = "";
        byte[] _b = null;
        File.OutputStreamWrapper _out = null;
        Map _m = null;
        SMTPWrapper _smtp = null;
        int _i = 0;
        boolean _success = false;
        /**
         * Step and limit pairs hold each For loop's bounds, so the loops can be split across
         * states and survive the resume calls.
         */
        int stepTo;
        int limitTo;
        int stepCc;
        int limitCc;
        int stepBcc;
        int limitBcc;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 50;
                                catchState = 49;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 49;
                                _tolst = new List();
                                _cclst = new List();
                                _bcclst = new List();
                                _attlst = new List();
                                _tolst.Initialize();
                                _cclst.Initialize();
                                _bcclst.Initialize();
                                _attlst.Initialize();
                                _fsmap = new Map();
                                _fsmap.Initialize();
                                // Builds a file-name stem from functions._gettodaysdate with
                                // dashes, dots, spaces and colons removed. Two sends whose date
                                // text is identical therefore write to the same temp file.
                                _repnn = "";
                                _repnn = functions._gettodaysdate();
                                _repnn = _repnn.replace("-", "");
                                _repnn = _repnn.replace(".", "");
                                _repnn = _repnn.replace(" ", "");
                                _repnn = _repnn.replace(":", "");
                                _rs = new SQL.ResultSetWrapper();
                                // Only the first row of tblversion is read. With no row, state 4
                                // sends the flow through 47 to 50, which returns false without
                                // sending.
                                _rs = main._sqdb.ExecQuery("select EMailTemplate from tblversion");
                                continue;
                            case 4:
                                state = 47;
                                if (_rs.NextRow()) {
                                    state = 6;
                                }
                                continue;
                            case 6:
                                state = 7;
                                _thefilename = "";
                                _thefoldername = "";
                                _thefilename = _repnn + ".ini";
                                _thefoldername = File.getDirTemp();
                                continue;
                            case 7:
                                state = 46;
                                catchState = 45;
                                state = 9;
                                continue;
                            // The EmailTemplate blob is written byte for byte to the temp folder.
                            // A failure here or in the later steps goes to catch state 45, which
                            // logs it and ends the flow with false.
                            case 9:
                                state = 10;
                                catchState = 45;
                                _b = _rs.GetBlob("EmailTemplate");
                                _out = new File.OutputStreamWrapper();
                                _out = File.OpenOutput(_thefoldername, _thefilename, false);
                                _out.WriteBytes(_b, 0, _b.length);
                                _out.Close();
                                continue;
                            // If the written file is not found, the flow goes through state 42 and
                            // returns false without contacting SMTP.
                            case 10:
                                state = 43;
                                if (File.Exists(_thefoldername, _thefilename)) {
                                    state = 12;
                                    continue;
                                }
                                state = 42;
                                continue;
                            // Reads the template as a key-value map. smtpServer, smtpPort,
                            // smtpUserName and smtpPassword configure the connection with
                            // STARTTLS, and four CC and four BCC keys are collected. A missing or
                            // non-numeric smtpPort makes the number conversion throw into catch
                            // state 45.
                            case 12:
                                state = 13;
                                _fsmap = File.ReadMap(_thefoldername, _thefilename);
                                _m = new Map();
                                _m.Initialize();
                                _m.Put("To", _emailaddress);
                                _tolst.Add(_emailaddress);
                                _cclst.Add(_fsmap.Get("CC"));
                                _cclst.Add(_fsmap.Get("CC2"));
                                _cclst.Add(_fsmap.Get("CC3"));
                                _cclst.Add(_fsmap.Get("CC4"));
                                _bcclst.Add(_fsmap.Get("BCC"));
                                _bcclst.Add(_fsmap.Get("BCC2"));
                                _bcclst.Add(_fsmap.Get("BCC3"));
                                _bcclst.Add(_fsmap.Get("BCC4"));
                                _smtp = new SMTPWrapper();
                                _smtp.Initialize(BA.ObjectToString(_fsmap.Get("smtpServer")),
                                        (int) BA.ObjectToNumber(_fsmap.Get("smtpPort")),
                                        BA.ObjectToString(_fsmap.Get("smtpUserName")),
                                        BA.ObjectToString(_fsmap.Get("smtpPassword")), "SMTP");
                                _smtp.setStartTLSMode(true);
                                continue;
                            // The To list holds only the caller's address. limitTo is therefore 0,
                            // and the body runs once, for index 0.
                            case 13:
                                state = 20;
                                stepTo = 1;
                                limitTo = _tolst.getSize() - 1;
                                _i = 0;
                                state = 51;
                                continue;
                            case 51:
                                state = 20;
                                // Two-sided test for a For loop with a possibly negative step.
                                // Since the step is fixed at 1, only the first half ever decides.
                                if (stepTo > 0 && _i <= limitTo || stepTo < 0 && _i >= limitTo) {
                                    state = 15;
                                }
                                continue;
                            case 52:
                                state = 51;
                                _i = 0 + _i + stepTo;
                                continue;
                            case 15:
                                state = 16;
                                continue;
                            // A null address is skipped, so it never reaches the SMTP recipient
                            // list.
                            case 16:
                                state = 19;
                                if (_tolst.Get(_i) != null) {
                                    state = 18;
                                }
                                continue;
                            case 18:
                                state = 19;
                                _smtp.getTo().Add(_tolst.Get(_i));
                                continue;
                            case 19:
                                state = 52;
                                continue;
                            // The CC list always has four entries, indexes 0 to 3. Each entry
                            // whose map lookup returned null is skipped, so only the CC keys that
                            // are filled in become recipients.
                            case 20:
                                state = 27;
                                stepCc = 1;
                                limitCc = _cclst.getSize() - 1;
                                _i = 0;
                                state = 53;
                                continue;
                            case 53:
                                state = 27;
                                if (stepCc > 0 && _i <= limitCc || stepCc < 0 && _i >= limitCc) {
                                    state = 22;
                                }
                                continue;
                            case 54:
                                state = 53;
                                _i = 0 + _i + stepCc;
                                continue;
                            case 22:
                                state = 23;
                                continue;
                            case 23:
                                state = 26;
                                if (_cclst.Get(_i) != null) {
                                    state = 25;
                                }
                                continue;
                            case 25:
                                state = 26;
                                _smtp.getCC().Add(_cclst.Get(_i));
                                continue;
                            case 26:
                                state = 54;
                                continue;
                            // The BCC loop works the same way: four entries, and null lookups are
                            // skipped.
                            case 27:
                                state = 34;
                                stepBcc = 1;
                                limitBcc = _bcclst.getSize() - 1;
                                _i = 0;
                                state = 55;
                                continue;
                            case 55:
                                state = 34;
                                if (stepBcc > 0 && _i <= limitBcc || stepBcc < 0 && _i >= limitBcc) {
                                    state = 29;
                                }
                                continue;
                            case 56:
                                state = 55;
                                _i = 0 + _i + stepBcc;
                                continue;
                            case 29:
                                state = 30;
                                continue;
                            case 30:
                                state = 33;
                                if (_bcclst.Get(_i) != null) {
                                    state = 32;
                                }
                                continue;
                            case 32:
                                state = 33;
                                _smtp.getBCC().Add(_bcclst.Get(_i));
                                continue;
                            case 33:
                                state = 56;
                                continue;
                            // The flow parks on the smtp_messagesent event with a null sender. It
                            // resumes with result[0] as the success flag that picks true or false.
                            case 34:
                                state = 35;
                                _smtp.setSubject(_subject);
                                _smtp.setBody(_sendmessage);
                                _smtp.Send(ba);
                                Common.WaitFor("smtp_messagesent", ba, this, null);
                                state = 57;
                                return;
                            case 57:
                                state = 35;
                                _success = (Boolean) result[0];
                                continue;
                            case 35:
                                state = 40;
                                if (_success) {
                                    state = 37;
                                    continue;
                                }
                                state = 39;
                                continue;
                            case 37:
                                state = 40;
                                Common.ReturnFromResumableSub(this, true);
                                return;
                            case 39:
                                state = 40;
                                Common.ReturnFromResumableSub(this, false);
                                return;
                            case 40:
                                state = 43;
                                continue;
                            case 42:
                                state = 43;
                                continue;
                            case 43:
                                state = 46;
                                continue;
                            case 45:
                                state = 46;
                                catchState = 49;
                                Common.LogImpl("719136591", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 46:
                                state = 47;
                                catchState = 49;
                                continue;
                            case 47:
                                state = 50;
                                continue;
                            case 49:
                                state = 50;
                                catchState = 0;
                                Common.LogImpl("719136596", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            // Common exit for every path that did not return earlier, including
                            // caught exceptions, so the wrapper completes with false.
                            case 50:
                                state = -1;
                                catchState = 0;
                                Common.ReturnFromResumableSub(this, false);
                                return;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    public void _smtp_messagesent(boolean _success) throws Exception {
    }

    /**
     * Starts the policy event e-mail flow. As with _sendemail, the wrapper completes with true
     * only when the SMTP send reports success, and with false in every other outcome.
     */
    public Common.ResumableSubWrapper _sendeventemail(String _emailaddress, String _sendmessage, String _subject,
            long _policyid) throws Exception {
        ResumableSub_sendEventEMail rsub = new ResumableSub_sendEventEMail(this, _emailaddress, _sendmessage,
                _subject, _policyid);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Sends a policy event e-mail with the attachments configured for the policy's admin profile trigger.
    public static class ResumableSub_sendEventEMail extends BA.ResumableSub {
        mdsms parent;
        String _emailaddress;
        String _sendmessage;
        String _subject;
        long _policyid;

        public ResumableSub_sendEventEMail(mdsms parent, String _emailaddress, String _sendmessage, String _subject,
                long _policyid) {
            this.parent = parent;
            this._emailaddress = _emailaddress;
            this._sendmessage = _sendmessage;
            this._subject = _subject;
            this._policyid = _policyid;
        }

        List _tolst = null;
        List _cclst = null;
        List _bcclst = null;
        List _attlst = null;
        Map _fsmap = null;
        /**
         * Reused as the parameter list for several queries and, for certificates, as the argument
         * list of the external programs. Each use clears it or replaces it first, so earlier
         * contents never leak into the next use.
         */
        List _lst = null;
        /**
         * The client's ID number for the policy. It later becomes the user password of the
         * certificate PDF.
         */
        String _clientidnumber = "";
        String _repnn = "";
        /**
         * The admin profile id, read from the policy's PaymentMethodID. It selects both the e-mail
         * template and the attachment rows.
         */
        long _adminprofile = 0L;
        String _triggermessage = "";
        SQL.ResultSetWrapper _rs = null;
        String _thefilename = "";
        String _thefoldername = "";
        byte[] _b = null;
        File.OutputStreamWrapper _out = null;
        Map _m = null;
        SQL.ResultSetWrapper _ars = null;
        SMTPWrapper _smtp = null;
        int _i = 0;
        String _attachmenttype = "";
        String _htt = "";
        ByteConverter _bc = null;
        Shell _sh = null;
        SQL.ResultSetWrapper _docrs = null;
        boolean _success = false;
        int stepTo;
        int limitTo;
        int stepCc;
        int limitCc;
        int stepBcc;
        int limitBcc;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 94;
                                catchState = 93;
                                state = 3;
                                continue;
                            // Looks up the client's ID number through the policy-to-customer join.
                            // It then builds the temp file stem from the database's now() with
                            // separators stripped, instead of from functions.
                            case 3:
                                state = 4;
                                catchState = 93;
                                _tolst = new List();
                                _cclst = new List();
                                _bcclst = new List();
                                _attlst = new List();
                                _tolst.Initialize();
                                _cclst.Initialize();
                                _bcclst.Initialize();
                                _attlst.Initialize();
                                _fsmap = new Map();
                                _fsmap.Initialize();
                                _lst = new List();
                                _lst.Initialize();
                                _lst.Add(_policyid);
                                _clientidnumber = main._sqdb.ExecQuerySingleResult2("SELECT\n  clcustomers.IDNumber\nFROM clcustomerpolicies\n  INNER JOIN clcustomers\n    ON clcustomerpolicies.customerID = clcustomers.id\nWHERE clcustomerpolicies.id = ?",
                                        _lst);
                                _repnn = "";
                                _repnn = main._sqdb.ExecQuerySingleResult("select now()");
                                _repnn = _repnn.replace("-", "");
                                _repnn = _repnn.replace(".", "");
                                _repnn = _repnn.replace(" ", "");
                                _repnn = _repnn.replace(":", "");
                                continue;
                            case 4:
                                state = 9;
                                catchState = 8;
                                state = 6;
                                continue;
                            // PaymentMethodID is fetched as text and parsed. A null or non-numeric
                            // value throws, and catch state 8 sets the profile to 0, so the
                            // template query then looks for profile id 0.
                            case 6:
                                state = 9;
                                catchState = 8;
                                _adminprofile = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select PaymentMethodID from clcustomerpolicies where id="
                                        + BA.NumberToString(_policyid)));
                                continue;
                            case 8:
                                state = 9;
                                catchState = 93;
                                _adminprofile = 0L;
                                continue;
                            // Parameters for the trigger lookup: the subject as the TriggerName
                            // pattern for LIKE, the policy id, and send method EMail.
                            case 9:
                                state = 10;
                                catchState = 93;
                                _lst.Clear();
                                _lst.Add(_subject);
                                _lst.Add(_policyid);
                                _lst.Add("EMail");
                                continue;
                            case 10:
                                state = 15;
                                catchState = 14;
                                state = 12;
                                continue;
                            // The trigger's SendMessage defaults to 'a' when the query returns
                            // null, and catch state 14 also sets 'a' when the query throws.
                            case 12:
                                state = 15;
                                catchState = 14;
                                _triggermessage = functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clfuneralpolicyadminprofilessmstriggers.SendMessage\nFROM clcustomerpolicies\n  INNER JOIN clfuneralpolicyadminprofilessmstriggers\n    ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofilessmstriggers.adminprofileid\nWHERE clfuneralpolicyadminprofilessmstriggers.TriggerName LIKE ?\nAND clcustomerpolicies.id = ?\nAND clfuneralpolicyadminprofilessmstriggers.SendMethod = ?",
                                        _lst), "a");
                                continue;
                            case 14:
                                state = 15;
                                catchState = 93;
                                _triggermessage = "a";
                                continue;
                            // The template comes from the admin profile row rather than
                            // tblversion. With no such row, the flow returns false without
                            // sending.
                            case 15:
                                state = 16;
                                catchState = 93;
                                _rs = new SQL.ResultSetWrapper();
                                _rs = main._sqdb.ExecQuery("select EmailTemplate from clfuneralpolicyadminprofiles where id="
                                        + BA.NumberToString(_adminprofile));
                                continue;
                            case 16:
                                state = 91;
                                if (_rs.NextRow()) {
                                    state = 18;
                                }
                                continue;
                            case 18:
                                state = 19;
                                _thefilename = "";
                                _thefoldername = "";
                                _thefilename = _repnn + ".ini";
                                _thefoldername = File.getDirTemp();
                                continue;
                            case 19:
                                state = 90;
                                catchState = 89;
                                state = 21;
                                continue;
                            case 21:
                                state = 22;
                                catchState = 89;
                                _b = _rs.GetBlob("EmailTemplate");
                                _out = new File.OutputStreamWrapper();
                                _out = File.OpenOutput(_thefoldername, _thefilename, false);
                                _out.WriteBytes(_b, 0, _b.length);
                                _out.Close();
                                continue;
                            case 22:
                                state = 87;
                                if (File.Exists(_thefoldername, _thefilename)) {
                                    state = 24;
                                    continue;
                                }
                                state = 86;
                                continue;
                            // Recipients and SMTP settings are set up as in the plain e-mail flow.
                            // This step also runs the attachment query, which returns one row per
                            // attachment configured for this profile's trigger whose TriggerName
                            // equals the subject exactly and whose send method is EMail. Each row
                            // carries the profile's CertificateTemplate.
                            case 24:
                                state = 25;
                                _fsmap = File.ReadMap(_thefoldername, _thefilename);
                                _m = new Map();
                                _m.Initialize();
                                _m.Put("To", _emailaddress);
                                _tolst.Add(_emailaddress);
                                _cclst.Add(_fsmap.Get("CC"));
                                _cclst.Add(_fsmap.Get("CC2"));
                                _cclst.Add(_fsmap.Get("CC3"));
                                _cclst.Add(_fsmap.Get("CC4"));
                                _bcclst.Add(_fsmap.Get("BCC"));
                                _bcclst.Add(_fsmap.Get("BCC2"));
                                _bcclst.Add(_fsmap.Get("BCC3"));
                                _bcclst.Add(_fsmap.Get("BCC4"));
                                _ars = new SQL.ResultSetWrapper();
                                _lst.Clear();
                                _lst.Add(_adminprofile);
                                _lst.Add(_subject);
                                _ars = main._sqdb.ExecQuery2("\n\t\t\t\tSELECT\n  clfuneralpolicyadminprofilessmstriggers.adminprofileid,\n  clfuneralpolicyadminprofilessmstriggers.TriggerName,\n  clfuneralpolicyadminprofilessmstriggers.SendMethod,\n  clfuneralpolicyadminprofilessmstriggers.SendMessage,\n  clfuneralpolicyadminprofilessmstriggersattachments.attachmenttype,\n  clfuneralpolicyadminprofilessmstriggersattachments.systemdocname,\n  clfuneralpolicyadminprofiles.CertificateTemplate\nFROM clfuneralpolicyadminprofilessmstriggers\n  INNER JOIN clfuneralpolicyadminprofilessmstriggersattachments\n    ON clfuneralpolicyadminprofilessmstriggers.id = clfuneralpolicyadminprofilessmstriggersattachments.adminprofiletriggerid\n  INNER JOIN clfuneralpolicyadminprofiles\n    ON clfuneralpolicyadminprofilessmstriggers.adminprofileid = clfuneralpolicyadminprofiles.id\nWHERE clfuneralpolicyadminprofilessmstriggers.adminprofileid = ?\nAND clfuneralpolicyadminprofilessmstriggers.TriggerName = ?\nAND clfuneralpolicyadminprofilessmstriggers.SendMethod = 'EMail'\n\t\t\t\t\t",
                                        _lst);
                                _smtp = new SMTPWrapper();
                                _smtp.Initialize(BA.ObjectToString(_fsmap.Get("smtpServer")),
                                        (int) BA.ObjectToNumber(_fsmap.Get("smtpPort")),
                                        BA.ObjectToString(_fsmap.Get("smtpUserName")),
                                        BA.ObjectToString(_fsmap.Get("smtpPassword")), "SMTP");
                                _smtp.setStartTLSMode(true);
                                continue;
                            case 25:
                                state = 32;
                                stepTo = 1;
                                limitTo = _tolst.getSize() - 1;
                                _i = 0;
                                state = 95;
                                continue;
                            case 95:
                                state = 32;
                                if (stepTo > 0 && _i <= limitTo || stepTo < 0 && _i >= limitTo) {
                                    state = 27;
                                }
                                continue;
                            case 96:
                                state = 95;
                                _i = 0 + _i + stepTo;
                                continue;
                            case 27:
                                state = 28;
                                continue;
                            case 28:
                                state = 31;
                                if (_tolst.Get(_i) != null) {
                                    state = 30;
                                }
                                continue;
                            case 30:
                                state = 31;
                                _smtp.getTo().Add(_tolst.Get(_i));
                                continue;
                            case 31:
                                state = 96;
                                continue;
                            case 32:
                                state = 39;
                                stepCc = 1;
                                limitCc = _cclst.getSize() - 1;
                                _i = 0;
                                state = 97;
                                continue;
                            case 97:
                                state = 39;
                                if (stepCc > 0 && _i <= limitCc || stepCc < 0 && _i >= limitCc) {
                                    state = 34;
                                }
                                continue;
                            case 98:
                                state = 97;
                                _i = 0 + _i + stepCc;
                                continue;
                            case 34:
                                state = 35;
                                continue;
                            case 35:
                                state = 38;
                                if (_cclst.Get(_i) != null) {
                                    state = 37;
                                }
                                continue;
                            case 37:
                                state = 38;
                                _smtp.getCC().Add(_cclst.Get(_i));
                                continue;
                            case 38:
                                state = 98;
                                continue;
                            case 39:
                                state = 46;
                                stepBcc = 1;
                                limitBcc = _bcclst.getSize() - 1;
                                _i = 0;
                                state = 99;
                                continue;
                            case 99:
                                state = 46;
                                if (stepBcc > 0 && _i <= limitBcc || stepBcc < 0 && _i >= limitBcc) {
                                    state = 41;
                                }
                                continue;
                            case 100:
                                state = 99;
                                _i = 0 + _i + stepBcc;
                                continue;
                            case 41:
                                state = 42;
                                continue;
                            case 42:
                                state = 45;
                                if (_bcclst.Get(_i) != null) {
                                    state = 44;
                                }
                                continue;
                            case 44:
                                state = 45;
                                _smtp.getBCC().Add(_bcclst.Get(_i));
                                continue;
                            case 45:
                                state = 100;
                                continue;
                            case 46:
                                state = 47;
                                _smtp.setSubject(_subject);
                                _smtp.setBody(_sendmessage);
                                continue;
                            // Attachment loop. Each row adds at most one file, by type. With no
                            // rows, the mail is sent without attachments.
                            case 47:
                                state = 78;
                                if (_ars.NextRow()) {
                                    state = 49;
                                }
                                continue;
                            case 49:
                                state = 50;
                                // A null attachment type becomes 'None', which matches no case and
                                // adds nothing.
                                _attachmenttype = functions._checknull(_ars.GetString("attachmenttype"), "None");
                                continue;
                            // Matches the type against the three names in order. Any other value
                            // takes the default branch, which leaves state 77, so that row adds
                            // nothing and the loop moves on.
                            case 50:
                                state = 77;
                                switch (BA.switchObjectToInt(_attachmenttype, "Certificate", "Application Form",
                                        "System Document")) {
                                    case 0:
                                        state = 52;
                                        continue;
                                    case 1:
                                        state = 66;
                                        continue;
                                    case 2:
                                        state = 72;
                                        continue;
                                    default:
                                        continue;
                                }
                            // Certificate case. The profile's CertificateTemplate is decoded as
                            // UTF-8, filled in for the policy by functions._parsepolicy, and
                            // written as test.htm in the app folder; an empty test.rtf is created
                            // there too. _lst becomes the converter's arguments: input test.htm,
                            // output test.pdf.
                            case 52:
                                state = 53;
                                _b = _ars.GetBlob("CertificateTemplate");
                                _htt = Common.BytesToString(_b, 0, _b.length, "UTF-8");
                                _htt = functions._parsepolicy(_htt, _policyid, "htm", "");
                                _out = new File.OutputStreamWrapper();
                                _out = File.OpenOutput(File.getDirApp(), "test.rtf", false);
                                _out.Close();
                                _bc = new ByteConverter();
                                _b = _bc.StringToBytes(_htt, "UTF-8");
                                File.WriteBytes(File.getDirApp(), "/test.htm", _b);
                                _sh = new Shell();
                                _lst = new List();
                                _lst.Initialize();
                                _lst.Add("test.htm");
                                _lst.Add("test.pdf");
                                continue;
                            case 53:
                                state = 58;
                                catchState = 57;
                                state = 55;
                                continue;
                            // Runs the HTML-to-PDF executable from the app folder and blocks until
                            // it ends. A failure is only logged through catch state 57, and the
                            // flow still moves on to the PDF-protection step.
                            case 55:
                                state = 58;
                                catchState = 57;
                                _sh.Initialize("ConverthtmlToPDF", File.getDirApp() + "\\wkhtmltopdf.exe", _lst);
                                _sh.RunSynchronous(-1L);
                                continue;
                            case 57:
                                state = 58;
                                catchState = 89;
                                Common.LogImpl("719071126", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 58:
                                // Protects the certificate PDF with the client's ID number as the user password.
                                state = 59;
                                catchState = 89;
                                _sh = new Shell();
                                _lst = new List();
                                _lst.Initialize();
                                _lst.Add("test.pdf");
                                _lst.Add("output");
                                _lst.Add("Certificate.pdf");
                                _lst.Add("user_pw");
                                _lst.Add(_clientidnumber);
                                continue;
                            case 59:
                                state = 64;
                                catchState = 63;
                                state = 61;
                                continue;
                            // Runs the PDF tool on test.pdf to produce Certificate.pdf with the
                            // client's ID number as password. A failure here is also only logged,
                            // through catch state 63.
                            case 61:
                                state = 64;
                                catchState = 63;
                                _sh.Initialize("ConverthtmlToPDF", File.getDirApp() + "\\pdftk.exe", _lst);
                                _sh.RunSynchronous(-1L);
                                continue;
                            case 63:
                                state = 64;
                                catchState = 89;
                                Common.LogImpl("719071140", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            // Certificate.pdf from the app folder is attached after both external
                            // steps, whatever their outcome.
                            case 64:
                                state = 77;
                                catchState = 89;
                                _smtp.AddAttachment(File.getDirApp(), "Certificate.pdf");
                                continue;
                            // Application Form case. It fetches the policy's stored file whose
                            // Description is ProformaApplicationForm. Only the first match is
                            // saved to the temp folder as an rtf and attached; with none, nothing
                            // is added.
                            case 66:
                                state = 67;
                                _rs = new SQL.ResultSetWrapper();
                                _lst.Clear();
                                _lst.Add(_policyid);
                                _rs = main._sqdb.ExecQuery2("SELECT\n  clcustomerpolfiles.TheFile\nFROM clcustomerpolfiles\nWHERE clcustomerpolfiles.Description = \"ProformaApplicationForm\"\nAND clcustomerpolfiles.mainid =?",
                                        _lst);
                                continue;
                            case 67:
                                state = 70;
                                if (_rs.NextRow()) {
                                    state = 69;
                                }
                                continue;
                            case 69:
                                state = 70;
                                _b = _rs.GetBlob("TheFile");
                                _out = new File.OutputStreamWrapper();
                                _out = File.OpenOutput(File.getDirTemp(), "ProformaApplicationForm.rtf", false);
                                _out.WriteBytes(_b, 0, _b.length);
                                _out.Close();
                                _smtp.AddAttachment(File.getDirTemp(), "ProformaApplicationForm.rtf");
                                continue;
                            case 70:
                                state = 77;
                                continue;
                            // System Document case. The row's systemdocname selects a cldocuments
                            // entry by Description. Its DocData blob is saved under that name plus
                            // .rtf in the temp folder and attached; only the first matching
                            // document is used.
                            case 72:
                                state = 73;
                                _lst.Clear();
                                _lst.Add(_ars.GetString("systemdocname"));
                                _docrs = new SQL.ResultSetWrapper();
                                _docrs = main._sqdb.ExecQuery2("SELECT\n  cldocuments.*\nFROM cldocuments\nWHERE cldocuments.Description = ?",
                                        _lst);
                                continue;
                            case 73:
                                state = 76;
                                if (_docrs.NextRow()) {
                                    state = 75;
                                }
                                continue;
                            case 75:
                                state = 76;
                                _b = _docrs.GetBlob("DocData");
                                _out = new File.OutputStreamWrapper();
                                _out = File.OpenOutput(File.getDirTemp(), _ars.GetString("systemdocname") + ".rtf", false);
                                _out.WriteBytes(_b, 0, _b.length);
                                _out.Close();
                                _smtp.AddAttachment(File.getDirTemp(), _ars.GetString("systemdocname") + ".rtf");
                                continue;
                            case 76:
                                state = 77;
                                continue;
                            // Returns to state 47 for the next attachment row.
                            case 77:
                                state = 47;
                                continue;
                            case 78:
                                state = 79;
                                // Sends once, after all attachments have been added. The flow then
                                // waits for smtp_messagesent, whose result[0] decides between true
                                // and false.
                                _smtp.Send(ba);
                                Common.WaitFor("smtp_messagesent", ba, this, null);
                                state = 101;
                                return;
                            case 101:
                                state = 79;
                                _success = (Boolean) result[0];
                                continue;
                            case 79:
                                state = 84;
                                if (_success) {
                                    state = 81;
                                    continue;
                                }
                                state = 83;
                                continue;
                            case 81:
                                state = 84;
                                Common.ReturnFromResumableSub(this, true);
                                return;
                            case 83:
                                state = 84;
                                Common.ReturnFromResumableSub(this, false);
                                return;
                            case 84:
                                state = 87;
                                continue;
                            case 86:
                                state = 87;
                                continue;
                            case 87:
                                state = 90;
                                continue;
                            // Errors while writing the template, building recipients or preparing
                            // attachments are logged, and the flow ends with false.
                            case 89:
                                state = 90;
                                catchState = 93;
                                Common.LogImpl("719071189", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 90:
                                state = 91;
                                catchState = 93;
                                continue;
                            case 91:
                                state = 94;
                                continue;
                            case 93:
                                state = 94;
                                catchState = 0;
                                Common.LogImpl("719071194", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 94:
                                state = -1;
                                catchState = 0;
                                Common.ReturnFromResumableSub(this, false);
                                return;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Sends one SMS and completes with 'True' when _callfunction reported the row as sent,
     * otherwise 'False'. _ref serves both as the clcustomercoms row id that gets updated and as
     * the suffix of the reference sent to the service.
     */
    public Common.ResumableSubWrapper _sendsms(String _number, String _message, String _ref) throws Exception {
        ResumableSub_sendSMS rsub = new ResumableSub_sendSMS(this, _number, _message, _ref);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_sendSMS extends BA.ResumableSub {
        mdsms parent;
        String _number;
        String _message;
        String _ref;

        public ResumableSub_sendSMS(mdsms parent, String _number, String _message, String _ref) {
            this.parent = parent;
            this._number = _number;
            this._message = _message;
            this._ref = _ref;
        }

        String _totref = "";
        String _xml = "";
        String _result = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 12;
                                catchState = 11;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 11;
                                // The service reference is the 10-character prefix plus the row
                                // id; for a _ref of 42 it is 12 characters long, the shape the
                                // status parsers split back into an id. Only the message is
                                // URL-encoded as UTF-8. User, password, number and reference are
                                // inserted as given.
                                _totref = "GROUPSRUSZ" + _ref;
                                _xml = "user=" + Common.SmartStringFormatter("", main._smsuser) + "&password="
                                        + Common.SmartStringFormatter("", main._smspwd) + "&cell="
                                        + Common.SmartStringFormatter("", _number) + "&msg="
                                        + Common.SmartStringFormatter("", URLEncoder.encode(_message, "UTF-8")) + "&ref="
                                        + Common.SmartStringFormatter("", _totref);
                                // Suspends until the inner send flow completes. result[0] is its
                                // 'True', 'False' or null.
                                Common.WaitFor("complete", ba, this, parent._callfunction(_xml, _ref));
                                state = 13;
                                return;
                            case 13:
                                state = 4;
                                _result = (String) result[0];
                                continue;
                            case 4:
                                state = 9;
                                // Only the exact string 'True' counts as success. A null or
                                // 'False' result is reported as 'False'.
                                if ("True".equals(_result)) {
                                    state = 6;
                                    continue;
                                }
                                state = 8;
                                continue;
                            case 6:
                                state = 9;
                                Common.ReturnFromResumableSub(this, "True");
                                return;
                            case 8:
                                state = 9;
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 9:
                                state = 12;
                                continue;
                            // Exceptions are logged and reported as 'False', so the wrapper
                            // completes with one of the two strings on every path.
                            case 11:
                                state = 12;
                                catchState = 0;
                                Common.LogImpl("719202066", BA.ObjectToString(Common.LastException(ba)), 0);
                                Common.ReturnFromResumableSub(this, "False");
                                return;
                            case 12:
                                state = -1;
                                catchState = 0;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Stores the sender for the framework, then reports every sub name as not found, so no sub is
     * run through this delegate.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
