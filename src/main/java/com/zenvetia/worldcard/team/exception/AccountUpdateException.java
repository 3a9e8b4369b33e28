/*
 * Unchecked exception for a failed account update; carries a message only.
 */
package com.zenvetia.worldcard.team.exception;

public class AccountUpdateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccountUpdateException(String message) {
        super(message);
    }
}
