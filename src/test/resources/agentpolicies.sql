-- Rows for AgentPoliciesTest (ids 2000-2999): an agent who sells credit and voluntary life, its
-- products and admin profile, and two clients with a policy each (to activate, to cancel).
insert into clsalesreps (id, UserID, UserPswd, LMSBranchCode, Code, Description, cansellcreditlife, LoanFixedOrReducing, voluntarystandaloneorbundled, loanamountmethod, allpsBranch_cdexternal, assignedclientcategory, UnderSupervision) values (2001, 'Q5agent', 'Q5pwd', 'Q5BR', 'Q5REP', 'Q5 Agent', 'Yes', 'Fixed', 'Bundled', 'Capital', 'Q5EXT', 2001, 'No');
insert into clpolicytypes (id, Code, Description, Product, PolicyCategorytype, PolicyType, PreUnderwriter, PreAdministrator, WaitingPeriodMonth) values (2001, 'Q5CL', 'Q5 Credit Life', 'Q5 Credit', 'Credit Life', 'Q5CL', 1, 1, 0);
insert into clpolicytypes (id, Code, Description, Product, PolicyCategorytype, PolicyType, PreUnderwriter, PreAdministrator, WaitingPeriodMonth) values (2002, 'Q5VL', 'Q5 Voluntary Life', 'Q5 Voluntary', 'Voluntary Life', 'Q5VL', 1, 1, 0);
insert into clpolicytypescovers (id, policyid, stage, MinAge, MaxAge, waitingperiodmonth) values (2001, 2001, 1, 18, 65, 0), (2002, 2002, 1, 18, 65, 0);
insert into cltypesofpolicies (id, Code, AdminFee, TotalSpouce, TotalDependants, TotalAdditional, TotalExtended, TotalBeneficiaries) values (2001, 'Q5CL', 'No', 0, 0, 0, 0, 1);
insert into cltypesofpolicies (id, Code, AdminFee, TotalSpouce, TotalDependants, TotalAdditional, TotalExtended, TotalBeneficiaries) values (2002, 'Q5VL', 'No', 0, 0, 0, 0, 1);
insert into clsalesrepspolicyproducts (id, salesrepid, policyproductid) values (2001, 2001, 2001);
insert into clsalesrepspolicyproducts (id, salesrepid, policyproductid, startamount, endamount, EmploymentStatus, rateperonethousand, CoverFactorMultiple) values (2002, 2001, 2002, 0, 100000, 'Employed', 10, 1);
insert into clsalesrepsadminprofile (id, salesrepid, adminprofileid) values (2001, 2001, 2001);
insert into clfuneralpolicyadminprofiles (id, code, WhenPolAccepted, clientsignsduediligece) values (2001, 'Q5ADMIN', 'On Sale', 'No');
insert into clbanks (id, BranchCode, Code) values (2001, 'Q52001', 'Q5BANK');
insert into clcustomers (id, Code, Description, idnumber, CurrentStatus) values (2002, 'Q5C2002', 'Q5 Activate', '9001012002082', 'Active');
insert into tblpoliciessales (id, CustomerID, SalesRep, Processed) values (2002, 2002, 2001, 1);
insert into tblpolicysub (id, policyID, MasterPolicyID, AdminFee, PreParlour, TCover, Stage) values (2002, 2002, 2002, 0, 10, 1000, 2);
insert into clcustomerpolicies (id, customerID, SalesRep, policyID, PaymentMethodID, PolicyNumber, CurrentStatus, PolicyActive) values (2002, 2002, 2001, 2002, 2001, 'Q5POL2002', 'In progress', 'No');
insert into clcustomers (id, Code, Description, idnumber, CurrentStatus) values (2003, 'Q5C2003', 'Q5 Cancel', '9001012003083', 'Active');
insert into clcustomerpolicies (id, customerID, SalesRep, PaymentMethodID, PolicyNumber, CurrentStatus, PolicyActive) values (2003, 2003, 2001, 2001, 'Q5POL2003', 'Policy activated by Underwriter', 'Yes');
