/*
 * Unchecked exception for a licence count that exceeds its maximum.
 */
package com.zenvetia.worldcard.team.exception;

public class LicenseCountMaxExceededException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LicenseCountMaxExceededException(String message) {
        super(message);
    }
}
