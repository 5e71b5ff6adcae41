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
 * Builds the policy application document from an RTF template, stores it on disk and in
 * clcustomerpolfiles, and links the file to the policy.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	public Common __c = null;
	public String _downloadfolder = "";
	public main _main = null;
	public dbutils _dbutils = null;
	public functions _functions = null;

	/**
	 * Fills the template's <<<...>>> placeholders from customer, policy, member, plan, cover and
	 * check data. It always returns an empty string, and when the policy has no payment method it
	 * does nothing but the delete.
	 */
	public String _policysysdocumentcreate(long _id, String _signaturefile, long _customerid, long _policyid, String _customername) throws Exception {
		// Dashes, dots, spaces and colons are stripped so that the timestamp can be used in file
		// names.
		String _todaytag = _functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
		List _lst = new List();
		_lst.Initialize();
		_lst.Add(_policyid);
		_lst.Add("System Document");
		// Earlier system documents for this policy are removed first, so regenerating leaves only
		// the record inserted near the end.
		_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _lst);
		new jstringfunctions();
		long _masterpolicyid = 0L;
		double _firstpremium = 0.0;
		String _paymentmethodid = _main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="
				+ BA.NumberToString(_policyid));
		// An empty payment method id skips the whole document build.
		if (!_paymentmethodid.equals("")) {
			long _paymentmethod = (long) Double.parseDouble(_paymentmethodid);
			List _params = new List();
			_params.Initialize();
			_params.Add(_paymentmethodid);
			// The template comes from the admin profile whose id equals the policy's payment
			// method id.
			String _documenttext = _main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",
					_params);
			String _documentdescription = "ProFormaApplicationForm";
			_params.Clear();
			_params.Add(_customerid);
			SQL.ResultSetWrapper _sqcl = _main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",
					_params);
			// When the customer row is missing, nothing is written. The system documents deleted
			// above stay deleted and no new one is created.
			if (_sqcl.NextRow()) {
				int _columnx;
				// Customer fields: <<<Column>>>
				int _limit = _sqcl.getColumnCount() - 1;
				for (_columnx = 0; _columnx <= _limit; _columnx++) {
					String _key = _sqcl.GetColumnName(_columnx);
					try {
						// String.replace swaps every occurrence. Columns that appear in several
						// passes are filled by the earliest pass, because later passes no longer
						// find the placeholder.
						_documenttext = _documenttext.replace("<<<" + _key + ">>>", _functions._checknull(_sqcl.GetString2(_columnx), ""));
					} catch (Exception e) {
						ba.setLastException(e);
						__c.LogImpl("722609968", BA.NumberToString(_columnx), 0);
						__c.LogImpl("722609969", _sqcl.GetColumnName(_columnx), 0);
					}
				}
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _sqcn = _main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",
						_params);
				// Main policy fields: <<<Column>>>, dates as yyyy-MM-dd
				if (_sqcn.NextRow()) {
					// The later member, plan, cover and pb queries all use this id. If there is no
					// main policy row, it stays 0.
					_masterpolicyid = (long) Double.parseDouble(_sqcn.GetString("MasterPolicyID"));
					_limit = _sqcn.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqcn.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								// DateTime's date format is shared state. After this method it
								// stays yyyy-MM-dd for any later caller.
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<" + _key + ">>>",
										_functions._onlydate(_functions._checknull(_sqcn.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								_documenttext = _documenttext.replace("<<<" + _key + ">>>", _functions._checknull(_sqcn.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610000", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610001", _sqcn.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					double _mainpremium = _firstpremium + _functions._checkdouble(_sqcn.GetString("Premium"), 0.0);
				}
				_params.Clear();
				_params.Add(_masterpolicyid);
				SQL.ResultSetWrapper _sqmem = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				// Member fields by stage: <<<ColumnStage>>>
				while (_sqmem.NextRow()) {
					// The stage number is appended to the column name. For example, Surname for
					// stage 1 fills <<<Surname1>>>.
					String _stage = _sqmem.GetString("Stage");
					_limit = _sqmem.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqmem.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<" + _key + _stage + ">>>",
										_functions._onlydate(_functions._checknull(_sqmem.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							{
								String _key2 = _key + _stage;
								try {
									// A value whose text reads "null" leaves its placeholder in
									// the document. Only stages 30 to 160 are blanked later, so a
									// placeholder for a lower stage stays in the output as
									// written.
									if (!_sqmem.GetString2(_columnx).equals("null")) {
										_documenttext = _documenttext.replace("<<<" + _key2 + ">>>", _functions._checknull(_sqmem.GetString2(_columnx), ""));
									}
								} catch (Exception e) {
									ba.setLastException(e);
									__c.LogImpl("722610039", BA.NumberToString(_columnx), 0);
									__c.LogImpl("722610040", _sqmem.GetColumnName(_columnx), 0);
								}
								break;
							}
						}
					}
				}
				SQL.ResultSetWrapper _sqclear = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				// Blank out member placeholders for stages 30 to 160
				if (_sqclear.NextRow()) {
					// 131 stage numbers from 30 to 160 inclusive, each combined with every column
					// name.
					for (int _i = 30; _i <= 160; _i++) {
						String _stage = BA.NumberToString(_i);
						int _limit2 = _sqclear.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit2; _columnx++) {
							String _key = _sqclear.GetColumnName(_columnx) + _stage;
							try {
								_documenttext = _documenttext.replace("<<<" + _key + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610062", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610063", _sqclear.GetColumnName(_columnx), 0);
							}
						}
					}
				}
				double _totalpremium = 0.0;
				_params.Clear();
				_params.Add(_masterpolicyid);
				SQL.ResultSetWrapper _sqplan = _main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",
						_params);
				// Plan fields by row number: <<<ppColumnN>>>
				long _ppindex = 1L;
				while (_sqplan.NextRow()) {
					_limit = _sqplan.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqplan.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<pp" + _key + BA.NumberToString(_ppindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqplan.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								_documenttext = _documenttext.replace("<<<pp" + _key + BA.NumberToString(_ppindex) + ">>>",
										_functions._checknull(_sqplan.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610099", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610100", _sqplan.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					_ppindex += 1L;
					// A Premium that does not parse counts as 0. For example, premiums 100 and
					// 50.5 give a TotalPremium of 150.5.
					_totalpremium += _functions._checkdouble(_sqplan.GetString("Premium"), 0.0);
				}
				// Blank out the remaining plan placeholders
				for (int _mm = 0; _mm <= 10; _mm++) {
					int _limit2 = _sqplan.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit2; _columnx++) {
						String _key = "pp" + _sqplan.GetColumnName(_columnx) + BA.NumberToString(_ppindex);
						try {
							_documenttext = _documenttext.replace("<<<" + _key + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							__c.LogImpl("722610118", BA.NumberToString(_columnx), 0);
							__c.LogImpl("722610119", _sqplan.GetColumnName(_columnx), 0);
						}
					}
					_ppindex += 1L;
				}
				_params.Clear();
				_params.Add(_masterpolicyid);
				SQL.ResultSetWrapper _sqcover = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",
						_params);
				// Cover fields by row number: <<<pcColumnN>>> and <<<PcColumnN>>>
				long _pcindex = 1L;
				while (_sqcover.NextRow()) {
					_limit = _sqcover.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqcover.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								String _replaced = _documenttext.replace("<<<pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqcover.GetString2(_columnx), "")));
								// Both the "pc" and "Pc" prefixes are filled from the same value,
								// so templates may use either spelling.
								_documenttext = _replaced.replace("<<<Pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqcover.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								String _replaced = _documenttext.replace("<<<pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._checknull(_sqcover.GetString2(_columnx), ""));
								_documenttext = _replaced.replace("<<<Pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._checknull(_sqcover.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610152", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610153", _sqcover.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					_pcindex += 1L;
				}
				// Blank out the remaining cover placeholders
				for (int _mm = 0; _mm <= 13; _mm++) {
					int _limit2 = _sqcover.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit2; _columnx++) {
						String _key = _sqcover.GetColumnName(_columnx);
						try {
							_documenttext = _documenttext.replace("<<<pc" + _key + BA.NumberToString(_pcindex) + ">>>", "")
									.replace("<<<Pc" + _key + BA.NumberToString(_pcindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							__c.LogImpl("722610170", BA.NumberToString(_columnx), 0);
							__c.LogImpl("722610171", _sqcover.GetColumnName(_columnx), 0);
						}
					}
					_pcindex += 1L;
				}
				_params.Clear();
				_params.Add(_masterpolicyid);
				// Only members with stages 140 to 149 and a non-null surname are listed, so pb
				// numbering counts just those members.
				SQL.ResultSetWrapper _sqpb = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",
						_params);
				// Members of stages 140 to 149 by row number: <<<pbColumnN>>>
				long _pbindex = 1L;
				while (_sqpb.NextRow()) {
					_limit = _sqpb.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqpb.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<pb" + _key + BA.NumberToString(_pbindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqpb.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								_documenttext = _documenttext.replace("<<<pb" + _key + BA.NumberToString(_pbindex) + ">>>",
										_functions._checknull(_sqpb.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610203", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610204", _sqpb.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					_pbindex += 1L;
				}
				// Blank out the remaining pb placeholders
				for (int _mm = 0; _mm <= 10; _mm++) {
					int _limit2 = _sqpb.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit2; _columnx++) {
						String _key = _sqpb.GetColumnName(_columnx);
						try {
							_documenttext = _documenttext.replace("<<<pb" + _key + BA.NumberToString(_pbindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							__c.LogImpl("722610221", BA.NumberToString(_columnx), 0);
							__c.LogImpl("722610222", _sqpb.GetColumnName(_columnx), 0);
						}
					}
					_pbindex += 1L;
				}
				_params.Clear();
				_params.Add(_customerid);
				// Latest AVS check of the customer: <<<avsColumn>>>, blanked when none is found
				try {
					// If the customer has no check, max(id) gives no number and parsing throws.
					// The catch branch then blanks the avs placeholders, using column names from
					// any single row.
					long _avsid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",
							_params));
					SQL.ResultSetWrapper _sqavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="
							+ BA.NumberToString(_avsid));
					if (_sqavs.NextRow()) {
						_limit = _sqavs.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit; _columnx++) {
							String _key = _sqavs.GetColumnName(_columnx);
							try {
								_documenttext = _documenttext.replace("<<<avs" + _key + ">>>", _functions._checknull(_sqavs.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610245", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610246", _sqavs.GetColumnName(_columnx), 0);
							}
						}
					} else {
						_limit = _sqavs.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit; _columnx++) {
							String _key = _sqavs.GetColumnName(_columnx);
							try {
								_documenttext = _documenttext.replace("<<<avs" + _key + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610259", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610260", _sqavs.GetColumnName(_columnx), 0);
							}
						}
					}
				} catch (Exception e) {
					ba.setLastException(e);
					// This row is read only for its column names. If the table is empty, the avs
					// placeholders stay in the document.
					SQL.ResultSetWrapper _sqavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
					if (_sqavs.NextRow()) {
						_limit = _sqavs.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit; _columnx++) {
							String _key = _sqavs.GetColumnName(_columnx);
							try {
								_documenttext = _documenttext.replace("<<<avs" + _key + ">>>", "");
							} catch (Exception e1) {
								ba.setLastException(e1);
								__c.LogImpl("722610277", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610278", _sqavs.GetColumnName(_columnx), 0);
							}
						}
					}
				}
				try {
					// The sum of the plan premiums is written in BA number formatting.
					_documenttext = _documenttext.replace("<<<TotalPremium>>>", BA.NumberToString(_totalpremium));
				} catch (Exception e) {
					ba.setLastException(e);
				}
				try {
					_documenttext = _documenttext.replace("<<<DateNow>>>", _functions._onlydate(_functions._gettodaysdate()));
				} catch (Exception e) {
					ba.setLastException(e);
					__c.LogImpl("722610306", BA.NumberToString(_columnx), 0);
				}
				try {
					_documenttext = _documenttext.replace("<<<Shop>>>", _main._csshopname);
				} catch (Exception e) {
					ba.setLastException(e);
					__c.LogImpl("722610317", BA.NumberToString(_columnx), 0);
				}
				// Client signature embedded as an RTF jpeg picture
				try {
					// The values follow the RTF picture syntax. picwgoal6000 and pichgoal1521 are
					// twips, about 4.17 by 1.06 inches at 1440 twips per inch, and picscalex51 and
					// picscaley81 scale the picture to 51 and 81 percent.
					_documenttext = _documenttext.replace("<<<ClientSig>>>",
							"{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
							+ _functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _signaturefile) + "}}");
				} catch (Exception e) {
					ba.setLastException(e);
					__c.LogImpl("722610329", BA.NumberToString(_columnx), 0);
				}
				__c.LogImpl("722610378", "Just before file upload", 0);
				try {
					// The temp copy is written first because the blob stored below is read back
					// from this file.
					File.WriteString(File.getDirTemp(), _todaytag + ".rtf", _documenttext);
					__c.LogImpl("722610383", "Wrote file to disk", 0);
					DateTime.setDateFormat("yyyy-MM-dd");
					String _datestamp = DateTime.Date(DateTime.getNow());
					_datestamp = _datestamp + " " + DateTime.Time(DateTime.getNow());
					try {
						// A failure to create the folder is ignored. The write below then fails
						// silently as well, and the database record is still created.
						File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_customerid) + "/Documents");
					} catch (Exception e) {
						ba.setLastException(e);
					}
					try {
						File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_customerid) + "/Documents",
								"Policy Application" + _todaytag + ".rtf", _documenttext);
					} catch (Exception e) {
						ba.setLastException(e);
					}
					Map _mfile = new Map();
					_mfile.Initialize();
					_mfile.Put("mainid", _policyid);
					_mfile.Put("f_Date", _datestamp);
					_mfile.Put("theTypeOfDocument", "System Document");
					_mfile.Put("Description", _documentdescription);
					// The record is inserted before the file contents exist, and TheFile is set in
					// a second update.
					_dbutils._insertsingle("clcustomerpolfiles", _mfile, __c.True);
					// The new record's id is taken as the highest id for this policy. This holds
					// only while no other row for the same policy is inserted in between.
					long _morph = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
							+ BA.NumberToString(_policyid)));
					__c.LogImpl("722610408", "Just added record", 0);
					Map _mtemp = new Map();
					_mtemp.Initialize();
					// The temp path is built with a backslash separator. It is then split into
					// folder and name, which are stored under Tag and Text for the File calls
					// below.
					String _tempfile = File.getDirTemp() + "\\" + _todaytag + ".rtf";
					if (!_tempfile.equals("")) {
						_mtemp.Put("Tag", _functions._cspathincbackslash(_tempfile));
						new jstringfunctions();
						_mtemp.Put("Text", _functions._csreturnfilenamefromfullname(_tempfile));
						Map _mhis = new Map();
						_mhis.Initialize();
						_mhis.Put("id", _morph);
						Map _bvx = new Map();
						_bvx.Initialize();
						// The stored file name includes the customer name as given, including any
						// spaces.
						_bvx.Put("ThefileName", "ApplicationForm_ " + _customername + ".rtf");
						_dbutils._updaterecord2("clcustomerpolfiles", _bvx, _mhis);
						// Store the written document in the record as a blob
						try {
							// The buffer is sized to the whole file, and the cast to int limits
							// this to files under 2 GB.
							byte[] _thebatextfile = new byte[(int) File.Size(BA.ObjectToString(_mtemp.Get("Tag")),
									BA.ObjectToString(_mtemp.Get("Text")))];
							File.InputStreamWrapper _rs = File.OpenInput(BA.ObjectToString(_mtemp.Get("Tag")),
									BA.ObjectToString(_mtemp.Get("Text")));
							_rs.ReadBytes(_thebatextfile, 0,
									(int) File.Size(BA.ObjectToString(_mtemp.Get("Tag")),
									BA.ObjectToString(_mtemp.Get("Text"))));
							_rs.Close();
							// The document bytes are stored as a parameter, while the row id is
							// concatenated into the statement.
							_main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
									+ BA.NumberToString(_morph), __c.ArrayToList(new Object[]{_thebatextfile}));
						} catch (Exception e) {
							ba.setLastException(e);
						}
					}
				} catch (Exception e) {
					// Any failure from the temp write onward ends the save. It is only logged, and
					// the method still returns an empty string.
					ba.setLastException(e);
					__c.LogImpl("722610440", BA.ObjectToString(__c.LastException(ba)), 0);
				}
			}
		}
		return "";
	}
}
