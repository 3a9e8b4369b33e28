/*
 * A write-only envelope: the inner request is already serialised JSON text, so it is sent as an
 * escaped string value inside the outer JSON rather than as a nested object.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Envelope relayed through the subscription server to the dispatch server, written by Gson:
 * {"apiName": ..., "jsonBody": ...}.
 */
public class PassToDMBody {

	private String apiName;
	private String jsonBody;

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setJsonBody(String jsonBody) {
		this.jsonBody = jsonBody;
	}
}
