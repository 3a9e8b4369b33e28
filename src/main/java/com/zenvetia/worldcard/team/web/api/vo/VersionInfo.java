/*
 * Immutable version description: every value is fixed in the constructor and exposed only through
 * getters, so any change needs a new instance. Any argument may be null, since nothing checks
 * them.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.ServerType;

/**
 * API version information.
 */
public class VersionInfo {

	private String version;
	private String name;
	private ServerType serverType;
	private String description;

	public VersionInfo(String version, String name, ServerType serverType, String description) {
		this.version = version;
		this.name = name;
		this.serverType = serverType;
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public ServerType getServerType() {
		return serverType;
	}

	public String getDescription() {
		return description;
	}
}
