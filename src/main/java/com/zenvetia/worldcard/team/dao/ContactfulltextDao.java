package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactfulltext;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Full-text search rows of contacts.
 */
public interface ContactfulltextDao extends JpaRepository<Contactfulltext, String> {
}
