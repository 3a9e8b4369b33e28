/*
 * Holds the two times of a refused request and their difference. Jackson writes the times through
 * their getters with ToStringSerializer and writes the difference as a nested object of hours,
 * minutes and seconds.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.time.LocalDateTime;

/**
 * Client and server times of a request the subscription server refused for clock difference,
 * with the difference itself. The times are written to JSON as ISO-8601 text.
 */
public class DifferentTimeVo {

	private LocalDateTime clientRequestTime;
	private LocalDateTime serverReceiveRequestTime;
	private DifferentTimeDetail detail;

	public DifferentTimeVo(LocalDateTime clientRequestTime, LocalDateTime serverReceiveRequestTime,
			DifferentTimeDetail detail) {
		this.clientRequestTime = clientRequestTime;
		this.serverReceiveRequestTime = serverReceiveRequestTime;
		this.detail = detail;
	}

	/**
	 * ToStringSerializer writes LocalDateTime.toString() as one string rather than Jackson's array
	 * or object form; that text omits seconds when they and the nanoseconds are zero.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	public LocalDateTime getClientRequestTime() {
		return clientRequestTime;
	}

	@JsonSerialize(using = ToStringSerializer.class)
	public LocalDateTime getServerReceiveRequestTime() {
		return serverReceiveRequestTime;
	}

	/**
	 * Serialised through DifferentTimeDetail's getters, so its JSON keys are hours, minutes and
	 * seconds.
	 */
	public DifferentTimeDetail getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		return "DifferentTimeVo [clientRequestTime=" + clientRequestTime + ", serverReceiveRequestTime="
				+ serverReceiveRequestTime + ", detail=" + detail + "]";
	}
}
