/*
 * Maps one name of a contact to the contactname table, with equality defined by the seven name
 * parts. The guid, owning contact, fieldorder and recognizesource are not compared. As a result,
 * two names that differ only in recognize source count as duplicates, and distinct() on an ordered
 * stream keeps the first of them. The contact link is lazy.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.RecognizeSourceType;
import java.util.Objects;
import javax.persistence.*;

/**
 * A name of a contact.
 */
@Entity
@Table(name = "contactname")
public class Contactname {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Boxed, so a missing order reads back as null. The int setter cannot store null.
     */
    private Integer fieldorder;

    private String firstname;

    private String lastname;

    private String middlename;

    private String prefix;

    private String suffix;

    private String firstnamepronunce;

    private String lastnamepronunce;

    /**
     * Stored as the constant's name, so renaming a RecognizeSourceType constant leaves existing
     * rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private RecognizeSourceType recognizesource;

    public Contactname() {
    }

    public Integer getFieldOrder() {
        return fieldorder;
    }

    public void setFieldOrder(int fieldorder) {
        this.fieldorder = fieldorder;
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
        if (!(o instanceof Contactname)) {
            return false;
        }
        Contactname other = (Contactname) o;
        // For example, prefix "X" with lastname "A" and prefix null with lastname "A" are not
        // equal. The same strings under different guids or sources are equal.
        return Objects.equals(firstname, other.firstname)
                && Objects.equals(lastname, other.lastname)
                && Objects.equals(middlename, other.middlename)
                && Objects.equals(prefix, other.prefix)
                && Objects.equals(suffix, other.suffix)
                && Objects.equals(firstnamepronunce, other.firstnamepronunce)
                && Objects.equals(lastnamepronunce, other.lastnamepronunce);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals. Adding a field to one but not the other
        // would let equal names land in different buckets.
        return Objects.hash(firstname, lastname, middlename, prefix, suffix, firstnamepronunce, lastnamepronunce);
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

    public String getFirstName() {
        return firstname;
    }

    public void setFirstName(String firstname) {
        this.firstname = firstname;
    }

    public String getLastName() {
        return lastname;
    }

    public void setLastName(String lastname) {
        this.lastname = lastname;
    }

    public String getMiddleName() {
        return middlename;
    }

    public void setMiddleName(String middlename) {
        this.middlename = middlename;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFirstNamePronunce() {
        return firstnamepronunce;
    }

    public void setFirstNamePronunce(String firstnamepronunce) {
        this.firstnamepronunce = firstnamepronunce;
    }

    public String getLastNamePronunce() {
        return lastnamepronunce;
    }

    public void setLastNamePronunce(String lastnamepronunce) {
        this.lastnamepronunce = lastnamepronunce;
    }

    public RecognizeSourceType getRecognizeSource() {
        return recognizesource;
    }

    public void setRecognizeSource(RecognizeSourceType recognizesource) {
        this.recognizesource = recognizesource;
    }
}
