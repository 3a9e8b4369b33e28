/*
 * Collects a usage snapshot for the subscription server. Callers fill it through setters only, and
 * Gson serializes the fields straight to JSON. Nothing in the class reads values back, so
 * serialization is its only output. The nested adapter fixes the JSON shape of the two
 * LocalDateTime fields and refuses to read.
 */
package com.zenvetia.worldcard.team.dto;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Usage snapshot sent to the subscription server, written with Gson (field names are the JSON
 * names). The LocalDateTime fields carry their own adapter that writes the same nested
 * {date:{year,month,day},time:{hour,minute,second,nano}} form Gson's reflection gives on Java 8,
 * because reflection into java.time is closed on newer JDKs.
 */
public class SubscribeDBSign {

    /**
     * The adapter is attached per field, so it governs only lastLoginTime and
     * lastUpdateCnntactTime; today is a LocalDate with no adapter and gets whatever handling the
     * Gson instance gives it.
     */
    @JsonAdapter(LocalDateTimeAdapter.class)
    private LocalDateTime lastLoginTime;
    @JsonAdapter(LocalDateTimeAdapter.class)
    private LocalDateTime lastUpdateCnntactTime;
    private LocalDate today;
    /**
     * A primitive, so it is always written, as 0 if never set; the boxed Long fields stay null
     * until set, and Gson leaves null fields out of the JSON unless serializeNulls is enabled.
     */
    private int activedAccountNum;
    private Long contacNum;
    private String version;
    /**
     * The three booleans start false and are always written.
     */
    private boolean ishasboss;
    private boolean isUseSecretary;
    private boolean isSetSaleforce;
    private Long cpu95upp;
    private Long cpu90upp;
    private Long cpu80upp;
    private Long cpu65upp;
    private Long cpu45upp;
    private Long respone10up;
    private Long respone5up;
    private Long respone3up;
    private Long respone1up;
    private Long responeAll;

    public void setLastLoginTime(LocalDateTime lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLastUpdateCnntactTime(LocalDateTime lastUpdateCnntactTime) {
        this.lastUpdateCnntactTime = lastUpdateCnntactTime;
    }

    public void setToday(LocalDate today) {
        this.today = today;
    }

    public void setActivedAccountNum(int activedAccountNum) {
        this.activedAccountNum = activedAccountNum;
    }

    public void setContacNum(Long contacNum) {
        this.contacNum = contacNum;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIshasboss(boolean ishasboss) {
        this.ishasboss = ishasboss;
    }

    public void setIsUseSecretary(boolean isUseSecretary) {
        this.isUseSecretary = isUseSecretary;
    }

    public void setIsSetSaleforce(boolean isSetSaleforce) {
        this.isSetSaleforce = isSetSaleforce;
    }

    /**
     * Gson reads fields, not setters, so renaming a setter leaves the JSON unchanged, while
     * renaming a field changes its JSON key.
     */
    public void setcpu95upp(Long cpu95upp) {
        this.cpu95upp = cpu95upp;
    }

    public void setcpu90upp(Long cpu90upp) {
        this.cpu90upp = cpu90upp;
    }

    public void setcpu80upp(Long cpu80upp) {
        this.cpu80upp = cpu80upp;
    }

    public void setcpu65upp(Long cpu65upp) {
        this.cpu65upp = cpu65upp;
    }

    public void setcpu45upp(Long cpu45upp) {
        this.cpu45upp = cpu45upp;
    }

    public void setrespone10up(Long respone10up) {
        this.respone10up = respone10up;
    }

    public void setrespone5up(Long respone5up) {
        this.respone5up = respone5up;
    }

    public void setrespone3up(Long respone3up) {
        this.respone3up = respone3up;
    }

    public void setrespone1up(Long respone1up) {
        this.respone1up = respone1up;
    }

    public void setresponeAll(Long responeAll) {
        this.responeAll = responeAll;
    }

    static class LocalDateTimeAdapter extends TypeAdapter<LocalDateTime> {

        @Override
        public void write(JsonWriter out, LocalDateTime value) throws IOException {
            // A missing value is written as JSON null rather than as an empty object.
            if (value == null) {
                out.nullValue();
                return;
            }
            // Example: a time of 14:07:09.5 becomes
            // "time":{"hour":14,"minute":7,"second":9,"nano":500000000}; month comes from
            // getMonthValue, so it runs 1 to 12, not 0 to 11.
            out.beginObject();
            out.name("date").beginObject();
            out.name("year").value(value.getYear());
            out.name("month").value(value.getMonthValue());
            out.name("day").value(value.getDayOfMonth());
            out.endObject();
            out.name("time").beginObject();
            out.name("hour").value(value.getHour());
            out.name("minute").value(value.getMinute());
            out.name("second").value(value.getSecond());
            out.name("nano").value(value.getNano());
            out.endObject();
            out.endObject();
        }

        @Override
        public LocalDateTime read(JsonReader in) {
            // Deserializing JSON that holds a non-null value for either adapted field throws here,
            // so SubscribeDBSign cannot be read back with Gson.
            throw new UnsupportedOperationException("SubscribeDBSign is only written");
        }
    }
}
