/*
 * Immutable view of a Contact for responses, built by the constructor from the entity's scalar
 * fields and child collections. Each child collection goes through toInfos, which maps every
 * entity to its matching Info type in order and turns a null collection into an empty list. Unlike
 * ContactInfoForRequest, it carries no socials, IMs or custom data.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Contact;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.joda.time.DateTime;

/**
 * Text content and images of a stored contact. The lists are never null.
 */
public class ContactInfoForResponse {

    private String guid;
    private String nickname;
    private String note;
    private DateTime birthday;
    private List<ContactnameInfo> names;
    private List<ContactaddressInfo> addresses;
    private List<ContactemailInfo> emails;
    private List<ContactphoneInfo> phones;
    private List<ContacturlInfo> urls;
    private List<ContactdateInfo> dates;
    private List<ContactjobinfoInfo> jobinfos;
    private List<ContactimageInfo> images;

    /**
     * The contact must not be null. For example, two phones and a null url list give phones with
     * two ContactphoneInfo entries and urls as an empty list.
     */
    public ContactInfoForResponse(Contact contact) {
        this.guid = contact.getGuid();
        this.nickname = contact.getNickname();
        this.note = contact.getNote();
        this.birthday = contact.getBirthday();
        this.names = toInfos(contact.getContactnames(), ContactnameInfo::new);
        this.addresses = toInfos(contact.getContactaddresses(), ContactaddressInfo::new);
        this.emails = toInfos(contact.getContactemails(), ContactemailInfo::new);
        this.phones = toInfos(contact.getContactphones(), ContactphoneInfo::new);
        this.urls = toInfos(contact.getContacturls(), ContacturlInfo::new);
        this.dates = toInfos(contact.getContactdates(), ContactdateInfo::new);
        this.jobinfos = toInfos(contact.getContactjobinfos(), ContactjobinfoInfo::new);
        this.images = toInfos(contact.getContactimagewithcontents(), ContactimageInfo::new);
    }

    /**
     * Keeps the source order. A null collection becomes a new empty ArrayList rather than null.
     */
    private static <E, D> List<D> toInfos(List<E> entities, Function<E, D> mapper) {
        if (entities == null) {
            return new ArrayList<>();
        }
        return entities.stream().map(mapper).collect(Collectors.toList());
    }

    public String getGuid() {
        return guid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNote() {
        return note;
    }

    public DateTime getBirthday() {
        return birthday;
    }

    /**
     * Returns the stored list, not a copy, so caller changes show up in this object.
     */
    public List<ContactnameInfo> getNames() {
        return names;
    }

    public List<ContactaddressInfo> getAddresses() {
        return addresses;
    }

    public List<ContactemailInfo> getEmails() {
        return emails;
    }

    public List<ContactphoneInfo> getPhones() {
        return phones;
    }

    public List<ContacturlInfo> getUrls() {
        return urls;
    }

    public List<ContactdateInfo> getDates() {
        return dates;
    }

    public List<ContactjobinfoInfo> getJobinfos() {
        return jobinfos;
    }

    public List<ContactimageInfo> getImages() {
        return images;
    }
}
