/*
 * Declares lookup of a stored Session by its key.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.entity.Session;

public interface SessionService {

    /** Null when the key is null or unknown. */
    Session getSessionByKey(String key);
}
