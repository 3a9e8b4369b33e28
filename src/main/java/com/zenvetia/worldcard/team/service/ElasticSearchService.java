/*
 * Declares search-index maintenance: dropping the whole index, bulk upsert of ContactInfoForEs
 * documents, and removal by contact guid.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.ContactInfoForEs;

import java.util.List;

public interface ElasticSearchService {

    /** Deletes the contact search index. */
    void removeAllIndex();

    /** Adds or replaces the documents of the contacts (document id = contact guid). */
    void indexContacts(List<ContactInfoForEs> contacts);

    /** Removes the documents of the contacts; unknown guids are ignored. */
    void deleteContactIndexes(List<String> contactGuids);
}
