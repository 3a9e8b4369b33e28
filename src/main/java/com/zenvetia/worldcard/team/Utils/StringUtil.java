/*
 * Null-safe string tests: one for emptiness and one for text made only of ASCII letters and
 * digits.
 */
package com.zenvetia.worldcard.team.Utils;

public class StringUtil {

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean IsStringNullorEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True when the text is non-empty and holds only ASCII letters and digits. */
    public static boolean IsfullAplhaNum(String value) {
        if (IsStringNullorEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Explicit ranges are used instead of Character.isLetterOrDigit, so accented letters,
            // full-width digits, spaces and punctuation all fail: "abc123" passes and "abc 123"
            // does not.
            boolean alphaNum = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!alphaNum) {
                return false;
            }
        }
        return true;
    }
}
