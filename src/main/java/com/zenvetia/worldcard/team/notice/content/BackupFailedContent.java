/*
 * Immutable value with no getters that pairs a BackupFailedType enum constant with the text of the
 * exception that caused the failure, both stored exactly as the constructor receives them.
 */
package com.zenvetia.worldcard.team.notice.content;

import com.zenvetia.worldcard.team.enums.BackupFailedType;

/**
 * Notice content: a backup failed. The exception message may be null.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class BackupFailedContent {

    private final BackupFailedType failedType;
    private final String exceptionMessage;

    public BackupFailedContent(BackupFailedType failedType, String exceptionMessage) {
        this.failedType = failedType;
        this.exceptionMessage = exceptionMessage;
    }
}
