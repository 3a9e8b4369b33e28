/*
 * Constant-only holder of setting defaults; the private constructor prevents instances, and the
 * value is text, not a boolean.
 */
package com.zenvetia.worldcard.team.config.property;

public final class SystemConstantProperties {

    /**
     * Default of the company setting AUTO_LOCK_UNACTIVE: "true" locks accounts that stay INACTIVE
     * longer than AUTO_LOCK_UNACTIVE_DAYS. Off unless a company turns it on.
     */
    public static final String DEFAULT_AUTO_LOCK_UNACTIVE = "false";

    private SystemConstantProperties() {
    }
}
