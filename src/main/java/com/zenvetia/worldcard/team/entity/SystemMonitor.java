/*
 * JPA entity for the systemmonitor table: one CPU usage reading and the time it was taken.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * One CPU usage sample (percent) of the server.
 */
@Entity
@Table(name = "systemmonitor")
public class SystemMonitor {

    @Id
    private String guid;

    /**
     * This is a primitive double, so a sample whose usage was never set reads as 0.0, never null.
     */
    private double usage;

    private DateTime monitortime;

    public SystemMonitor() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public double getUsage() {
        return usage;
    }

    public void setUsage(double usage) {
        this.usage = usage;
    }

    public DateTime getMonitorTime() {
        return monitortime;
    }

    public void setMonitorTime(DateTime monitortime) {
        this.monitortime = monitortime;
    }
}
