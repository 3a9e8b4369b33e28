/*
 * Unchecked exception for a password whose length is not accepted; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class PasswordLengthIncorrectException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PasswordLengthIncorrectException(String message) {
        super(message);
    }
}
