/*
 * Merges values of one kind into one or two CSV cells and moves any overflow into the note. Each
 * call takes the current cells and note as arguments and returns the first cell. The second cell
 * and the updated note stay in this instance's fields until the next Convert call overwrites them,
 * so read getFieldTwo and getNote right after the call they belong to. ConverGoogleFmt uses no
 * instance state.
 */
package com.zenvetia.worldcard.team.Utils;

/**
 * Fits repeated values of one kind into a fixed number of CSV columns. Values that do not fit
 * are appended to the note as "title : value\r" lines. After each Convert* call, getFieldTwo()
 * and getNote() give the second slot and the note as they now stand.
 */
public class FieldStringFormat {

    /** Separator Google Contacts CSV uses between several values in one cell. */
    private static final String GOOGLE_VALUE_SEPARATOR = " ::: ";

    private String fieldTwo = "";
    private String note = "";

    public FieldStringFormat() {
    }

    /**
     * Two slots: an empty value changes nothing; otherwise it fills slot one, else slot two, else
     * goes to the note. Returns slot one.
     */
    public String ConvertTwoValue(String fieldOne, String fieldTwo, String value, String note, String title) {
        // These fields are reset from the arguments first, so the getters describe only this call.
        // Example: ("a", "b", "c", null, "Phone") returns "a", fieldTwo stays "b", and the note
        // becomes "Phone : c\r".
        this.fieldTwo = fieldTwo;
        this.note = note == null ? "" : note;
        if (isEmpty(value)) {
            return fieldOne;
        }
        if (isEmpty(fieldOne)) {
            return value;
        }
        if (isEmpty(fieldTwo)) {
            this.fieldTwo = value;
            return fieldOne;
        }
        this.note = this.note + noteLine(title, value);
        return fieldOne;
    }

    /** One slot: an empty value changes nothing; otherwise it fills the slot, or goes to the note. */
    public String ConvertValue(String field, String value, String note, String title) {
        // Only the note is reset here; fieldTwo keeps whatever an earlier ConvertTwoValue left in
        // it.
        this.note = note == null ? "" : note;
        if (isEmpty(value)) {
            return field;
        }
        if (isEmpty(field)) {
            return value;
        }
        this.note = this.note + noteLine(title, value);
        return field;
    }

    /** Adds value to a Google CSV cell, separating several values with " ::: ". */
    public String ConverGoogleFmt(String existing, String value) {
        if (isEmpty(value)) {
            return existing;
        }
        if (isEmpty(existing)) {
            return value;
        }
        return existing + GOOGLE_VALUE_SEPARATOR + value;
    }

    public String getFieldTwo() {
        return fieldTwo;
    }

    public String getNote() {
        return note;
    }

    private static String noteLine(String title, String value) {
        return title + " : " + value + "\r";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
