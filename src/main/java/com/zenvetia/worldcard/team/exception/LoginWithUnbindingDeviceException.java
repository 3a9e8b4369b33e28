/*
 * Unchecked exception for a login attempted from a device that is not bound.
 */
package com.zenvetia.worldcard.team.exception;

public class LoginWithUnbindingDeviceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LoginWithUnbindingDeviceException(String message) {
        super(message);
    }
}
