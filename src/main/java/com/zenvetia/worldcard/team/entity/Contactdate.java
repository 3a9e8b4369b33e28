/*
 * Maps one contactdate row, a typed date attached to a Contact through contactguid with a position
 * in fieldorder. Identity and position play no part in comparisons, so duplicates from merged
 * contacts collapse.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactDateType;
import java.util.Objects;
import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A dated event (e.g. an anniversary) of a contact.
 */
@Entity
@Table(name = "contactdate")
public class Contactdate {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * The position among a contact's dates; ignored by equals, so a duplicate at another position
     * is still dropped.
     */
    private int fieldorder;

    @Enumerated(EnumType.STRING)
    private ContactDateType datetype;

    private DateTime datevalue;

    public Contactdate() {
    }

    /**
     * Value equality over the field contents (not guid, contact or order), so that merging
     * contacts can drop duplicate entries with distinct().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contactdate)) {
            return false;
        }
        Contactdate other = (Contactdate) o;
        // Joda DateTime.equals also compares chronology and zone, so the same instant held in two
        // zones does not match here.
        return Objects.equals(datetype, other.datetype)
                && Objects.equals(datevalue, other.datevalue);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal dates always hash alike; a null
        // datetype or datevalue hashes without error.
        return Objects.hash(datetype, datevalue);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public int getFieldorder() {
        return fieldorder;
    }

    public void setFieldorder(int fieldorder) {
        this.fieldorder = fieldorder;
    }

    public ContactDateType getDateType() {
        return datetype;
    }

    public void setDateType(ContactDateType datetype) {
        this.datetype = datetype;
    }

    public DateTime getDateValue() {
        return datevalue;
    }

    public void setDateValue(DateTime datevalue) {
        this.datevalue = datevalue;
    }
}
