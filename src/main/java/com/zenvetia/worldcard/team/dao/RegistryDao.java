/*
 * Repository for registration records, looked up by attribute key and reghwid.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Registry;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Stored registration records.
 */
public interface RegistryDao extends JpaRepository<Registry, String> {

    /**
     * Returns null when no record matches both values.
     */
    Registry findFirstByattributekeyAndReghwid(String attributekey, String reghwid);
}
