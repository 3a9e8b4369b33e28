package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactim;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactim; saved and deleted as lists by the contact service.
 */
public interface ContactIMDao extends JpaRepository<Contactim, String> {
}
