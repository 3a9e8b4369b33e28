/*
 * Unchecked exception when the maximum total contact count is exceeded; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class MaxCountExceededContactTotalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MaxCountExceededContactTotalException(String message) {
        super(message);
    }
}
