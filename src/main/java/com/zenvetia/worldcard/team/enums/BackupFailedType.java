/*
 * Why a backup failed: invalid path, unsupported file system, or unknown.
 */
package com.zenvetia.worldcard.team.enums;

public enum BackupFailedType {
    INVALID_PATH,
    UNSUPPORT_FILE_SYSTEM,
    UNKNOW_TYPE
}
