/*
 * A write-only token body filled by three setters; Gson takes keys from field names, so the
 * lowercase c in setcurrDateTime does not change the key currDateTime.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import java.time.LocalDateTime;

/**
 * The identity sent (encoded) in the PRS-WCT-AUTH header of every subscription server call,
 * written by Gson with a LocalDateTime adapter: {"serviceId", "currDateTime", "macaddress"}.
 */
public class SignPRSToken {

	private String serviceId;
	private LocalDateTime currDateTime;
	private String macaddress;

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setcurrDateTime(LocalDateTime currDateTime) {
		this.currDateTime = currDateTime;
	}

	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}
}
