/*
 * Reply-side subclass: Gson fills the inherited writable fields and the two read-only ones from a
 * Graph reply. id and lastModifiedDateTime have no setters and are filled only from JSON.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.contact;

import org.joda.time.DateTime;

/**
 * A Microsoft Graph contact as the server returns it (POST, PATCH and GET /me/contacts/{id},
 * also with $select=lastModifiedDateTime): the writable properties plus the read-only id and
 * lastModifiedDateTime.
 */
public class Office365ContactOrigin extends Office365ContactForUpdate {

	private String id;
	private DateTime lastModifiedDateTime;

	/**
	 * With $select=lastModifiedDateTime, only id and that time are filled and every inherited
	 * field stays null.
	 */
	public Office365ContactOrigin() {
	}

	public String getId() {
		return id;
	}

	public DateTime getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	@Override
	public String toString() {
		// Puts the read-only fields first, then appends the parent's text.
		return "Office365ContactOrigin [id=" + id + ", lastModifiedDateTime=" + lastModifiedDateTime + ", "
				+ super.toString() + "]";
	}
}
