/*
 * A bean filled through setters and read through its getters, with all five values null until set.
 * JSONObject takes the key names from the getter names and leaves out getters that return null, so
 * unset fields are not sent.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Product identification sent to the registration page. It is turned into JSON by
 * org.json.JSONObject, which reads the public getters: serialNumber, macAddr0, macAddr1, email,
 * name.
 */
public class ProductInfo {

	private String serialNumber;
	private String macAddr0;
	private String macAddr1;
	private String email;
	private String name;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getMacAddr0() {
		return macAddr0;
	}

	public void setMacAddr0(String macAddr0) {
		this.macAddr0 = macAddr0;
	}

	public String getMacAddr1() {
		return macAddr1;
	}

	public void setMacAddr1(String macAddr1) {
		this.macAddr1 = macAddr1;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
