/*
 * Unchecked exception for registration information that is not correct; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class IncorrectRegistrationInformationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IncorrectRegistrationInformationException(String message) {
        super(message);
    }
}
