/*
 * Declares subscription and licence management per company: status, licence mode, account limits
 * and service IDs, database signing and its check, redeem codes, and the startup and
 * dispatch-server messages of free-trial and cloud servers. Most calls are keyed by companyGuid; a
 * few take an account guid, a service ID or a serial code instead.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.ServerStatus;
import com.zenvetia.worldcard.team.enums.Country;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.SubscriberCreateType;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import com.zenvetia.worldcard.team.web.api.vo.LicenseVo;
import com.zenvetia.worldcard.team.web.api.vo.SubscriptionInfoVo;

import java.time.LocalDate;

public interface SubscriptionService {

    SubscriptionStatus getSubScriptionStatus(String companyGuid);

    void setLicenseMode(String companyGuid, LicenseMode licenseMode);

    LicenseMode getLicenseMode(String companyGuid);

    long getAllCompanyAccountCount();

    void SetServiceID(String serviceID, String companyGuid);

    ServerStatus getServerStatus(String accountGUID);

    SubscriptionInfoVo getSubscriptionInfo(String companyGuid);

    int getAccountLimit(String companyGuid);

    String getSubscriptionURL(String accountGuid, String companyGuid);

    boolean IsCurrentLocateSupportSubscription();

    void CheckDBSign(String companyGuid);

    void SignDBSign(String companyGuid);

    void CommitByRedeem(String ReedeemCode, String companyGuid);

    /**
     * Takes the company, whether tokens are invalidated, the logged-in AccountInfo, and whether
     * that account is hidden in the resulting notice.
     */
    void CheckLicenseValidate(String companyGuid, boolean IsNeedToInvalidateToken, AccountInfo currentLoginAccount, boolean hideAccountInNotice);

    void MakeDataBaseSign(String companyGuid);

    boolean CheckSerialBelongSubscription(String SerialCode);

    void DownloadSubscriptionInfo(String companyGuid);

    void CheckLastValidateTime();

    void ConvertToSubscription(String eMail, String CompanyName, String Telphone, Country country, String contactName, long serviceDayLeft, String companyGuid);

    /**
     * Ten positional arguments with runs of adjacent Strings, so their order must match exactly;
     * validateDate is java.time.LocalDate, unlike the Joda DateTime used elsewhere.
     */
    void Initial(String eMail, String CompanyName, String Telphone, Country country, String contactName, int accountNum,
                 LocalDate validateDate, SubscriberCreateType subscriberCreateType, String SerialCode, String companyGuid);

    void freeTrialServerStartup();

    LicenseVo GetLicense(String companyGuid);

    String getCompanyIDByServiceID(String ServiceID);

    void MessageToDispatchServerReady();

    /**
     * Both dispatch calls take an API URL and a body string and return a String; they differ only
     * in the free-trial path.
     */
    String RequestToDispatchServerPassByPRS(String apiUrl, String bodyString);

    String RequestToDispatchServerFromFreeTrialPassByPRS(String apiUrl, String bodyString);

    void googleCloudServerStartup();
}
