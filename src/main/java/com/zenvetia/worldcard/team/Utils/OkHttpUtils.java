/*
 * Reads an OkHttp response body as text and returns null when the response or its body is missing.
 */
package com.zenvetia.worldcard.team.Utils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtils {

    private OkHttpUtils() {
    }

    /** The body as text, or null when the response has no body. Reads (and so consumes) the body. */
    public static String getResponseBodyString(Response response) throws IOException {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // string() reads the whole body into memory and closes it, so a second call on the same
        // response fails.
        return body.string();
    }
}
