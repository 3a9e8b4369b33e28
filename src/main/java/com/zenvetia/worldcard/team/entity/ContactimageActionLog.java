/*
 * Maps contactimageactionlog rows, each recording an action type and time against a contact guid,
 * an image type and a file path. A JPA pre-persist hook fills in the guid, so callers can build an
 * entry with the two-argument constructor and save it without choosing a key.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.enums.ActionType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * A log of a contact image file being added (or removed).
 */
@Entity
@Table(name = "contactimageactionlog")
public class ContactimageActionLog {

    @Id
    private String guid;

    /**
     * A plain string, not a relation, so JPA neither loads nor checks the contact it names.
     */
    private String contactguid;

    @Enumerated(EnumType.STRING)
    private ContactImageType imagetype;

    private String filepath;

    @Enumerated(EnumType.STRING)
    private ActionType actiontype;

    private DateTime actiontime;

    /** A row saved without a guid gets a fresh one. */
    @PrePersist
    void assignGuid() {
        // Runs just before the first persist; a guid the caller has already set is kept, so
        // explicit keys still work.
        if (guid == null) {
            guid = UUIDGenerator.getRandomUUID();
        }
    }

    public ContactimageActionLog() {
    }

    /**
     * Leaves filepath, actiontype and actiontime null; set them before saving if the row needs
     * them.
     */
    public ContactimageActionLog(String contactGuid, ContactImageType imageType) {
        this.contactguid = contactGuid;
        this.imagetype = imageType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getContactGuid() {
        return contactguid;
    }

    public void setContactGuid(String contactguid) {
        this.contactguid = contactguid;
    }

    public ContactImageType getImageType() {
        return imagetype;
    }

    public void setImageType(ContactImageType imagetype) {
        this.imagetype = imagetype;
    }

    public String getFilePath() {
        return filepath;
    }

    public void setFilePath(String filepath) {
        this.filepath = filepath;
    }

    public ActionType getActionType() {
        return actiontype;
    }

    public void setActionType(ActionType actiontype) {
        this.actiontype = actiontype;
    }

    public DateTime getActionTime() {
        return actiontime;
    }

    public void setActionTime(DateTime actiontime) {
        this.actiontime = actiontime;
    }
}
