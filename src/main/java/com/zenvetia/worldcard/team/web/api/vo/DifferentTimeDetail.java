/*
 * Holds a time difference already split into hours, minutes and seconds; the constructor stores
 * the three parts without normalising them, so their ranges and sign rest on the caller. For
 * example, 3725 seconds would be passed as 1, 2, 5.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * A clock difference split into hours, minutes (0..59) and seconds (0..59), negative when the
 * client is ahead of the server.
 */
public class DifferentTimeDetail {

	private long hours;
	private long minutes;
	private long seconds;

	public DifferentTimeDetail(long hours, long minutes, long seconds) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	public long getHours() {
		return hours;
	}

	public long getMinutes() {
		return minutes;
	}

	public long getSeconds() {
		return seconds;
	}

	@Override
	public String toString() {
		return "DifferentTimeDetail [hours=" + hours + ", minutes=" + minutes + ", seconds=" + seconds + "]";
	}
}
