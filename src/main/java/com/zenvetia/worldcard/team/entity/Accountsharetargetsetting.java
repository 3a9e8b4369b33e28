/*
 * Maps one row of accountsharetargetsetting: an owning Account, joined through accountguid, paired
 * with the guid of another account kept as a plain string.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;

/**
 * An account (sharedaccountguid) that the owning account shares its contacts to.
 */
@Entity
@Table(name = "accountsharetargetsetting")
public class Accountsharetargetsetting {

    @Id
    private String guid;

    /**
     * Loaded lazily, so reading it outside an open persistence session fails.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accountguid")
    private Account account;

    /**
     * No relation is mapped for this column, so JPA never loads that account or checks that it
     * exists.
     */
    private String sharedaccountguid;

    public Accountsharetargetsetting() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getSharedaccountguid() {
        return sharedaccountguid;
    }

    public void setSharedaccountguid(String sharedaccountguid) {
        this.sharedaccountguid = sharedaccountguid;
    }
}
