/*
 * Mutable, per-account sync fingerprint of a contact. The constructor takes only the guid from the
 * Contact, and callers fill the hashes, share and category lists, flags and times through setters.
 * Until they are set, strings, lists and times are null and the two flags are false.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Contact;
import java.util.List;
import org.joda.time.DateTime;

/**
 * Sync fingerprint of a contact as one account sees it: image and category hashes, sharing,
 * deleted flags and times.
 */
public class ContactProfile {

    private String guid;
    private String frontImageSha1;
    private String rearImageSha1;
    private String logoImageSha1;
    /**
     * Stored by reference as given, and null until set.
     */
    private List<String> accountGuidsBeShared;
    private boolean deletedFromShare;
    private boolean deleted;
    /**
     * Set independently of categoryGuids; nothing here keeps the two in step.
     */
    private String categorySha1;
    private List<String> categoryGuids;
    /**
     * Kept separate from modifyTime. Each has its own setter, and nothing here relates them.
     */
    private DateTime syncModifyTime;
    private DateTime modifyTime;

    /**
     * The contact must not be null. Only its guid is read, so later changes to the entity are not
     * reflected.
     */
    public ContactProfile(Contact contact) {
        this.guid = contact.getGuid();
    }

    public String getGuid() {
        return guid;
    }

    public String getFrontImageSha1() {
        return frontImageSha1;
    }

    public void setFrontImageSha1(String frontImageSha1) {
        this.frontImageSha1 = frontImageSha1;
    }

    public String getRearImageSha1() {
        return rearImageSha1;
    }

    public void setRearImageSha1(String rearImageSha1) {
        this.rearImageSha1 = rearImageSha1;
    }

    public String getLogoImageSha1() {
        return logoImageSha1;
    }

    public void setLogoImageSha1(String logoImageSha1) {
        this.logoImageSha1 = logoImageSha1;
    }

    public List<String> getAccountGuidsBeShared() {
        return accountGuidsBeShared;
    }

    public void setAccountGuidsBeShared(List<String> accountGuidsBeShared) {
        this.accountGuidsBeShared = accountGuidsBeShared;
    }

    public boolean isDeletedFromShare() {
        return deletedFromShare;
    }

    public void setDeletedFromShare(boolean deletedFromShare) {
        this.deletedFromShare = deletedFromShare;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCategorySha1() {
        return categorySha1;
    }

    public void setCategorySha1(String categorySha1) {
        this.categorySha1 = categorySha1;
    }

    public List<String> getCategoryGuids() {
        return categoryGuids;
    }

    public void setCategoryGuids(List<String> categoryGuids) {
        this.categoryGuids = categoryGuids;
    }

    public DateTime getSyncModifyTime() {
        return syncModifyTime;
    }

    public void setSyncModifyTime(DateTime syncModifyTime) {
        this.syncModifyTime = syncModifyTime;
    }

    public DateTime getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(DateTime modifyTime) {
        this.modifyTime = modifyTime;
    }
}
