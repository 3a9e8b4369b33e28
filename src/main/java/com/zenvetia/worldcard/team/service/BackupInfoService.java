/*
 * Declares the backup bookkeeping calls: current PostgreSQL version, last backup time and last
 * backup error.
 */
package com.zenvetia.worldcard.team.service;

import org.joda.time.DateTime;

public interface BackupInfoService {

    String getCurrentPostgreSqlVersion();

    void setLastBackupTime(DateTime time);

    /** An empty string clears the error. */
    void updateLastBackupErrorMessage(String failedContentJson);
}
