package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Company;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Companies.
 */
public interface CompanyDao extends JpaRepository<Company, String> {
}
