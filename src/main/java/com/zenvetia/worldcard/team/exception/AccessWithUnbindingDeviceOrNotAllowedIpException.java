/*
 * Unchecked exception for access from an unbound device or a disallowed IP, carrying only a
 * message.
 */
package com.zenvetia.worldcard.team.exception;

public class AccessWithUnbindingDeviceOrNotAllowedIpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccessWithUnbindingDeviceOrNotAllowedIpException(String message) {
        super(message);
    }
}
