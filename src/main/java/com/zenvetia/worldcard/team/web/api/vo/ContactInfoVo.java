/*
 * Extends the response form of a contact with three values copied from the entity at construction;
 * with no setters they stay fixed afterwards. toString prints the runtime class name, so
 * subclasses that keep it are labelled by their own name.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.entity.Contact;

import org.joda.time.DateTime;

/**
 * View of a stored contact: its text content and images, plus its uniform number and creation and
 * displayed modify times.
 */
public class ContactInfoVo extends ContactInfoForResponse {

	private String uniformNumber;
	private DateTime createTime;
	private DateTime displayModifyTime;

	public ContactInfoVo(Contact contact) {
		super(contact);
		this.uniformNumber = contact.getUniformNumber();
		this.createTime = contact.getCreateTime();
		// The display time is stored apart from the modify time that ContactInfoExVo uses for
		// sync.
		this.displayModifyTime = contact.getModifytimefordisplay();
	}

	public String getUniformNumber() {
		return uniformNumber;
	}

	public DateTime getCreateTime() {
		return createTime;
	}

	public DateTime getDisplayModifyTime() {
		return displayModifyTime;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [guid=" + getGuid() + ", uniformNumber=" + uniformNumber
				+ ", createTime=" + createTime + ", displayModifyTime=" + displayModifyTime + "]";
	}
}
