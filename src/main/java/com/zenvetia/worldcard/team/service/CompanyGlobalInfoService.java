/*
 * Declares read, create and update calls over per-company key/value rows, with reads that take a
 * typed fallback so a caller always gets a usable String or int.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.entity.Globalinfocompany;

/**
 * Per-company key/value settings. A blank companyGuid on a read means "any company" (the
 * server-level checks of the single-company installs: SystemController asks
 * getLicenseMode("") whether the system is initialised, and SubscriptionServiceImpl reads the
 * service ID of "" for server-level requests). A blank companyGuid on a write stores a
 * server-level row under the empty guid.
 */
public interface CompanyGlobalInfoService {

    /** Null when absent. */
    Globalinfocompany getPropertiesByKey(String key, String companyGuid);

    /**
     * To change a key that already has a row, fetch it with getPropertiesByKey and pass that row's
     * guid to updatePropertyValue.
     */
    void createNewProperties(String key, String value, String companyGuid);

    /** guid is the row guid, not the key. */
    void updatePropertyValue(String guid, String value);

    String getStringByKeyWithDefault(String key, String defaultValue, String companyGuid);

    /** defaultValue also when the stored text is not a number. */
    int getValueByKeyWithDefault(String key, int defaultValue, String companyGuid);
}
