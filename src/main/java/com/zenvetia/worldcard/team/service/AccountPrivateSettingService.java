package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.CRMSettingsDto;
import com.zenvetia.worldcard.team.dto.ContactServerSettingsWithTokenDto;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;

/**
 * CRM and contact server settings per account, plus the name display order for the logged-in user
 * or a given account. The sync jobs treat ItemNotFoundException from the settings lookups as an
 * account without that sync and skip it.
 */
public interface AccountPrivateSettingService {

    /** Setting of the logged-in user. */
    NameDisplayOrderSettingType getNameDisplayOrderSetting();

    NameDisplayOrderSettingType getNameDisplayOrderSettingByAccount(String accountGuid);

    /** ItemNotFoundException when the account has no CRM settings. */
    CRMSettingsDto getUserCRMSettings(String accountGuid) throws ItemNotFoundException;

    /** The account's contact server and access token; ItemNotFoundException when it has none. */
    ContactServerSettingsWithTokenDto getContactServerSettingsWithToken(String accountGuid) throws ItemNotFoundException;
}
