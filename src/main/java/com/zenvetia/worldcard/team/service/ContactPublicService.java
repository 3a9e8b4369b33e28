/*
 * Declares sharing one contact with a list of accounts, ListSetBehavior deciding how that list is
 * applied.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import org.joda.time.DateTime;

import java.util.List;

public interface ContactPublicService {

    /** passedTime (null = now) stamps every share row that changes. */
    void shareContactToAccounts(String contactGuid, List<String> accountGuids, ListSetBehavior behavior, DateTime passedTime);
}
