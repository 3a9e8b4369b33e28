-- Tables of the JPA entities in package entity (globalinfo and the Quartz tables come from V1).
-- Column names follow Spring Boot's naming: a lower-case field keeps its name, a camelCase field
-- becomes snake_case (companyGuid -> company_guid, contentData -> content_data). Enums are stored
-- by name. Timestamps are local times without zone (DateTimeConverter).

CREATE TABLE company (
    guid varchar(64) PRIMARY KEY,
    name text,
    tel varchar(255)
);

CREATE TABLE globalinfocompany (
    guid varchar(64) PRIMARY KEY,
    configkey varchar(255) NOT NULL,
    configvalue text,
    company_guid varchar(64)
);
CREATE INDEX idx_globalinfocompany_key ON globalinfocompany (configkey, company_guid);

CREATE TABLE session (
    guid varchar(64) PRIMARY KEY,
    itemkey varchar(255),
    itemvalue text,
    createtime timestamp
);
CREATE INDEX idx_session_itemkey ON session (itemkey);

CREATE TABLE registry (
    guid varchar(64) PRIMARY KEY,
    email varchar(255),
    updatetime timestamp,
    attributekey varchar(255),
    attributevalue text,
    attributevalueex text,
    reghwid varchar(255),
    companyname text
);

CREATE TABLE systemmonitor (
    guid varchar(64) PRIMARY KEY,
    usage double precision NOT NULL DEFAULT 0,
    monitortime timestamp
);
CREATE INDEX idx_systemmonitor_time ON systemmonitor (monitortime);

CREATE TABLE logperformance (
    guid varchar(64) PRIMARY KEY,
    consumetime bigint NOT NULL DEFAULT 0,
    logtime timestamp
);
CREATE INDEX idx_logperformance_time ON logperformance (logtime);

CREATE TABLE customfield (
    guid varchar(64) PRIMARY KEY,
    customfieldcontactattribute varchar(64)
);

CREATE TABLE picklistcontent (
    guid varchar(64) PRIMARY KEY,
    content text
);

CREATE TABLE account (
    guid varchar(64) PRIMARY KEY,
    email varchar(255),
    displayname text,
    password text,
    role varchar(64),
    status varchar(64),
    company_guid varchar(64),
    accountsubscriptionstatus varchar(64),
    lastpasswordchangetime timestamp,
    assistantguid varchar(64),
    exportability boolean NOT NULL DEFAULT false,
    secretary boolean NOT NULL DEFAULT false,
    printability boolean NOT NULL DEFAULT false,
    accounttype varchar(64),
    activedirectoryserver text,
    activedirectorybasedn text,
    activedirectoryaccountmail varchar(255),
    activedirectoryguid varchar(255),
    bossguid varchar(64) REFERENCES account (guid) ON DELETE SET NULL,
    createtime timestamp,
    logofilepath text,
    lockissue varchar(64),
    lockcase varchar(64),
    inheritedaccount varchar(64),
    inheritancestatus varchar(64),
    inheritdate timestamp,
    resigndate timestamp,
    contactcountinprivate integer NOT NULL DEFAULT 0
);
CREATE INDEX idx_account_email ON account (lower(email));
CREATE INDEX idx_account_company ON account (company_guid);
CREATE INDEX idx_account_boss ON account (bossguid);

CREATE TABLE accountprivatesetting (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) UNIQUE REFERENCES account (guid) ON DELETE CASCADE,
    lastnoticecountview timestamp,
    modifytime timestamp,
    showownerinfo boolean NOT NULL DEFAULT false,
    asiansurnameorder varchar(8),
    westernsurnameorder varchar(8)
);

CREATE TABLE accountloginrecord (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) REFERENCES account (guid) ON DELETE CASCADE,
    logintime timestamp
);
CREATE INDEX idx_accountloginrecord_account ON accountloginrecord (accountguid);

CREATE TABLE accountmycardsetting (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) REFERENCES account (guid) ON DELETE CASCADE,
    isenable boolean NOT NULL DEFAULT false,
    mycardinfo text,
    logoimage bytea,
    frontimage bytea,
    rearimage bytea,
    createtime timestamp
);
CREATE INDEX idx_accountmycardsetting_account ON accountmycardsetting (accountguid);

CREATE TABLE accountsharetargetsetting (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) REFERENCES account (guid) ON DELETE CASCADE,
    sharedaccountguid varchar(64)
);
CREATE INDEX idx_accountsharetargetsetting_account ON accountsharetargetsetting (accountguid);
CREATE INDEX idx_accountsharetargetsetting_shared ON accountsharetargetsetting (sharedaccountguid);

CREATE TABLE category (
    guid varchar(64) PRIMARY KEY,
    name text,
    categorytype varchar(64),
    isdeleted boolean NOT NULL DEFAULT false,
    owneraccountguid varchar(64) REFERENCES account (guid) ON DELETE CASCADE,
    inheritecategoryguid varchar(64)
);
CREATE INDEX idx_category_owner ON category (owneraccountguid, categorytype);

CREATE TABLE contact (
    guid varchar(64) PRIMARY KEY,
    owneraccountguid varchar(64) REFERENCES account (guid),
    isdeleted boolean NOT NULL DEFAULT false,
    iscorrected boolean NOT NULL DEFAULT false,
    isvertify boolean NOT NULL DEFAULT false,
    creatorguid varchar(64),
    editorguid varchar(64),
    company_guid varchar(64),
    modifytime timestamp,
    modifytimeforsearch bigint NOT NULL DEFAULT 0,
    modifytimefordisplay timestamp,
    createtime timestamp,
    modifytimeforcrmsync timestamp,
    modifytimeforcontactserversync timestamp,
    birthday timestamp,
    note text,
    nickname text,
    uniformnumber text,
    recoglanguagefront varchar(64),
    recoglanguageback varchar(64),
    textsha1 varchar(64)
);
CREATE INDEX idx_contact_owner ON contact (owneraccountguid);
CREATE INDEX idx_contact_company ON contact (company_guid);
CREATE INDEX idx_contact_modifytime ON contact (modifytime);

-- The categories holding a contact. The primary key name is the one GlobalUtils looks for in a
-- duplicate-key error.
CREATE TABLE contact_category (
    contactguid varchar(64) NOT NULL REFERENCES contact (guid) ON DELETE CASCADE,
    categoryguid varchar(64) NOT NULL REFERENCES category (guid) ON DELETE CASCADE,
    CONSTRAINT idx_17010_primary PRIMARY KEY (categoryguid, contactguid)
);
CREATE INDEX idx_contact_category_contact ON contact_category (contactguid);

-- The accounts a contact is shared to.
CREATE TABLE contact_accountcanview (
    contactguid varchar(64) NOT NULL REFERENCES contact (guid) ON DELETE CASCADE,
    accountguid varchar(64) NOT NULL REFERENCES account (guid) ON DELETE CASCADE,
    PRIMARY KEY (contactguid, accountguid)
);
CREATE INDEX idx_contact_accountcanview_account ON contact_accountcanview (accountguid);

CREATE TABLE contactname (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer,
    firstname text,
    lastname text,
    middlename text,
    prefix text,
    suffix text,
    firstnamepronunce text,
    lastnamepronunce text,
    recognizesource varchar(64)
);
CREATE INDEX idx_contactname_contact ON contactname (contactguid);

CREATE TABLE contactjobinfo (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer,
    companyname text,
    companypronunce text,
    department text,
    jobtitle text
);
CREATE INDEX idx_contactjobinfo_contact ON contactjobinfo (contactguid);

CREATE TABLE contactaddress (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    addresstype varchar(64),
    street text,
    city text,
    state text,
    zip text,
    countryname text,
    countrycode varchar(64),
    addressformat varchar(255)
);
CREATE INDEX idx_contactaddress_contact ON contactaddress (contactguid);

CREATE TABLE contactdate (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    datetype varchar(64),
    datevalue timestamp
);
CREATE INDEX idx_contactdate_contact ON contactdate (contactguid);

CREATE TABLE contactphone (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    phonetype varchar(64),
    phonevalue text
);
CREATE INDEX idx_contactphone_contact ON contactphone (contactguid);

CREATE TABLE contacturl (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    urltype varchar(64),
    urlvalue text
);
CREATE INDEX idx_contacturl_contact ON contacturl (contactguid);

CREATE TABLE contactim (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    imtype varchar(64),
    imvalue text
);
CREATE INDEX idx_contactim_contact ON contactim (contactguid);

CREATE TABLE contactemail (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    emailtype varchar(64),
    emailvalue text,
    recognizesource varchar(64)
);
CREATE INDEX idx_contactemail_contact ON contactemail (contactguid);

CREATE TABLE contactsocial (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldorder integer NOT NULL DEFAULT 0,
    socialtype varchar(64),
    socialvalue text
);
CREATE INDEX idx_contactsocial_contact ON contactsocial (contactguid);

CREATE TABLE contactcustomdata (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    fieldsettingguid varchar(64),
    fieldtype varchar(64),
    textvalue text
);
CREATE INDEX idx_contactcustomdata_contact ON contactcustomdata (contactguid);

-- Mapped twice: Contactimage (without content_data and isdeleted) and Contactimagewithcontent.
-- An image row outlives its contact (detached).
CREATE TABLE contactimage (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE SET NULL,
    imagetype varchar(64),
    sha1 varchar(64),
    filepath text,
    createtime timestamp,
    updatetime timestamp,
    content_data bytea,
    isdeleted boolean NOT NULL DEFAULT false
);
CREATE INDEX idx_contactimage_contact ON contactimage (contactguid);
CREATE INDEX idx_contactimage_createtime ON contactimage (createtime);

CREATE TABLE contactimageactionlog (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64),
    imagetype varchar(64),
    filepath text,
    actiontype varchar(64),
    actiontime timestamp
);
CREATE INDEX idx_contactimageactionlog_time ON contactimageactionlog (actiontime);

CREATE TABLE contactsimpleinfo (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) UNIQUE REFERENCES contact (guid) ON DELETE CASCADE,
    createtime timestamp,
    company text,
    jobtitle text,
    department text,
    fullnameeastfirstwestfirst text,
    fullnameeastfirstwestlast text,
    fullnameeastlastwestfirst text,
    fullnameeastlastwestlast text
);

CREATE TABLE contactfulltext (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) UNIQUE REFERENCES contact (guid) ON DELETE CASCADE,
    textcontent text
);

CREATE TABLE contactstatusforaccount (
    guid varchar(64) PRIMARY KEY,
    contactguid varchar(64) REFERENCES contact (guid) ON DELETE CASCADE,
    accountguid varchar(64) REFERENCES account (guid) ON DELETE CASCADE,
    isdeletedfromaccount boolean NOT NULL DEFAULT false,
    statusupdatetime timestamp,
    modifytimeforcrmsync timestamp,
    modifytimeforcontactserversync timestamp,
    categoryguids text,
    categorysha1 varchar(64),
    crmexportfailedreason varchar(64)
);
CREATE INDEX idx_contactstatusforaccount_account ON contactstatusforaccount (accountguid, statusupdatetime);
CREATE INDEX idx_contactstatusforaccount_contact ON contactstatusforaccount (contactguid);
