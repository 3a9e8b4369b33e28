/*
 * Backup progress with two states only: INIT and FINISHED.
 */
package com.zenvetia.worldcard.team.enums;

public enum BackupStatus {
    INIT,
    FINISHED
}
