/*
 * Maps a card row whose account link is lazy and whose three images are raw byte arrays. Two
 * constructors build partial objects. One is for a new row with account and create time. The other
 * is for query results that carry only guid, enabled flag and card JSON.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A shareable my card of an account: MycardInfo JSON plus logo/front/rear images.
 */
@Entity
@Table(name = "accountmycardsetting")
public class Accountmycardsetting {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accountguid")
    private Account account;

    private boolean isenable;

    private String mycardinfo;

    private byte[] logoimage;

    private byte[] frontimage;

    private byte[] rearimage;

    private DateTime createtime;

    public Accountmycardsetting() {
    }

    /**
     * Leaves mycardinfo and all three images null; set them before persisting if the row needs
     * them.
     */
    public Accountmycardsetting(String guid, boolean isenable, Account account, DateTime createtime) {
        this.guid = guid;
        this.isenable = isenable;
        this.account = account;
        this.createtime = createtime;
    }

    /** Used by the DAO's constructor expressions that leave the image columns out. */
    public Accountmycardsetting(String guid, boolean isenable, String mycardinfo) {
        // Constructor-expression results are not managed entities: edits to them are never
        // flushed, and account, createtime and the images stay null.
        this.guid = guid;
        this.isenable = isenable;
        this.mycardinfo = mycardinfo;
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

    public boolean isIsenable() {
        return isenable;
    }

    public void setIsenable(boolean isenable) {
        this.isenable = isenable;
    }

    public String getMycardinfo() {
        return mycardinfo;
    }

    public void setMycardinfo(String mycardinfo) {
        this.mycardinfo = mycardinfo;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes this
     * entity's image; the same holds for the front and rear getters and for arrays passed to the
     * setters.
     */
    public byte[] getLogoimage() {
        return logoimage;
    }

    public void setLogoimage(byte[] logoimage) {
        this.logoimage = logoimage;
    }

    public byte[] getFrontimage() {
        return frontimage;
    }

    public void setFrontimage(byte[] frontimage) {
        this.frontimage = frontimage;
    }

    public byte[] getRearimage() {
        return rearimage;
    }

    public void setRearimage(byte[] rearimage) {
        this.rearimage = rearimage;
    }

    public DateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(DateTime createtime) {
        this.createtime = createtime;
    }
}
