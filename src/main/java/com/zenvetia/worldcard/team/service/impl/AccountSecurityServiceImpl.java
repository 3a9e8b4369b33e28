/*
 * Keeps per-account security rules, one per PlatformForSecurity value, and checks a request
 * against the rule of the caller's platform. Creation first stores the permissive default for
 * every platform that has no rule yet, and only then applies the caller's infos through the update
 * path. So a platform listed in infos is first saved with the default and then overwritten. Update
 * finds or creates the rule for each platform and writes both flags, and clears the bound device
 * whenever binding is off. Verification only reads: it returns quietly when no rule applies and
 * otherwise may throw AccessWithUnbindingDeviceOrNotAllowedIpException.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountsecurityDao;
import com.zenvetia.worldcard.team.dto.AccountSecurityInfoForCreation;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Accountsecurity;
import com.zenvetia.worldcard.team.enums.Platform;
import com.zenvetia.worldcard.team.enums.PlatformForSecurity;
import com.zenvetia.worldcard.team.enums.VerifySource;
import com.zenvetia.worldcard.team.exception.AccessWithUnbindingDeviceOrNotAllowedIpException;
import com.zenvetia.worldcard.team.service.AccountSecurityService;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule per account and PlatformForSecurity. Default: the account may be used on every
 * platform and is bound to no device.
 */
@Service
@Transactional
public class AccountSecurityServiceImpl implements AccountSecurityService {

    private static final Logger LOG = LoggerFactory.getLogger(AccountSecurityServiceImpl.class);

    @Autowired
    private AccountsecurityDao accountsecurityDao;

    @Override
    public void createDefaultSecuritySettingOfAccount(Account account) {
        // Passing null infos makes creation stop after the default rules, because the update step
        // is skipped.
        createAccountSecurityInfo(account, null);
    }

    /** Platforms missing from infos get the default rule. */
    @Override
    public void createAccountSecurityInfo(Account account, List<AccountSecurityInfoForCreation> infos) {
        // The rules are collected and saved in one batch call. Platforms that already have a rule
        // are skipped, so calling this twice for an account adds nothing the second time.
        List<Accountsecurity> rules = new ArrayList<>();
        for (PlatformForSecurity platform : PlatformForSecurity.values()) {
            if (accountsecurityDao.findFirstByAccountguidAndPlatform(account.getGuid(), platform) != null) {
                continue;
            }
            Accountsecurity rule = new Accountsecurity();
            rule.setGuid(UUIDGenerator.getRandomUUID());
            rule.setAccountGuid(account.getGuid());
            rule.setPlatform(platform);
            rule.setAccountAvailable(true);
            rule.setBindingDeviceEnable(false);
            rules.add(rule);
        }
        // This save runs even when the list is empty, for example when every platform already has
        // a rule. Saving the defaults before the update means the update finds these rows and
        // changes them instead of building its own.
        accountsecurityDao.save(rules);
        if (infos != null) {
            updateAccountSecurityInfo(account, infos);
        }
    }

    @Override
    public void updateAccountSecurityInfo(Account account, List<AccountSecurityInfoForCreation> infos) {
        if (infos == null) {
            return;
        }
        for (AccountSecurityInfoForCreation info : infos) {
            // An entry without a platform cannot be matched to a rule, so it is ignored and the
            // rest of the list is still applied.
            if (info == null || info.getPlatform() == null) {
                continue;
            }
            Accountsecurity rule = accountsecurityDao.findFirstByAccountguidAndPlatform(account.getGuid(), info.getPlatform());
            // A platform with no stored rule gets a fresh row, so the update works even when no
            // defaults were ever created for the account.
            if (rule == null) {
                rule = new Accountsecurity();
                rule.setGuid(UUIDGenerator.getRandomUUID());
                rule.setAccountGuid(account.getGuid());
                rule.setPlatform(info.getPlatform());
            }
            rule.setAccountAvailable(info.isAccountAvailable());
            rule.setBindingDeviceEnable(info.isBindingDeviceEnable());
            // Turning binding off forgets the device, so turning it on again later starts with no
            // bound device. While binding stays on, the stored device is kept.
            if (!info.isBindingDeviceEnable()) {
                rule.setBoundDeviceId(null);
            }
            accountsecurityDao.save(rule);
        }
    }

    /**
     * The rule of the token's platform decides (a token without a platform was issued to the web
     * client). Refused when the account is not available on that platform, or when it is bound
     * to another device than deviceId. The refusal must not mark the caller's transaction
     * rollback-only (AccountServiceImpl catches it), hence noRollbackFor.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = AccessWithUnbindingDeviceOrNotAllowedIpException.class)
    public void verifyAccountSecurity(VerifySource source, String accountGuid, String ip, String deviceId, String deviceName, Platform platform, DateTime time) {
        // Maps the client Platform onto the PlatformForSecurity whose rule applies.
        PlatformForSecurity platformForSecurity = platform == null ? PlatformForSecurity.WEB : GlobalUtils.getPlatformForSecurity(platform);
        Accountsecurity rule = accountsecurityDao.findFirstByAccountguidAndPlatform(accountGuid, platformForSecurity);
        // No rule for the platform means no restriction, so the request passes.
        if (rule == null) {
            return;
        }
        if (!rule.isAccountAvailable()) {
            LOG.debug("verifyAccountSecurity {} {}: account not available on {}", source, accountGuid, platformForSecurity);
            throw new AccessWithUnbindingDeviceOrNotAllowedIpException("Account is not available on " + platformForSecurity);
        }
        // A rule with binding on but no stored device lets any device through. Only a stored id
        // that differs from deviceId is refused: for example, bound 'd1' refuses both deviceId
        // 'd2' and a null deviceId.
        if (rule.isBindingDeviceEnable() && rule.getBoundDeviceId() != null && !rule.getBoundDeviceId().equals(deviceId)) {
            LOG.debug("verifyAccountSecurity {} {}: device {} is not the bound device", source, accountGuid, deviceId);
            throw new AccessWithUnbindingDeviceOrNotAllowedIpException("Device is not bound to the account on " + platformForSecurity);
        }
    }
}
