/*
 * Maps the company table as a plain holder of a guid key, a name and a telephone number, with no
 * relations and no logic beyond field accessors.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;

/**
 * A company (tenant).
 */
@Entity
@Table(name = "company")
public class Company {

    @Id
    private String guid;

    private String name;

    private String tel;

    public Company() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
