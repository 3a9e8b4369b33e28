package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.PicklistContent;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Picklist choices of custom fields.
 */
public interface PicklistContentDao extends JpaRepository<PicklistContent, String> {
}
