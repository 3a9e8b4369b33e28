/*
 * Holds one subscription period and answers whether an instant falls inside it. There are no
 * setters or constructor, so the fields are filled by reflection when the server's JSON is read;
 * the getters and toString only report them.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.SubscriptionType;

import org.joda.time.DateTime;

/**
 * One period of a subscription as the subscription server sends it (read by Gson with Joda ISO
 * date adapters): its time range, its type and the number of accounts it allows. A null start or
 * end means the range is open on that side.
 */
public class SubscriptionPeriod {

	private DateTime timeRangeStart;
	private DateTime timeRangeEnd;
	private SubscriptionType subscriptionType;
	private int accountNum;

	public DateTime getTimeRangeStart() {
		return timeRangeStart;
	}

	public DateTime getTimeRangeEnd() {
		return timeRangeEnd;
	}

	public SubscriptionType getSubscriptionType() {
		return subscriptionType;
	}

	public int getAccountNum() {
		return accountNum;
	}

	/**
	 * Whether the given instant lies in [timeRangeStart, timeRangeEnd).
	 */
	boolean contains(DateTime time) {
		// With start 10:00 and end 11:00, 10:00 gives true and 11:00 gives false. When both bounds
		// are null the result is true without reading time; otherwise a null time throws.
		return (timeRangeStart == null || !time.isBefore(timeRangeStart))
				&& (timeRangeEnd == null || time.isBefore(timeRangeEnd));
	}

	@Override
	public String toString() {
		return "SubscriptionPeriod [timeRangeStart=" + timeRangeStart + ", timeRangeEnd=" + timeRangeEnd
				+ ", subscriptionType=" + subscriptionType + ", accountNum=" + accountNum + "]";
	}
}
