/*
 * Carries one IM entry between a Contactim entity and a new, unsaved one. Built from an entity, it
 * copies guid, type and value. newContactim goes the other way but always issues a fresh guid, so
 * this entry's guid is never reused.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactim;
import com.zenvetia.worldcard.team.enums.ContactIMType;

/**
 * One instant-messaging id of a contact.
 */
public class ContactIMInfo {

    private String guid;
    private ContactIMType type;
    private String value;

    /**
     * Leaves every field null.
     */
    public ContactIMInfo() {
    }

    public ContactIMInfo(Contactim im) {
        this.guid = im.getGuid();
        this.type = im.getImType();
        this.value = im.getImValue();
    }

    /** A new, unsaved Contactim with a fresh guid and this entry's values. */
    public Contactim newContactim() {
        Contactim im = new Contactim();
        // Draws a new guid on every call, so two calls give two distinct Contactim objects.
        im.setGuid(UUIDGenerator.getRandomUUID());
        im.setImType(type);
        im.setImValue(value);
        return im;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactIMType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
