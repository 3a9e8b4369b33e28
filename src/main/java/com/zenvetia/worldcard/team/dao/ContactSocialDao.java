package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactsocial;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactsocial; saved and deleted as lists by the contact service.
 */
public interface ContactSocialDao extends JpaRepository<Contactsocial, String> {
}
