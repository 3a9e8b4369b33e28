/*
 * Unchecked exception signalling that an account to be created already exists.
 */
package com.zenvetia.worldcard.team.exception;

public class AccountAlreadyExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccountAlreadyExistsException(String message) {
        super(message);
    }
}
