/*
 * Result whose payload is a SubscriptionStatus value, passed unchanged to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.enums.SubscriptionStatus;

public class SubscriptionStatusResponeResult extends ResponseResult<SubscriptionStatus> {

	public SubscriptionStatusResponeResult(String message, SubscriptionStatus data) {
		super(message, data);
	}
}
