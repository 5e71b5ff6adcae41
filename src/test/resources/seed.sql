insert into tblversion (id, smsuserid, smsuserpsw, DefaultPriceList) values (1, 'smsuser', 'smspwd', 7);
insert into clcustomers (id, Code, Description, CurrentStatus, currentBalance) values (1, 'C001', 'Active Client', 'Active', 10.50);
insert into clcustomers (id, Code, Description, CurrentStatus, currentBalance) values (2, 'C002', 'Closed Client', 'Closed', 0);
insert into clinventory (id) values (1);
insert into clinventory (id) values (2);
insert into clnumbers (id, curnum, numchk) values (1, 41, 'IN');
