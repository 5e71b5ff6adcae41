package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	public Common __c = null;
	public String _downloadfolder = "";
	public main _main = null;
	public dbutils _dbutils = null;
	public functions _functions = null;

	// Builds the policy application form from its RTF template and stores it as a System Document of the policy
	public String _policysysdocumentcreate(long _userid, String _username, long _clientid, long _mainid, String _saveloc) throws Exception {
		// Timestamp used to name the generated document
		String _s_tmpsignaturename = functions._gettodaysdate().replace("-",
				"").replace(".","").replace(" ","").replace(":","");

		// Remove the previous System Document of this policy
		List _delparams = new List();
		_delparams.Initialize();
		_delparams.Add(_mainid);
		_delparams.Add("System Document");
		// This delete runs before anything is checked. If the payment method is empty or the
		// client row is missing, the method returns with the previous System Document removed and
		// no new one written. It also means the insert further down leaves exactly one System
		// Document row for this mainid.
		main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _delparams);
		new jstringfunctions();
		long _policyid = 0L;
		double _totalclientpremium = 0.0;
		String _paymentmethodid = main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="
				+ BA.NumberToString(_mainid));
		// An empty PaymentMethodID means no template profile can be found. In that case nothing is
		// generated.
		if (!_paymentmethodid.equals("")) {
			long _profileid = (long) Double.parseDouble(_paymentmethodid);
			List _params = new List();
			_params.Initialize();
			// The profile id is bound as the string read above, not as the parsed number.
			_params.Add(_paymentmethodid);
			String _doc = main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",
					_params);
			String _description = "ProFormaApplicationForm";
			_params.Clear();
			_params.Add(_clientid);
			SQL.ResultSetWrapper _clientrs = main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",
					_params);
			if (_clientrs.NextRow()) {
				// Client fields: <<<Column>>>
				int _col;
				int _lastcol = _clientrs.getColumnCount() - 1;
				for (_col = 0; _col <= _lastcol; _col++) {
					String _prevdoc = _doc;
					String _colname = _clientrs.GetColumnName(_col);
					try {
						// String.replace substitutes every occurrence of the tag. On failure the
						// document is restored to its state before this column, so earlier
						// substitutions are kept.
						_doc = _doc.replace("<<<" + _colname + ">>>", functions._checknull(_clientrs.GetString2(_col), ""));
					} catch (Exception e) {
						ba.setLastException(e);
						_doc = _prevdoc;
						Common.LogImpl("717104944", BA.NumberToString(_col), 0);
						Common.LogImpl("717104945", _clientrs.GetColumnName(_col), 0);
					}
				}
				// Policy fields: <<<Column>>>
				_params.Clear();
				_params.Add(_mainid);
				SQL.ResultSetWrapper _policyrs = main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",
						_params);
				if (_policyrs.NextRow()) {
					// If no policy row matches, _policyid stays 0. The member, product, cover and
					// beneficiary queries then run with id 0.
					_policyid = (long) Double.parseDouble(_policyrs.GetString("MasterPolicyID"));
					_lastcol = _policyrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _policyrs.GetColumnName(_col);
						// Only these three column names get date-only formatting. Every other
						// column is inserted as returned.
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									// The date format is shared DateTime state. It is set right
									// before each date conversion so the value passed to _onlydate
									// is read as yyyy-MM-dd.
									DateTime.setDateFormat("yyyy-MM-dd");
									_doc = _doc.replace("<<<" + _colname + ">>>",
											functions._onlydate(functions._checknull(_policyrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									_doc = _doc.replace("<<<" + _colname + ">>>", functions._checknull(_policyrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717104976", BA.NumberToString(_col), 0);
									Common.LogImpl("717104977", _policyrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_totalclientpremium = _totalclientpremium + functions._checkdouble(_policyrs.GetString("Premium"), 0.0);
				}
				// Member fields by stage: <<<ColumnStage>>>
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _membersrs = main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				while (_membersrs.NextRow()) {
					// Member tags are the column name with the stage appended. For example,
					// Surname of stage 30 fills <<<Surname30>>>.
					String _stage = _membersrs.GetString("Stage");
					_lastcol = _membersrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _membersrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									_doc = _doc.replace("<<<" + _colname + _stage + ">>>",
											functions._onlydate(functions._checknull(_membersrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								{
									String _tag = _colname + _stage;
									try {
										// A Java null from GetString2 makes equals throw. The
										// catch then leaves the document unchanged. So both null
										// and the text "null" leave the placeholder in place for
										// the clearing pass below.
										if (!_membersrs.GetString2(_col).equals("null")) {
											_doc = _doc.replace("<<<" + _tag + ">>>", functions._checknull(_membersrs.GetString2(_col), ""));
										}
										break;
									} catch (Exception e) {
										ba.setLastException(e);
										_doc = _prevdoc;
										Common.LogImpl("717105015", BA.NumberToString(_col), 0);
										Common.LogImpl("717105016", _membersrs.GetColumnName(_col), 0);
										break;
									}
								}
						}
					}
				}
				// Clear the member placeholders of stages 30 to 160 that were not filled
				SQL.ResultSetWrapper _memberscleanrs = main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				// The column names come from this result set, so clearing only happens when the
				// policy has at least one member row. With no members, <<<ColumnStage>>> tags stay
				// in the document.
				if (_memberscleanrs.NextRow()) {
					for (int _stagenr = 30; _stagenr <= 160; _stagenr++) {
						String _stage = BA.NumberToString(_stagenr);
						_lastcol = _memberscleanrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _tag = _memberscleanrs.GetColumnName(_col) + _stage;
							try {
								_doc = _doc.replace("<<<" + _tag + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								_doc = _prevdoc;
								Common.LogImpl("717105038", BA.NumberToString(_col), 0);
								Common.LogImpl("717105039", _memberscleanrs.GetColumnName(_col), 0);
							}
						}
					}
				}
				// Product fields: <<<ppColumnN>>>
				_totalclientpremium = 0.0;
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _productsrs = main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",
						_params);
				// Product indexes start at 1. The second product's Cover fills <<<ppCover2>>>.
				long _productindex = 1L;
				while (_productsrs.NextRow()) {
					_lastcol = _productsrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _productsrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									String _tag = "<<<pp" + _colname + BA.NumberToString(_productindex) + ">>>";
									_doc = _doc.replace(_tag,
											functions._onlydate(functions._checknull(_productsrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									String _tag = "<<<pp" + _colname + BA.NumberToString(_productindex) + ">>>";
									_doc = _doc.replace(_tag, functions._checknull(_productsrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717105075", BA.NumberToString(_col), 0);
									Common.LogImpl("717105076", _productsrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_productindex += 1L;
					_totalclientpremium += functions._checkdouble(_productsrs.GetString("Premium"), 0.0);
				}
				// Clear the product placeholders that were not filled
				for (int _extra = 0; _extra <= 10; _extra++) {
					_lastcol = _productsrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _productsrs.GetColumnName(_col);
						try {
							_doc = _doc.replace("<<<pp" + _colname + BA.NumberToString(_productindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							_doc = _prevdoc;
							Common.LogImpl("717105094", BA.NumberToString(_col), 0);
							Common.LogImpl("717105095", _productsrs.GetColumnName(_col), 0);
						}
					}
					_productindex += 1L;
				}
				// Cover fields: <<<pcColumnN>>> and <<<PcColumnN>>>
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _coversrs = main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",
						_params);
				long _coverindex = 1L;
				// Each cover row fills both the "pc" and the "Pc" spelling of its tag with the
				// same value. For example, <<<pcCover1>>> and <<<PcCover1>>>.
				while (_coversrs.NextRow()) {
					_lastcol = _coversrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _coversrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									String _tag = "<<<pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									String _partdoc = _doc.replace(_tag,
											functions._onlydate(functions._checknull(_coversrs.GetString2(_col), "")));
									String _tag2 = "<<<Pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									_doc = _partdoc.replace(_tag2,
											functions._onlydate(functions._checknull(_coversrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									String _tag = "<<<pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									String _partdoc = _doc.replace(_tag, functions._checknull(_coversrs.GetString2(_col), ""));
									String _tag2 = "<<<Pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									_doc = _partdoc.replace(_tag2, functions._checknull(_coversrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717105128", BA.NumberToString(_col), 0);
									Common.LogImpl("717105129", _coversrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_coverindex += 1L;
				}
				// Clear the cover placeholders that were not filled
				for (int _extra = 0; _extra <= 13; _extra++) {
					_lastcol = _coversrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _coversrs.GetColumnName(_col);
						try {
							_doc = _doc.replace("<<<pc" + _colname + BA.NumberToString(_coverindex) + ">>>", "")
									.replace("<<<Pc" + _colname + BA.NumberToString(_coverindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							_doc = _prevdoc;
							Common.LogImpl("717105146", BA.NumberToString(_col), 0);
							Common.LogImpl("717105147", _coversrs.GetColumnName(_col), 0);
						}
					}
					_coverindex += 1L;
				}
				// Beneficiary fields (stages 140 to 149): <<<pbColumnN>>>
				_params.Clear();
				_params.Add(_policyid);
				// Only members in stages 140 to 149 that have a surname are numbered as
				// beneficiaries, in the order the query returns them.
				SQL.ResultSetWrapper _beneficiariesrs = main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",
						_params);
				long _beneficiaryindex = 1L;
				while (_beneficiariesrs.NextRow()) {
					_lastcol = _beneficiariesrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _beneficiariesrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									String _tag = "<<<pb" + _colname + BA.NumberToString(_beneficiaryindex) + ">>>";
									_doc = _doc.replace(_tag,
											functions._onlydate(functions._checknull(_beneficiariesrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									String _tag = "<<<pb" + _colname + BA.NumberToString(_beneficiaryindex) + ">>>";
									_doc = _doc.replace(_tag, functions._checknull(_beneficiariesrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717105179", BA.NumberToString(_col), 0);
									Common.LogImpl("717105180", _beneficiariesrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_beneficiaryindex += 1L;
				}
				// Clear the beneficiary placeholders that were not filled
				for (int _extra = 0; _extra <= 10; _extra++) {
					_lastcol = _beneficiariesrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _beneficiariesrs.GetColumnName(_col);
						try {
							_doc = _doc.replace("<<<pb" + _colname + BA.NumberToString(_beneficiaryindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							_doc = _prevdoc;
							Common.LogImpl("717105197", BA.NumberToString(_col), 0);
							Common.LogImpl("717105198", _beneficiariesrs.GetColumnName(_col), 0);
						}
					}
					_beneficiaryindex += 1L;
				}
				// Latest AVS check of the client: <<<avsColumn>>>
				_params.Clear();
				_params.Add(_clientid);
				try {
					// When the client has no check row, max(id) gives no number and parsing
					// throws. Control then goes to the catch below, which clears the placeholders.
					long _avsid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",
							_params));
					SQL.ResultSetWrapper _avsrs = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="
							+ BA.NumberToString(_avsid));
					if (_avsrs.NextRow()) {
						_lastcol = _avsrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _colname = _avsrs.GetColumnName(_col);
							try {
								_doc = _doc.replace("<<<avs" + _colname + ">>>", functions._checknull(_avsrs.GetString2(_col), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								_doc = _prevdoc;
								Common.LogImpl("717105221", BA.NumberToString(_col), 0);
								Common.LogImpl("717105222", _avsrs.GetColumnName(_col), 0);
							}
						}
					} else {
						_lastcol = _avsrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _colname = _avsrs.GetColumnName(_col);
							try {
								_doc = _doc.replace("<<<avs" + _colname + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								_doc = _prevdoc;
								Common.LogImpl("717105235", BA.NumberToString(_col), 0);
								Common.LogImpl("717105236", _avsrs.GetColumnName(_col), 0);
							}
						}
					}
				} catch (Exception e) {
					ba.setLastException(e);
					// No AVS check found: clear the AVS placeholders
					SQL.ResultSetWrapper _avsrs = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
					if (_avsrs.NextRow()) {
						_lastcol = _avsrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _colname = _avsrs.GetColumnName(_col);
							try {
								_doc = _doc.replace("<<<avs" + _colname + ">>>", "");
							} catch (Exception e1) {
								ba.setLastException(e1);
								_doc = _prevdoc;
								Common.LogImpl("717105253", BA.NumberToString(_col), 0);
								Common.LogImpl("717105254", _avsrs.GetColumnName(_col), 0);
							}
						}
					}
				}
				String _prevdoc = _doc;
				try {
					_doc = _doc.replace("<<<TotalPremium>>>", BA.NumberToString(_totalclientpremium));
				} catch (Exception e) {
					ba.setLastException(e);
					_doc = _prevdoc;
				}
				_prevdoc = _doc;
				try {
					_doc = _doc.replace("<<<DateNow>>>", functions._onlydate(functions._gettodaysdate()));
				} catch (Exception e) {
					ba.setLastException(e);
					_doc = _prevdoc;
					Common.LogImpl("717105282", BA.NumberToString(_col), 0);
				}
				_prevdoc = _doc;
				try {
					_doc = _doc.replace("<<<Shop>>>", main._csshopname);
				} catch (Exception e) {
					ba.setLastException(e);
					_doc = _prevdoc;
					Common.LogImpl("717105293", BA.NumberToString(_col), 0);
				}
				// Client signature embedded as an RTF picture
				String _rtf_final_doc;
				try {
					// The signature is inserted as a nested RTF picture group holding the hex
					// image produced from the file named after _username in the download folder.
					// If conversion throws, the undecorated document is used and <<<ClientSig>>>
					// stays in the text.
					_rtf_final_doc = _doc.replace("<<<ClientSig>>>",
							"{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
							+ functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _username) + "}}");
				} catch (Exception e) {
					ba.setLastException(e);
					_rtf_final_doc = _doc;
					Common.LogImpl("717105305", BA.NumberToString(_col), 0);
				}
				Common.LogImpl("717105354", "Just before file upload", 0);
				try {
					// The temp file is the copy that is read back and stored in the database. The
					// ClientDownloads copy below is only a side copy.
					File.WriteString(File.getDirTemp(), _s_tmpsignaturename + ".rtf", _rtf_final_doc);
					Common.LogImpl("717105359", "Wrote file to disk", 0);
					// Sets the format so f_Date is stored as yyyy-MM-dd followed by the time.
					DateTime.setDateFormat("yyyy-MM-dd");
					String _datenow = DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow());
					try {
						// Failures creating the folder or writing the client copy are only
						// recorded. The database record is still created.
						File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents");
					} catch (Exception e) {
						ba.setLastException(e);
					}
					try {
						File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents",
								"Policy Application" + _s_tmpsignaturename + ".rtf", _rtf_final_doc);
					} catch (Exception e) {
						ba.setLastException(e);
					}
					// Create clcustomerpolfiles record
					Map _clncpf_mapfiledata = new Map();
					_clncpf_mapfiledata.Initialize();
					_clncpf_mapfiledata.Put("mainid", _mainid);
					_clncpf_mapfiledata.Put("f_Date", _datenow);
					_clncpf_mapfiledata.Put("theTypeOfDocument", "System Document");
					_clncpf_mapfiledata.Put("Description", _description);
					// The row gets mainid, f_Date, type and description first. The file name and
					// content are added by id in the two updates that follow.
					dbutils._insertsingle("clcustomerpolfiles", _clncpf_mapfiledata, true);
					// Main ID from the just added System document record
					long _slastid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
							+ BA.NumberToString(_mainid)));
					Common.LogImpl("717105384", "Just added record", 0);
					Map _filedata = new Map();
					_filedata.Initialize();
					// The path is built with a backslash so the helpers can split it into folder
					// (Tag) and file name (Text).
					String _fullname = File.getDirTemp() + "\\" + _s_tmpsignaturename + ".rtf";
					if (!_fullname.equals("")) {
						_filedata.Put("Tag", functions._cspathincbackslash(_fullname));
						new jstringfunctions();
						_filedata.Put("Text", functions._csreturnfilenamefromfullname(_fullname));
						Map _where = new Map();
						_where.Initialize();
						_where.Put("id", _slastid);
						// Filename to be saved against this System Document
						Map _fields = new Map();
						_fields.Initialize();
						// The stored name is "ApplicationForm_ " plus _saveloc plus ".rtf", with
						// the space kept. For example, "X1" gives "ApplicationForm_ X1.rtf".
						_fields.Put("ThefileName", "ApplicationForm_ " + _saveloc + ".rtf");
						dbutils._updaterecord2("clcustomerpolfiles", _fields, _where);
						try {
							// The whole RTF is read into one array sized from File.Size, cast to
							// int. If reading or the update fails, the row remains with name and
							// metadata but no TheFile content.
							byte[] _bys = new byte[(int) File.Size(BA.ObjectToString(_filedata.Get("Tag")),
									BA.ObjectToString(_filedata.Get("Text")))];
							File.InputStreamWrapper _cis = File.OpenInput(BA.ObjectToString(_filedata.Get("Tag")),
									BA.ObjectToString(_filedata.Get("Text")));
							_cis.ReadBytes(_bys, 0,
									(int) File.Size(BA.ObjectToString(_filedata.Get("Tag")),
									BA.ObjectToString(_filedata.Get("Text"))));
							_cis.Close();
							main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
									+ BA.NumberToString(_slastid), Common.ArrayToList(new Object[]{_bys}));
						} catch (Exception e) {
							ba.setLastException(e);
						}
					}
				} catch (Exception e) {
					ba.setLastException(e);
					Common.LogImpl("717105416", BA.ObjectToString(Common.LastException(ba)), 0);
				}
			}
		}
		// The result is always an empty string, whether or not a document was created. Callers
		// cannot tell success from a skipped or failed run.
		return "";
	}
}
