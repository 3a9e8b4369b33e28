/*
 * Maps one contactemail row, an address attached to a Contact through contactguid with an email
 * type, a position and a record of how the value was recognised. Comparison covers only the type
 * and the value.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactFieldType;
import com.zenvetia.worldcard.team.enums.RecognizeSourceType;
import java.util.Objects;
import javax.persistence.*;

/**
 * An e-mail address of a contact.
 */
@Entity
@Table(name = "contactemail")
public class Contactemail {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    private int fieldorder;

    @Enumerated(EnumType.STRING)
    private ContactFieldType emailtype;

    private String emailvalue;

    /**
     * Excluded from equals and hashCode, so two emails that differ only in this source count as
     * one, and distinct() keeps whichever comes first.
     */
    @Enumerated(EnumType.STRING)
    private RecognizeSourceType recognizesource;

    public Contactemail() {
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
        if (!(o instanceof Contactemail)) {
            return false;
        }
        Contactemail other = (Contactemail) o;
        // Exact string match: values that differ only in letter case or stray spaces count as
        // different addresses.
        return Objects.equals(emailtype, other.emailtype)
                && Objects.equals(emailvalue, other.emailvalue);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal emails always land in the same hash bucket;
        // changing them while the object is held in a hash-based set breaks lookups.
        return Objects.hash(emailtype, emailvalue);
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

    public ContactFieldType getEmailType() {
        return emailtype;
    }

    public void setEmailType(ContactFieldType emailtype) {
        this.emailtype = emailtype;
    }

    public String getEmailValue() {
        return emailvalue;
    }

    public void setEmailValue(String emailvalue) {
        this.emailvalue = emailvalue;
    }

    public RecognizeSourceType getRecognizeSource() {
        return recognizesource;
    }

    public void setRecognizeSource(RecognizeSourceType recognizesource) {
        this.recognizesource = recognizesource;
    }
}
