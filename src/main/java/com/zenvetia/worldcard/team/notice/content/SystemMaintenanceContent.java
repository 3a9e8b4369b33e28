/*
 * Immutable value with no getters; the time is kept as preformatted text rather than a date, so
 * the JSON carries exactly the string the caller built.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: system maintenance started (true) or ended (false) at the given time (yyyy-MM-dd HH:mm:ss.SSS).
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class SystemMaintenanceContent {

    private final boolean start;
    private final String time;

    public SystemMaintenanceContent(boolean start, String time) {
        this.start = start;
        this.time = time;
    }
}
