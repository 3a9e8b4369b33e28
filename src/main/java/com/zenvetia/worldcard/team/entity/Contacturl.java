/*
 * Maps one web address of a contact to the contacturl table, with equality by URL type and value
 * only, ignoring guid, owner and position.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactUrlType;
import java.util.Objects;
import javax.persistence.*;

/**
 * A web address of a contact.
 */
@Entity
@Table(name = "contacturl")
public class Contacturl {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Primitive, so an unset order reads as 0.
     */
    private int fieldorder;

    @Enumerated(EnumType.STRING)
    private ContactUrlType urltype;

    private String urlvalue;

    public Contacturl() {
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
        if (!(o instanceof Contacturl)) {
            return false;
        }
        Contacturl other = (Contacturl) o;
        // Compared as exact strings, so addresses that differ only in case or a trailing slash are
        // separate entries. Two null values match.
        return Objects.equals(urltype, other.urltype)
                && Objects.equals(urlvalue, other.urlvalue);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal addresses hash alike in distinct() and hash
        // sets.
        return Objects.hash(urltype, urlvalue);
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

    public ContactUrlType getUrlType() {
        return urltype;
    }

    public void setUrlType(ContactUrlType urltype) {
        this.urltype = urltype;
    }

    public String getUrlValue() {
        return urlvalue;
    }

    public void setUrlValue(String urlvalue) {
        this.urlvalue = urlvalue;
    }
}
