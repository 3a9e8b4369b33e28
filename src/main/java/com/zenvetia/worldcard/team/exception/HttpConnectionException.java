/*
 * Unchecked exception for HTTP connection failures; the two-argument form keeps the underlying
 * cause.
 */
package com.zenvetia.worldcard.team.exception;

public class HttpConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HttpConnectionException(String message) {
        super(message);
    }

    public HttpConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
