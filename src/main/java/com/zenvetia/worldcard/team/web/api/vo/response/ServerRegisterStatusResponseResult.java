/*
 * Result whose payload is a ServerRegisterStatus value, passed unchanged to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;

public class ServerRegisterStatusResponseResult extends ResponseResult<ServerRegisterStatus> {

	public ServerRegisterStatusResponseResult(String message, ServerRegisterStatus data) {
		super(message, data);
	}
}
