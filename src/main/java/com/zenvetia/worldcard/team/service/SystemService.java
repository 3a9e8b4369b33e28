/*
 * Declares one read of a stored UI switch.
 */
package com.zenvetia.worldcard.team.service;

public interface SystemService {

    /** True when the stored "simplify UI" switch is on. */
    boolean GetSimplifyUI();
}
