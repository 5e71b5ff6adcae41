insert into clsalesreps (id, UserID, UserPswd, Code, Description, allpsBranch_cdexternal, cansellcreditlife, assignedclientcategory) values (4001, 'A6rep', 'A6pwd', 'A64001', 'Agent 4001', 'A6BR', 'Yes', 4001);
insert into clinterconemployers (id, branch, employercode) values (4001, 'A6BR', 'A6EMP1');
insert into clpolicytypesofrelationships (id, Description) values (4001, 'A6 Spouse');
insert into clpolicytypes (id, Code, Description, TCover, PolicyType, PolicyCategorytype) values (4001, 'A6TRAD', 'A6 Traditional', 10000, 'Funeral', 'Traditional');
insert into clsalesrepspolicyproducts (id, salesrepid, policyproductid) values (4001, 4001, 4001);
insert into clinterconcustomers (id, branch, clientcode, idnumber, Employer, FirstName, Surname) values (4001, 'A6BR', 'A6C4001', '4001015009084', 'A6EMP1', 'Ann', 'A6Lee');
insert into clintercondebitorders (id, branch, ClientNum, create_dt, IDNumber, PromissoryId, Reference, Status, Type, thebank, pmt_cycle, totalinstalments, totalValue, instalment) values (4001, 'A6BR', 'A6C4001', '2024-03-01', '4001015009084', 'A6P4001', 'A6L4001', 'Active', 'ACOL', 'ABSA', 'Monthly', 2, 200, 100);
insert into clinterconinstallments (id, branch, PromissoryId, Inst, InstDt, InstStatus, Amount) values (4001, 'A6BR', 'A6P4001', 1, '2024-04-01', 'Pending', 100);
insert into clinterconinstallments (id, branch, PromissoryId, Inst, InstDt, InstStatus, Amount) values (4002, 'A6BR', 'A6P4001', 2, '2024-05-01', 'Pending', 100);
