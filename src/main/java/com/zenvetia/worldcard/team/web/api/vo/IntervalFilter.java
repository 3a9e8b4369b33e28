/*
 * A time range holder that can be built empty for request binding or with both ends, and changed
 * later through setters so a checker can fill in missing ends.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import org.joda.time.DateTime;

/**
 * A time range filter. Either end may be null in a request; GlobalUtils.checkIntervalFilter fills
 * the missing ends.
 */
public class IntervalFilter {

	private DateTime timeStart;
	private DateTime timeEnd;

	/**
	 * Both ends start null here; binders need this constructor to create the object before setting
	 * fields.
	 */
	public IntervalFilter() {
	}

	public IntervalFilter(DateTime timeStart, DateTime timeEnd) {
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
	}

	public DateTime getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(DateTime timeStart) {
		this.timeStart = timeStart;
	}

	public DateTime getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(DateTime timeEnd) {
		this.timeEnd = timeEnd;
	}

	@Override
	public String toString() {
		return "IntervalFilter [timeStart=" + timeStart + ", timeEnd=" + timeEnd + "]";
	}
}
