/*
 * Static helpers for Joda DateTime values: printing in the shared ISO format, picking the later of
 * two times, and giving the epoch and the current UTC time. None of them keeps state.
 */
package com.zenvetia.worldcard.team.Utils;

import com.zenvetia.worldcard.team.config.ApplicationConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Text form of a DateTime in ApplicationConfig.DATE_TIME_FORMATTER's format, which parses it
     * back (GlobalUtils writes and reads JSON this way). Null gives null.
     */
    public static String PrintTime(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return ApplicationConfig.DATE_TIME_FORMATTER.print(dateTime);
    }

    /** The later of the two; when one is null the other is returned. */
    public static DateTime GetAfter(DateTime first, DateTime second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // When both are the same instant, isBefore is false and first is returned; the result
        // keeps the time zone of the value chosen.
        return first.isBefore(second) ? second : first;
    }

    /** The epoch (1970-01-01T00:00:00Z), the earliest sync cursor. */
    public static DateTime GetZeroTime() {
        // Built from 0 millis with an explicit UTC zone, so PrintTime gives
        // 1970-01-01T00:00:00.000Z rather than a local offset.
        return new DateTime(0L, DateTimeZone.UTC);
    }

    /** The current time in UTC, printed like PrintTime. */
    public static String PrintCurrentUTCTime() {
        return PrintTime(DateTime.now(DateTimeZone.UTC));
    }
}
