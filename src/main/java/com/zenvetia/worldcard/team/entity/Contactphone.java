/*
 * Maps one phone number of a contact to the contactphone table, with equality by phone type and
 * value only. The same number under the same type on two contacts therefore compares equal.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactPhoneType;
import java.util.Objects;
import javax.persistence.*;

/**
 * A phone number of a contact.
 */
@Entity
@Table(name = "contactphone")
public class Contactphone {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Primitive, so a new entry has order 0 until it is set.
     */
    private int fieldorder;

    @Enumerated(EnumType.STRING)
    private ContactPhoneType phonetype;

    private String phonevalue;

    public Contactphone() {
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
        if (!(o instanceof Contactphone)) {
            return false;
        }
        Contactphone other = (Contactphone) o;
        // Values are compared as exact strings. The same digits written with and without spaces,
        // or filed under different types, are not duplicates, while two null values do match.
        return Objects.equals(phonetype, other.phonetype)
                && Objects.equals(phonevalue, other.phonevalue);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which hash-based deduplication needs.
        return Objects.hash(phonetype, phonevalue);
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

    public ContactPhoneType getPhoneType() {
        return phonetype;
    }

    public void setPhoneType(ContactPhoneType phonetype) {
        this.phonetype = phonetype;
    }

    public String getPhoneValue() {
        return phonevalue;
    }

    public void setPhoneValue(String phonevalue) {
        this.phonevalue = phonevalue;
    }
}
