/*
 * Plain mapped bean with three string columns and no logic; it links to its account only by a guid
 * string.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The CRM account a user exports contacts to (one row per account at most).
 */
@Entity
@Table(name = "accountcrmsetting")
public class Accountcrmsetting {

    @Id
    private String guid;

    /**
     * A plain column rather than an association, so loading this row never loads the Account, and
     * nothing here checks that the guid exists.
     */
    private String accountguid;

    private String usercrmaccount;

    public Accountcrmsetting() {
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

    public String getUserCRMAccount() {
        return usercrmaccount;
    }

    public void setUserCRMAccount(String usercrmaccount) {
        this.usercrmaccount = usercrmaccount;
    }
}
