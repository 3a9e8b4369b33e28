/*
 * Result whose payload is a LicenseVo, passed with the message to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.web.api.vo.LicenseVo;

public class LicenseResponeResult extends ResponseResult<LicenseVo> {

	public LicenseResponeResult(String message, LicenseVo data) {
		super(message, data);
	}
}
