/*
 * Result whose payload is an AutoInitialInfo; the constructor passes message and data straight to
 * ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.dto.AutoInitialInfo;

public class AutoInitialInfoResponseResult extends ResponseResult<AutoInitialInfo> {

	public AutoInitialInfoResponseResult(String message, AutoInitialInfo data) {
		super(message, data);
	}
}
