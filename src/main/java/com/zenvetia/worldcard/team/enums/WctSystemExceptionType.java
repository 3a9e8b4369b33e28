/*
 * Contact-count limits reached: in the database, owned, or private.
 */
package com.zenvetia.worldcard.team.enums;

public enum WctSystemExceptionType {
    MAX_CONTACT_NUMBER_IN_DB_REACHED,
    MAX_CONTACT_NUMBER_OWNING_REACHED,
    MAX_CONTACT_NUMBER_IN_PRIVATE_REACHED
}
