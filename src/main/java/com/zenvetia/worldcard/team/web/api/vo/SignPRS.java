/*
 * A write-only request body: each call fills the subset of fields it needs, and Gson leaves the
 * null ones out by default. Gson takes the JSON keys from the field names as they stand, including
 * wctVersione and dbsign, so renaming a field changes the key sent.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import java.time.LocalDate;

/**
 * Body of the subscription server's /api/sub/token, /api/sub/check and /api/sub/sign_in calls,
 * written by Gson with a LocalDate adapter. Only the fields a call sets are sent.
 */
public class SignPRS {

	private String serviceId;
	private String wctAccountGuid;
	private String signInDailyGuid;
	private String dbsign;
	private String macaddress;
	private String ip;
	private String wctVersione;
	private String webVersion;
	/**
	 * Relies on the LocalDate adapter registered on the Gson that writes this body; unlike
	 * SubscriptionInfoVo.validateDate it has no adapter annotation of its own.
	 */
	private LocalDate signInDate;

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setWctAccountGuid(String wctAccountGuid) {
		this.wctAccountGuid = wctAccountGuid;
	}

	public void setSignInDailyGuid(String signInDailyGuid) {
		this.signInDailyGuid = signInDailyGuid;
	}

	public void setDbsign(String dbsign) {
		this.dbsign = dbsign;
	}

	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setWctVersione(String wctVersione) {
		this.wctVersione = wctVersione;
	}

	public void setWebVersion(String webVersion) {
		this.webVersion = webVersion;
	}

	public void setSignInDate(LocalDate signInDate) {
		this.signInDate = signInDate;
	}
}
