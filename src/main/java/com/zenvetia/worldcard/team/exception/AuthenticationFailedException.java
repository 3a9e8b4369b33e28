/*
 * Unchecked exception for failed authentication; holds the message text and no cause.
 */
package com.zenvetia.worldcard.team.exception;

public class AuthenticationFailedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(String message) {
        super(message);
    }
}
