/*
 * Unchecked exception for a backup path that is not valid; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class InvalidBackupPathException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidBackupPathException(String message) {
        super(message);
    }
}
