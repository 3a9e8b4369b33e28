/*
 * Holds every part of a personal card as lists of the per-field Info DTOs, plus birthday,
 * nickname, note and two order settings. It has plain getters and setters and no logic. Each list
 * element keeps the guid of the row it came from. Turning an element back into an entity goes
 * through that element's own new method, which always gives a fresh guid.
 */
package com.zenvetia.worldcard.team.dto;

import java.util.List;
import org.joda.time.DateTime;

/**
 * Content of a personal e-card. Stored as JSON (Gson with a DateTime adapter) in
 * Accountmycardsetting.mycardinfo; the surname order settings are filled in for anonymous
 * viewers only.
 */
public class MycardInfo {

    /**
     * Any list may be null when it was never set; nothing here defaults it to an empty list.
     */
    private List<ContactnameInfo> names;
    private List<ContactemailInfo> emails;
    private List<ContactaddressInfo> addresses;
    private List<ContactphoneInfo> phones;
    private List<ContactjobinfoInfo> jobinfos;
    private List<ContacturlInfo> urls;
    /**
     * The accessors are named getIMs and setIMs while the field is ims; Gson reads and writes the
     * field name, not the accessor name.
     */
    private List<ContactIMInfo> ims;
    private List<ContactdateInfo> dates;
    /**
     * Kept apart from the dates list, which holds typed dates through ContactdateInfo.
     */
    private DateTime birthday;
    private String nickname;
    private String note;
    /**
     * Plain strings, not the NameDisplayOrderSettingType enum; nothing here checks their values.
     */
    private String asianSurnameOrderSetting;
    private String westernSurnameOrderSetting;

    public List<ContactnameInfo> getNames() {
        return names;
    }

    public void setNames(List<ContactnameInfo> names) {
        this.names = names;
    }

    public List<ContactemailInfo> getEmails() {
        return emails;
    }

    public void setEmails(List<ContactemailInfo> emails) {
        this.emails = emails;
    }

    public List<ContactaddressInfo> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<ContactaddressInfo> addresses) {
        this.addresses = addresses;
    }

    public List<ContactphoneInfo> getPhones() {
        return phones;
    }

    public void setPhones(List<ContactphoneInfo> phones) {
        this.phones = phones;
    }

    public List<ContactjobinfoInfo> getJobinfos() {
        return jobinfos;
    }

    public void setJobinfos(List<ContactjobinfoInfo> jobinfos) {
        this.jobinfos = jobinfos;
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

    public List<ContactdateInfo> getDates() {
        return dates;
    }

    public void setDates(List<ContactdateInfo> dates) {
        this.dates = dates;
    }

    public DateTime getBirthday() {
        return birthday;
    }

    public void setBirthday(DateTime birthday) {
        this.birthday = birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAsianSurnameOrderSetting() {
        return asianSurnameOrderSetting;
    }

    public void setAsianSurnameOrderSetting(String asianSurnameOrderSetting) {
        this.asianSurnameOrderSetting = asianSurnameOrderSetting;
    }

    public String getWesternSurnameOrderSetting() {
        return westernSurnameOrderSetting;
    }

    public void setWesternSurnameOrderSetting(String westernSurnameOrderSetting) {
        this.westernSurnameOrderSetting = westernSurnameOrderSetting;
    }
}
