-- MariaDB schema of the b4j.example API server (database `posdata`), loaded by db/start.
-- Worked out from the SQL strings and dbutils map keys in src/main/java/b4j/example.
-- Plainest form: column types and primary keys only; no indexes, defaults or constraints.
-- Types are guesses from how the code uses each column.
--
-- The code spells some table names in mixed case (tblVersion in main.java, clcustomerImage in
-- hdgetclientpic.java) as well as lower case (tblversion). Run the server with
--   [mysqld] lower_case_table_names = 1
-- so that both spellings resolve to the lower-case tables below.
-- One query names the schema explicitly (posdata.clinventoryspecials), so the database must be
-- called posdata.
--
-- `id INT AUTO_INCREMENT PRIMARY KEY` is on every table. Where the code never names `id`
-- for a table, it is marked "id assumed" in a comment.

CREATE TABLE `claccounts` (
  id INT NOT NULL AUTO_INCREMENT,
  `Code` VARCHAR(50),
  `FinancialCat` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `claccountstransactions` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AccountCode` INT,
  `cramount` DECIMAL(15,2),
  `DPeriod` INT,
  `DRAmount` DECIMAL(15,2),
  `DRCR` VARCHAR(10),
  `FDate` DATETIME,
  `pending` INT,
  `SourceDocRef` VARCHAR(50),
  `StoreCode` INT,
  `TransDescription` VARCHAR(255),
  `UserID` INT,
  `VatType` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clbanks` (
  id INT NOT NULL AUTO_INCREMENT,
  `BranchCode` VARCHAR(20),
  `Code` VARCHAR(50),
  `nupayavsCode` VARCHAR(20),
  PRIMARY KEY (id)
);

CREATE TABLE `clcashbackprofiles` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (id)
);

CREATE TABLE `clchecklistssubitems` (
  id INT NOT NULL AUTO_INCREMENT,
  `ItemsDescription` VARCHAR(255),
  `listid` INT,
  `MaxResponce` INT,
  `MinResponce` INT,
  `QuestionNumber` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomeravschecks` (
  id INT NOT NULL AUTO_INCREMENT,
  `customerid` INT,
  `F_Date` DATETIME,
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomercategory` (
  id INT NOT NULL AUTO_INCREMENT,
  `Code` VARCHAR(50),
  `DebitOrderProfile` INT,
  `Description` VARCHAR(255),
  `DOEmployerCode` VARCHAR(50),
  `PaymentPlan` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomercoms` (
  id INT NOT NULL AUTO_INCREMENT,
  `CreateDate` DATETIME,
  `MessageSent` INT,
  `SendMessage` TEXT,
  `SentDate` DATETIME,
  `Status` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerdebitorders` (
  id INT NOT NULL AUTO_INCREMENT,
  `adminProfile` INT,
  `BasicPerContract` DECIMAL(15,2),
  `BasicPerContract_s1` DECIMAL(15,2),
  `BasicPerContract_s2` DECIMAL(15,2),
  `BasicPerInstalment` DECIMAL(15,2),
  `BasicPerInstalment_s1` DECIMAL(15,2),
  `BasicPerInstalment_s2` DECIMAL(15,2),
  `CurrentStatus` VARCHAR(50),
  `CustomerID` INT,
  `DebitOrderProfile` INT,
  `doCreatedby` VARCHAR(50),
  `DOStatus` INT,
  `EmployerCode` VARCHAR(50),
  `F_Date` DATETIME,
  `FeePerContract` DECIMAL(15,2),
  `FeePerContract_s1` DECIMAL(15,2),
  `FeePerContract_s2` DECIMAL(15,2),
  `FeePerInstallment` DECIMAL(15,2),
  `FeePerInstallment_s1` DECIMAL(15,2),
  `FeePerInstallment_s2` DECIMAL(15,2),
  `FeeType_s1` VARCHAR(20),
  `FeeType_s2` VARCHAR(20),
  `FirstInstalmentdate` DATE,
  `mandateid` VARCHAR(50),
  `mandatestatus` VARCHAR(50),
  `NumberOfDebitOrders` INT,
  `NumberOfTrackingDays` INT,
  `PaymentFrequency` VARCHAR(100),
  `Ref_s1` VARCHAR(50),
  `Ref_s2` VARCHAR(50),
  `Split_s1` DECIMAL(6,2),
  `Split_s2` DECIMAL(6,2),
  `TotalForContract` DECIMAL(15,2),
  `TotalForContract_s1` DECIMAL(15,2),
  `TotalForContract_s2` DECIMAL(15,2),
  `TotalForInstallment` DECIMAL(15,2),
  `TotalForInstallment_s1` DECIMAL(15,2),
  `TotalForInstallment_s2` DECIMAL(15,2),
  `TotalInstallments` INT,
  `userid` INT,
  `WeekendAdjustment` VARCHAR(20),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerfiles` (
  id INT NOT NULL AUTO_INCREMENT,
  `Description` VARCHAR(255),
  `f_Date` DATETIME,
  `mainid` INT,
  `TheFile` LONGBLOB,
  `ThefileName` VARCHAR(255),
  `theTypeOfDocument` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerimage` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `customerid` INT,
  `Photo` LONGBLOB,
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerloyalty` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `CustomerID` INT,
  `Quantity` DECIMAL(15,4),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerpolfiles` (
  id INT NOT NULL AUTO_INCREMENT,
  `Description` VARCHAR(255),
  `f_Date` DATETIME,
  `mainid` INT,
  `TheFile` LONGBLOB,
  `ThefileName` VARCHAR(255),
  `theTypeOfDocument` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerpolicies` (
  id INT NOT NULL AUTO_INCREMENT,
  `ClientSig` LONGTEXT,
  `CurrentStatus` VARCHAR(100),
  `customerID` INT,
  `EffectiveDate` DATE,
  `groupProductDescription` VARCHAR(255),
  `groupProductID` INT,
  `groupProductstage` INT,
  `groupProductstageDescription` VARCHAR(100),
  `InceptionDate` DATE,
  `LoanApplicationDetails` LONGTEXT,
  `PaymentMethod` VARCHAR(50),
  `PaymentMethodID` INT,
  `PolicyActive` VARCHAR(10),
  `PolicyApplicationBatchId` VARCHAR(50),
  `policyID` INT,
  `policynottakenup` VARCHAR(10),
  `PolicyNumber` VARCHAR(100),
  `policyreinstated` VARCHAR(10),
  `RecuringPaymentID` INT,
  `SalesRep` INT,
  `smssent` INT,
  `SplitPolicy` VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerpoliciesjournalpayments` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AgentCommPaid` VARCHAR(10),
  `Amount` DECIMAL(15,2),
  `CashBackDone` VARCHAR(10),
  `F_Date` DATETIME,
  `JournalRef` VARCHAR(50),
  `Paid` VARCHAR(10),
  `policyid` INT,
  `Reversed` VARCHAR(10),
  `UnpaidCycleActive` VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomerpolicysaudittrail` (
  id INT NOT NULL AUTO_INCREMENT,
  `Active` INT,
  `customerpolicyid` INT,
  `F_DateEnterState` DATETIME,
  `F_DateExitState` DATETIME,
  `PreviousStateID` INT,
  `PreviousStatus` VARCHAR(100),
  `Status` VARCHAR(100),
  `UserID` VARCHAR(50),
  `UserName` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomers` (
  id INT NOT NULL AUTO_INCREMENT,
  `add1` VARCHAR(255),
  `add2` VARCHAR(255),
  `add3` VARCHAR(255),
  `add4` VARCHAR(255),
  `AdjustmentPer` DECIMAL(6,2),
  `aNumber` VARCHAR(30),
  `aType` VARCHAR(20),
  `Bank` VARCHAR(50),
  `BankID` INT,
  `Barcode` VARCHAR(50),
  `BlockReason` VARCHAR(255),
  `Branch` VARCHAR(50),
  `CardPaid` VARCHAR(10),
  `CardsIssued` INT,
  `CashCustomer` VARCHAR(10),
  `cashoutPercent` DECIMAL(6,2),
  `cashoutPercentofAmount` DECIMAL(15,2),
  `ClientAddSuburb` VARCHAR(255),
  `ClientBankAccountHolder` VARCHAR(100),
  `ClientDOB` VARCHAR(20),
  `ClientGender` VARCHAR(10),
  `Code` VARCHAR(50),
  `countryofresidence` VARCHAR(50),
  `CreditLimit` DECIMAL(15,2),
  `currentBalance` DECIMAL(15,2),
  `CurrentStatus` VARCHAR(100),
  `DefaultPriceList` INT,
  `Description` VARCHAR(255),
  `DiscountTerms` VARCHAR(20),
  `emailaddress` VARCHAR(100),
  `EmployeeRefNumber` VARCHAR(50),
  `EmployerContactNumber` VARCHAR(30),
  `EmployerName` VARCHAR(100),
  `FirstName` VARCHAR(100),
  `Frozen` VARCHAR(10),
  `idnumber` VARCHAR(30),
  `IsEmployed` VARCHAR(10),
  `LoyaltyActive` VARCHAR(10),
  `LoyaltyProfile` INT,
  `loyatyTotal` DECIMAL(15,2),
  `MasterGroup` INT,
  `moneytopoints` DECIMAL(15,4),
  `paymentcycle` VARCHAR(20),
  `paymentdate` DATE,
  `PaymentTerms` INT,
  `paymentwhen` VARCHAR(20),
  `Phone1` VARCHAR(30),
  `preferedComsmethod` VARCHAR(20),
  `PriceWeight` DECIMAL(15,4),
  `redeemthroughpos` VARCHAR(10),
  `Surname` VARCHAR(100),
  `TempLimitIncrease` DECIMAL(15,2),
  `TypeOfCustomer` VARCHAR(20),
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomersearchfields` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (id)
);

CREATE TABLE `clcustomertransactions` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AccountCode` INT,
  `cramount` DECIMAL(15,2),
  `DPeriod` INT,
  `DRAmount` DECIMAL(15,2),
  `DRCR` VARCHAR(10),
  `FDate` DATETIME,
  `pending` INT,
  `SourceDocRef` VARCHAR(50),
  `StoreCode` INT,
  `subaccount` VARCHAR(50),
  `TransDescription` VARCHAR(255),
  `UserID` INT,
  `VatType` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `cldebitorderprofiles` (
  id INT NOT NULL AUTO_INCREMENT,
  `DOType` VARCHAR(20),
  `DOType_Above` VARCHAR(20),
  `DOType_Below` VARCHAR(20),
  `FeeAbove` DECIMAL(15,2),
  `FeeBasic` DECIMAL(15,2),
  `FeeBelow` DECIMAL(15,2),
  `NumberOfDebitOrders` INT,
  `NumberOfTrackingDays` INT,
  `Split_s1` DECIMAL(6,2),
  `Split_s2` DECIMAL(6,2),
  `Threshold` DECIMAL(15,2),
  `TotalInstallments` INT,
  `WeekendAdjustment` VARCHAR(20),
  PRIMARY KEY (id)
);

CREATE TABLE `cldocuments` (
  id INT NOT NULL AUTO_INCREMENT,
  `Description` VARCHAR(255),
  `DocData` LONGTEXT,
  PRIMARY KEY (id)
);

CREATE TABLE `clduediligence` (
  id INT NOT NULL AUTO_INCREMENT,
  `AdvisorUnderSupervision` VARCHAR(10),
  `ClientAgrees` VARCHAR(10),
  `customerid` INT,
  `DueDPIPCategory` VARCHAR(100),
  `DueFPPOANSWER` VARCHAR(50),
  `DueRiskRating` VARCHAR(50),
  `DueSourceofwealthifDPIP` VARCHAR(255),
  `F_Date` DATETIME,
  `IsADPIP` VARCHAR(10),
  `IsAFPPO` VARCHAR(10),
  `MonthlyExpenses` DECIMAL(15,2),
  `MonthlyIncome` DECIMAL(15,2),
  `MonthyAvailable` DECIMAL(15,2),
  `OnUNList` VARCHAR(10),
  `ReasonAffordable` VARCHAR(10),
  `ReasonChildCover` VARCHAR(10),
  `ReasonExtendedFamilyCover` VARCHAR(10),
  `ReasonOther` VARCHAR(255),
  `ReasonSelfCover` VARCHAR(10),
  `ReasonSpouseCover` VARCHAR(10),
  `ReasonVAS` VARCHAR(10),
  `ReplacingExistingPolicy` VARCHAR(10),
  `salesrepid` INT,
  `SOFGrantPension` VARCHAR(10),
  `SOFOther` VARCHAR(255),
  `SOFOwnBusiness` VARCHAR(10),
  `SOFSalary` VARCHAR(10),
  `TheFile` LONGBLOB,
  `TypeOfRelationShip` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clduediligenceattachedpolicies` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `customerpolicyid` INT,
  `diligenceid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clduediligencechecklists` (
  id INT NOT NULL AUTO_INCREMENT,
  `checklistid` INT,
  `checklistitemid` INT,
  `clduediligenceid` INT,
  `Description` VARCHAR(255),
  `ItemsDescription` VARCHAR(255),
  `Responce` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clfuneralpolicyadminprofiles` (
  id INT NOT NULL AUTO_INCREMENT,
  `AccRaisePremium` VARCHAR(10),
  `AccRaiseRiskPremium` VARCHAR(10),
  `AccRunInterAccount` VARCHAR(10),
  `ApplicationFormTemplate` LONGTEXT,
  `CertificateTemplate` LONGTEXT,
  `clientsignsduediligece` VARCHAR(10),
  `code` VARCHAR(50),
  `DOMandate` INT,
  `DueDiligenceTemplate` LONGTEXT,
  `EmailTemplate` LONGTEXT,
  `WhenPolAccepted` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clfuneralpolicyadminprofilessmstriggers` (
  id INT NOT NULL AUTO_INCREMENT,
  `adminprofileid` INT,
  `SendMessage` TEXT,
  `SendMethod` VARCHAR(20),
  `TriggerName` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clfuneralpolicyadminprofilessmstriggersattachments` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `adminprofiletriggerid` INT,
  `attachmenttype` VARCHAR(50),
  `systemdocname` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clgroupsecurity` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `groupid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clinsuranceclientloanagreements` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `branch_cd` VARCHAR(20),
  `capital` DECIMAL(15,2),
  `clientid` INT,
  `initiation` DECIMAL(15,2),
  `loanRef` VARCHAR(50),
  `org_cd` VARCHAR(20),
  `salesrepid` INT,
  `totalAmount` DECIMAL(15,2),
  PRIMARY KEY (id)
);

CREATE TABLE `clinterconcustomers` (
  id INT NOT NULL AUTO_INCREMENT,
  `branch` VARCHAR(50),
  `clientcode` VARCHAR(50),
  `clientid` INT,
  `Employer` VARCHAR(100),
  `FirstName` VARCHAR(100),
  `idnumber` VARCHAR(30),
  `Surname` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clintercondebitorders` (
  id INT NOT NULL AUTO_INCREMENT,
  `branch` VARCHAR(50),
  `ClientNum` VARCHAR(50),
  `create_dt` DATETIME,
  `DateAddedammended` DATETIME,
  `IDNumber` VARCHAR(30),
  `instalment` DECIMAL(15,2),
  `pmt_cycle` VARCHAR(50),
  `PromissoryId` VARCHAR(50),
  `Reference` VARCHAR(50),
  `Status` VARCHAR(50),
  `thebank` VARCHAR(50),
  `totalinstalments` INT,
  `totalValue` DECIMAL(15,2),
  `Type` VARCHAR(20),
  `UserID` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clinterconemployers` (
  id INT NOT NULL AUTO_INCREMENT,
  `branch` VARCHAR(50),
  `employercode` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clinterconinstallments` (
  id INT NOT NULL AUTO_INCREMENT,
  `Amount` DECIMAL(15,2),
  `branch` VARCHAR(50),
  `Cycle` VARCHAR(50),
  `DateAdded` DATETIME,
  `Inst` INT,
  `InstDt` DATETIME,
  `InstStatus` VARCHAR(50),
  `PromissoryId` VARCHAR(50),
  `Track` VARCHAR(50),
  `Type` VARCHAR(20),
  PRIMARY KEY (id)
);

CREATE TABLE `clinterconsplits` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `aet_acc` VARCHAR(50),
  `alloc_amt` DECIMAL(15,2),
  `alloc_ref` VARCHAR(50),
  `branch_cd` VARCHAR(20),
  `DateAdded` DATETIME,
  `org_cd` VARCHAR(20),
  `promissory_id` VARCHAR(50),
  `reply_cd` VARCHAR(10),
  `reply_str` VARCHAR(255),
  `Status` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clinventory` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (id)
);

CREATE TABLE `clinventoryshop` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `ShopCode` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clinventoryspecials` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `ShopID` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clinventorytransactions` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AccountCode` INT,
  `cramount` DECIMAL(15,2),
  `DRAmount` DECIMAL(15,2),
  `StoreCode` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clnumbers` (
  id INT NOT NULL AUTO_INCREMENT,
  `curnum` BIGINT,
  `numchk` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clperiods` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (id)
);

CREATE TABLE `clpolicystages` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `PolicyRelationship` VARCHAR(50),
  `StageID` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clpolicytypes` (
  id INT NOT NULL AUTO_INCREMENT,
  `AgeG` VARCHAR(50),
  `AgentComMonthly` DECIMAL(15,2),
  `AgentComOnceOff` DECIMAL(15,2),
  `Code` VARCHAR(50),
  `Description` VARCHAR(255),
  `ExpenceAccountID` INT,
  `IncomeAccountID` INT,
  `MaxAge` INT,
  `MinAge` INT,
  `PolicyCategorytype` VARCHAR(50),
  `PolicyType` VARCHAR(50),
  `PreAdministrator` DECIMAL(15,2),
  `PreParlour` DECIMAL(15,2),
  `PreUnderwriter` DECIMAL(15,2),
  `Product` VARCHAR(100),
  `repatYesNo` VARCHAR(10),
  `Script` TEXT,
  `TCover` DECIMAL(15,2),
  `UnderwriterID` INT,
  `WaitingPeriodIfWaived` INT,
  `WaitingPeriodMonth` INT,
  `waitingperiodwaived` VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE `clpolicytypescovers` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AccidentalCover` DECIMAL(15,2),
  `CoverAmount` DECIMAL(15,2),
  `MaxAge` INT,
  `MinAge` INT,
  `policyid` INT,
  `RiderCover` DECIMAL(15,2),
  `stage` INT,
  `WaitingPeriodIfWaived` INT,
  `waitingperiodmonth` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clpolicytypesgroupproducts` (
  id INT NOT NULL AUTO_INCREMENT,
  `Description` VARCHAR(255),
  `PremiumParlor` DECIMAL(15,2),
  PRIMARY KEY (id)
);

CREATE TABLE `clpolicytypesgroupproductsstages` (
  id INT NOT NULL AUTO_INCREMENT,
  `StageNumber` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clpolicytypesofrelationships` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `Description` VARCHAR(255),
  PRIMARY KEY (id)
);

CREATE TABLE `clpricelists` (
  id INT NOT NULL AUTO_INCREMENT,
  `Code` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clpricematrix` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `PriceListCode` VARCHAR(50),
  `StoreCode` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clsalesreps` (
  id INT NOT NULL AUTO_INCREMENT,
  `activationmethod` VARCHAR(20),
  `AllowEFT` VARCHAR(10),
  `AllowEFTWithPresence` VARCHAR(10),
  `AllowEWallet` VARCHAR(10),
  `AllowPaycard` VARCHAR(10),
  `AllowSEFT` VARCHAR(10),
  `AllowSEFTWithPresence` VARCHAR(10),
  `AllowTT1` VARCHAR(10),
  `AllowTT1Delayed` VARCHAR(10),
  `AllowTT3` VARCHAR(10),
  `allpsBranch_cdexternal` VARCHAR(50),
  `allpsmachineexternal` VARCHAR(100),
  `allpsmachineinternal` VARCHAR(100),
  `allpsorg_cdexternal` VARCHAR(50),
  `allpspwdexternal` VARCHAR(100),
  `allpspwdinternal` VARCHAR(100),
  `allpsuserexternal` VARCHAR(100),
  `allpsuserinternal` VARCHAR(100),
  `assignedclientcategory` INT,
  `Branch` VARCHAR(50),
  `canaddemployers` VARCHAR(10),
  `cansellcreditlife` VARCHAR(10),
  `cansellstandalone` VARCHAR(10),
  `cansellvoluntarylife` VARCHAR(10),
  `Code` VARCHAR(50),
  `CollectionsProvider` VARCHAR(50),
  `Comoption` VARCHAR(50),
  `ContactNumber` VARCHAR(30),
  `costperinstalmentstandalone` DECIMAL(15,2),
  `defaultAuthentication` VARCHAR(20),
  `defaultAuthenticationlocked` VARCHAR(10),
  `DefaultMandateCount` VARCHAR(20),
  `DefaultMandateCountlocked` VARCHAR(10),
  `DefaultTrackingDays` VARCHAR(20),
  `DefaultTrackingDayslocked` VARCHAR(10),
  `DefaultWeekendTracking` VARCHAR(20),
  `DefaultWeekendTrackinglocked` VARCHAR(10),
  `Description` VARCHAR(255),
  `EWAlletProvider` VARCHAR(50),
  `FeeAgregationPercent` DECIMAL(6,2),
  `IncludeMandateCreation` VARCHAR(10),
  `IncludeMandateManagement` VARCHAR(10),
  `IncomeAndExpenceRequired` VARCHAR(10),
  `isCapitalUsed` VARCHAR(10),
  `IsInitiationFeeUsed` VARCHAR(10),
  `LatestAgentSign` LONGTEXT,
  `LatestClientSign` LONGTEXT,
  `LMSBranchCode` VARCHAR(50),
  `LMSSystemProvider` VARCHAR(50),
  `loanamountmethod` VARCHAR(50),
  `LoanFixedOrReducing` VARCHAR(20),
  `MandateOptions` VARCHAR(100),
  `mandatestatus` VARCHAR(50),
  `mandatestatuslocked` VARCHAR(10),
  `MaxMandateCount` VARCHAR(20),
  `PaycardProvider` VARCHAR(50),
  `standaloncostfirstinst` DECIMAL(15,2),
  `standaloncostsecondinst` DECIMAL(15,2),
  `standaloncoverfirstinst` DECIMAL(15,2),
  `standaloncoversecondinst` DECIMAL(15,2),
  `UnderSupervision` VARCHAR(10),
  `useavs` VARCHAR(10),
  `UserID` VARCHAR(50),
  `UserPswd` VARCHAR(100),
  `UseSignaturePad` VARCHAR(10),
  `voluntaryfixedtermorcontinous` VARCHAR(50),
  `voluntarystandaloneorbundled` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clsalesrepsadminprofile` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `adminprofileid` INT,
  `salesrepid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clsalesrepspolicyproducts` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AdminFixed` DECIMAL(15,2),
  `AdminReducing` DECIMAL(15,2),
  `AirtimeFixed` DECIMAL(15,2),
  `AirtimeReducing` DECIMAL(15,2),
  `CoverFactorMultiple` DECIMAL(15,4),
  `EmploymentStatus` VARCHAR(50),
  `endamount` DECIMAL(15,2),
  `GroceryFixed` DECIMAL(15,2),
  `GroceryReducing` DECIMAL(15,2),
  `policyproductid` INT,
  `rateperonethousand` DECIMAL(15,4),
  `salesrepid` INT,
  `startamount` DECIMAL(15,2),
  `TombStoneFixed` DECIMAL(15,2),
  `TombStoneReducing` DECIMAL(15,2),
  PRIMARY KEY (id)
);

CREATE TABLE `clsalesrepsstructure` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `ChildID` INT,
  `ParentID` INT,
  `ParentName` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clshops` (
  id INT NOT NULL AUTO_INCREMENT,
  `Code` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clsuppliers` (
  id INT NOT NULL AUTO_INCREMENT,
  `Description` VARCHAR(255),
  PRIMARY KEY (id)
);

CREATE TABLE `clsuppliertransactions` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AccountCode` INT,
  `cramount` DECIMAL(15,2),
  `DPeriod` INT,
  `DRAmount` DECIMAL(15,2),
  `DRCR` VARCHAR(10),
  `FDate` DATETIME,
  `pending` INT,
  `SourceDocRef` VARCHAR(50),
  `StoreCode` INT,
  `TransDescription` VARCHAR(255),
  `UserID` INT,
  `VatType` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `cltermstypes` (
  id INT NOT NULL AUTO_INCREMENT,
  `Code` VARCHAR(50),
  `CurrentStartDate` DATE,
  `Description` VARCHAR(255),
  `FrequencyDescriptionForDO` VARCHAR(100),
  `onefromNextStatment` DATE,
  `twofromNextStatment` DATE,
  PRIMARY KEY (id)
);

CREATE TABLE `cltypesofpolicies` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `AdminFee` VARCHAR(10),
  `Code` VARCHAR(50),
  `TotalAdditional` INT,
  `TotalBeneficiaries` INT,
  `TotalDependants` INT,
  `TotalExtended` INT,
  `TotalSpouce` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `clunderwriters` (
  id INT NOT NULL AUTO_INCREMENT,
  `AgeCalcMethod` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `clusers` (
  id INT NOT NULL AUTO_INCREMENT,
  `SecurityGroupId` INT,
  `Shop` VARCHAR(50),
  `UserID` VARCHAR(50),
  `UserPassword` VARCHAR(100),
  PRIMARY KEY (id)
);

CREATE TABLE `clvattpes` (
  id INT NOT NULL AUTO_INCREMENT,
  `Code` VARCHAR(50),
  `VatRate` DECIMAL(6,2),
  PRIMARY KEY (id)
);

CREATE TABLE `tblcustomerinteraccounttransfers` (
  id INT NOT NULL AUTO_INCREMENT,
  `AccountFrom` VARCHAR(50),
  `AccountTo` VARCHAR(50),
  `Amount` DECIMAL(15,2),
  `CustomerID` INT,
  `CustomerName` VARCHAR(255),
  `Description` VARCHAR(255),
  `DPeriod` INT,
  `F_Date` DATETIME,
  `Processed` INT,
  `Reference` VARCHAR(50),
  `shopid` INT,
  `userid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `tblgeneraljournal` (
  id INT NOT NULL AUTO_INCREMENT,
  `Allocate` VARCHAR(20),
  `contraaccount` VARCHAR(50),
  `contraaccountid` INT,
  `contradrcr` VARCHAR(10),
  `DPeriod` INT,
  `F_Date` DATETIME,
  `JournalType` VARCHAR(50),
  `Processed` INT,
  `Reference` VARCHAR(50),
  `ShopId` INT,
  `userid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `tblgeneraljournallines` (
  id INT NOT NULL AUTO_INCREMENT,
  `AccDescription` VARCHAR(255),
  `AccountDescription` VARCHAR(255),
  `AccountID` INT,
  `Allocations` VARCHAR(20),
  `contraaccount` VARCHAR(50),
  `contraaccountid` INT,
  `Credit` DECIMAL(15,2),
  `Debit` DECIMAL(15,2),
  `DPeriod` INT,
  `F_Date` DATETIME,
  `JournalID` INT,
  `jrntype` VARCHAR(5),
  `TransDescription` VARCHAR(255),
  `VatRate` DECIMAL(6,2),
  `Vattype` VARCHAR(50),
  `vattypeid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `tbljournallinesallocations` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `CrBalance` DECIMAL(15,2),
  `Credit` DECIMAL(15,2),
  `Debit` DECIMAL(15,2),
  `DrBalance` DECIMAL(15,2),
  `JournalLineID` INT,
  `shop` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `tblpayments` (
  id INT NOT NULL AUTO_INCREMENT,
  `Account` INT,
  `Reference` VARCHAR(50),
  `TypeOfTrans` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `tblpoliciessales` (
  id INT NOT NULL AUTO_INCREMENT,
  `CellNumber` VARCHAR(30),
  `Cover` DECIMAL(15,2),
  `CustomerID` INT,
  `CustomerName` VARCHAR(255),
  `DateOfBirth` DATE,
  `Description` VARCHAR(255),
  `DPeriod` INT,
  `EffectiveDate` DATE,
  `F_Date` DATETIME,
  `FullNames` VARCHAR(100),
  `Gender` VARCHAR(10),
  `IDNumber` VARCHAR(30),
  `InceptionDate` DATE,
  `MainPolicyID` INT,
  `PaymentMethod` VARCHAR(50),
  `PaymentMethodID` INT,
  `PolicyApplicationBatchId` VARCHAR(50),
  `PolicyType` VARCHAR(50),
  `premiumautoincrease` VARCHAR(10),
  `Processed` INT,
  `Reference` VARCHAR(50),
  `SalesRep` INT,
  `shopid` INT,
  `Stage` INT,
  `Surname` VARCHAR(100),
  `Suspended` INT,
  `Title` VARCHAR(10),
  `userid` INT,
  `waitingperiodwaived` VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE `tblpolicymembers` (
  id INT NOT NULL AUTO_INCREMENT,
  `Address` VARCHAR(255),
  `Age` INT,
  `CellNumber` VARCHAR(30),
  `CurrentStatus` VARCHAR(100),
  `DateOfBirth` DATE,
  `DisabledYN` VARCHAR(10),
  `EffectiveDate` DATE,
  `FullNames` VARCHAR(100),
  `Gender` VARCHAR(10),
  `IDNumber` VARCHAR(30),
  `InceptionDate` DATE,
  `MaritalStatus` VARCHAR(20),
  `MasterPolicyID` INT,
  `policiessubID` INT,
  `PolicyRelation` VARCHAR(50),
  `RelationToMainMember` VARCHAR(50),
  `Stage` INT,
  `StudenYN` VARCHAR(10),
  `Surname` VARCHAR(100),
  `Title` VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE `tblpolicysub` (
  id INT NOT NULL AUTO_INCREMENT,
  `AdminFee` DECIMAL(15,2),
  `AgeG` VARCHAR(50),
  `AgentComMonthly` DECIMAL(15,2),
  `AgentComOnceOff` DECIMAL(15,2),
  `Comoption` VARCHAR(50),
  `ComRunTimes` INT,
  `CurrentStatus` VARCHAR(100),
  `EffectiveDate` DATE,
  `InceptionDate` DATE,
  `JoiningFee` DECIMAL(15,2),
  `LinktoMember` INT,
  `MainProduct` VARCHAR(20),
  `MasterPolicyID` INT,
  `MaxAge` INT,
  `MinAge` INT,
  `PeopleCovered` VARCHAR(50),
  `policyID` INT,
  `PolicyType` VARCHAR(50),
  `PreAdministrator` DECIMAL(15,2),
  `PreParlour` DECIMAL(15,2),
  `PreUnderwriter` DECIMAL(15,2),
  `Stage` INT,
  `TCover` DECIMAL(15,2),
  PRIMARY KEY (id)
);

CREATE TABLE `tblpolicysubcovers` (
  id INT NOT NULL AUTO_INCREMENT,
  `AccidentalCover` DECIMAL(15,2),
  `CoverAmount` DECIMAL(15,2),
  `DefaultMaxAge` INT,
  `DefaultMinAge` INT,
  `EffectiveDate` DATE,
  `memberid` INT,
  `policysubid` INT,
  `RiderCover` DECIMAL(15,2),
  `stage` INT,
  `waitingperiodmonth` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `tblreceipts` (
  id INT NOT NULL AUTO_INCREMENT,
  `Account` INT,
  `Reference` VARCHAR(50),
  `TypeOfTrans` VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE `tblsales` (
  id INT NOT NULL AUTO_INCREMENT,
  `Customer` INT,
  `Reference` VARCHAR(50),
  `userid` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `tblsaleslines` (  -- id assumed (not named in the code)
  id INT NOT NULL AUTO_INCREMENT,
  `SalesID` INT,
  PRIMARY KEY (id)
);

CREATE TABLE `tblversion` (
  id INT NOT NULL AUTO_INCREMENT,
  `AdminFee` DECIMAL(15,2),
  `AdminFeeAccount` VARCHAR(50),
  `AdminFeeVatAccount` INT,
  `avsprovider` VARCHAR(20),
  `DefaultPriceList` INT,
  `duediligencechecklist` INT,
  `DueDiligenceScript` TEXT,
  `EMailTemplate` LONGTEXT,
  `FuneralPolSupplierID` INT,
  `FuneralPolSupplierName` VARCHAR(100),
  `repatAmount` DECIMAL(15,2),
  `repatExpenseAccount` VARCHAR(50),
  `repatSupplier` VARCHAR(100),
  `repatSupplierId` INT,
  `smsuserid` VARCHAR(100),
  `smsuserpsw` VARCHAR(100),
  `VatTypeFuneralPol` INT,
  PRIMARY KEY (id)
);
