package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactphone;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactphone; saved and deleted as lists by the contact service.
 */
public interface ContactPhoneDao extends JpaRepository<Contactphone, String> {
}
