/*
 * Base of all typed results: message and payload are fixed in the constructor and exposed only
 * through getters.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

/**
 * Common shape of the API results: a message and a payload, written by Jackson as
 * {"message": ..., "data": ...}.
 */
public class ResponseResult<T> {

	private String message;
	private T data;

	public ResponseResult(String message, T data) {
		this.message = message;
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		// getClass names the subclass, e.g. BooleanResponseResult [message=ok, data=true].
		return getClass().getSimpleName() + " [message=" + message + ", data=" + data + "]";
	}
}
