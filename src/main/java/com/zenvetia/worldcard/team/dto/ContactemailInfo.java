/*
 * Carries one e-mail entry between a Contactemail entity and callers. The entity constructor
 * copies the guid, type, address and recognition source, and setters allow filling field by field.
 * newContactemail builds a new entity from these values with a fresh random guid.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.enums.ContactFieldType;
import com.zenvetia.worldcard.team.enums.RecognizeSourceType;

/**
 * One e-mail address of a contact.
 */
public class ContactemailInfo {

    private String guid;
    private ContactFieldType type;
    private String value;
    /**
     * Also copied into new entities, so a rebuilt row keeps the source it was recognized from.
     */
    private RecognizeSourceType recognizeSource;

    public ContactemailInfo() {
    }

    public ContactemailInfo(Contactemail email) {
        this.guid = email.getGuid();
        this.type = email.getEmailType();
        this.value = email.getEmailValue();
        this.recognizeSource = email.getRecognizeSource();
    }

    /** A new, unsaved Contactemail with a fresh guid and this entry's values. */
    public Contactemail newContactemail() {
        Contactemail email = new Contactemail();
        // The guid field is ignored here; setGuid changes only this DTO, never the entities it
        // builds.
        email.setGuid(UUIDGenerator.getRandomUUID());
        email.setEmailType(type);
        email.setEmailValue(value);
        email.setRecognizeSource(recognizeSource);
        return email;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactFieldType getType() {
        return type;
    }

    public void setType(ContactFieldType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public RecognizeSourceType getRecognizeSource() {
        return recognizeSource;
    }

    public void setRecognizeSource(RecognizeSourceType recognizeSource) {
        this.recognizeSource = recognizeSource;
    }
}
