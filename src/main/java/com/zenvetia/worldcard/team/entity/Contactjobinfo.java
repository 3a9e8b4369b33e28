/*
 * Maps one job entry of a contact to the contactjobinfo table, and defines equality by content so
 * that the same job held by two contacts collapses to one entry. The guid, the owning contact and
 * the fieldorder position are left out of equals and hashCode.
 */
package com.zenvetia.worldcard.team.entity;

import java.util.Objects;
import javax.persistence.*;

/**
 * A job entry (company, department, title) of a contact.
 */
@Entity
@Table(name = "contactjobinfo")
public class Contactjobinfo {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    /**
     * Boxed, so a row with no order reads back as null. The setter takes an int, so it can never
     * store null.
     */
    private Integer fieldorder;

    private String companyname;

    private String companypronunce;

    private String department;

    private String jobtitle;

    public Contactjobinfo() {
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
        if (!(o instanceof Contactjobinfo)) {
            return false;
        }
        Contactjobinfo other = (Contactjobinfo) o;
        // Null fields match each other through Objects.equals. For example, a job with only
        // companyname "A" equals another job with only companyname "A", whatever their guids.
        return Objects.equals(companyname, other.companyname)
                && Objects.equals(companypronunce, other.companypronunce)
                && Objects.equals(department, other.department)
                && Objects.equals(jobtitle, other.jobtitle);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal entries hash alike for distinct()
        // and hash sets.
        return Objects.hash(companyname, companypronunce, department, jobtitle);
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

    public String getCompanyName() {
        return companyname;
    }

    public void setCompanyName(String companyname) {
        this.companyname = companyname;
    }

    public String getConpanyPronunce() {
        return companypronunce;
    }

    public void setConpanyPronunce(String companypronunce) {
        this.companypronunce = companypronunce;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobtitle;
    }

    public void setJobTitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }
}
