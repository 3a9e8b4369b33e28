/*
 * Maps a row of the contactimage table together with its binary content, and fills in the create
 * time of a new row just before it is first stored. Callers set every other column, including
 * updatetime, through the setters. The Joda DateTime fields go through the auto-applied
 * DateTimeConverter on the way to and from the database.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.ContactImageType;
import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A contact image row including its binary content; same table as Contactimage.
 * New rows get their create time when first stored.
 */
@Entity
@Table(name = "contactimage")
public class Contactimagewithcontent {

    @Id
    private String guid;

    @Enumerated(EnumType.STRING)
    private ContactImageType imagetype;

    private String sha1;

    private String filepath;

    /**
     * Loaded lazily, so getContact can only load the contact while the owning persistence context
     * is open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    private DateTime createtime;

    private DateTime updatetime;

    /**
     * The getter and setter hand over the same array reference, so changing the array in place
     * changes the entity's content.
     */
    private byte[] contentData;

    private boolean isdeleted;

    public Contactimagewithcontent() {
    }

    /**
     * Runs before the first persist. A createtime already set by the caller is kept, and later
     * updates never touch it.
     */
    @PrePersist
    void stampCreateTime() {
        if (createtime == null) {
            createtime = new DateTime();
        }
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContactImageType getImageType() {
        return imagetype;
    }

    public void setImageType(ContactImageType imagetype) {
        this.imagetype = imagetype;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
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

    public DateTime getUpdateTime() {
        return updatetime;
    }

    public void setUpdateTime(DateTime updatetime) {
        this.updatetime = updatetime;
    }

    public byte[] getContentData() {
        return contentData;
    }

    public void setContentData(byte[] contentData) {
        this.contentData = contentData;
    }

    public boolean getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(boolean isdeleted) {
        this.isdeleted = isdeleted;
    }
}
