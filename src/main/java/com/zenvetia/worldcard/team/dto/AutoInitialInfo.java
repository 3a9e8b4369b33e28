/*
 * Immutable pair of a service id and a database name, fixed at construction.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * Result of the automatic initialisation: the service id and the database name.
 */
public class AutoInitialInfo {

    private String serviceID;
    private String databaseName;

    /**
     * Stores both values as given, nulls included.
     */
    public AutoInitialInfo(String serviceID, String databaseName) {
        this.serviceID = serviceID;
        this.databaseName = databaseName;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
