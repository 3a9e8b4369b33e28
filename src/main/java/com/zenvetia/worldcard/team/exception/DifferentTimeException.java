/*
 * Unchecked exception that carries the time-difference details as a DifferentTimeVo alongside its
 * message.
 */
package com.zenvetia.worldcard.team.exception;

import com.zenvetia.worldcard.team.web.api.vo.DifferentTimeVo;

/**
 * The client's request time is too far from the server's time.
 */
public class DifferentTimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Because this field is transient, it is left out when the exception is serialized, so a
     * deserialized copy returns null here.
     */
    private final transient DifferentTimeVo differentTime;

    public DifferentTimeException(DifferentTimeVo differentTime, String message) {
        super(message);
        this.differentTime = differentTime;
    }

    public DifferentTimeVo getDifferentTime() {
        return differentTime;
    }
}
