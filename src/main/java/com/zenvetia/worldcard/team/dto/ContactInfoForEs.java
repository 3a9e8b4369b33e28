/*
 * Immutable search-index view of a Contact, built once by the constructor and read through
 * getters. A missing owner or full text gives a null field, while a missing viewer list gives an
 * empty list.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Contact;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Search-index document of a contact: its owner, who may view it, the deleted flag and the
 * lower-cased full text.
 */
public class ContactInfoForEs {

    private String guid;
    private String ownerAccountGuid;
    private boolean deleted;
    private String textContent;
    private List<String> accountGuidsCanView;

    public ContactInfoForEs(Contact contact) {
        this.guid = contact.getGuid();
        // A contact with no owner account yields a null ownerAccountGuid rather than an exception.
        this.ownerAccountGuid = contact.getOwnerAccount() == null ? null : contact.getOwnerAccount().getGuid();
        this.deleted = contact.getIsDeleted();
        // A contact without a full-text row yields a null textContent.
        this.textContent = contact.getContactfulltexts() == null ? null : contact.getContactfulltexts().getTextContent();
        // Viewer guids keep the iteration order of getAccountsCanView. A null collection becomes
        // an empty list, so getAccountGuidsCanView never returns null.
        this.accountGuidsCanView = contact.getAccountsCanView() == null ? new ArrayList<>()
                : contact.getAccountsCanView().stream().map(Account::getGuid).collect(Collectors.toList());
    }

    public String getGuid() {
        return guid;
    }

    public String getOwnerAccountGuid() {
        return ownerAccountGuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getTextContent() {
        return textContent;
    }

    public List<String> getAccountGuidsCanView() {
        return accountGuidsCanView;
    }
}
