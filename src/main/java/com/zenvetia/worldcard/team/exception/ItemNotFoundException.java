/*
 * Unchecked exception for a requested item that was not found.
 */
package com.zenvetia.worldcard.team.exception;

public class ItemNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ItemNotFoundException(String message) {
        super(message);
    }
}
