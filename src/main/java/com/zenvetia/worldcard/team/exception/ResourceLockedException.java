/*
 * Unchecked exception for a resource that is locked; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class ResourceLockedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResourceLockedException(String message) {
        super(message);
    }
}
