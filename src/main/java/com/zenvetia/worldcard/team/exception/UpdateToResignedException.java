/*
 * Unchecked exception for an update that would set an account to resigned.
 */
package com.zenvetia.worldcard.team.exception;

public class UpdateToResignedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UpdateToResignedException(String message) {
        super(message);
    }
}
