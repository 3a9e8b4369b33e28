/*
 * Holds one phone entry of an Office 365 contact. The number comes only from the constructor, and
 * the phone type is added afterwards through setType.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype;

/**
 * Microsoft Graph phone resource: {number, type}.
 */
public class Office365Phone {

	private String number;
	private Office365PhoneType type;

	public Office365Phone() {
	}

	/**
	 * The type stays null here; callers set it separately.
	 */
	public Office365Phone(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public Office365PhoneType getType() {
		return type;
	}

	public void setType(Office365PhoneType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Office365Phone [number=" + number + ", type=" + type + "]";
	}
}
