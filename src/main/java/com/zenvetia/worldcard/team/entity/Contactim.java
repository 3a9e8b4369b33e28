/*
 * Maps one contactim row, an instant-messaging id of a Contact joined through contactguid, with a
 * ContactIMType stored by name and a position in fieldorder. Equality looks only at the type and
 * the value.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactIMType;
import java.util.Objects;
import javax.persistence.*;

/**
 * An instant-messaging id of a contact.
 */
@Entity
@Table(name = "contactim")
public class Contactim {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Ignored by equals and hashCode, so the same id at another position still matches.
     */
    private int fieldorder;

    @Enumerated(EnumType.STRING)
    private ContactIMType imtype;

    private String imvalue;

    public Contactim() {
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
        if (!(o instanceof Contactim)) {
            return false;
        }
        Contactim other = (Contactim) o;
        // Exact match on both parts: the same id under two different types counts as two entries,
        // and case differences are kept.
        return Objects.equals(imtype, other.imtype)
                && Objects.equals(imvalue, other.imvalue);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so hash-based collections and distinct() agree with it.
        return Objects.hash(imtype, imvalue);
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

    public ContactIMType getImType() {
        return imtype;
    }

    public void setImType(ContactIMType imtype) {
        this.imtype = imtype;
    }

    public String getImValue() {
        return imvalue;
    }

    public void setImValue(String imvalue) {
        this.imvalue = imvalue;
    }
}
