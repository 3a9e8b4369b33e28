/*
 * Unchecked exception for request arguments that fail validation; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class RequestArgumentNotValidException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequestArgumentNotValidException(String message) {
        super(message);
    }
}
