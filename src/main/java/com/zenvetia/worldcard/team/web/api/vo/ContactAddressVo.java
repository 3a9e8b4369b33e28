/*
 * Carries an address as five free-form strings (street, city, state, zip and countryName), each of
 * which may be null. The class does no parsing or validation; it only holds what the request sent.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Request body of the address conversion endpoint.
 */
public class ContactAddressVo {

	private String street;
	private String city;
	private String state;
	private String zip;
	/**
	 * countryName holds text as received, with no normalisation here.
	 */
	private String countryName;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
