/*
 * Run state of a backup: stopped, running, finished or failed.
 */
package com.zenvetia.worldcard.team.enums;

public enum BackupRunningStaus {
    STOPPED,
    RUNNING,
    FINISHED,
    FAILED
}
