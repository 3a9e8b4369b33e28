package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactemail;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactemail; saved and deleted as lists by the contact service.
 */
public interface ContactEmailDao extends JpaRepository<Contactemail, String> {
}
