insert into clsalesreps (id, UserID, UserPswd, Code, Description, allpsBranch_cdexternal, cansellcreditlife, assignedclientcategory) values (4001, 'A6rep', 'A6pwd', 'A64001', 'Agent 4001', 'A6BR', 'Yes', 4001);
insert into clinterconemployers (id, branch, employercode) values (4001, 'A6BR', 'A6EMP1');
insert into clpolicytypesofrelationships (id, Description) values (4001, 'A6 Spouse');
insert into clpolicytypes (id, Code, Description, TCover, PolicyType, PolicyCategorytype) values (4001, 'A6TRAD', 'A6 Traditional', 10000, 'Funeral', 'Traditional');
insert into clsalesrepspolicyproducts (id, salesrepid, policyproductid) values (4001, 4001, 4001);
