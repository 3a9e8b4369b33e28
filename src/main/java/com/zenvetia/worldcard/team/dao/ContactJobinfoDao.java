package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactjobinfo; saved and deleted as lists by the contact service.
 */
public interface ContactJobinfoDao extends JpaRepository<Contactjobinfo, String> {
}
