/*
 * Holds two timestamps without a zone: the client's request time and the server's receive time, so
 * the two clocks can be compared. There are no setters, so the fields are filled only by
 * reflection.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import java.time.LocalDateTime;

/**
 * The subscription server's clock-difference report, sent as JSON text in the message of a 409
 * answer: {"clientRequestTime": ..., "serverReceiveRequestTime": ...}. Read by Gson with a
 * LocalDateTime adapter.
 */
public class TimeDefferenceResult {

	private LocalDateTime clientRequestTime;
	private LocalDateTime serverReceiveRequestTime;

	public LocalDateTime getClientRequestTime() {
		return clientRequestTime;
	}

	public LocalDateTime getServerReceiveRequestTime() {
		return serverReceiveRequestTime;
	}

	@Override
	public String toString() {
		return "TimeDefferenceResult [clientRequestTime=" + clientRequestTime
				+ ", serverReceiveRequestTime=" + serverReceiveRequestTime + "]";
	}
}
