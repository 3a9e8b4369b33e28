/*
 * Unchecked exception for an illegal request or state; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class IllegalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalException(String message) {
        super(message);
    }
}
