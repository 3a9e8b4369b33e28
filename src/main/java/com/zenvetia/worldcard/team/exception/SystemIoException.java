/*
 * Unchecked exception for a system input/output failure; message only, no cause.
 */
package com.zenvetia.worldcard.team.exception;

public class SystemIoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SystemIoException(String message) {
        super(message);
    }
}
