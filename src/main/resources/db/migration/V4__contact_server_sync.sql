-- Contact server (Office 365) sync, SyncContactsOfAccountsWithContactServerJob: an account's contact
-- server and OAuth access token (read by AccountPrivateSettingService.getContactServerSettingsWithToken),
-- where its last sync got to, and per account and contact the id of the record on the contact server.
CREATE TABLE accountcontactserversetting (
    guid varchar(64) PRIMARY KEY,
    accountguid varchar(64) NOT NULL UNIQUE REFERENCES account (guid) ON DELETE CASCADE,
    supportcontactserver varchar(32) NOT NULL,
    accesstoken text NOT NULL,
    lastsynctime timestamp,
    deltalink text
);

ALTER TABLE contactstatusforaccount ADD COLUMN contactserverid varchar(512);
