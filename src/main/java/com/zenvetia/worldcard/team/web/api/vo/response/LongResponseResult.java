/*
 * Long result; the primitive argument is boxed, so data is never null.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

public class LongResponseResult extends ResponseResult<Long> {

	public LongResponseResult(String message, long data) {
		super(message, data);
	}
}
