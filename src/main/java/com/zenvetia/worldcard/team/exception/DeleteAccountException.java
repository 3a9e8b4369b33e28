/*
 * Unchecked exception for a failed account deletion; carries a message only.
 */
package com.zenvetia.worldcard.team.exception;

public class DeleteAccountException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DeleteAccountException(String message) {
        super(message);
    }
}
