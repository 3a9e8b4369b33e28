/*
 * Unchecked exception when the maximum number of owned contacts is exceeded; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class MaxCountExceededContactOwningException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MaxCountExceededContactOwningException(String message) {
        super(message);
    }
}
