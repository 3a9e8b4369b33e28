/*
 * Repository for contact categories, looked up by owner and type, by guid list, or through the
 * contacts they hold.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.enums.CategoryType;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Contact categories.
 */
public interface CategoryDao extends JpaRepository<Category, String> {

    /**
     * Returns null when the owner has no category of that type. With several, which one is first
     * is not defined.
     */
    Category findFirstByOwneraccountAndCategorytype(Account owneraccount, CategoryType categorytype);

    @Query("select k from Category k where k.guid in ?1")
    List<Category> findByGuidList(List<String> guids);

    /** The categories of the account that hold the contact (deleted ones included). */
    @Query("select k from Category k join k.contacts c where k.owneraccount = ?1 and c.guid = ?2")
    List<Category> findByOwnerAndContactGuid(Account owner, String contactGuid);
}
