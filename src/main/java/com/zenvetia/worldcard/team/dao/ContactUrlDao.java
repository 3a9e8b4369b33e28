package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contacturl;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contacturl; saved and deleted as lists by the contact service.
 */
public interface ContactUrlDao extends JpaRepository<Contacturl, String> {
}
