/*
 * Role given when an account is created: BOSS or ASSISTANT.
 */
package com.zenvetia.worldcard.team.enums;

public enum CreateAccountRole {
    BOSS,
    ASSISTANT
}
