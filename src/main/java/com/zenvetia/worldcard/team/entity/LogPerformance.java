/*
 * Maps one timing record in the logperformance table: the elapsed time of a request and when it
 * was logged.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * How long one request took (consumetime, ms).
 */
@Entity
@Table(name = "logperformance")
public class LogPerformance {

    @Id
    private String guid;

    /**
     * Primitive long, so an unset value reads as 0 rather than null.
     */
    private long consumetime;

    /**
     * Set by callers and stored through DateTimeConverter.
     */
    private DateTime logtime;

    public LogPerformance() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getConsumetime() {
        return consumetime;
    }

    public void setConsumetime(long consumetime) {
        this.consumetime = consumetime;
    }

    public DateTime getLogTime() {
        return logtime;
    }

    public void setLogTime(DateTime logtime) {
        this.logtime = logtime;
    }
}
