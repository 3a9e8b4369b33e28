/*
 * Converts LocalDateTime to and from JSON strings for Gson; null is written as JSON null, and a
 * JSON null or an empty string is read as null.
 */
package com.zenvetia.worldcard.team.Utils;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Gson adapter for java.time.LocalDateTime as ISO-8601 local date-time text, e.g.
 * "2024-05-17T08:30:00.123". Callers hold UTC times in it (the subscription token and the
 * subscription server's time-difference answer).
 */
public class LocalDateTimeAdapter extends TypeAdapter<LocalDateTime> {

    @Override
    public void write(JsonWriter out, LocalDateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Seconds are always printed, but the fraction only when it is non-zero: 08:30 prints
        // "…T08:30:00" and 08:30:00.123 prints "…T08:30:00.123".
        out.value(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value));
    }

    @Override
    public LocalDateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        if (text.isEmpty()) {
            return null;
        }
        // Text with an offset or a trailing Z throws DateTimeParseException; no zone conversion
        // happens.
        return LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }
}
