/*
 * Unchecked exception for a refused action, optionally naming the account concerned.
 */
package com.zenvetia.worldcard.team.exception;

public class PermissionDeniedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PermissionDeniedException(String message) {
        super(message);
    }

    /**
     * @param message reason of the refusal
     * @param subject the account (display name) the refusal is about; appended to the message
     */
    public PermissionDeniedException(String message, String subject) {
        // For example, message "Not allowed" with subject "admin" gives "Not allowed [admin]". A
        // null subject is printed as "null".
        super(String.format("%s [%s]", message, subject));
    }
}
