/*
 * Reads per-account settings in read-only transactions: the name display order from the account's
 * private setting, the user's CRM account from its Accountcrmsetting row, and contact-server
 * settings through direct SQL. Missing or blank settings never come back as null: the name order
 * falls back to defaults and the other two throw ItemNotFoundException.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.AccountcrmsettingDao;
import com.zenvetia.worldcard.team.dto.CRMSettingsDto;
import com.zenvetia.worldcard.team.dto.ContactServerSettingsWithTokenDto;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.AccountPrivateSetting;
import com.zenvetia.worldcard.team.entity.Accountcrmsetting;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.SupportContactServer;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.List;

/**
 * ItemNotFoundException from getUserCRMSettings is caught by its caller, so it must not mark the
 * caller's transaction rollback-only.
 */
@Service
@Transactional(readOnly = true, noRollbackFor = ItemNotFoundException.class)
public class AccountPrivateSettingServiceImpl implements AccountPrivateSettingService {

    /** Orders of a new private setting: Asian names last-first, Western names first-last. */
    private static final String DEFAULT_ASIAN_ORDER = "LF";
    private static final String DEFAULT_WESTERN_ORDER = "FL";

    /**
     * Loads the account whose private setting holds the name orders.
     */
    @Autowired
    private AccountDao accountDao;

    /**
     * Source of the per-account CRM row read by getUserCRMSettings.
     */
    @Autowired
    private AccountcrmsettingDao accountcrmsettingDao;

    /**
     * Used only for the contact-server query, which reads its table without a DAO.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public NameDisplayOrderSettingType getNameDisplayOrderSetting() {
        // Delegates with the guid from SecurityUtils.getCurrentLoginUser(); callers without a
        // login context can call getNameDisplayOrderSettingByAccount directly.
        return getNameDisplayOrderSettingByAccount(SecurityUtils.getCurrentLoginUser().getGuid());
    }

    /** EAST_<Asian order>_WEST_<Western order> from the account's private setting. */
    @Override
    public NameDisplayOrderSettingType getNameDisplayOrderSettingByAccount(String accountGuid) {
        // A null guid skips the query; a null guid, an unknown account and a missing setting all
        // fall through to the defaults.
        Account account = accountGuid == null ? null : accountDao.findOne(accountGuid);
        AccountPrivateSetting setting = account == null ? null : account.getAccountPrivateSetting();
        String asian = setting == null ? null : setting.getAsianSurnameOrder();
        String western = setting == null ? null : setting.getWesternSurnameOrder();
        // defaultIfBlank treats null, empty and whitespace as unset; with asian "FL" and a blank
        // western order the name is "EAST_FL_WEST_FL", and with no setting it is
        // "EAST_LF_WEST_FL".
        String name = "EAST_" + StringUtils.defaultIfBlank(asian, DEFAULT_ASIAN_ORDER)
                + "_WEST_" + StringUtils.defaultIfBlank(western, DEFAULT_WESTERN_ORDER);
        try {
            // valueOf needs an exact, case-sensitive constant name, so a stored "lf" or an unknown
            // code throws here.
            return NameDisplayOrderSettingType.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Any name without a matching constant falls back to the default pair, so this method
            // never returns null and never throws.
            return NameDisplayOrderSettingType.EAST_LF_WEST_FL;
        }
    }

    @Override
    public CRMSettingsDto getUserCRMSettings(String accountGuid) throws ItemNotFoundException {
        // A null guid gives not found without querying; with several rows, findFirst uses just
        // one.
        Accountcrmsetting setting = accountGuid == null ? null : accountcrmsettingDao.findFirstByAccountguid(accountGuid);
        // A row whose user CRM account is blank counts as no setting.
        if (setting == null || StringUtils.isBlank(setting.getUserCRMAccount())) {
            throw new ItemNotFoundException("The account has no CRM settings.");
        }
        // Only the user's CRM account is carried into the DTO.
        return new CRMSettingsDto(setting.getUserCRMAccount());
    }

    @Override
    public ContactServerSettingsWithTokenDto getContactServerSettingsWithToken(String accountGuid) throws ItemNotFoundException {
        // Each row becomes a DTO; a server name that is no SupportContactServer constant, or a
        // null one, makes valueOf throw, which is not ItemNotFoundException and does not fall
        // under noRollbackFor.
        List<ContactServerSettingsWithTokenDto> settings = jdbcTemplate.query(
                "SELECT supportcontactserver, accesstoken FROM accountcontactserversetting WHERE accountguid = ?",
                (rs, i) -> new ContactServerSettingsWithTokenDto(SupportContactServer.valueOf(rs.getString(1)),
                        new ContactServerSettingsWithTokenDto.BasicToken(rs.getString(2))), accountGuid);
        // A null accountGuid matches no row under "= ?" in SQL, so it also ends here.
        if (settings.isEmpty()) {
            throw new ItemNotFoundException("The account has no contact server settings.");
        }
        // With several rows the first is returned; the query has no ORDER BY, so the database
        // decides which comes first.
        return settings.get(0);
    }
}
