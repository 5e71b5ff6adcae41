package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	public Common __c = null;
	public main _main = null;
	public functions _functions = null;

	/**
	 * Reads only the bytes available at call time as one serialized object. Any failure is logged
	 * and yields null instead of throwing.
	 */
	public Object _readobject(File.InputStreamWrapper In) throws Exception {
		B4XSerializator b4XSerializator1 = new B4XSerializator();
		try {
			byte TheBytes[] = new byte[In.BytesAvailable()];
			Object TheObjectBack1;
			In.ReadBytes(TheBytes, 0, TheBytes.length);
			TheObjectBack1 = b4XSerializator1.ConvertBytesToObject(TheBytes);
			Common.LogImpl("720185096", BA.ObjectToString(TheObjectBack1), 0);
			return TheObjectBack1;
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("720185099", BA.ObjectToString(Common.LastException(ba)), 0);
			return null;
		}

	}

	/**
	 * Returns a map keyed by table name: the policy row as a map, the sales, members and
	 * sub-policies as lists of maps, each sub carrying its covers, plus "agemethod".
	 */
	public Map _returnfulldetailsofpolicy( long PolID) throws Exception{
		Map _detailsoftpolicy = null;
		Map _policy = null;
		Map _premium = null;
		Map _policysub = null;
		int _cols =0;
		List _sqlargs = null;
		List _premiums = null;
		List _policymems = null;
		List _policysubs = null;
		List _subcovers = null;
		String _id = "";
		int _colcount =0;
		String _agemethod = "";
		long _underwriterid =0;
		
		
		_detailsoftpolicy = new Map();
		_detailsoftpolicy.Initialize();
		 
		 
		 _sqlargs = new List();
		 _sqlargs.Initialize();
		  _sqlargs.Add(PolID);
		 SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("\n"+
							 "	SELECT\n"+ 
							 "  *\n"+
							 "FROM clcustomerpolicies\n"+ 
							 "WHERE id= ?\n", _sqlargs);
		 // Only the first matching policy row is read. The later queries take policyID from this
		 // same row.
		 _rs.NextRow();
		_policy = new Map();
		_policy.Initialize();
		
		// Keys are the column names as returned, and every value is read as a string. The three
		// child tables below follow the same rule.
		for (_cols = 0; _cols<=_rs.getColumnCount()-1; _cols++) {
			_id = _rs.GetColumnName(_cols) ;
			
			_policy.Put(_id ,  functions._checknull(_rs.GetString2(_cols), ""));
			 
			 }
		_detailsoftpolicy.Put("clcustomerpolicies", _policy.getObject());
		 
			
		_sqlargs.Clear();
		 _sqlargs.Add(_rs.GetString("policyID"));
		SQL.ResultSetWrapper _rssales = _main._sqdb.ExecQuery2("select * from tblpoliciessales where id=?", _sqlargs);
		_premiums = new List();
		_premiums.Initialize();
		 
		while (_rssales.NextRow()){
			_premium = new Map();
			_premium.Initialize();
			for (_colcount = 0; _colcount<=_rssales.getColumnCount()-1; _colcount++) {
			_id = _rssales.GetColumnName(_colcount) ;
			
			_premium.Put(_id ,  functions._checknull(_rssales.GetString2(_colcount), ""));
			 
			 }
			 _premiums.Add(_premium.getObject());
		 }
		_detailsoftpolicy.Put("tblpoliciessales", _premiums.getObject());
		 
		
		
		_sqlargs.Clear();
		 _sqlargs.Add(_rs.GetString("policyID"));
		
		SQL.ResultSetWrapper _rsmembers = _main._sqdb.ExecQuery2("select * from tblpolicymembers where MasterPolicyID=?", _sqlargs);
		_policymems = new List();
		_policymems.Initialize();
		
		while (_rsmembers.NextRow()){
			// The variable is reused, but a new map is made for each row, so entries already added
			// to the list are not changed.
			_premium = new Map();
			_premium.Initialize();
			for (_colcount = 0; _colcount<=_rsmembers.getColumnCount()-1; _colcount++) {
				_id = _rsmembers.GetColumnName(_colcount);
				
				_premium.Put(_id ,  functions._checknull(_rsmembers.GetString2(_colcount), ""));
				 
				}
			_policymems.Add(_premium.getObject());
			 
			}
		_detailsoftpolicy.Put("tblpolicymembers", _policymems.getObject());

		_sqlargs.Clear();
		 _sqlargs.Add(_rs.GetString("policyID"));
		
		SQL.ResultSetWrapper _rssubs = _main._sqdb.ExecQuery2("select * from tblpolicysub where MasterPolicyID=?", _sqlargs);
		_policysubs = new List();
		_policysubs.Initialize();
		 
		while (_rssubs.NextRow()){
			_policysub = new Map();
			_policysub.Initialize();
			for (_colcount = 0; _colcount<=_rssubs.getColumnCount()-1; _colcount++) {
				_id = _rssubs.GetColumnName(_colcount);
				
				_policysub.Put(_id ,  functions._checknull(_rssubs.GetString2(_colcount), ""));
				 
				}
			_policysubs.Add(_policysub.getObject());
			
			
		// This runs once per sub-policy row, using that row's own id. _subcovers is rebuilt each
		// time, so covers never leak between subs.
		_sqlargs.Clear();
		 _sqlargs.Add(_rssubs.GetString("id"));
		
		SQL.ResultSetWrapper _rscovers = _main._sqdb.ExecQuery2("select * from tblpolicysubcovers where policysubid=?", _sqlargs);
		_subcovers = new List();
		_subcovers.Initialize();
		 
		while (_rscovers.NextRow()){
			
			_premium = new Map();
			_premium.Initialize();
			
			for (_colcount = 0; _colcount<=_rscovers.getColumnCount()-1; _colcount++) {
				_id = _rscovers.GetColumnName(_colcount);
				
				_premium.Put(_id ,  functions._checknull(_rscovers.GetString2(_colcount), ""));
				 
				}
			_subcovers.Add(_premium.getObject());
			 
			}
			// the covers are attached to the sub-policy entry already added to the list
			_policysub.Put("tblpolicysubcovers", _subcovers.getObject());
		 
		}
		_detailsoftpolicy.Put("tblpolicysub", _policysubs.getObject());
		
		try {
			// PolID is also used as the clpolicytypes id here. The result is parsed as a double
			// before the cast, so a value like "3.0" becomes 3. A missing row or non-numeric text
			// throws and ends up in the catch.
			_underwriterid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select UnderwriterID from clpolicytypes where id="+BA.NumberToString(PolID)));
			_agemethod = functions._checknull(_main._sqdb.ExecQuerySingleResult("Select AgeCalcMethod from clunderwriters where id="+BA.NumberToString(_underwriterid)), "Age next Birthday");
			
			
		} catch (Exception e1) {
			ba.setLastException(e1);
			// This is the same default as in the lookup above, so every failure path still puts a
			// usable agemethod in the result.
			_agemethod = "Age next Birthday";
		}
		 
		_detailsoftpolicy.Put("agemethod",_agemethod);
		return _detailsoftpolicy;
	}

	/**
	 * The error body is a one-element JSON list, encrypted and then base64 encoded before writing.
	 * ResultCode is sent as the string "402". The return value is always empty.
	 */
	public String _returnparamerterformaterror(String callingfunction, String parameterthaterrored, JServlet.ServletResponseWrapper Resp) throws Exception{
		Map _error =  null;
		List _errors = null;
		String _trimmedjsonstring = "";
		
		_error = new Map();
		_error.Initialize();
		
		_error.Put("CallingFunction", callingfunction);
		_error.Put("Result", "Parameter "+parameterthaterrored+" format is incorrect!");
		_error.Put("ResultCode", "402");
		
		_errors = new List();
		_errors.Initialize();
		
		_errors.Add(_error.getObject());
		
		JSONParser.JSONGenerator generator =  new JSONParser.JSONGenerator();
		 
		generator.Initialize2(_errors);
		
		_trimmedjsonstring = generator.ToPrettyString(2);
		
		_trimmedjsonstring = _base64encode(functions._encryptmessage(_trimmedjsonstring));
		Resp.Write(_trimmedjsonstring);
		
		return "";
	}
	
	/**
	 * This has the same shape as the format error, but with ResultCode "401" and a "missing"
	 * message.
	 */
	public String _returnparamertermissingerror(String callingfunction, String parameterthaterrored, JServlet.ServletResponseWrapper Resp) throws Exception{
		Map _error =  null;
		List _errors = null;
		String _trimmedjsonstring = "";
		
		_error = new Map();
		_error.Initialize();
		
		_error.Put("CallingFunction", callingfunction);
		_error.Put("Result", "Parameter "+parameterthaterrored+" is missing!");
		_error.Put("ResultCode", "401");
		
		_errors = new List();
		_errors.Initialize();
		
		_errors.Add(_error.getObject());
		
		JSONParser.JSONGenerator generator =  new JSONParser.JSONGenerator();
		 
		generator.Initialize2(_errors);
		
		_trimmedjsonstring = generator.ToPrettyString(2);
		
		_trimmedjsonstring = _base64encode(functions._encryptmessage(_trimmedjsonstring));
		Resp.Write(_trimmedjsonstring);
		
		return "";
	}

//serializes an object and writes its bytes to the given stream
public String _sendobject(Object ObjectToSave, File.OutputStreamWrapper outstrem) throws Exception{
		B4XSerializator b4XSerializator1 = new B4XSerializator();
		 
		byte[] _strm;
		// Whatever the serializer throws is passed on to the caller, and nothing is written in
		// that case.
		_strm = b4XSerializator1.ConvertObjectToBytes(ObjectToSave);
		 outstrem.WriteBytes(_strm, 0, _strm.length);
		
		return "";
	}

/**
 * Returns null when no customer has this idnumber. Otherwise it returns the endpoint, host,
 * operation name and SOAP body, without sending anything.
 */
public Map _testavs(String idnumber) throws Exception {
	Map _res;
	_res = new Map();
	_res.Initialize();
	jstringfunctions _jfunction =  new jstringfunctions();

	String _urlws ="";
	String _hostname ="";
	String _thefunctionname = "";
	String _data = "";
	
	List _sqlargs = new List();
	_sqlargs.Initialize();
	_sqlargs.Add(idnumber);
	SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("select * from clcustomers where idnumber=?", _sqlargs);
	// Only the first customer row with this idnumber is used.
	if (_rs.NextRow()) {
		_urlws = "https://avs.nupay.co.za/wsAVSR/wsAVSR.asmx";
		_thefunctionname = "accountValidate";
		_hostname = "avs.nupay.co.za";
		
		//builds the SOAP request for the account validation call
		_data = Common.SmartStringFormatter("", "<?xml version=\"1.0\" encoding=\"utf-8\"?>") +
			"\n" + 
			Common.SmartStringFormatter("", "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">") +
			"\n" + 
			Common.SmartStringFormatter("", "<soap:Body>") +
			"\n" + 
			"<" + Common.SmartStringFormatter("", _thefunctionname) + " xmlns=\"https://www.nupay.co.za/\">" + 
			"\n" + 
			Common.SmartStringFormatter("", "<card_acceptor>") + Common.SmartStringFormatter("", "CARD_ACCEPTOR_PLACEHOLDER") + Common.SmartStringFormatter("", "</card_acceptor>")+ "\n"+ 
			Common.SmartStringFormatter("", "<user_id>") + Common.SmartStringFormatter("", "USER_ID_PLACEHOLDER") + Common.SmartStringFormatter("", "</user_id>") +
			"\n"+ 
			Common.SmartStringFormatter("", "<password>") + Common.SmartStringFormatter("", "PASSWORD_PLACEHOLDER") + Common.SmartStringFormatter("", "</password>")+ 
			"\n" + 
			Common.SmartStringFormatter("", "<request_id>") + Common.SmartStringFormatter("", "0")+Common.SmartStringFormatter("", "</request_id>") + "\n" + 
			Common.SmartStringFormatter("", "<recieveBank>") + Common.SmartStringFormatter("xml", _main._sqdb.ExecQuerySingleResult("select nupayavsCode from clbanks where id="+_rs.GetString("BankID"))) + Common.SmartStringFormatter("", "</recieveBank>") + "\n" + 
			Common.SmartStringFormatter("", "<recieveBranch>") +  Common.SmartStringFormatter("xml", _rs.GetString("Branch")) + Common.SmartStringFormatter("", "</recieveBranch>") + "\n" + 
			Common.SmartStringFormatter("", "<recieveAccno>") +  Common.SmartStringFormatter("xml", _rs.GetString("aNumber")) + Common.SmartStringFormatter("", "</recieveAccno>") + "\n" + 
			Common.SmartStringFormatter("", "<accType>") + Common.SmartStringFormatter("", "00") + Common.SmartStringFormatter("", "</accType>") + "\n" + 
			Common.SmartStringFormatter("", "<idno>") +  Common.SmartStringFormatter("xml", _rs.GetString("IDNumber")) + Common.SmartStringFormatter("", "</idno>") + "\n" + 
			Common.SmartStringFormatter("", "<initials>") +  Common.SmartStringFormatter("xml", _jfunction._left(_rs.GetString("FirstName"),1)) + Common.SmartStringFormatter("", "</initials>") + "\n" + 
			Common.SmartStringFormatter("", "<name>") +  Common.SmartStringFormatter("xml", _rs.GetString("Surname")) + Common.SmartStringFormatter("", "</name>") + "\n" + 
			Common.SmartStringFormatter("", "<accDebits>") +  Common.SmartStringFormatter("", "Y") + Common.SmartStringFormatter("", "</accDebits>") + "\n" + 
			Common.SmartStringFormatter("", "<accCredits>") + Common.SmartStringFormatter("", "Y") + Common.SmartStringFormatter("", "</accCredits>") + "\n" + 
			Common.SmartStringFormatter("", "<accLenght>") +  Common.SmartStringFormatter("", "Y") + Common.SmartStringFormatter("", "</accLenght>") + "\n" + 
			Common.SmartStringFormatter("", "</") + Common.SmartStringFormatter("", _thefunctionname) + ">" + "\n" +
			Common.SmartStringFormatter("", "</soap:Body>") + "\n" + 
			Common.SmartStringFormatter("", "</soap:Envelope>");
		
		_res.Put("UrlWS", _urlws);
		_res.Put("thefunctionName",_thefunctionname );
		_res.Put("HostName", _hostname);
		_res.Put("Data", _data);
		return _res;
	}
	
	return null;
}

public Map _trimmapofnulls(Map themap) throws Exception {
	//copies the map, leaving out entries whose value is null or the string "null"
	Map _nwemap = null;
	int _cnt =0;
	_nwemap = new Map();
	_nwemap.Initialize();
	// An empty map yields an empty, initialized map.
	for (_cnt = 0; _cnt<=themap.getSize()-1; _cnt++) {
		// A failing entry is logged by key and skipped, and the loop continues with the next
		// index.
		try {
			// equals("null") matches only the four-letter string, so an empty string is kept. For
			// example, {a:"x", b:"null", c:null} becomes {a:"x"}.
			if (themap.GetValueAt(_cnt)!= null && !themap.GetValueAt(_cnt).equals("null")) {
				 _nwemap.Put(themap.GetKeyAt(_cnt), themap.GetValueAt(_cnt));
			}
		} catch (Exception e1) {
			ba.setLastException(e1);
			Common.LogImpl("723265292", "Key that fails id "+BA.ObjectToString(themap.GetKeyAt(_cnt)), 0);
		}
	}
	return _nwemap;
}

}
