/*
 * Unchecked exception for a file system type that is not supported.
 */
package com.zenvetia.worldcard.team.exception;

public class UnsupportFileSystemTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportFileSystemTypeException(String message) {
        super(message);
    }
}
