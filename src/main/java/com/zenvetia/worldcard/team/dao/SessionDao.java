/*
 * Repository for stored session items keyed by itemkey.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Session;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SessionDao extends JpaRepository<Session, String> {

    /**
     * Returns null when the key has no item.
     */
    Session findFirstByItemkey(String key);
}
