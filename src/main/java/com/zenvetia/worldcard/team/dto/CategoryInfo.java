/*
 * Immutable category view, copied from a Category entity at construction.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.enums.CategoryType;

/**
 * Category view: guid, name and type.
 */
public class CategoryInfo {

    private String guid;
    private String name;
    private CategoryType categoryType;

    /**
     * Copies the values once, so later changes to the entity are not reflected. The category must
     * not be null.
     */
    public CategoryInfo(Category category) {
        this.guid = category.getGuid();
        this.name = category.getName();
        this.categoryType = category.getCategoryType();
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }
}
