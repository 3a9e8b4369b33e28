package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactcustomdata;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactcustomdata; saved and deleted as lists by the contact service.
 */
public interface ContactCustomDataDao extends JpaRepository<Contactcustomdata, String> {
}
