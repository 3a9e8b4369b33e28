/*
 * Maps the contactsimpleinfo row that holds one contact's list and sort columns: company, job
 * title, department and four full-name strings. It links one-to-one to its contact through
 * contactguid. It has no logic of its own: every value, including createtime, is set by callers,
 * and equality is by identity.
 */
package com.zenvetia.worldcard.team.entity;

import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * Denormalised list/sort columns of a contact (main name and job).
 */
@Entity
@Table(name = "contactsimpleinfo")
public class Contactsimpleinfo {

    @Id
    private String guid;

    /**
     * Lazy, so the contact can only be read while the persistence context is open.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Unlike the image entity, nothing here stamps this value, so it stays null unless a caller
     * sets it.
     */
    private DateTime createtime;

    private String company;

    private String jobtitle;

    private String department;

    /**
     * Four variants of a full name, one per combination in the field names. They are plain strings
     * filled in by callers; no composition is done here.
     */
    private String fullnameeastfirstwestfirst;

    private String fullnameeastfirstwestlast;

    private String fullnameeastlastwestfirst;

    private String fullnameeastlastwestlast;

    public Contactsimpleinfo() {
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

    public DateTime getCreateTime() {
        return createtime;
    }

    public void setCreateTime(DateTime createtime) {
        this.createtime = createtime;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJobTitle() {
        return jobtitle;
    }

    public void setJobTitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getFullnameeastfirstwestfirst() {
        return fullnameeastfirstwestfirst;
    }

    public void setFullnameeastfirstwestfirst(String fullnameeastfirstwestfirst) {
        this.fullnameeastfirstwestfirst = fullnameeastfirstwestfirst;
    }

    public String getFullnameeastfirstwestlast() {
        return fullnameeastfirstwestlast;
    }

    public void setFullnameeastfirstwestlast(String fullnameeastfirstwestlast) {
        this.fullnameeastfirstwestlast = fullnameeastfirstwestlast;
    }

    public String getFullnameeastlastwestfirst() {
        return fullnameeastlastwestfirst;
    }

    public void setFullnameeastlastwestfirst(String fullnameeastlastwestfirst) {
        this.fullnameeastlastwestfirst = fullnameeastlastwestfirst;
    }

    public String getFullnameeastlastwestlast() {
        return fullnameeastlastwestlast;
    }

    public void setFullnameeastlastwestlast(String fullnameeastlastwestlast) {
        this.fullnameeastlastwestlast = fullnameeastlastwestlast;
    }
}
