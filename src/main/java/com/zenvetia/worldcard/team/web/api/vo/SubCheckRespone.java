/*
 * A read-only answer that Gson fills by field name through reflection; status stays 0 and message
 * and data stay null when the answer lacks them.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Answer of the subscription server's /api/sub/check call, read by Gson: {"status", "message",
 * "data": {"issueStatus"}}.
 */
public class SubCheckRespone {

	private int status;
	private String message;
	private SubCheckResult data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public SubCheckResult getData() {
		return data;
	}

	@Override
	public String toString() {
		return "SubCheckRespone [status=" + status + ", message=" + message + ", data=" + data + "]";
	}
}
