/*
 * Maps one key/value configuration row scoped to a company. The company is held as a guid string
 * rather than as an association.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;

/**
 * A per-company configuration value.
 */
@Entity
@Table(name = "globalinfocompany")
public class Globalinfocompany {

    @Id
    private String guid;

    /**
     * Guid is the only identifier, so the mapping does not make a key unique per company.
     */
    private String configkey;

    private String configvalue;

    /**
     * Plain string, so JPA does not check it against any company row.
     */
    private String companyGuid;

    public Globalinfocompany() {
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

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }
}
