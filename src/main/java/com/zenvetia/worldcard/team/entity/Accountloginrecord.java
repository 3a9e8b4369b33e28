/*
 * Maps one row per login, tying a login time to an account; many records can point at the same
 * account.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * One successful login of an account.
 */
@Entity
@Table(name = "accountloginrecord")
public class Accountloginrecord {

    @Id
    private String guid;

    /**
     * Lazy many-to-one through accountguid, so reading a record does not load the Account until it
     * is accessed within an open session.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accountguid")
    private Account account;

    private DateTime logintime;

    public Accountloginrecord() {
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

    public DateTime getLogintime() {
        return logintime;
    }

    public void setLogintime(DateTime logintime) {
        this.logintime = logintime;
    }
}
