/*
 * Carries one social-network entry between a Contactsocial entity and callers. The constructor
 * copies the guid, type and value, and newContactsocial builds a new entity from the type and
 * value with a fresh random guid.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactsocial;
import com.zenvetia.worldcard.team.enums.ContactSocialType;

/**
 * One social-network entry of a contact.
 */
public class ContactsocialInfo {

    private String guid;
    private ContactSocialType type;
    /**
     * Only guid has a setter, so type and value are set by the entity constructor or by direct
     * field filling.
     */
    private String value;

    public ContactsocialInfo() {
    }

    public ContactsocialInfo(Contactsocial social) {
        this.guid = social.getGuid();
        this.type = social.getSocialType();
        this.value = social.getSocialValue();
    }

    /** A new, unsaved Contactsocial with a fresh guid and this entry's values. */
    public Contactsocial newContactsocial() {
        Contactsocial social = new Contactsocial();
        social.setGuid(UUIDGenerator.getRandomUUID());
        social.setSocialType(type);
        social.setSocialValue(value);
        return social;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactSocialType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
