/*
 * Value object for one e-mail entry of an Office 365 contact. Address and name are fixed when it
 * is built and have no setters; the type starts as null and is filled in later through setType.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype;

/**
 * Microsoft Graph typedEmailAddress resource: {address, name, type}.
 */
public class Office365EmailAddress {

	private String address;
	private String name;
	private Office365EmailType type;

	public Office365EmailAddress() {
	}

	/**
	 * Leaves type null, so toString prints type=null until setType is called.
	 */
	public Office365EmailAddress(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public Office365EmailType getType() {
		return type;
	}

	public void setType(Office365EmailType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Office365EmailAddress [address=" + address + ", name=" + name + ", type=" + type + "]";
	}
}
