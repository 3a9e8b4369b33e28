/*
 * Result whose payload is a UIDisplayOption, passed unchanged to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.dto.UIDisplayOption;

public class UIDisplayOptionResponseResult extends ResponseResult<UIDisplayOption> {

	public UIDisplayOptionResponseResult(String message, UIDisplayOption data) {
		super(message, data);
	}
}
