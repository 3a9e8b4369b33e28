package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.dto.MycardInfo;

/**
 * Result whose payload is one MycardInfo, passed unchanged to ResponseResult.
 */
public class MycardResponseResult extends ResponseResult<MycardInfo> {

	public MycardResponseResult(String message, MycardInfo data) {
		super(message, data);
	}
}
