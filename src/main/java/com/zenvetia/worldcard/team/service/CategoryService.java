/*
 * Declares how categories come into being: the fixed system set made for each account, and
 * user-named NORMAL categories returned to the caller as CategoryInfo.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.CategoryInfo;
import com.zenvetia.worldcard.team.entity.Account;

public interface CategoryService {

    /** Creates the account's system categories (ALL, FAVORITE, OTHER). */
    void createDefaultCategoriesOfAccount(Account account);

    /**
     * Creates a NORMAL category owned by ownerAccountGuid. Categories are one level deep, so
     * parentCategoryGuid must be null. With checkNameConflict an existing undeleted category of
     * the owner with the same name is refused.
     */
    CategoryInfo createCategory(String name, String ownerAccountGuid, String parentCategoryGuid, boolean checkNameConflict);
}
