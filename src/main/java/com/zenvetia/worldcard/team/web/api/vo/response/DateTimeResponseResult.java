/*
 * Result with a Joda DateTime payload, passed unchanged to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import org.joda.time.DateTime;

public class DateTimeResponseResult extends ResponseResult<DateTime> {

	public DateTimeResponseResult(String message, DateTime data) {
		super(message, data);
	}
}
