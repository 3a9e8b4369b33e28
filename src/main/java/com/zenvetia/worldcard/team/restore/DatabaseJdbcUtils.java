package com.zenvetia.worldcard.team.restore;

/**
 * Maintenance operations on a database server. Failures are thrown as
 * exception.DatabaseUtilsRuntimeException.
 */
public interface DatabaseJdbcUtils {

    /** Size of the database on disk, in bytes. */
    long queryDatabaseSize(String databaseName);

    /** Ends every other session connected to the database. */
    void cleanDatabaseSessions(String databaseName);

    /** Drops the database if it exists. */
    void deleteDatabase(String databaseName);

    /** Creates an empty database. */
    void createDatabase(String databaseName);
}
