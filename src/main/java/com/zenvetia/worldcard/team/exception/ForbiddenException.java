/*
 * Unchecked exception for a forbidden request; carries a message only.
 */
package com.zenvetia.worldcard.team.exception;

public class ForbiddenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ForbiddenException(String message) {
        super(message);
    }
}
