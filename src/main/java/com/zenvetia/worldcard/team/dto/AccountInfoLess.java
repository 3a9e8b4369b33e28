/*
 * Immutable three-field account view, copied from an Account entity when constructed.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Account;

/**
 * Short account view (guid, email, name), e.g. the accounts a contact is shared to.
 */
public class AccountInfoLess {

    private String guid;
    private String email;
    private String name;

    /**
     * The account must not be null. The name comes from getDisplayName, and later changes to the
     * entity are not reflected here.
     */
    public AccountInfoLess(Account account) {
        this.guid = account.getGuid();
        this.email = account.getEmail();
        this.name = account.getDisplayName();
    }

    public String getGuid() {
        return guid;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
