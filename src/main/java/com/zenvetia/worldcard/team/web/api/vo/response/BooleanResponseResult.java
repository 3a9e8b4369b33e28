/*
 * Boolean result; the primitive argument is boxed, so data is never null.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

public class BooleanResponseResult extends ResponseResult<Boolean> {

	public BooleanResponseResult(String message, boolean data) {
		super(message, data);
	}
}
