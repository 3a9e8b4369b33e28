/*
 * Unchecked exception for a record update that failed; message only.
 */
package com.zenvetia.worldcard.team.exception;

public class RecordUpdateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RecordUpdateException(String message) {
        super(message);
    }
}
