package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactaddress;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Rows of Contactaddress; saved and deleted as lists by the contact service.
 */
public interface ContactAddressDao extends JpaRepository<Contactaddress, String> {
}
