package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c;
    public jstringfunctions _ffs;
    public main _main;

    public dbutils _dbutils;
    public functions _functions;
    
    /**
     * Records one sale: a tblpoliciessales row, then a clcustomerpolicies row, then an audit
     * entry, then one member per slot the policy type allows. Nothing is rolled back, so a failure
     * partway leaves the earlier rows in place.
     */
    public String  _createthesale(String _csrepid,String _csgroupproductid,String _csgroupproductstage,String _cspolicytype,String _cspaymentmethodid,String _cscustomerid,String _csuserid,String _csusername,String _csnotrequredtext,String _csfianumber,Map _reqdetails) throws Exception{
		List _qryparam = new List();
		_qryparam.Initialize();
		_qryparam.Clear();
		_qryparam.Add(_cspaymentmethodid);
		Map _ssdetails = new Map();
		_ssdetails.Initialize();
		
		SQL.ResultSetWrapper customerrs = main._sqdb.ExecQuery2("select *,day(paymentdate) as ddd ,month(paymentdate) as mmm from clcustomers where id=?", Common.ArrayToList(new Object[]{_cscustomerid}));
		// The result of NextRow is not checked, so the customer id is assumed to match a row
		// before GetString is called.
		customerrs.NextRow();
		
		String _cspstransdate = "";
		String _batchid = functions._gettodaysdate();
		
		String policyCls= main._sqdb.ExecQuerySingleResult2("select PolicyCategorytype from clpolicytypes where id=?", Common.ArrayToList(new Object[]{_cspolicytype}));
		//inception month depends on the policy category and the customer's payment date
		switch (BA.switchObjectToInt(policyCls,"Voluntary Life","Credit Life")) {
			case 0: case 1:
				_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
				break;
			default: 
				try {
					// The current month is the two characters from position 6 of today's date. It
					// is compared with the payment month, and a payment day after the 15th pushes
					// inception one month further. For example, a payment date of the 20th in a
					// later month gives an offset of 2.
					long _currentmonth=(long) Double.parseDouble(new jstringfunctions()._mid(functions._onlydate(functions._gettodaysdate()),6,2));
					long _currentday=(long) Double.parseDouble(customerrs.GetString("ddd"));
					if(_currentmonth<Double.parseDouble(customerrs.GetString("mmm"))){
						if(_currentday>15){
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(2)));
						}else{
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));	
						}
						
					}else{
						if(_currentday>15){
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
						}else{
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
						}
						
					}
				} catch (Exception e) {
					ba.setLastException(e);
					_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));				
				}
		}
		
		String inceptiondate=BA.ObjectToString(_ssdetails.Get("InceptionDate"));
		
		_ssdetails.Put("PaymentMethodID", _cspaymentmethodid);
		_ssdetails.Put("PaymentMethod", main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?", Common.ArrayToList(new Object[]{_cspaymentmethodid})));
		_ssdetails.Put("ShopId", main._csshopid);
		_ssdetails.Put("userid", main._cssystemuserid);
		_ssdetails.Put("Reference", functions._getnextref("tblpoliciessales", "CF"));		
		// This sets the process-wide date format, and it stays set after this method returns.
		DateTime.setDateFormat("yyyy-MM-dd");
		_ssdetails.Put("F_Date",functions._gettodaysdate());
		_ssdetails.Put("DPeriod", main._cscurrentperiod);
		_ssdetails.Put("CustomerID", _cscustomerid);
		_ssdetails.Put("Surname", customerrs.GetString("Surname"));
		_ssdetails.Put("FullNames", customerrs.GetString("FirstName"));
		_ssdetails.Put("CustomerName", customerrs.GetString("Description"));
		_ssdetails.Put("CellNumber",customerrs.GetString("Phone1"));
		_ssdetails.Put("IDNumber", customerrs.GetString("IDNumber"));		
		try {
			if(customerrs.GetString("IDNumber").length()>5){
				_ssdetails.Put("DateOfBirth", functions._calcdob(customerrs.GetString("IDNumber")));
				//gender from the seventh digit of the id number
				if(customerrs.GetString("IDNumber").length()>6){
					// The seventh character of the id number decides the gender. The values 1 to 4
					// and 0 mean Female, and anything else, including a letter, means Male.
					switch (BA.switchObjectToInt(new jstringfunctions()._mid(customerrs.GetString("IDNumber"),7,1),"1","2","3","4","0")) {
						case 0: case 1: case 2: case 3:
						case 4: 
							_ssdetails.Put("Gender", "Female");
							_ssdetails.Put("Title", "Ms");
							break;
						default: 
							_ssdetails.Put("Gender", "Male");
							_ssdetails.Put("Title", "Mr");
					}
				}
			}
		} catch (Exception e) {
			ba.setLastException(e);
			__c.LogImpl("716908375", BA.ObjectToString(__c.LastException(ba)), 0);
		}
		
		_ssdetails.Put("processed", 0);
		_ssdetails.Put("Suspended", 0);
		_ssdetails.Put("Stage",1);
		_ssdetails.Put("SalesRep", _csrepid);
			
		//check waiting period preference
		SQL.ResultSetWrapper plannameds = main._sqdb.ExecQuery2("select * from clpolicytypes where id=?", Common.ArrayToList(new Object[]{_cspolicytype}));		
		plannameds.NextRow();
		String _xcreditlife;
		// A missing flag counts as "No", so only the exact text "Yes" selects the waived waiting
		// period.
		if(functions._checknull(plannameds.GetString("waitingperiodwaived"),"No").equals("Yes")){
			_xcreditlife ="Yes";
			try {
				_ssdetails.Put("EffectiveDate", functions._returneffectivedate(inceptiondate, plannameds.GetString("WaitingPeriodIfWaived")));
				// If the effective date fails, the transaction date stays an empty string, and
				// that empty value is written to the customer policy.
				_cspstransdate =BA.ObjectToString(_ssdetails.Get("EffectiveDate"));
			} catch (Exception e) {
				ba.setLastException(e);
				__c.LogImpl("716908391", BA.ObjectToString(__c.LastException(ba)), 0);
			}			
		}else{
			_xcreditlife ="No";
			try {
				_ssdetails.Put("EffectiveDate", functions._returneffectivedate(inceptiondate, plannameds.GetString("WaitingPeriodMonth")));
				_cspstransdate =BA.ObjectToString(_ssdetails.Get("EffectiveDate"));
			} catch (Exception e) {
				ba.setLastException(e);
				__c.LogImpl("716908400", BA.ObjectToString(__c.LastException(ba)), 0);
			}			
		}
		_ssdetails.Put("MainPolicyID", _cspolicytype);
		
		switch (BA.switchObjectToInt(policyCls,"Voluntary Life","Credit Life")) {
			case 0: case 1:
				// Voluntary and credit life take their cover from the caller's FIA number. Other
				// categories use the plan's TCover.
				_ssdetails.Put("Cover", _csfianumber);
				break;			
			default:
				_ssdetails.Put("Cover", plannameds.GetString("TCover"));
		}
		
		double primiumvalue = BA.ObjectToNumber(_ssdetails.Get("Cover"));
		
		_ssdetails.Put("premiumautoincrease", "No");
		_ssdetails.Put("waitingperiodwaived", "No");
		_ssdetails.Put("PolicyType",plannameds.GetString("PolicyType"));
		_ssdetails.Put("Description", plannameds.GetString("Product"));
		
		_ssdetails.Put("PolicyApplicationBatchId",_batchid);
		
		Map filteredmap= functions._trimmapofnulls(_ssdetails);	
		dbutils._insertsingle("tblpoliciessales", filteredmap, false);	
			
		// The new sale is taken to be the highest unprocessed id for this shop and user. Another
		// unprocessed sale inserted in between by the same shop and user would be picked instead.
		long _POLICYNUMBER =(long) Double.parseDouble( main._sqdb.ExecQuerySingleResult("select max(id) from tblpoliciessales where shopid="+BA.NumberToString(main._csshopid)+" and userid="+BA.NumberToString(main._cssystemuserid)+" and Processed=0"));
		//customer policy record for the new sale
		Map cstmpolicby = new Map();
		cstmpolicby.Initialize();
		try {
			cstmpolicby.Put("InceptionDate", inceptiondate);
		} catch (Exception e) {
			ba.setLastException(e);
		}
		cstmpolicby.Put("PolicyApplicationBatchId", _batchid);
		cstmpolicby.Put("EffectiveDate",_cspstransdate );
		cstmpolicby.Put("policyID", _POLICYNUMBER);
		cstmpolicby.Put("CustomerID", _cscustomerid);		
		cstmpolicby.Put("CurrentStatus", "In progress");		
		DateTime.setDateFormat("yyyy-MM-dd");		
		cstmpolicby.Put("PaymentMethodID", _cspaymentmethodid);
		cstmpolicby.Put("PaymentMethod",  main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?", Common.ArrayToList(new Object[]{_cspaymentmethodid})));		
		cstmpolicby.Put("RecuringPaymentID", 0);
		cstmpolicby.Put("SalesRep", _csrepid);
		cstmpolicby.Put("PolicyActive", "No");
		// A non-numeric group product id throws here, after the sale row is already stored.
		if(Double.parseDouble(_csgroupproductid)>0){
			cstmpolicby.Put("groupProductID", _csgroupproductid);
			cstmpolicby.Put("groupProductDescription", main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypesgroupproducts where id=?", Common.ArrayToList(new Object[]{_csgroupproductid})));
			cstmpolicby.Put("groupProductstage",_csgroupproductstage);			
			cstmpolicby.Put("groupProductstageDescription", main._sqdb.ExecQuerySingleResult2("SELECT StageNumber FROM clpolicytypesgroupproductsstages where id=?", Common.ArrayToList(new Object[]{_csgroupproductstage})));
		}else{
			cstmpolicby.Put("groupProductID", 0);
			cstmpolicby.Put("groupProductDescription", main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypes where id=?", Common.ArrayToList(new Object[]{_cspolicytype})));
			cstmpolicby.Put("groupProductstage",0);			
			cstmpolicby.Put("groupProductstageDescription", "");
		}		
		cstmpolicby.Put("SplitPolicy", "No");
		long memcounter=1;
		
		Map filteredmapm= functions._trimmapofnulls(cstmpolicby);	
		dbutils._insertsingle("clcustomerpolicies", filteredmapm, false);	
		
		// The customer policy id is taken as the highest id for this customer, which assumes the
		// row just inserted is the latest one.
		long _REALPOLICYNUMBER =(long) Double.parseDouble( main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerpolicies where CustomerID=?", Common.ArrayToList(new Object[]{_cscustomerid})));
		long HasGroupProduct;
		try {
			HasGroupProduct=(long) Double.parseDouble( main._sqdb.ExecQuerySingleResult("select groupProductID from clcustomerpolicies where id="+BA.NumberToString(_REALPOLICYNUMBER)));
		} catch (Exception e) {
			ba.setLastException(e);
			HasGroupProduct=0;
		}
		//an active audit entry is closed and followed by a new one; without one, a first entry is written
		try {
			// When there is no active audit row, the query yields null and the parse throws. The
			// outer catch then writes the first entry with PreviousStateID 0.
			long _currentafformid= (long) Double.parseDouble( main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_REALPOLICYNUMBER)));
			try {
				List qryitems=new List();
				qryitems.Initialize();
				qryitems.Add("Policy Created");
				qryitems.Add(_csuserid);
				qryitems.Add(_csusername);
				qryitems.Add(_currentafformid);
				// The new entry copies the old Status as PreviousStatus, and only then is the old
				// row closed. Any failure in this pair is swallowed.
				main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?", qryitems);				
				qryitems.Clear();
				qryitems.Add(_currentafformid);
				main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?", qryitems);
			} catch (Exception e) {
				ba.setLastException(e);
			}			

		} catch (Exception e) {
			ba.setLastException(e);
			List qryitems =new List();
			qryitems.Initialize();
			qryitems.Add(_REALPOLICYNUMBER);
			qryitems.Add("Policy Created");
			qryitems.Add(_csuserid);
			qryitems.Add(_csusername);
			main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)", qryitems);			
		}
		
		List _policyparams = new List();
		_policyparams.Initialize();
		_policyparams.Clear();
		_policyparams.Add(_cspolicytype);
		SQL.ResultSetWrapper _policytypers = main._sqdb.ExecQuery2("SELECT clpolicytypes.*, cltypesofpolicies.TotalSpouce, cltypesofpolicies.TotalBeneficiaries, cltypesofpolicies.TotalDependants, cltypesofpolicies.TotalAdditional, cltypesofpolicies.TotalExtended FROM clpolicytypes INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ?", _policyparams);		
		// Member slot codes are 1 for the main member, 30 for the spouse, 31 and up for
		// dependants, 70 and up for extended members, 140 and up for beneficiaries, and 150 and up
		// for additional members. For example, 3 dependants get 31, 32 and 33. Counts above 39
		// dependants, 70 extended or 10 beneficiaries run into the next range. memcounter is
		// passed as 1 for every member.
		if(_policytypers.NextRow()){
			//main member
			_createmember(_cspolicytype, customerrs,BA.NumberToString(1L),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_xcreditlife,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);
			//spouse
			if(Double.parseDouble(_policytypers.GetString("TotalSpouce"))>0){
				_createmember(_cspolicytype, customerrs,BA.NumberToString(30L),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_xcreditlife,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);
			}
			//dependants
			if(Double.parseDouble(_policytypers.GetString("TotalDependants"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalDependants"));
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+30)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_xcreditlife,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
			//additional members
			if(Double.parseDouble(_policytypers.GetString("TotalAdditional"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalAdditional"));
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+149)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_xcreditlife,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
			//extended members
			if(Double.parseDouble(_policytypers.GetString("TotalExtended"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalExtended"));
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+69)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_xcreditlife,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
			//beneficiaries
			if(Double.parseDouble(_policytypers.GetString("TotalBeneficiaries"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalBeneficiaries"));
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+139)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_xcreditlife,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
		}
		// The result is always an empty string, and callers learn of failure only through
		// exceptions.
		return "";
	}

	/**
	 * Left-pads a number with zeros to maxlength characters. For example, 42 with 5 gives "00042".
	 * Longer numbers are returned unchanged, not cut. A negative number counts its sign in the
	 * length and gets the zeros before it, so -5 with 5 gives "000-5".
	 */
	public String _csleadzero(long _number,long _maxlength) throws Exception{
        long _tmpid = 0;
        String _fnvalue = "";
        long _currentid = 0;
        String _retval = "";
        _currentid = _number;

        _tmpid = _ffs._len(BA.NumberToString(_currentid));

        if (_tmpid < _maxlength) {
            _fnvalue = "";
            int limit4 = (int) (_maxlength - _tmpid);
            for (int _c = 1; _c <= limit4; _c++) {

                _fnvalue = _fnvalue + "0";
            }

            _retval = _fnvalue + BA.NumberToString(_currentid);
        } else {
            _retval = BA.NumberToString(_currentid);
        }
        return _retval;
    }
}
