/*
 * Has setters but no getters. Ip and port are both kept as strings, so the port is never checked
 * as a number.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Startup notice of this server for the dispatch server: {"ip", "port"}.
 */
public class WCTStartupNotice {

	private String ip;
	private String port;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
