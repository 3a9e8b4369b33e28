/*
 * Subclasses supply the target type, record path, JSON body and, when needed, the HTTP method;
 * updateCrmRecord builds one request from these, sends it through a shared client and turns any
 * non-2xx reply or I/O failure into HttpConnectionException. setExportCrmInfo upserts the export
 * row under the subclass's target type. The class-level @Transactional wraps both methods, so the
 * remote call also runs inside a transaction.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.OkHttpUtils;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.CrmexportinfoDao;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.entity.Crmexportinfo;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.exception.HttpConnectionException;
import com.zenvetia.worldcard.team.service.CRMOperationService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.annotation.Transactional;

import java.io.IOException;

/**
 * Shared part of the CRM beans: the export record of (account, contact, CRM target), one row per
 * triple, replaced by a later export; and the update of an exported record over the CRM's REST API
 * at property crm.url (Salesforce sObjects, SugarCRM v10 modules), where the record is assigned to
 * the user's CRM account.
 */
@Transactional
public abstract class AbstractCRMOperationService implements CRMOperationService {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractCRMOperationService.class);

    @Autowired
    private CrmexportinfoDao crmexportinfoDao;

    /**
     * Every update body is sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    /**
     * One client per bean with OkHttp defaults, reused for every update so its connection pool is
     * shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Defaults to empty; then the URL is only the record path, which Request.Builder.url rejects
     * with IllegalArgumentException, not HttpConnectionException.
     */
    @Value("${crm.url:}")
    private String crmUrl;

    /**
     * Key of this subclass's export rows; two subclasses sharing a type would overwrite each
     * other's rows.
     */
    protected abstract CrmTargetType getCrmTargetType();

    /** Path of the record under crm.url. */
    protected abstract String getRecordPath(String crmRecordId);

    /** The record's fields as this CRM names them, the owner being the user's CRM account. */
    protected abstract JSONObject toCrmRecord(ContactInfoForResponse contactInfo, String crmAccount);

    /**
     * Defaults to PATCH; a subclass overrides it when its API updates records with another HTTP
     * method.
     */
    protected String getUpdateMethod() {
        return "PATCH";
    }

    /** First value of a list, or null. */
    protected static <T, R> R first(java.util.List<T> items, java.util.function.Function<T, R> value) {
        // A null or empty list gives null without calling value; otherwise only index 0 is mapped,
        // so [a, b] gives value(a).
        return items == null || items.isEmpty() ? null : value.apply(items.get(0));
    }

    @Override
    public void updateCrmRecord(String crmRecordId, ContactInfoForResponse contactInfo, String crmAccount) {
        // Trailing slashes are stripped first, so a base ending in "/v1//" becomes "/v1";
        // getRecordPath must therefore begin with a slash.
        Request request = new Request.Builder()
                .url(crmUrl.replaceAll("/+$", "") + getRecordPath(crmRecordId))
                .method(getUpdateMethod(), RequestBody.create(JSON, toCrmRecord(contactInfo, crmAccount).toString()))
                .build();
        // try-with-resources closes the response on every path, returning its connection to the
        // pool even when an exception is thrown.
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so the CRM's error text becomes the
            // exception message.
            String body = OkHttpUtils.getResponseBodyString(response);
            if (!response.isSuccessful()) {
                throw new HttpConnectionException(body);
            }
        } catch (IOException e) {
            // Timeouts and connection failures are wrapped with their cause, so callers see one
            // exception type.
            throw new HttpConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void setExportCrmInfo(String accountGuid, String contactGuid, String crmRecordId, String crmAccount, DateTime exportTime) {
        CrmTargetType crmType = getCrmTargetType();
        // findFirst returns one row even if several match the triple, and only that one is
        // updated.
        Crmexportinfo info = crmexportinfoDao.findFirstByAccountguidAndContactguidAndCrmtype(accountGuid, contactGuid, crmType);
        // A row is created only on the first export; guid, account, contact and type never change
        // afterwards.
        if (info == null) {
            info = new Crmexportinfo();
            info.setGuid(UUIDGenerator.getRandomUUID());
            info.setAccountGuid(accountGuid);
            info.setContactGuid(contactGuid);
            info.setCrmType(crmType);
        }
        info.setCrmRecordId(crmRecordId);
        info.setCrmAccount(crmAccount);
        // Each later export overwrites record id, CRM account and time; a null time becomes the
        // server's current time.
        info.setExportTime(exportTime == null ? DateTime.now() : exportTime);
        crmexportinfoDao.save(info);
        LOG.debug("setExportCrmInfo {} account={} contact={} record={}", crmType, accountGuid, contactGuid, crmRecordId);
    }
}
