/*
 * Repository for account share-target settings.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Accountsharetargetsetting;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Share-target settings of accounts.
 */
public interface AccountShareTargetDao extends JpaRepository<Accountsharetargetsetting, String> {

    /**
     * The derived delete loads each matching row and removes it inside this transaction. No match
     * deletes nothing.
     */
    @Transactional
    void deleteBySharedaccountguid(String sharedaccountguid);
}
