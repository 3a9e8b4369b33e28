package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactname;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactname; saved and deleted as lists by the contact service.
 */
public interface ContactNameDao extends JpaRepository<Contactname, String> {
}
