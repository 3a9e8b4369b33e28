/*
 * Unchecked exception for a failed account creation; carries a message only.
 */
package com.zenvetia.worldcard.team.exception;

public class AccountCreateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccountCreateException(String message) {
        super(message);
    }
}
