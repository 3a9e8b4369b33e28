/*
 * Unchecked exception for a user name that conflicts with an existing one.
 */
package com.zenvetia.worldcard.team.exception;

public class UserNameConflictException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserNameConflictException(String message) {
        super(message);
    }
}
