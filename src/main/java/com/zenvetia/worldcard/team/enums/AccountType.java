/*
 * Account kinds: LOCAL or AD; only these two constants exist.
 */
package com.zenvetia.worldcard.team.enums;

public enum AccountType {
    LOCAL,
    AD
}
