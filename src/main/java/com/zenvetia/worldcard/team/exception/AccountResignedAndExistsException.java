/*
 * Unchecked exception for an account that exists but is resigned; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class AccountResignedAndExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccountResignedAndExistsException(String message) {
        super(message);
    }
}
