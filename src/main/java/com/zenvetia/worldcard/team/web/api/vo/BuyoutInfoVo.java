/*
 * A write-only holder: callers fill it through the setters, and Gson reads the private fields
 * directly, so no getters are needed. A field left unset is null, which Gson omits by default.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Body of the subscription server's /api/sub/add_license call, written by Gson:
 * {"serialNumber": ..., "serviceId": ...}.
 */
public class BuyoutInfoVo {

	private String serialNumber;
	private String serviceId;

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
