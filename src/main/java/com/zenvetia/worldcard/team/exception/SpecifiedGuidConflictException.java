/*
 * Unchecked exception when a caller-specified guid conflicts with an existing one.
 */
package com.zenvetia.worldcard.team.exception;

public class SpecifiedGuidConflictException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SpecifiedGuidConflictException(String message) {
        super(message);
    }
}
