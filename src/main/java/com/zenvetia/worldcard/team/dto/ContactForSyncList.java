/*
 * Mutable result of one sync page, filled through setters. sort reorders the contact list before
 * the page is handed back.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.web.api.vo.ContactForSync;
import java.util.Comparator;
import java.util.List;
import org.joda.time.DateTime;

/**
 * One page of contact changes for a sync client, with the cursor (lastRecordTime) and whether
 * more pages follow (isNeedContinue).
 */
public class ContactForSyncList {

    private DateTime lastRecordTime;
    private boolean isNeedContinue;
    private List<ContactForSync> contactList;

    /** Orders the contact list by modify time, oldest first (entries without a time first). */
    public void sort() {
        // A null list is left alone, so sort may be called before setContactList.
        if (contactList != null) {
            // List.sort works in place, so the list given to setContactList must be modifiable.
            // For example, times 10:05, null, 10:01 become null, 10:01, 10:05.
            contactList.sort(Comparator.comparing(ContactForSync::getModifyTime,
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
    }

    public DateTime getlastRecordTime() {
        return lastRecordTime;
    }

    public void setlastRecordTime(DateTime lastRecordTime) {
        this.lastRecordTime = lastRecordTime;
    }

    public boolean getisNeedContinue() {
        return isNeedContinue;
    }

    public void setisNeedContinue(boolean isNeedContinue) {
        this.isNeedContinue = isNeedContinue;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ContactForSync> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactForSync> contactList) {
        this.contactList = contactList;
    }
}
