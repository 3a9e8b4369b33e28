/*
 * Carries one URL between a Contacturl entity and callers. The constructor copies the guid, type
 * and value, and setters allow filling field by field. newContacturl builds a new entity from the
 * type and value with a fresh random guid.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contacturl;
import com.zenvetia.worldcard.team.enums.ContactUrlType;

/**
 * One URL of a contact.
 */
public class ContacturlInfo {

    private String guid;
    private ContactUrlType type;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL.
     */
    private String value;

    public ContacturlInfo() {
    }

    public ContacturlInfo(Contacturl url) {
        this.guid = url.getGuid();
        this.type = url.getUrlType();
        this.value = url.getUrlValue();
    }

    /** A new, unsaved Contacturl with a fresh guid and this entry's values. */
    public Contacturl newContacturl() {
        Contacturl url = new Contacturl();
        // A fresh guid on each call; the guid set on this DTO stays on the DTO.
        url.setGuid(UUIDGenerator.getRandomUUID());
        url.setUrlType(type);
        url.setUrlValue(value);
        return url;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactUrlType getType() {
        return type;
    }

    public void setType(ContactUrlType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
