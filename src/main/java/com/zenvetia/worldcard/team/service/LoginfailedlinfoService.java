/*
 * Declares the reset of login failure limits, kept per e-mail and FailureType.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.enums.FailureType;

public interface LoginfailedlinfoService {

    /** Clears the failure counter (and any block) of the e-mail for that failure type. */
    void resetAccountLimit(String email, FailureType type);
}
