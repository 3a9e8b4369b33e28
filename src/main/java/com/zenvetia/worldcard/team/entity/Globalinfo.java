/*
 * Maps one key/value row of server-wide configuration in the globalinfo table. Both the key and
 * the value are plain strings.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;

/**
 * A server-wide configuration value (table created by V1).
 */
@Entity
@Table(name = "globalinfo")
public class Globalinfo {

    @Id
    private String guid;

    /**
     * Nothing in the mapping makes configkey unique; guid is the only identifier.
     */
    private String configkey;

    private String configvalue;

    public Globalinfo() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getConfigKey() {
        return configkey;
    }

    public void setConfigKey(String configkey) {
        this.configkey = configkey;
    }

    public String getConfigValue() {
        return configvalue;
    }

    public void setConfigValue(String configvalue) {
        this.configvalue = configvalue;
    }
}
