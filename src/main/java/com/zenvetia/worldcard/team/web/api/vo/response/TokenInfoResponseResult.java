/*
 * Result whose payload is a TokenInfo, passed unchanged to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.auth.TokenInfo;

public class TokenInfoResponseResult extends ResponseResult<TokenInfo> {

	public TokenInfoResponseResult(String message, TokenInfo data) {
		super(message, data);
	}
}
