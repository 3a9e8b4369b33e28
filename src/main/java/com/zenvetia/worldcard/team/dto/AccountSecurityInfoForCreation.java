/*
 * Mutable security setting for one platform, made of the platform and two flags, read and written
 * through plain getters and setters.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.enums.PlatformForSecurity;

/**
 * Security rule for one platform, given when an account is created.
 */
public class AccountSecurityInfoForCreation {

    /**
     * Null until setPlatform is called.
     */
    private PlatformForSecurity platform;
    /**
     * Stays false, the Java default, when never set; accountAvailable behaves the same way.
     */
    private boolean bindingDeviceEnable;
    private boolean accountAvailable;

    public PlatformForSecurity getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformForSecurity platform) {
        this.platform = platform;
    }

    public boolean isBindingDeviceEnable() {
        return bindingDeviceEnable;
    }

    public void setBindingDeviceEnable(boolean bindingDeviceEnable) {
        this.bindingDeviceEnable = bindingDeviceEnable;
    }

    public boolean isAccountAvailable() {
        return accountAvailable;
    }

    public void setAccountAvailable(boolean accountAvailable) {
        this.accountAvailable = accountAvailable;
    }
}
