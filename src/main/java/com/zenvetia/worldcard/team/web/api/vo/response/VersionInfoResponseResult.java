/*
 * Result whose payload is a VersionInfo, passed unchanged to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.web.api.vo.VersionInfo;

public class VersionInfoResponseResult extends ResponseResult<VersionInfo> {

	public VersionInfoResponseResult(String message, VersionInfo data) {
		super(message, data);
	}
}
