/*
 * Mutable request body holding the scalar contact fields and one list per kind of contact detail.
 * Nothing is defaulted, so any field the client leaves out stays null, lists included, and readers
 * must check for null before iterating. Getters return the stored lists themselves, so changes a
 * caller makes to them show up in this object.
 */
package com.zenvetia.worldcard.team.dto;

import java.util.List;
import org.joda.time.DateTime;

/**
 * Text content of a contact as sent by a client; base of ContactCreationVo and ContactUpdateVo.
 */
public class ContactInfoForRequest {

    /**
     * Declared as Boolean rather than boolean, so an absent value stays null and can be told apart
     * from false.
     */
    private Boolean beCorrected;
    /**
     * Joda DateTime, and null when not provided.
     */
    private DateTime birthday;
    private String note;
    private String nickname;
    private String uniformNumber;
    private String recogLanguageFront;
    private String recogLanguageBack;
    /**
     * Null unless set. Unlike ContactInfoForResponse, no empty list is put in its place.
     */
    private List<ContactnameInfo> names;
    private List<ContactaddressInfo> addresses;
    private List<ContactdateInfo> dates;
    private List<ContactjobinfoInfo> jobinfos;
    private List<ContactphoneInfo> phones;
    private List<ContactemailInfo> emails;
    private List<ContactsocialInfo> socials;
    private List<ContacturlInfo> urls;
    /**
     * Read and written through getIMs and setIMs, with the capitalised IM in both names.
     */
    private List<ContactIMInfo> ims;
    private List<ContactcustomdataInfo> customDataList;

    /**
     * May return null, so unboxing it into a boolean without a check throws NullPointerException.
     */
    public Boolean getBeCorrected() {
        return beCorrected;
    }

    public void setBeCorrected(Boolean beCorrected) {
        this.beCorrected = beCorrected;
    }

    public DateTime getBirthday() {
        return birthday;
    }

    public void setBirthday(DateTime birthday) {
        this.birthday = birthday;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUniformNumber() {
        return uniformNumber;
    }

    public void setUniformNumber(String uniformNumber) {
        this.uniformNumber = uniformNumber;
    }

    public String getRecogLanguageFront() {
        return recogLanguageFront;
    }

    public String getRecogLanguageBack() {
        return recogLanguageBack;
    }

    /**
     * Returns the stored list, not a copy. The same holds for every list getter below.
     */
    public List<ContactnameInfo> getNames() {
        return names;
    }

    /**
     * Keeps the caller's list by reference, and null is accepted.
     */
    public void setNames(List<ContactnameInfo> names) {
        this.names = names;
    }

    public List<ContactaddressInfo> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<ContactaddressInfo> addresses) {
        this.addresses = addresses;
    }

    public List<ContactdateInfo> getDates() {
        return dates;
    }

    public void setDates(List<ContactdateInfo> dates) {
        this.dates = dates;
    }

    public List<ContactjobinfoInfo> getJobinfos() {
        return jobinfos;
    }

    public void setJobinfos(List<ContactjobinfoInfo> jobinfos) {
        this.jobinfos = jobinfos;
    }

    public List<ContactphoneInfo> getPhones() {
        return phones;
    }

    public void setPhones(List<ContactphoneInfo> phones) {
        this.phones = phones;
    }

    public List<ContactemailInfo> getEmails() {
        return emails;
    }

    public void setEmails(List<ContactemailInfo> emails) {
        this.emails = emails;
    }

    public List<ContactsocialInfo> getSocials() {
        return socials;
    }

    public void setSocials(List<ContactsocialInfo> socials) {
        this.socials = socials;
    }

    public List<ContacturlInfo> getUrls() {
        return urls;
    }

    public void setUrls(List<ContacturlInfo> urls) {
        this.urls = urls;
    }

    public List<ContactIMInfo> getIMs() {
        return ims;
    }

    public void setIMs(List<ContactIMInfo> ims) {
        this.ims = ims;
    }

    public List<ContactcustomdataInfo> getCustomDataList() {
        return customDataList;
    }
}
