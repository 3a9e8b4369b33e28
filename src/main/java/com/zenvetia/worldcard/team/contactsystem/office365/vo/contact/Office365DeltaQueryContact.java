/*
 * Gson target for delta items, kept apart from Office365ContactOrigin because it has only the
 * selected fields plus the removal marker. A caller tells a deletion from a change by checking
 * getRemoved for null; a removed item also has a null lastModifiedDateTime.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.contact;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * One item of a Microsoft Graph contact delta page (requested with $select=lastModifiedDateTime).
 * A deleted contact carries only its id and an "@removed" object.
 */
public class Office365DeltaQueryContact {

	private String id;
	private DateTime lastModifiedDateTime;
	@SerializedName("@removed")
	private Removed removed;

	public String getId() {
		return id;
	}

	public DateTime getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	/**
	 * Non-null only when the contact was deleted.
	 */
	public Removed getRemoved() {
		return removed;
	}

	/**
	 * The Graph "@removed" annotation: {"reason": "changed" | "deleted"}.
	 */
	public static class Removed {
		/**
		 * Kept as the text Graph sends, not as an enum, so any reason value is stored as it is.
		 */
		private String reason;

		public String getReason() {
			return reason;
		}

		@Override
		public String toString() {
			return "Removed [reason=" + reason + "]";
		}
	}

	@Override
	public String toString() {
		return "Office365DeltaQueryContact [id=" + id + ", lastModifiedDateTime=" + lastModifiedDateTime
				+ ", removed=" + removed + "]";
	}
}
