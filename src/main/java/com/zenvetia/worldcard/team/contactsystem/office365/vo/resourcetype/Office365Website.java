/*
 * Pairs a web address with its display name for an Office 365 contact. Both values are set only in
 * the constructor and have no setters, so an instance does not change once built.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype;

/**
 * Microsoft Graph website resource. Only address and displayName are carried; the Graph
 * website type is never set by the caller, so it is not a field here (an absent field is not
 * sent, even when nulls are serialized).
 */
public class Office365Website {

	private String address;
	private String displayName;

	/**
	 * Leaves both fields null, and no setter exists to fill them afterwards.
	 */
	public Office365Website() {
	}

	public Office365Website(String address, String displayName) {
		this.address = address;
		this.displayName = displayName;
	}

	public String getAddress() {
		return address;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return "Office365Website [address=" + address + ", displayName=" + displayName + "]";
	}
}
