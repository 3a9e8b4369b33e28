/*
 * Repository for global configuration rows keyed by configkey.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Globalinfo;
import org.springframework.data.jpa.repository.JpaRepository;

public interface GlobalinfoDao extends JpaRepository<Globalinfo, String> {

    /**
     * Returns null when the key has no row.
     */
    Globalinfo findFirstByConfigkey(String key);
}
