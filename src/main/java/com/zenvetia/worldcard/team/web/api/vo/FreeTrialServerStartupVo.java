/*
 * A write-only body: with no getters, its fields are read only by reflection during serialisation.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Body of the subscription server's free_trial_server_startup and cloud_server_startup calls,
 * written by Gson: {"ip", "port", "customized", "maxAccountCount"} (unset fields are not sent).
 */
public class FreeTrialServerStartupVo {

	private String ip;
	private String port;
	private Boolean customized;
	private Long maxAccountCount;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Takes a primitive but stores a Boolean, so customized stays null, and is left out, until
	 * this setter is called.
	 */
	public void setCustomized(boolean customized) {
		this.customized = customized;
	}

	public void setMaxAccountCount(Long maxAccountCount) {
		this.maxAccountCount = maxAccountCount;
	}
}
