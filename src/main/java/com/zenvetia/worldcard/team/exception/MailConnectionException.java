/*
 * Unchecked wrapper for mail connection failures; its only constructor requires the underlying
 * cause.
 */
package com.zenvetia.worldcard.team.exception;

public class MailConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MailConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
