/*
 * Maps the backupinfo table: a guid key, the time of a last backup as a Joda DateTime and a last
 * error message as text, with no logic beyond the accessors.
 */
package com.zenvetia.worldcard.team.entity;

import org.joda.time.DateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Outcome of the backups (one row): time of the last successful backup and the last error.
 */
@Entity
@Table(name = "backupinfo")
public class Backupinfo {

    @Id
    private String guid;

    private DateTime lastbackuptime;

    private String lastbackuperrormessage;

    public Backupinfo() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public DateTime getLastBackupTime() {
        return lastbackuptime;
    }

    public void setLastBackupTime(DateTime lastbackuptime) {
        this.lastbackuptime = lastbackuptime;
    }

    public String getLastBackupErrorMessage() {
        return lastbackuperrormessage;
    }

    public void setLastBackupErrorMessage(String lastbackuperrormessage) {
        this.lastbackuperrormessage = lastbackuperrormessage;
    }
}
