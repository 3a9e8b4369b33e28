/*
 * Maps one security rule row for an account on a platform, keyed to the account by a guid string
 * rather than an association. The platform is stored by enum constant name, and the two flags
 * start false on a new instance until set.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.PlatformForSecurity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Security rule of one account on one platform: whether the account may be used there, and
 * whether it is bound to one device (bounddeviceid, null until a device is bound).
 */
@Entity
@Table(name = "accountsecurity")
public class Accountsecurity {

    @Id
    private String guid;

    /**
     * A plain column, so loading a rule never loads the Account; nothing in this class checks that
     * the guid exists or that the account and platform pair is unique.
     */
    private String accountguid;

    @Enumerated(EnumType.STRING)
    private PlatformForSecurity platform;

    private boolean bindingdeviceenable;

    private boolean accountavailable;

    /**
     * The binding flag and this id are separate fields, so either can be set without the other.
     */
    private String bounddeviceid;

    public Accountsecurity() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAccountGuid() {
        return accountguid;
    }

    public void setAccountGuid(String accountguid) {
        this.accountguid = accountguid;
    }

    public PlatformForSecurity getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformForSecurity platform) {
        this.platform = platform;
    }

    public boolean isBindingDeviceEnable() {
        return bindingdeviceenable;
    }

    public void setBindingDeviceEnable(boolean bindingdeviceenable) {
        this.bindingdeviceenable = bindingdeviceenable;
    }

    public boolean isAccountAvailable() {
        return accountavailable;
    }

    public void setAccountAvailable(boolean accountavailable) {
        this.accountavailable = accountavailable;
    }

    public String getBoundDeviceId() {
        return bounddeviceid;
    }

    public void setBoundDeviceId(String bounddeviceid) {
        this.bounddeviceid = bounddeviceid;
    }
}
