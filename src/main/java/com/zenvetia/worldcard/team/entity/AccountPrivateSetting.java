/*
 * Maps the accountprivatesetting row and owns the one-to-one link to Account through the
 * accountguid column. The name-order defaults come from field initializers, so they apply to
 * objects made with new; a loaded row takes whatever its columns hold.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * Per-account private settings. The surname orders are "LF" (last name first) or "FL"
 * (first name first), for Asian and for Western names; new rows start with LF / FL.
 */
@Entity
@Table(name = "accountprivatesetting")
public class AccountPrivateSetting {

    @Id
    private String guid;

    /**
     * Owning side of the link that Account maps with mappedBy, so only setting this field writes
     * accountguid; being lazy, the Account loads on first access within an open session.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accountguid")
    private Account account;

    private DateTime lastnoticecountview;

    private DateTime modifytime;

    /**
     * False on a new instance until set.
     */
    private boolean showownerinfo;

    /**
     * The setters accept any string; nothing here limits the values to LF or FL.
     */
    private String asiansurnameorder = "LF";

    private String westernsurnameorder = "FL";

    public AccountPrivateSetting() {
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

    public DateTime getLastNoticeCountView() {
        return lastnoticecountview;
    }

    public void setLastNoticeCountView(DateTime lastnoticecountview) {
        this.lastnoticecountview = lastnoticecountview;
    }

    public DateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(DateTime modifytime) {
        this.modifytime = modifytime;
    }

    public boolean isShowOwnerInfo() {
        return showownerinfo;
    }

    public void setShowOwnerInfo(boolean showownerinfo) {
        this.showownerinfo = showownerinfo;
    }

    public String getAsianSurnameOrder() {
        return asiansurnameorder;
    }

    public void setAsianSurnameOrder(String asiansurnameorder) {
        this.asiansurnameorder = asiansurnameorder;
    }

    public String getWesternSurnameOrder() {
        return westernsurnameorder;
    }

    public void setWesternSurnameOrder(String westernsurnameorder) {
        this.westernsurnameorder = westernsurnameorder;
    }
}
