/*
 * Maps one social-network id of a contact to the contactsocial table, with equality by social type
 * and value only. This lets merged contacts drop repeated ids regardless of guid, owner or
 * position.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactSocialType;
import java.util.Objects;
import javax.persistence.*;

/**
 * A social-network id of a contact.
 */
@Entity
@Table(name = "contactsocial")
public class Contactsocial {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Primitive, so an unset order reads as 0.
     */
    private int fieldorder;

    /**
     * Stored as the constant's name, so renaming a ContactSocialType constant breaks reading
     * existing rows.
     */
    @Enumerated(EnumType.STRING)
    private ContactSocialType socialtype;

    private String socialvalue;

    public Contactsocial() {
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
        if (!(o instanceof Contactsocial)) {
            return false;
        }
        Contactsocial other = (Contactsocial) o;
        // The same value under two different social types counts as two separate entries.
        return Objects.equals(socialtype, other.socialtype)
                && Objects.equals(socialvalue, other.socialvalue);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(socialtype, socialvalue);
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

    public ContactSocialType getSocialType() {
        return socialtype;
    }

    public void setSocialType(ContactSocialType socialtype) {
        this.socialtype = socialtype;
    }

    public String getSocialValue() {
        return socialvalue;
    }

    public void setSocialValue(String socialvalue) {
        this.socialvalue = socialvalue;
    }
}
