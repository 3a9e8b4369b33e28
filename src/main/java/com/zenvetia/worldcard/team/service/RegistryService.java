/*
 * Declares licence registration and its checks: registering, re-registering and querying by e-mail
 * and licence code, downloading registry info per company, counting licences, and reporting server
 * type and register status. Several reads take IsNeedToCheckAdmin, and
 * getRegistryInfoincludeExpried also takes IsFilterMac, to change which registries are counted.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.LoginCode;
import com.zenvetia.worldcard.team.dto.RegistryDto;
import com.zenvetia.worldcard.team.entity.Registry;
import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;
import com.zenvetia.worldcard.team.enums.ServerType;

import java.util.List;

public interface RegistryService {

    /**
     * Returns the same LoginCode type as getLoginCode.
     */
    LoginCode getfakeLoginCode();

    boolean IsAnyRegisterSupportSubscription();

    LoginCode getLoginCode();

    ServerType GetServerType();

    int getLicenseCount(boolean IsNeedToCheckAdmin);

    Registry getSystemRegInfo(String companyGuid);

    List<RegistryDto> getRegistryInfo(boolean IsNeedToCheckAdmin);

    void CheckLicenseValidate(String companyGuid);

    int getRegistryInfoinNormalCount();

    RegistryDto getRegistryTrial();

    ServerRegisterStatus GetRegisterStatus(String companyGuid);

    List<RegistryDto> getRegistryInfoincludeExpried(boolean IsNeedToCheckAdmin, boolean IsFilterMac);

    void ReRegister(String email, String licenseCode);

    void DownloadRegistryInfo(String companyGuid, boolean interrupt);

    void Query(String licenseCode, String email, String name, String tel, boolean IsNeedToCheckAdmin);

    /**
     * register and RegisterwithoutTrial take the same six arguments in the same order.
     */
    void RegisterwithoutTrial(String email, String licenseCode, String companyName, String companyTel, boolean IsNeedToCheckAdmin, String country);

    void register(String email, String licenseCode, String companyName, String companyTel, boolean IsNeedToCheckAdmin, String country);

    void clearRegistry();
}
