package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Customfield;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Custom contact field settings.
 */
public interface CustomFieldDao extends JpaRepository<Customfield, String> {
}
