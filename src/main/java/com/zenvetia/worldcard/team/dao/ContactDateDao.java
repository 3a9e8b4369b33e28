package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactdate;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactdate; saved and deleted as lists by the contact service.
 */
public interface ContactDateDao extends JpaRepository<Contactdate, String> {
}
