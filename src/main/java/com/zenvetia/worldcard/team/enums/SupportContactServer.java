/*
 * Contact servers supported; OFFICE365 is the only constant defined.
 */
package com.zenvetia.worldcard.team.enums;

public enum SupportContactServer {
    OFFICE365
}
