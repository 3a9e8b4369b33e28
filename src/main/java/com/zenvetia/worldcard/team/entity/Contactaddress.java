/*
 * Maps one contactaddress row, a single address belonging to a Contact through contactguid and
 * ordered among its siblings by fieldorder. It can render itself as one line of text, and it
 * compares by content so that copies from different contacts count as the same address.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactFieldType;
import java.util.Objects;
import javax.persistence.*;

/**
 * An address of a contact.
 */
@Entity
@Table(name = "contactaddress")
public class Contactaddress {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Not part of equals or hashCode, so two addresses at different positions still match.
     */
    private int fieldorder;

    @Enumerated(EnumType.STRING)
    private ContactFieldType addresstype;

    private String street;

    private String city;

    private String state;

    private String zip;

    private String countryname;

    private String countrycode;

    private String addressformat;

    public Contactaddress() {
    }

    /** The non-blank parts (street, city, state, zip, country) joined by single spaces; not stored. */
    public String GetFullAddress() {
        StringBuilder sb = new StringBuilder();
        // The order is fixed as street, city, state, zip, country; countrycode and addressformat
        // never appear in the result, and addressformat is not consulted.
        for (String part : new String[] { street, city, state, zip, countryname }) {
            // Null, empty and whitespace-only parts are skipped, so no doubled spaces appear, and
            // all-blank parts give an empty string, never null. Example: street " 5 Oak Rd ", city
            // null, state "", zip "100" and country "Nowhere" yield "5 Oak Rd 100 Nowhere".
            if (part != null && !part.trim().isEmpty()) {
                // A space goes in only after something has been written, so the result never
                // starts with a space.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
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
        if (!(o instanceof Contactaddress)) {
            return false;
        }
        Contactaddress other = (Contactaddress) o;
        // Comparison is exact: case and surrounding spaces matter, so "Main St" and "main st "
        // stay distinct, unlike in GetFullAddress, which trims.
        return Objects.equals(addresstype, other.addresstype)
                && Objects.equals(street, other.street)
                && Objects.equals(city, other.city)
                && Objects.equals(state, other.state)
                && Objects.equals(zip, other.zip)
                && Objects.equals(countryname, other.countryname)
                && Objects.equals(countrycode, other.countrycode)
                && Objects.equals(addressformat, other.addressformat);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares; changing any of them while the object
        // sits in a HashSet or HashMap leaves it under a stale hash.
        return Objects.hash(addresstype, street, city, state, zip, countryname, countrycode, addressformat);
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

    public ContactFieldType getAddressType() {
        return addresstype;
    }

    public void setAddressType(ContactFieldType addresstype) {
        this.addresstype = addresstype;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountryName() {
        return countryname;
    }

    public void setCountryName(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryCode() {
        return countrycode;
    }

    public void setCountryCode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getAddressFormat() {
        return addressformat;
    }

    public void setAddressFormat(String addressformat) {
        this.addressformat = addressformat;
    }
}
