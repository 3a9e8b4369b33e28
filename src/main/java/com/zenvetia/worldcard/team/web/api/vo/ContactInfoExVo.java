/*
 * Combines a contact, an already filled ContactInfoVoForWCT for it and the requesting account's
 * status row into one read-only view. The status row supplies the status time, and the later of
 * that time and the contact's modify time becomes the sync time.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;

import org.joda.time.DateTime;

/**
 * The WorldCard Team contact view with the requesting account's status of the contact: when that
 * status last changed, and the sync modify time, the later of the contact's modify time and the
 * status change.
 */
public class ContactInfoExVo extends ContactInfoVoForWCT {

	private DateTime statusUpdateTime;
	private DateTime syncModifyTime;

	public ContactInfoExVo(ContactInfoVoForWCT base, Contactstatusforaccount status, Contact contact) {
		// super(contact) builds the content afresh from the entity, so base only supplies the five
		// account-specific values copied next.
		super(contact);
		setCreatorName(base.getCreatorName());
		setEditorName(base.getEditorName());
		setBeSharedAccounts(base.getBeSharedAccounts());
		setBelongCategories(base.getBelongCategories());
		setBeFavorite(base.isBeFavorite());
		this.statusUpdateTime = status.getStatusupdatetime();
		// Reads statusUpdateTime, so it must follow the line above; a contact modified at 10:00
		// with a status change at 11:00 yields 11:00.
		this.syncModifyTime = later(contact.getModifyTime(), statusUpdateTime);
	}

	private static DateTime later(DateTime a, DateTime b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		// Equal times return a, the contact's modify time.
		return b.isAfter(a) ? b : a;
	}

	public DateTime getStatusUpdateTime() {
		return statusUpdateTime;
	}

	public DateTime getSyncModifyTime() {
		return syncModifyTime;
	}

	@Override
	public String toString() {
		return "ContactInfoExVo [guid=" + getGuid() + ", statusUpdateTime=" + statusUpdateTime
				+ ", syncModifyTime=" + syncModifyTime + ", beFavorite=" + isBeFavorite() + "]";
	}
}
