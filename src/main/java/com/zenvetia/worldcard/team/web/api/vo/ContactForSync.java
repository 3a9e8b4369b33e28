/*
 * Builds one sync-list entry from either a contact or one account's status row for that contact.
 * Guid, change time and deletion flags are copied at construction, and setters let a caller adjust
 * the time and flags afterwards. The two constructors differ in what counts as the change: the
 * contact's own modify time and deletion, or the status update time.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;

import org.joda.time.DateTime;

/**
 * One entry of a contact sync page: which contact changed, when, and whether it is deleted (for
 * everyone or for this account).
 */
public class ContactForSync {

	private String guid;
	private DateTime modifyTime;
	private boolean isDeleted;
	private boolean deletedFromShare;

	public ContactForSync(Contact contact) {
		this.guid = contact.getGuid();
		this.modifyTime = contact.getModifyTime();
		this.isDeleted = contact.getIsDeleted();
		// A contact-built entry never starts as removed for one account only; only the status-row
		// constructor can set this flag.
		this.deletedFromShare = false;
	}

	/**
	 * An entry built from an account's status row alone: the change is that status change.
	 */
	public ContactForSync(Contactstatusforaccount status) {
		this.guid = status.getContact().getGuid();
		this.modifyTime = status.getStatusupdatetime();
		this.isDeleted = status.getIsdeletedfromaccount();
		// Both flags come from the same account-level value, so a status row marked deleted yields
		// an entry that reads as deleted and as deleted from share.
		this.deletedFromShare = status.getIsdeletedfromaccount();
	}

	public String getGuid() {
		return guid;
	}

	public DateTime getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(DateTime modifyTime) {
		this.modifyTime = modifyTime;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isDeletedFromShare() {
		return deletedFromShare;
	}

	public void setDeletedFromShare(boolean deletedFromShare) {
		this.deletedFromShare = deletedFromShare;
	}

	@Override
	public String toString() {
		return "ContactForSync [guid=" + guid + ", modifyTime=" + modifyTime + ", isDeleted=" + isDeleted
				+ ", deletedFromShare=" + deletedFromShare + "]";
	}
}
