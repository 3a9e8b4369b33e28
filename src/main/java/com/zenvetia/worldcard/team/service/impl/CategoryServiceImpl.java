/*
 * Creates the categories of an account: the fixed system categories once per account, and named
 * NORMAL categories on request. Default creation checks each system type against the store, so it
 * can run again without duplicating, and saves the missing ones in one batch. createCategory
 * validates the request, resolves the owner through AccountDao, and optionally rejects a name
 * already used by one of the owner's live categories before saving.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dto.CategoryInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.service.CategoryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.List;

@Service
@Transactional
public class CategoryServiceImpl implements CategoryService {

    private static final Logger LOG = LoggerFactory.getLogger(CategoryServiceImpl.class);

    /** The system categories every account has; their name is the type name. */
    private static final CategoryType[] DEFAULT_TYPES = {CategoryType.ALL, CategoryType.FAVORITE, CategoryType.OTHER};

    @Autowired
    private CategoryDao categoryDao;

    @Autowired
    private AccountDao accountDao;

    @Override
    public void createDefaultCategoriesOfAccount(Account account) {
        List<Category> created = new ArrayList<>();
        for (CategoryType type : DEFAULT_TYPES) {
            // The check runs per type, so an account that already has ALL but lacks OTHER gets
            // only OTHER.
            if (categoryDao.findFirstByOwneraccountAndCategorytype(account, type) == null) {
                created.add(newCategory(type.name(), type, account));
            }
        }
        categoryDao.save(created);
        LOG.debug("createDefaultCategoriesOfAccount {}: {} created", account.getGuid(), created.size());
    }

    @Override
    public CategoryInfo createCategory(String name, String ownerAccountGuid, String parentCategoryGuid, boolean checkNameConflict) {
        // Only flat categories exist, so any parent guid is refused before the owner is even
        // looked up.
        if (parentCategoryGuid != null) {
            throw new RequestArgumentNotValidException("categories have no parent category");
        }
        // A null guid is treated like an unknown one and ends in ItemNotFoundException.
        Account owner = ownerAccountGuid == null ? null : accountDao.findOne(ownerAccountGuid);
        if (owner == null) {
            throw new ItemNotFoundException("Account not found.");
        }
        // Deleted categories do not block a name. The match is exact and case-sensitive, so 'Work'
        // and 'work' can coexist.
        if (checkNameConflict && owner.getCategories() != null && owner.getCategories().stream()
                .anyMatch(c -> !c.isDeleted() && c.getName() != null && c.getName().equals(name))) {
            throw new RequestArgumentNotValidException("category name already exists: " + name);
        }
        Category category = categoryDao.save(newCategory(name, CategoryType.NORMAL, owner));
        return new CategoryInfo(category);
    }

    /**
     * Shared builder for system and normal categories; every new category starts not deleted and
     * with a fresh guid.
     */
    private Category newCategory(String name, CategoryType type, Account owner) {
        Category category = new Category();
        category.setGuid(UUIDGenerator.getRandomUUID());
        category.setName(name);
        category.setCategoryType(type);
        category.setOwneraccount(owner);
        category.setDeleted(false);
        return category;
    }
}
