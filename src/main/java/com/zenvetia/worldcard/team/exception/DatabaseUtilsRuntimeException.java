/*
 * Unchecked wrapper for database utility failures; its only constructor requires the underlying
 * cause.
 */
package com.zenvetia.worldcard.team.exception;

public class DatabaseUtilsRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseUtilsRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
