/*
 * Supported database engines: POSTGRESQL or MSSQL, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum DatabaseType {
    POSTGRESQL,
    MSSQL
}
