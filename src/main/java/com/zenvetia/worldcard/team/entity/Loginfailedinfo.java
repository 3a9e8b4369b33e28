/*
 * Maps a login-failure counter row: an e-mail, the failure type, the number of failures in a row,
 * the last failure time and an optional block-until time. It only holds state; incrementing,
 * resetting and comparing blockeduntil with the current time happen outside this class.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.FailureType;
import org.joda.time.DateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Consecutive failures of one e-mail for one failure type, and the time it is blocked until.
 */
@Entity
@Table(name = "loginfailedinfo")
public class Loginfailedinfo {

    @Id
    private String guid;

    /**
     * Keyed by guid, so the mapping does not stop two rows from existing for the same e-mail and
     * failure type.
     */
    private String email;

    @Enumerated(EnumType.STRING)
    private FailureType failuretype;

    /**
     * Primitive, so a new row starts at 0.
     */
    private int failedcount;

    private DateTime lastfailedtime;

    /**
     * Null on a new instance until a block time is set.
     */
    private DateTime blockeduntil;

    public Loginfailedinfo() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public FailureType getFailureType() {
        return failuretype;
    }

    public void setFailureType(FailureType failuretype) {
        this.failuretype = failuretype;
    }

    public int getFailedCount() {
        return failedcount;
    }

    public void setFailedCount(int failedcount) {
        this.failedcount = failedcount;
    }

    public DateTime getLastFailedTime() {
        return lastfailedtime;
    }

    public void setLastFailedTime(DateTime lastfailedtime) {
        this.lastfailedtime = lastfailedtime;
    }

    public DateTime getBlockedUntil() {
        return blockeduntil;
    }

    public void setBlockedUntil(DateTime blockeduntil) {
        this.blockeduntil = blockeduntil;
    }
}
