/*
 * Keeps the contact search index in Elasticsearch in step with the database over plain HTTP. Index
 * and delete calls build an NDJSON body with one action line per contact, plus the contact's JSON
 * for an index action, and send it to the _bulk endpoint in one request. Dropping the index uses a
 * DELETE on the index itself. Every request passes through execute, which turns transport errors
 * and error status codes into unchecked exceptions and returns the response body.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.OkHttpUtils;
import com.zenvetia.worldcard.team.dto.ContactInfoForEs;
import com.zenvetia.worldcard.team.service.ElasticSearchService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Talks to an Elasticsearch server (7.x REST API) at property elasticsearch.url. Contacts live in
 * one index, one document per contact with the contact guid as id.
 */
@Service
public class ElasticSearchServiceImpl implements ElasticSearchService {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticSearchServiceImpl.class);

    /** Index holding the contacts for search. */
    static final String CONTACT_INDEX = "wct_contact";

    /**
     * Bulk requests must be sent as newline-delimited JSON.
     */
    private static final MediaType NDJSON = MediaType.parse("application/x-ndjson; charset=utf-8");

    /**
     * One client is shared by all calls; reads may take up to 60 seconds, for example for large
     * bulk requests.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    @Value("${elasticsearch.url:http://localhost:9200}")
    private String elasticsearchUrl;

    /** A missing index (404) counts as removed. */
    @Override
    public void removeAllIndex() {
        execute(new Request.Builder().url(url(CONTACT_INDEX)).delete().build(), true);
    }

    @Override
    public void indexContacts(List<ContactInfoForEs> contacts) {
        // Null or empty input sends no request at all.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (ContactInfoForEs contact : contacts) {
            // Each line, including the last one, ends in a newline, which the bulk API requires.
            body.append(action("index", contact.getGuid())).append('\n')
                    .append(GlobalUtils.getJsonString(contact)).append('\n');
        }
        bulk(body.toString());
    }

    @Override
    public void deleteContactIndexes(List<String> contactGuids) {
        if (contactGuids == null || contactGuids.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (String guid : contactGuids) {
            body.append(action("delete", guid)).append('\n');
        }
        bulk(body.toString());
    }

    private String action(String type, String id) {
        // Builds one action line that holds _index and _id under the action name, for example
        // under "delete" for a removal.
        return new JSONObject().put(type, new JSONObject().put("_index", CONTACT_INDEX).put("_id", id)).toString();
    }

    /** Per-item failures of a bulk request are logged; a delete of a missing document is no failure. */
    private void bulk(String ndjson) {
        Request request = new Request.Builder().url(url("_bulk"))
                .post(RequestBody.create(NDJSON, ndjson)).build();
        String answer = execute(request, false);
        // A successful HTTP status can still carry failed items. The errors flag marks them, and
        // they are only logged, never thrown.
        if (answer != null && new JSONObject(answer).optBoolean("errors", false)) {
            LOG.warn("Elasticsearch bulk request reported item errors: {}", answer);
        }
    }

    private String url(String path) {
        return elasticsearchUrl.replaceAll("/+$", "") + "/" + path;
    }

    private String execute(Request request, boolean notFoundIsOk) {
        try (Response response = client.newCall(request).execute()) {
            String body = OkHttpUtils.getResponseBodyString(response);
            // Only the index DELETE passes true, so a 404 counts as success there and as an error
            // everywhere else.
            if (!response.isSuccessful() && !(notFoundIsOk && response.code() == 404)) {
                throw new IllegalStateException("Elasticsearch " + request.method() + " " + request.url()
                        + " failed: " + response.code() + " " + body);
            }
            LOG.debug("Elasticsearch {} {} -> {}", request.method(), request.url(), response.code());
            return body;
        } catch (IOException e) {
            throw new UncheckedIOException("Elasticsearch not reachable at " + request.url(), e);
        }
    }
}
