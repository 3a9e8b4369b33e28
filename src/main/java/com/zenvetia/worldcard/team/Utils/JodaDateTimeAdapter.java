/*
 * Converts DateTime values to and from JSON strings for Gson. UTC is handled as in
 * JodaDateTime2PRSAdapter, but the output has whole seconds and a Z suffix.
 */
package com.zenvetia.worldcard.team.Utils;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Gson adapter for Joda DateTime in ISO-8601 UTC, as the Office 365 Graph API uses. Writes
 * "yyyy-MM-dd'T'HH:mm:ss'Z'"; reads any ISO-8601 date-time, with or without fractional seconds
 * or offset (no offset means UTC), and returns it in UTC.
 */
public class JodaDateTimeAdapter extends TypeAdapter<DateTime> {

    /**
     * Milliseconds are dropped, so 08:30:00.999 UTC prints as "…T08:30:00Z" and a round trip loses
     * the fraction; the literal Z is correct only because the printer's zone is UTC.
     */
    private static final DateTimeFormatter PRINTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(PRINTER.print(value));
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        if (text.isEmpty()) {
            // An empty string reads as null, the same as a JSON null.
            return null;
        }
        // Malformed text throws IllegalArgumentException from Joda.
        return PARSER.parseDateTime(text);
    }
}
