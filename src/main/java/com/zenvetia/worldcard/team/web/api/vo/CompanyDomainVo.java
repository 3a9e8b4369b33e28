/*
 * Gson fills the fields directly, so there are no setters. A missing port key leaves port at 0,
 * and a missing enableHttps leaves it false.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * The company's public address, stored as Gson JSON in company property COMPANY_DOMAIN_INFO:
 * {"enableHttps": true, "domain": "...", "port": 443}.
 */
public class CompanyDomainVo {

	private boolean enableHttps;
	private String domain;
	private int port;

	public boolean isEnableHttps() {
		return enableHttps;
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}
}
