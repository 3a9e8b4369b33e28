/*
 * Converts LocalDate to and from JSON strings for Gson; null is written as JSON null, and a JSON
 * null or an empty string is read as null.
 */
package com.zenvetia.worldcard.team.Utils;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/** Gson adapter for java.time.LocalDate as ISO-8601 text, e.g. "2024-05-17". */
public class LocalDateAdapter extends TypeAdapter<LocalDate> {

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Only year, month and day are written; no zone or time goes with the date.
        out.value(DateTimeFormatter.ISO_LOCAL_DATE.format(value));
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        if (text.isEmpty()) {
            return null;
        }
        // Accepts only a plain date: text with a time or offset part throws
        // DateTimeParseException.
        return LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
