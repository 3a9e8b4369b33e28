/*
 * Repository for my-card settings. Reads return either the card info without its images, built
 * through a constructor expression, or the bytes of a single image column. Writes change one
 * column per call through bulk JPQL updates, so large image blobs are never loaded alongside the
 * info.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Accountmycardsetting;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * My-card settings. The *WithoutImage finders leave the three image columns out.
 */
public interface AccountMycardSettingDao extends JpaRepository<Accountmycardsetting, String> {

    /**
     * The constructor expression needs an Accountmycardsetting constructor taking (guid, isenable,
     * mycardinfo) in that order. The result is not a managed entity, so its image fields stay
     * unset and changes made to it are not saved.
     */
    @Query("select new com.zenvetia.worldcard.team.entity.Accountmycardsetting(s.guid, s.isenable, s.mycardinfo)"
            + " from Accountmycardsetting s where s.guid = ?1")
    Accountmycardsetting findMycardInfoWithoutImage(String guid);

    /** The cards of the account with that e-mail (case-insensitive), oldest first. */
    @Query("select new com.zenvetia.worldcard.team.entity.Accountmycardsetting(s.guid, s.isenable, s.mycardinfo)"
            + " from Accountmycardsetting s where lower(s.account.email) = lower(?1) order by s.createtime, s.guid")
    List<Accountmycardsetting> findMycardInfosWithoutImageByAccountEmail(String email);

    /** The account that owns the card. */
    @Query("select s.account from Accountmycardsetting s where s.guid = ?1")
    Account findAccountByMycardGuid(String guid);

    /**
     * Returns null both when the guid has no row and when the column is null; the two cases look
     * the same.
     */
    @Query("select s.logoimage from Accountmycardsetting s where s.guid = ?1")
    byte[] findMycardLogoImage(String guid);

    @Query("select s.frontimage from Accountmycardsetting s where s.guid = ?1")
    byte[] findMycardFrontImage(String guid);

    @Query("select s.rearimage from Accountmycardsetting s where s.guid = ?1")
    byte[] findMycardRearImage(String guid);

    /**
     * Bulk update that goes around the persistence context, so an already loaded
     * Accountmycardsetting keeps its old value until it is reloaded. A guid with no row changes
     * nothing.
     */
    @Transactional
    @Modifying
    @Query("update Accountmycardsetting s set s.isenable = ?1 where s.guid = ?2")
    void updateMycardEnableOption(boolean isenable, String guid);

    @Transactional
    @Modifying
    @Query("update Accountmycardsetting s set s.mycardinfo = ?1 where s.guid = ?2")
    void updateMycardInfoJson(String mycardinfo, String guid);

    @Transactional
    @Modifying
    @Query("update Accountmycardsetting s set s.logoimage = ?1 where s.guid = ?2")
    void updateMycardLogoImage(byte[] image, String guid);

    @Transactional
    @Modifying
    @Query("update Accountmycardsetting s set s.frontimage = ?1 where s.guid = ?2")
    void updateMycardFrontImage(byte[] image, String guid);
}
