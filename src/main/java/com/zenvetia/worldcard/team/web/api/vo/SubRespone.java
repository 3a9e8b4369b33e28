/*
 * Gson fills data as a plain Object: a JSON string becomes a String, true or false a Boolean, a
 * number a Double and an object a map, so callers cast it.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Envelope of every subscription server answer, read by Gson: {"status", "message", "data"}.
 * data is whatever JSON value the call returns (a String, a Boolean, ...).
 */
public class SubRespone {

	private int status;
	private String message;
	private Object data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return "SubRespone [status=" + status + ", message=" + message + ", data=" + data + "]";
	}
}
