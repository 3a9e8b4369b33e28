/*
 * JPA entity for the session table: one server-side key/value item with its creation time, keyed
 * by a string guid that callers assign.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A short-lived server-side key/value item (e.g. the relative path of an uploaded temporary file).
 */
@Entity
@Table(name = "session")
public class Session {

    @Id
    private String guid;

    private String itemkey;

    private String itemvalue;

    private DateTime createtime;

    public Session() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getItemKey() {
        return itemkey;
    }

    public void setItemKey(String itemkey) {
        this.itemkey = itemkey;
    }

    public String getItemValue() {
        return itemvalue;
    }

    public void setItemValue(String itemvalue) {
        this.itemvalue = itemvalue;
    }

    public DateTime getCreateTime() {
        return createtime;
    }

    public void setCreateTime(DateTime createtime) {
        this.createtime = createtime;
    }
}
