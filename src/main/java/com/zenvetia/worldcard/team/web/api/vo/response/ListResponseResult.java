/*
 * Result whose payload is a List of T, stored as given, not copied.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import java.util.List;

public class ListResponseResult<T> extends ResponseResult<List<T>> {

	public ListResponseResult(String message, List<T> data) {
		super(message, data);
	}
}
