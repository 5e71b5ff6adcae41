insert into clsalesreps (id, Code, Description, UserID, UserPswd, LMSBranchCode, cansellcreditlife, cansellvoluntarylife, UnderSupervision) values (3001, 'U5REP3001', 'U5 Agent 3001', 'u5agent3001', 'pw3001', 'B3001', 'Yes', 'No', 'No');
insert into clcustomers (id, Code, Description, idnumber, FirstName, Surname) values (3001, 'U5C3001', 'U5 Client 3001', '8001015003001', 'Thandi', 'U5Client');
insert into clcustomerpolicies (id, customerID, SalesRep, CurrentStatus, PaymentMethodID, PolicyNumber, groupProductDescription, policyID) values (3001, 3001, 3001, 'In progress', 3001, 'U5POL3001', 'U5 Funeral Plan', 3001);
insert into clfuneralpolicyadminprofiles (id, code, DueDiligenceTemplate) values (3001, 'U5PROF3001', '{\\rtf1 Agent <<<agentDescription>>> client <<<idnumber>>> risk <<<ChlstItem1>>>=<<<ChlstScore1>>> policy <<<PolicyNumber1>>>}');
update tblversion set duediligencechecklist = 3001 where id = 1;
insert into clchecklistssubitems (id, listid, QuestionNumber, ItemsDescription, MinResponce, MaxResponce) values (3001, 3001, 3001, 'U5 understands the cover', 1, 5);
