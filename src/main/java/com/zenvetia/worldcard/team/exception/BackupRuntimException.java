/*
 * Unchecked exception for backup failures; the two-argument constructor keeps the underlying cause
 * for stack traces.
 */
package com.zenvetia.worldcard.team.exception;

public class BackupRuntimException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BackupRuntimException(String message) {
        super(message);
    }

    public BackupRuntimException(String message, Throwable cause) {
        super(message, cause);
    }
}
