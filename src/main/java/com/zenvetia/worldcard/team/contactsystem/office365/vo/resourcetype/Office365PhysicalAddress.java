/*
 * Holds one postal address of an Office 365 contact. The five text parts are fixed by the
 * constructor and exposed only through getters, while the address type is set afterwards and may
 * stay null. toString prints every field, nulls included.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype;

/**
 * Microsoft Graph physicalAddress resource: {city, countryOrRegion, postalCode, state, street, type}.
 */
public class Office365PhysicalAddress {

	private String city;
	private String countryOrRegion;
	private String postalCode;
	private String state;
	private String street;
	/**
	 * Null until setType is called; the constructor never sets it.
	 */
	private Office365PhysicalAddressType type;

	public Office365PhysicalAddress() {
	}

	/**
	 * The parameters come in the order city, countryOrRegion, postalCode, state, street, not
	 * street first. All five are Strings, so swapped arguments still compile and land in the wrong
	 * fields.
	 */
	public Office365PhysicalAddress(String city, String countryOrRegion, String postalCode, String state, String street) {
		this.city = city;
		this.countryOrRegion = countryOrRegion;
		this.postalCode = postalCode;
		this.state = state;
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public String getCountryOrRegion() {
		return countryOrRegion;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getState() {
		return state;
	}

	public String getStreet() {
		return street;
	}

	public Office365PhysicalAddressType getType() {
		return type;
	}

	public void setType(Office365PhysicalAddressType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Office365PhysicalAddress [city=" + city + ", countryOrRegion=" + countryOrRegion + ", postalCode="
				+ postalCode + ", state=" + state + ", street=" + street + ", type=" + type + "]";
	}
}
