/*
 * Carries one postal address between a Contactaddress entity and callers. The entity constructor
 * copies every column, and newContactaddress goes the other way but uses a new random guid instead
 * of the stored one. GetFullAddress builds a one-line text form. The no-argument constructor and
 * setters let the object be filled field by field, as Gson does when MycardInfo is read.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactaddress;
import com.zenvetia.worldcard.team.enums.ContactFieldType;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.lang3.StringUtils;

/**
 * One postal address of a contact.
 */
public class ContactaddressInfo {

    /**
     * Guid of the source entity; it is not reused when a new entity is built.
     */
    private String guid;
    private ContactFieldType type;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String countryCode;
    private String countryName;
    /**
     * Copied through unchanged in both directions; nothing in this class reads it.
     */
    private String addressFormat;

    public ContactaddressInfo() {
    }

    public ContactaddressInfo(Contactaddress address) {
        this.guid = address.getGuid();
        this.type = address.getAddressType();
        this.street = address.getStreet();
        this.city = address.getCity();
        this.state = address.getState();
        this.zip = address.getZip();
        this.countryCode = address.getCountryCode();
        this.countryName = address.getCountryName();
        this.addressFormat = address.getAddressFormat();
    }

    /** A new, unsaved Contactaddress with a fresh guid and this entry's values. */
    public Contactaddress newContactaddress() {
        Contactaddress address = new Contactaddress();
        // A new guid on every call, so two calls give two distinct entities, and the guid read
        // from an existing address never carries over.
        address.setGuid(UUIDGenerator.getRandomUUID());
        address.setAddressType(type);
        address.setStreet(street);
        address.setCity(city);
        address.setState(state);
        address.setZip(zip);
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        address.setAddressFormat(addressFormat);
        return address;
    }

    /** Street, city, state, zip and country name, the non-blank ones trimmed and joined by a space. */
    public String GetFullAddress() {
        // Example: street " 12 Elm Rd ", city "Springfield", a blank state, a null zip and
        // countryName "Canada" give "12 Elm Rd Springfield Canada". Blank and null parts are
        // dropped, so an all-blank address gives an empty string. countryCode is never part of the
        // text.
        return Stream.of(street, city, state, zip, countryName)
                .filter(StringUtils::isNotBlank)
                .map(String::trim)
                .collect(Collectors.joining(" "));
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAddressFormat() {
        return addressFormat;
    }

    public void setAddressFormat(String addressFormat) {
        this.addressFormat = addressFormat;
    }
}
