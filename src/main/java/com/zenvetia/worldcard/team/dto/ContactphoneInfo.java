/*
 * Carries one phone number between a Contactphone entity and callers. The constructor copies the
 * guid, type and number, and setters allow filling field by field. newContactphone builds a new
 * entity from the type and number with a fresh random guid.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactphone;
import com.zenvetia.worldcard.team.enums.ContactPhoneType;

/**
 * One phone number of a contact.
 */
public class ContactphoneInfo {

    private String guid;
    private ContactPhoneType type;
    /**
     * The number is kept as text exactly as read; this class does no formatting or validation.
     */
    private String value;

    public ContactphoneInfo() {
    }

    public ContactphoneInfo(Contactphone phone) {
        this.guid = phone.getGuid();
        this.type = phone.getPhoneType();
        this.value = phone.getPhoneValue();
    }

    /** A new, unsaved Contactphone with a fresh guid and this entry's values. */
    public Contactphone newContactphone() {
        Contactphone phone = new Contactphone();
        // The DTO's guid is not copied, so the new entity never has the guid of the row it came
        // from.
        phone.setGuid(UUIDGenerator.getRandomUUID());
        phone.setPhoneType(type);
        phone.setPhoneValue(value);
        return phone;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactPhoneType getType() {
        return type;
    }

    public void setType(ContactPhoneType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
