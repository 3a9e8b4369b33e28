/*
 * Carries one contact date between a Contactdate entity and callers. The constructor copies the
 * guid, type and value, and newConctactdate builds a new entity with a fresh random guid and the
 * same type and value.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactdate;
import com.zenvetia.worldcard.team.enums.ContactDateType;
import org.joda.time.DateTime;

/**
 * One date (anniversary etc.) of a contact.
 */
public class ContactdateInfo {

    private String guid;
    private ContactDateType type;
    /**
     * The same Joda DateTime instance is passed in both directions; this class never shifts its
     * time zone.
     */
    private DateTime value;

    public ContactdateInfo() {
    }

    public ContactdateInfo(Contactdate date) {
        this.guid = date.getGuid();
        this.type = date.getDateType();
        this.value = date.getDateValue();
    }

    /** A new, unsaved Contactdate with a fresh guid and this entry's values. */
    public Contactdate newConctactdate() {
        Contactdate date = new Contactdate();
        date.setGuid(UUIDGenerator.getRandomUUID());
        date.setDateType(type);
        date.setDateValue(value);
        return date;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactDateType getType() {
        return type;
    }

    public DateTime getValue() {
        return value;
    }
}
