/*
 * Unchecked exception when the maximum number of private contacts is exceeded; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class MaxCountExceededContactPrivateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MaxCountExceededContactPrivateException(String message) {
        super(message);
    }
}
