/*
 * Carries one job entry between a Contactjobinfo entity and callers. The constructor copies the
 * guid, company name and reading, department and title, and newContactjobinfo builds a new entity
 * from them with a fresh random guid.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;

/**
 * One job entry (company, department, title) of a contact.
 */
public class ContactjobinfoInfo {

    private String guid;
    private String companyName;
    /**
     * Read through getConpanyPronunce on the entity and written back through setConpanyPronunce.
     */
    private String companyPronunce;
    private String department;
    /**
     * department and jobTitle have getters but no setters, so they change only through the entity
     * constructor or direct field filling.
     */
    private String jobTitle;

    public ContactjobinfoInfo() {
    }

    public ContactjobinfoInfo(Contactjobinfo jobinfo) {
        this.guid = jobinfo.getGuid();
        this.companyName = jobinfo.getCompanyName();
        this.companyPronunce = jobinfo.getConpanyPronunce();
        this.department = jobinfo.getDepartment();
        this.jobTitle = jobinfo.getJobTitle();
    }

    /** A new, unsaved Contactjobinfo with a fresh guid and this entry's values. */
    public Contactjobinfo newContactjobinfo() {
        Contactjobinfo jobinfo = new Contactjobinfo();
        // A random guid on each call; the DTO's own guid is not used, so the result never shares
        // the source row's guid.
        jobinfo.setGuid(UUIDGenerator.getRandomUUID());
        jobinfo.setCompanyName(companyName);
        jobinfo.setConpanyPronunce(companyPronunce);
        jobinfo.setDepartment(department);
        jobinfo.setJobTitle(jobTitle);
        return jobinfo;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPronunce() {
        return companyPronunce;
    }

    public void setCompanyPronunce(String companyPronunce) {
        this.companyPronunce = companyPronunce;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobTitle() {
        return jobTitle;
    }
}
