/*
 * Carries one contact name between a Contactname entity and callers. The constructor copies the
 * guid, name parts, readings and recognition source, and newContactname builds a new entity from
 * these with a fresh random guid. Only guid, firstName and recognizeSource have setters; the other
 * parts are set by the entity constructor or by direct field filling, as Gson does when MycardInfo
 * is read.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.enums.RecognizeSourceType;

/**
 * One name of a contact.
 */
public class ContactnameInfo {

    private String guid;
    private String firstName;
    private String lastName;
    private String middleName;
    private String prefix;
    private String suffix;
    /**
     * Readings of the first and last name, copied in both directions like the other parts.
     */
    private String firstNamePronunce;
    private String lastNamePronunce;
    /**
     * Also copied into new entities, so a rebuilt name keeps the source it was recognized from.
     */
    private RecognizeSourceType recognizeSource;

    public ContactnameInfo() {
    }

    public ContactnameInfo(Contactname name) {
        this.guid = name.getGuid();
        this.firstName = name.getFirstName();
        this.lastName = name.getLastName();
        this.middleName = name.getMiddleName();
        this.prefix = name.getPrefix();
        this.suffix = name.getSuffix();
        this.firstNamePronunce = name.getFirstNamePronunce();
        this.lastNamePronunce = name.getLastNamePronunce();
        this.recognizeSource = name.getRecognizeSource();
    }

    /** A new, unsaved Contactname with a fresh guid and this name's values. */
    public Contactname newContactname() {
        Contactname name = new Contactname();
        // The guid field is ignored here, so two calls give two entities with different guids.
        name.setGuid(UUIDGenerator.getRandomUUID());
        name.setFirstName(firstName);
        name.setLastName(lastName);
        name.setMiddleName(middleName);
        name.setPrefix(prefix);
        name.setSuffix(suffix);
        name.setFirstNamePronunce(firstNamePronunce);
        name.setLastNamePronunce(lastNamePronunce);
        name.setRecognizeSource(recognizeSource);
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getFirstNamePronunce() {
        return firstNamePronunce;
    }

    public String getLastNamePronunce() {
        return lastNamePronunce;
    }

    public RecognizeSourceType getRecognizeSource() {
        return recognizeSource;
    }

    public void setRecognizeSource(RecognizeSourceType recognizeSource) {
        this.recognizeSource = recognizeSource;
    }
}
