/*
 * Stores one server registration row in the registry table. Each row holds an attribute key with a
 * value and an extended value, along with the email, reghwid and company name it belongs to and
 * its last update time. The class has plain getters and setters only, with no validation and no
 * defaults.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A stored server registration (licence) record.
 */
@Entity
@Table(name = "registry")
public class Registry {

    /**
     * No generator is declared, so callers assign the guid before persisting.
     */
    @Id
    private String guid;

    private String email;

    private DateTime updatetime;

    private String attributekey;

    private String attributevalue;

    private String attributevalueex;

    private String reghwid;

    private String companyname;

    public Registry() {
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

    public DateTime getUpdateTime() {
        return updatetime;
    }

    public void setUpdateTime(DateTime updatetime) {
        this.updatetime = updatetime;
    }

    public String getAttributeKey() {
        return attributekey;
    }

    public void setAttributeKey(String attributekey) {
        this.attributekey = attributekey;
    }

    public String getAttributeValue() {
        return attributevalue;
    }

    public void setAttributeValue(String attributevalue) {
        this.attributevalue = attributevalue;
    }

    public String getAttributeValueEx() {
        return attributevalueex;
    }

    public void setAttributeValueEx(String attributevalueex) {
        this.attributevalueex = attributevalueex;
    }

    public String getReghwid() {
        return reghwid;
    }

    public void setReghwid(String reghwid) {
        this.reghwid = reghwid;
    }

    public String getCompanyName() {
        return companyname;
    }

    public void setCompanyName(String companyname) {
        this.companyname = companyname;
    }
}
