-- Tables of the services (tokens, notices, backup outcome, login failures, account security,
-- CRM export records, user CRM settings). Account and contact guids are plain columns.

CREATE TABLE logintoken (
    guid varchar(64) PRIMARY KEY,
    token varchar(128) NOT NULL UNIQUE,
    accountguid varchar(64) NOT NULL,
    ip varchar(64),
    deviceid varchar(255),
    platform varchar(32),
    createtime timestamp,
    isvalid boolean NOT NULL DEFAULT true
);
CREATE INDEX idx_logintoken_accountguid ON logintoken (accountguid);

CREATE TABLE notice (
    guid varchar(64) PRIMARY KEY,
    receiverguid varchar(64) NOT NULL,
    companyguid varchar(64),
    category varchar(32),
    type varchar(64),
    content text,
    createtime timestamp,
    isread boolean NOT NULL DEFAULT false
);
CREATE INDEX idx_notice_receiverguid ON notice (receiverguid, createtime);

CREATE TABLE backupinfo (
    guid varchar(64) PRIMARY KEY,
    lastbackuptime timestamp,
    lastbackuperrormessage text
);

CREATE TABLE loginfailedinfo (
    guid varchar(64) PRIMARY KEY,
    email varchar(255) NOT NULL,
    failuretype varchar(32) NOT NULL,
    failedcount integer NOT NULL DEFAULT 0,
    lastfailedtime timestamp,
    blockeduntil timestamp
);
CREATE INDEX idx_loginfailedinfo_email ON loginfailedinfo (lower(email));

CREATE TABLE accountsecurity (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) NOT NULL,
    platform varchar(32) NOT NULL,
    bindingdeviceenable boolean NOT NULL DEFAULT false,
    accountavailable boolean NOT NULL DEFAULT true,
    bounddeviceid varchar(255),
    UNIQUE (accountguid, platform)
);

CREATE TABLE crmexportinfo (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) NOT NULL,
    contactguid varchar(64) NOT NULL,
    crmtype varchar(32) NOT NULL,
    crmrecordid varchar(255),
    crmaccount varchar(255),
    exporttime timestamp,
    UNIQUE (accountguid, contactguid, crmtype)
);

CREATE TABLE accountcrmsetting (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) NOT NULL UNIQUE,
    usercrmaccount varchar(255)
);
