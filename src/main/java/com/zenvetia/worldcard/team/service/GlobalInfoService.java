/*
 * Declares server-wide key/value rows without a company, read by key and changed by row guid.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.entity.Globalinfo;

public interface GlobalInfoService {

    /** Null when the key is absent. */
    Globalinfo getPropertiesByKey(String key);

    void createNewProperties(String key, String value);

    /** guid is the row guid, not the key. */
    void updatePropertyValue(String guid, String value);
}
