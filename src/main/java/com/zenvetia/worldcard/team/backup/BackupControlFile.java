/*
 * Mutable record of one backup's metadata that BackupFileManager writes as JSON. Gson reads the
 * fields by reflection, so the field names are the JSON keys, and renaming one changes the key
 * that existing control files hold. Only backupStatus has a getter; the other values are set and
 * then written.
 */
package com.zenvetia.worldcard.team.backup;

import com.zenvetia.worldcard.team.enums.BackupStatus;
import org.joda.time.DateTime;

/**
 * Contents of a backup folder's control file (wct_backup.json), written and read with Gson.
 * A folder whose status is not FINISHED holds an incomplete backup.
 */
public class BackupControlFile {

    private String postgreSqlVersion;
    /**
     * Compared with FINISHED to tell a complete backup from an incomplete one.
     */
    private BackupStatus backupStatus;
    private String databaseType;
    private String apiVersion;
    /**
     * Written through the Joda DateTime adapter that BackupFileManager registers with Gson.
     */
    private DateTime backupTime;
    /**
     * Two separate sizes, both kept as long values; 0 remains in the JSON when a setter is never
     * called.
     */
    private long backupSizeBytes;
    private long backupDatabaseSize;

    public BackupControlFile() {
    }

    public void setPostgreSqlVersion(String postgreSqlVersion) {
        this.postgreSqlVersion = postgreSqlVersion;
    }

    public BackupStatus getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(BackupStatus backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setBackupTime(DateTime backupTime) {
        this.backupTime = backupTime;
    }

    public void setBackupSizeBytes(long backupSizeBytes) {
        this.backupSizeBytes = backupSizeBytes;
    }

    public void setBackupDatabaseSize(long backupDatabaseSize) {
        this.backupDatabaseSize = backupDatabaseSize;
    }

    @Override
    public String toString() {
        // Lists every field, including those that have no getter, so the whole control file can be
        // printed.
        return "BackupControlFile{postgreSqlVersion='" + postgreSqlVersion + "', backupStatus=" + backupStatus
                + ", databaseType='" + databaseType + "', apiVersion='" + apiVersion + "', backupTime=" + backupTime
                + ", backupSizeBytes=" + backupSizeBytes + ", backupDatabaseSize=" + backupDatabaseSize + "}";
    }
}
