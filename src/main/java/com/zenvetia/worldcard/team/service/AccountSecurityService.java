/*
 * Security settings of an account, kept per platform. They are created with defaults or from a
 * list of creation infos, and can be updated later.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.AccountSecurityInfoForCreation;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.enums.Platform;
import com.zenvetia.worldcard.team.enums.VerifySource;
import org.joda.time.DateTime;

import java.util.List;

/** Per-platform security rules of an account (account available, device binding). */
public interface AccountSecurityService {

    void createDefaultSecuritySettingOfAccount(Account account);

    void createAccountSecurityInfo(Account account, List<AccountSecurityInfoForCreation> infos);

    /** A null list leaves the rules unchanged. */
    void updateAccountSecurityInfo(Account account, List<AccountSecurityInfoForCreation> infos);

    /**
     * Throws AccessWithUnbindingDeviceOrNotAllowedIpException when the rules of the platform do
     * not allow this access.
     */
    void verifyAccountSecurity(VerifySource source, String accountGuid, String ip, String deviceId, String deviceName, Platform platform, DateTime time);
}
