/*
 * Keeps each company's subscription licence state in step with a remote subscription server.
 * Outgoing calls build JSON payloads and send them through RequestToPRS, which adds an encoded
 * auth token. Replies are stored as per-company properties through companyGlobalInfoService, under
 * keys such as SUBSCRIBE_SERVICEID, SUBSCRIBE_INFO, SUBSCRIBE_CHECK_RESOULT and
 * SUBSCRIBE_CHECK_CONNECT_STATUS. Status queries never call the server: they decode the stored
 * SUBSCRIBE_INFO into a SubscriptionInfoVo and map its periods to a SubscriptionStatus. The
 * database-sign cycle runs in a fixed order: MakeDataBaseSign stores a usage snapshot, SignDBSign
 * exchanges it for a temporary sign id, and CheckDBSign reports that id and acts on the verdict.
 * The jobIdentify field carries the one scheduled validation job across calls.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.HardwareIdUtil;
import com.zenvetia.worldcard.team.Utils.JodaDateTime2PRSAdapter;
import com.zenvetia.worldcard.team.Utils.LocalDateAdapter;
import com.zenvetia.worldcard.team.Utils.LocalDateTimeAdapter;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.SubscribCode;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.config.property.ApplicationProperties;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.AccountLoginRecordDao;
import com.zenvetia.worldcard.team.dao.LogPerformanceDao;
import com.zenvetia.worldcard.team.dao.SystemMonitorDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.ServerStatus;
import com.zenvetia.worldcard.team.dto.SubscribeDBSign;
import com.zenvetia.worldcard.team.dto.WctInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Accountloginrecord;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.Country;
import com.zenvetia.worldcard.team.enums.IssueStatus;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import com.zenvetia.worldcard.team.enums.RequestMethod;
import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;
import com.zenvetia.worldcard.team.enums.ServerType;
import com.zenvetia.worldcard.team.enums.SubscriberCreateType;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import com.zenvetia.worldcard.team.enums.SubscriptionType;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.DifferentTimeException;
import com.zenvetia.worldcard.team.exception.IncorrectRegistrationInformationException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.PermissionDeniedException;
import com.zenvetia.worldcard.team.scheduler.JobIdentify;
import com.zenvetia.worldcard.team.scheduler.ScheduleManager;
import com.zenvetia.worldcard.team.scheduler.job.CheckSubscriptionValidateJob;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.NoticeService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.web.api.vo.BuyoutInfoVo;
import com.zenvetia.worldcard.team.web.api.vo.DifferentTimeDetail;
import com.zenvetia.worldcard.team.web.api.vo.DifferentTimeVo;
import com.zenvetia.worldcard.team.web.api.vo.FreeTrialServerStartupVo;
import com.zenvetia.worldcard.team.web.api.vo.LicenseVo;
import com.zenvetia.worldcard.team.web.api.vo.PassToDMBody;
import com.zenvetia.worldcard.team.web.api.vo.SignPRS;
import com.zenvetia.worldcard.team.web.api.vo.SignPRSToken;
import com.zenvetia.worldcard.team.web.api.vo.SubCheckRespone;
import com.zenvetia.worldcard.team.web.api.vo.SubCheckResult;
import com.zenvetia.worldcard.team.web.api.vo.SubRespone;
import com.zenvetia.worldcard.team.web.api.vo.SubscriptionInfoVo;
import com.zenvetia.worldcard.team.web.api.vo.SubscriptionPeriod;
import com.zenvetia.worldcard.team.web.api.vo.WCTStartupNotice;
import com.zenvetia.worldcard.team.web.api.vo.response.TimeDefferenceResult;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("subscriptionService")
@Transactional

public class SubscriptionServiceImpl implements SubscriptionService {

    private static final Logger LOG = LoggerFactory.getLogger(SubscriptionServiceImpl.class);
    /**
     * Default API base returned by GetSUBSCRIPTION_URL when the classpath file cannot be found or
     * read. Endpoint paths such as /api/sub/token are appended to it in RequestToPRS.
     */
    private static final String SUBSCRIPTION_URL = "https://subscribe.example/PRS" ;
    /**
     * Default web-page prefix that ends in the token query parameter. getSubscriptionURL appends
     * the token from the server straight after it.
     */
    private static final String SUBSCRIPTION_WEB_URL =  "https://subscribe.example/?token=";

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private AccountService accountService;

    @Autowired
    private ApplicationProperties applicationProperties;

    /**
     * Used only by StartCheckLastValidateTime, which removes the job it scheduled earlier and
     * schedules a new one-shot CheckSubscriptionValidateJob.
     */
    @Autowired
    @Qualifier("databaseScheduleManager")
    private ScheduleManager scheduleManager;

    @Autowired
    private GlobalInfoService globalInfoService;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Autowired
    private CompanyService companyService;

    /**
     * Same-package service that GetLicense delegates to once it has matched a company guid.
     */
    @Autowired
    private DatabaseSystemSettingService databaseSystemSettingService;

    @Autowired
    private AccountLoginRecordDao accountLoginRecordDao;

    @Autowired
    private SystemMonitorDao systemMonitorDao;

    @Autowired
    private LogPerformanceDao logPerformanceDao;

    /**
     * Consulted only in getServerStatus, and only when the company's licence mode is BUYOUT. There
     * it replaces the subscription-period logic with the registration status.
     */
    @Autowired
    private RegistryService registryService;

    @Autowired
    private AccountDao accountDao;

    /**
     * Used when a database-sign check comes back as WARNING, to notify every admin of the company.
     */
    @Autowired
    private NoticeService noticeService;

    /**
     * Handle of the validation job that this bean scheduled last, or null when none is scheduled.
     * There is one field for the whole singleton bean, so scheduling for any company deletes the
     * job last scheduled here, whichever company it belonged to. The handle lives only in memory.
     */
    private JobIdentify jobIdentify;//CHECK_SUBSCRIPTION_VALIDATE_JOG

    @Autowired
    private ServletContext context;

    /**
     * Injected from the Servertype property. GetServerType parses it with ServerType.valueOf, so
     * the text must match an enum constant name exactly, case included, or
     * IllegalArgumentException is thrown.
     */
    @Value("${Servertype}")
    private String serverType;

    /**
     * Builds a scratch ServerStatus, lets checkScriptionStatus fill it from the stored properties,
     * and returns only the subscription status. No request goes to the subscription server.
     */
    @Override
    public SubscriptionStatus getSubScriptionStatus(String companyGuid) {
        ServerStatus serverStatus  = new ServerStatus();
        checkScriptionStatus(serverStatus, companyGuid);
        return serverStatus.getSubscriptionStatus();

    }

    /**
     * Stores the enum name as text. getLicenseMode reads it back with valueOf, so the stored
     * string and the enum constant names must stay identical.
     */
    @Override
    public void setLicenseMode(String companyGuid,LicenseMode licenseMode) {
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_LICENSE_MODE", licenseMode.toString(), companyGuid);
    }

    @Override
    public LicenseMode getLicenseMode(String companyGuid) {
        LOG.debug("getLicenseMode start");
        // NONE is both the starting value and the fallback whenever the stored text is not a
        // LicenseMode name.
        LicenseMode lm = LicenseMode.NONE;
        try{
            String licenseMode = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_LICENSE_MODE", companyGuid);
            LOG.debug("getLicenseMode lm ={}",licenseMode);
            // An unrecognised name makes valueOf throw IllegalArgumentException, which the catch
            // below turns into NONE.
            lm = LicenseMode.valueOf(licenseMode);
        } catch (IllegalArgumentException e) {
            LOG.debug("getLicenseMode fail={}",e.getMessage());
            lm = LicenseMode.NONE;
        }
        return lm;
    }

    /**
     * Adds up accountNum from each company's stored subscription info. Companies whose info
     * decodes to null add nothing. For example, companies with 10 and 25 accounts plus one without
     * info give 35.
     */
    @Override
    public long getAllCompanyAccountCount() {
        List<Company> companys = companyService.FindAllCompany();
        long accountCount = 0;
        for (Company company: companys) {
            SubscriptionInfoVo subscriptionInfoVo = getSubscriptionInfo(company.getGuid());
            if(subscriptionInfoVo!=null) {
                accountCount += subscriptionInfoVo.getAccountNum();
            }
        }
        return accountCount;
    }

    /**
     * Builds the web subscription prefix from the classpath resource surscrpitionurl.json. The
     * resource is read as plain text holding a base URL, not parsed as JSON. Line breaks and tabs
     * are stripped and "/?token=" is appended. If the resource is absent, getResource returns null
     * and the resulting exception reaches the outer catch. That catch, a missing file and a read
     * error all return SUBSCRIPTION_WEB_URL.
     */
    private String GetSUBSCRIPTION_WEB_URL(){
        try {
            LOG.debug("GetSUBSCRIPTION_WEB_URL in");
            ClassLoader classLoader = getClass().getClassLoader();
            // getFile returns the URL's path in percent-encoded form, which is why it is
            // URL-decoded before becoming a Path. For example, a directory "my%20app" becomes "my
            // app", so Files.exists can find it.
            String url = classLoader.getResource("surscrpitionurl.json").getFile();
            File file = new File(url);
            url = file.getAbsolutePath();
            LOG.debug("GetSUBSCRIPTION_WEB_URL in URL={}", url);

            url = URLDecoder.decode(url, "UTF-8");
            Path surscriptionurlJsonFile  = Paths.get(url);
            LOG.debug("GetSUBSCRIPTION_WEB_URL surscriptionurlJsonFile={}", surscriptionurlJsonFile);
            if (!Files.exists(surscriptionurlJsonFile)) {
                return SUBSCRIPTION_WEB_URL;
            }
            LOG.debug("GetSUBSCRIPTION_WEB_URL exist");
            // the file holds the base URL of the subscription server
            try (FileReader fr = new FileReader(surscriptionurlJsonFile.toFile())) {
                LOG.debug("GetSUBSCRIPTION_WEB_URL file can read");
                // A single read into a 100-character buffer, so only the first 100 characters of
                // the file can form the base URL.
                char[] cbuf = new char[100];
                int  nLength = fr.read(cbuf);
                LOG.debug("geturl ={}",cbuf);
                String rtnUrl = new String(cbuf, 0,nLength);

                // For example, the file content "base\r\n" becomes "base" after the removals and
                // "base/?token=" after the suffix is appended.
                rtnUrl = rtnUrl.replace("\r", "");
                rtnUrl = rtnUrl.replace("\n", "");
                rtnUrl = rtnUrl.replace("\r\n", "");
                rtnUrl = rtnUrl.replace("\t","");
                rtnUrl = rtnUrl  + "/?token=";
                return  rtnUrl;
            } catch (IOException ex) {
                LOG.debug("GetSUBSCRIPTION_WEB_URL IOException={}",ex);
                return SUBSCRIPTION_WEB_URL;
            }
        }catch (Exception e){
            e.getMessage();
            LOG.debug("GetSUBSCRIPTION_WEB_URL exce={}",e);
        }
        return SUBSCRIPTION_WEB_URL;
    }

    /**
     * Same resolution as GetSUBSCRIPTION_WEB_URL, reading the same resource, but with the "/PRS"
     * suffix. One file therefore drives both addresses: a base B gives the API root "B/PRS" and
     * the web prefix "B/?token=". On any failure it returns SUBSCRIPTION_URL.
     */
    private String GetSUBSCRIPTION_URL(){
        try {
            LOG.debug("GetSUBSCRIPTION_URL in");
            ClassLoader classLoader = getClass().getClassLoader();
            String url = classLoader.getResource("surscrpitionurl.json").getFile();
            File file = new File(url);
            url = file.getAbsolutePath();
            LOG.debug("GetSUBSCRIPTION_URL in URL={}", url);

            url = URLDecoder.decode(url, "UTF-8");
            Path surscriptionurlJsonFile  = Paths.get(url);
            LOG.debug("GetSUBSCRIPTION_URL surscriptionurlJsonFile={}", surscriptionurlJsonFile);
            if (!Files.exists(surscriptionurlJsonFile)) {
                return SUBSCRIPTION_URL;
            }
            LOG.debug("GetSUBSCRIPTION_URL exist");
            try (FileReader fr = new FileReader(surscriptionurlJsonFile.toFile())) {
                LOG.debug("GetSUBSCRIPTION_URL file can read");
                char[] cbuf = new char[100];
                int  nLength = fr.read(cbuf);
                LOG.debug("geturl ={}",cbuf);
                String rtnUrl = new String(cbuf, 0,nLength);
                rtnUrl = rtnUrl.replace("\r","");
                rtnUrl = rtnUrl.replace("\n","");
                rtnUrl = rtnUrl.replace("\r\n","");
                rtnUrl = rtnUrl.replace("\t","");
                // The API root has no trailing slash; every endpoint path passed to RequestToPRS
                // starts with "/" and is joined directly onto it.
                rtnUrl = rtnUrl  + "/PRS";
                return  rtnUrl;
            } catch (IOException ex) {
                LOG.debug("GetSUBSCRIPTION_URL IOException={}",ex);
                return SUBSCRIPTION_URL;
            }    
        }catch (Exception e){
            e.getMessage();
            LOG.debug("GetSUBSCRIPTION_URL exce={}",e.getMessage());
        }
        return SUBSCRIPTION_URL;
    }

    /**
     * Central HTTP helper for every call to the subscription server. It builds a new OkHttpClient
     * per call, with a 60-second connect timeout and 30-second read and write timeouts. It adds
     * the PRS-WCT-AUTH header and returns the raw reply body. The HTTP status code is not
     * inspected, so callers read the status field inside the JSON instead. An IOException becomes
     * ItemNotFoundException, which IsCurrentLocateSupportSubscription catches to fall back to a
     * stored answer.
     */
    private String RequestToPRS(String apiUrl,RequestMethod requestMethod,String bodyData, String companyGuid){
        LOG.debug("apiUrl = {} method ={} RequestToPRS requestbody={}",apiUrl,requestMethod,bodyData);

                OkHttpClient httpClient = new OkHttpClient
                        .Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30,TimeUnit.SECONDS)
                        .build();

        String responseString = "";
        // The body is built for every call, but only the POST branch attaches it. GET callers pass
        // an empty string.
        MediaType type = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(type, bodyData.getBytes());

        Request request = null;
        // The API root is resolved again from the classpath file on every request.
        String url = GetSUBSCRIPTION_URL() + apiUrl;
        LOG.debug("url = {} ",url);
        // The auth token carries the company's service id, the current UTC time and this machine's
        // MAC address. It is serialized with the LocalDateTime adapter and encoded with
        // SubscribCode for the current server type.
        SignPRSToken signPRStoken = new SignPRSToken();
        signPRStoken.setServiceId(GetServiceID(companyGuid));
        // The UTC timestamp lets the server compare clocks. Initial handles the 409 reply that
        // reports a client/server time difference.
        signPRStoken.setcurrDateTime(LocalDateTime.now(ZoneOffset.UTC));
        String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
        signPRStoken.setMacaddress(macAddress);

        Gson gson = new GsonBuilder().setPrettyPrinting()
                .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String signToken = gson.toJson(signPRStoken);
        LOG.debug("getSubscriptionURL token={}",signToken);

        // encoded token is sent as the auth header
        String SignTokenEncode = SubscribCode.Encode(signToken,GetServerType());
        LOG.debug("getSubscriptionURL SignTokenEncode created");
        // Only POST and GET produce a request. Any other RequestMethod leaves request null, and
        // the method returns an empty string without contacting the server.
        if (requestMethod == RequestMethod.POST) {
            request = new Request.Builder().url(url).addHeader("PRS-WCT-AUTH", SignTokenEncode).post(body).build();
        }else if (requestMethod == RequestMethod.GET) {
            request = new Request.Builder().url(url).addHeader("PRS-WCT-AUTH",SignTokenEncode).get().build();
        }

        if (request != null) {
            // Try-with-resources closes the response once the whole body has been read into a
            // string.
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                responseString = responseBody.string();
            } catch (IOException e) {
                LOG.error("RequestToPRS Fail toe={}", e);
                throw new ItemNotFoundException("Connect to subscription server fail");
            }
        }

        LOG.debug("RequestToPRS respone={}",responseString);
        return responseString;
    }

    /**
     * The service id is the company's identity towards the subscription server. It goes into every
     * auth token and forms the path of DownloadSubscriptionInfo. Initial, ConvertToSubscription,
     * SubscribByRedeem and DupcateServiceID replace it.
     */
    public String GetServiceID(String companyGuid) {
        return GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_SERVICEID", companyGuid);
    }

    @Override
    public void SetServiceID(String serviceID, String companyGuid) {
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_SERVICEID", serviceID, companyGuid);
    }

    /**
     * Thin per-company property writer. getPropty is its reader, and together they carry the sign
     * ids, check results and subscription info between calls.
     */
    public void SetPropty(String propertiesCompanyConfigureKey,String value, String companyGuid) {
        GlobalUtils.setProperty(companyGlobalInfoService, propertiesCompanyConfigureKey, value, companyGuid);
    }

    public String getPropty(String propertiesCompanyConfigureKey, String companyGuid) {
        return GlobalUtils.getProperty(companyGlobalInfoService, propertiesCompanyConfigureKey, companyGuid);
    }

    /**
     * Fills serverStatus from stored properties only. A stored LOCKED value in either the check
     * result or the connect status forces LOCK before any subscription info is read. Otherwise the
     * status comes from the period returned by GetLastPeriod, or else from the last expired
     * period. It is LOCK when neither exists or when there is no stored info at all. The expiry
     * date is set except for a buyout period.
     */
    void checkScriptionStatus(ServerStatus serverStatus, String companyGuid){
        String checkResult = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_RESOULT", companyGuid);
        String connectStatus = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", companyGuid);
        IssueStatus issueStatus = IssueStatus.OK;
        IssueStatus connectissueStatus = IssueStatus.OK;
        // valueOf requires the stored text to be an IssueStatus name; any other non-empty text
        // throws IllegalArgumentException from here.
        if(!StringUtil.IsStringNullorEmpty(checkResult)){
            issueStatus = IssueStatus.valueOf(checkResult);
            serverStatus.setIssueStatuss(issueStatus);
        }

        if(!StringUtil.IsStringNullorEmpty(connectStatus)){
            connectissueStatus = IssueStatus.valueOf(connectStatus);
            // This is set after the check result, so when both properties hold values the connect
            // status is the issue status that serverStatus keeps.
            serverStatus.setIssueStatuss(connectissueStatus);
        }

        // For example, check result LOCKED with connect status OK still returns LOCK here, and no
        // expiry date is set.
        if(connectissueStatus == IssueStatus.LOCKED || issueStatus == IssueStatus.LOCKED){
            serverStatus.setSubscriptionStatus(SubscriptionStatus.LOCK);
            return;
        }

        LOG.debug("checkScriptionStatus serverStatus={}",serverStatus);

        // The stored SUBSCRIBE_INFO is decoded on every call; there is no cache.
        SubscriptionInfoVo subscriptionInfoVo = getSubscriptionInfo(companyGuid);
        SubscriptionStatus subscriptionStatus = SubscriptionStatus.LOCK;
        LOG.debug("checkScriptionStatus subscriptionInfoVo={}",subscriptionInfoVo);
        if(subscriptionInfoVo!=null) {
            SubscriptionPeriod lastSubscriptionPeriod = subscriptionInfoVo.GetLastPeriod();
            LOG.debug("checkScriptionStatus lastSubscriptionPeriod={}",lastSubscriptionPeriod);
            if (lastSubscriptionPeriod != null) {
                subscriptionStatus = checPeriodkScriptionStatus(lastSubscriptionPeriod, subscriptionInfoVo.getSubscriberCreateType());
                LOG.debug("checkScriptionStatus subscriptionStatus={}",subscriptionStatus);
                serverStatus.setSubscriptionStatus(subscriptionStatus);
                // A buyout period has no meaningful end for the user, so the expiry date is left
                // unset.
                if(lastSubscriptionPeriod.getSubscriptionType() != SubscriptionType.BUYOUT){
                    serverStatus.setExpiredDate(lastSubscriptionPeriod.getTimeRangeEnd());
                }
            } else {
                // With no period returned by GetLastPeriod, the newest entry, which is the last
                // element of the expired list, decides between the OUT_OF_ states and LOCK. Its
                // end date is still shown as the expiry date.
                List<SubscriptionPeriod> lastExipredSubscription = subscriptionInfoVo.getLastExpiredSubscriptionInfos();

                if (lastExipredSubscription.size() > 0) {
                    SubscriptionPeriod expiredPeriod = lastExipredSubscription.get(lastExipredSubscription.size() - 1);
                    subscriptionStatus = checPeriodkScriptionStatus(expiredPeriod, subscriptionInfoVo.getSubscriberCreateType());
                    LOG.debug("checkScriptionStatus expiredsubscriptionStatus={}",subscriptionStatus);
                    serverStatus.setSubscriptionStatus(subscriptionStatus);
                    serverStatus.setExpiredDate(expiredPeriod.getTimeRangeEnd());
                } else {
                    LOG.debug("checkScriptionStatus LOCK 1");
                    serverStatus.setSubscriptionStatus(SubscriptionStatus.LOCK);
                }
            }
        }
        else {
            LOG.debug("checkScriptionStatus LOCK 2");
            serverStatus.setSubscriptionStatus(SubscriptionStatus.LOCK);
        }
    }

    /**
     * Maps one period to a status by comparing its end with now. Buyout periods always map to
     * BUYOUT. For other periods: ended more than 6 months ago gives LOCK; ended but within those 6
     * months gives OUT_OF_TRIAL or OUT_OF_SUBSCRIPTION; ending within the next 14 days gives
     * TRIAL_LEFT_2_WEEK or SUBSCRIPTION_LEFT_2_WEEK; otherwise TRIAL or SUBSCRIPTION. The TRIAL
     * type chooses the trial variant in each case.
     */
    public SubscriptionStatus checPeriodkScriptionStatus(SubscriptionPeriod subscriptionPeriod, SubscriberCreateType subscriberCreateType){
        LOG.debug("checPeriodkScriptionStatus subscriptionPeriod={}",subscriptionPeriod);

        // Checked before the time comparisons, so a buyout period never expires here.
        if(subscriptionPeriod.getSubscriptionType() == SubscriptionType.BUYOUT){
            return SubscriptionStatus.BUYOUT;
        }

        // locked 6 months after the period end, warned in the last 2 weeks
        SubscriptionStatus serverStatus = SubscriptionStatus.LOCK;
        if(subscriptionPeriod!=null) {
            // For example, a period that ended 7 months ago: end plus 6 months lies 1 month in the
            // past, so the result is LOCK.
            if (subscriptionPeriod.getTimeRangeEnd().plusMonths(6).isBeforeNow()) {
                serverStatus = SubscriptionStatus.LOCK;
            } else {
                LOG.debug("checPeriodkScriptionStatus subscriptionPeriod 1");
                // For example, a period that ended 3 months ago is still inside the 6-month grace
                // window and falls into the OUT_OF_ states.
                if (subscriptionPeriod.getTimeRangeEnd().isBeforeNow()) {
                    LOG.debug("checPeriodkScriptionStatus subscriptionPeriod 2");
                    if (subscriptionPeriod.getSubscriptionType() == SubscriptionType.TRIAL) {
                        serverStatus = SubscriptionStatus.OUT_OF_TRIAL;
                    } else {
                        serverStatus = SubscriptionStatus.OUT_OF_SUBSCRIPTION;
                    }
                } else {
                    LOG.debug("checPeriodkScriptionStatus subscriptionPeriod 3");
                    // For example, a period ending in 10 days: end minus 14 days was 4 days ago,
                    // so the result is a LEFT_2_WEEK warning. A period ending in 20 days gives
                    // plain TRIAL or SUBSCRIPTION.
                    if (subscriptionPeriod.getTimeRangeEnd().minusDays(14).isBeforeNow()) {
                        LOG.debug("checPeriodkScriptionStatus subscriptionPeriod 4");
                        if (subscriptionPeriod.getSubscriptionType() == SubscriptionType.TRIAL) {
                            serverStatus = SubscriptionStatus.TRIAL_LEFT_2_WEEK;
                        } else {
                            serverStatus = SubscriptionStatus.SUBSCRIPTION_LEFT_2_WEEK;
                        }
                    } else {
                        LOG.debug("checPeriodkScriptionStatus subscriptionPeriod 5");
                        if (subscriptionPeriod.getSubscriptionType() == SubscriptionType.TRIAL) {
                            serverStatus = SubscriptionStatus.TRIAL;
                        } else {
                            serverStatus = SubscriptionStatus.SUBSCRIPTION;
                        }
                    }
                }
            }
        }else {
            serverStatus = SubscriptionStatus.LOCK;
        }
        return serverStatus;
    }


    /**
     * Builds the full status for one account's company, including the read-only flag that decides
     * whether the account may write. Buyout licences are decided by the registration status alone.
     * Other licences go through checkScriptionStatus, and the issue status is then recomputed from
     * the stored check properties. The account is looked up by guid and dereferenced directly.
     */
    @Override
    public ServerStatus getServerStatus(String accountGUID) {
        LOG.debug("getServerStatus accountGUID={}",accountGUID);
        Account account = accountDao.findOne(accountGUID);
        ServerStatus serverStatus  = new ServerStatus();
        serverStatus.setAccountSubscriptionStatus(account.getAccountSubscriptionStatus());
        // In buyout mode the subscription periods are ignored completely, and registration states
        // not listed below fall through to the subscription check.
        if (getLicenseMode(account.getCompanyGuid()) == LicenseMode.BUYOUT) {
            // NOT_ACTIVED, NEED_REINITIAL and TRIAL_EXPIRED lock the company read-only. TRIAL_USE
            // and ACTIVED report BUYOUT with write access.
            switch (registryService.GetRegisterStatus(account.getCompanyGuid())) {
                case NOT_ACTIVED:
                case NEED_REINITIAL:
                case TRIAL_EXPIRED:
                    serverStatus.setSubscriptionStatus(SubscriptionStatus.LOCK);
                    serverStatus.setIsReadOnly(true);
                    return serverStatus;
                case TRIAL_USE:
                case ACTIVED:
                    serverStatus.setSubscriptionStatus(SubscriptionStatus.BUYOUT);
                    serverStatus.setIsReadOnly(false);
                    return serverStatus;
            }
        }

        // checkScriptionStatus may already have set an issue status. It is overwritten below with
        // a different precedence.
        checkScriptionStatus(serverStatus, account.getCompanyGuid());
        switch (serverStatus.getSubscriptionStatus()) {
            case BUYOUT:
            case TRIAL:
            case SUBSCRIPTION:
            case TRIAL_LEFT_2_WEEK:
            case SUBSCRIPTION_LEFT_2_WEEK:
                serverStatus.setIsReadOnly(false);
                break;
            // Everything else, including LOCK and both OUT_OF_ states, leaves the company
            // read-only.
            default:
                serverStatus.setIsReadOnly(true);
        }
        // Precedence here: a LOCKED connect status wins, then the check result, then OK. For
        // example, connect OK with check WARNING gives WARNING here, whereas checkScriptionStatus
        // would have kept the connect value OK.
        String checkResult = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_RESOULT", account.getCompanyGuid());
        String connectStatus = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", account.getCompanyGuid());
        LOG.debug("getServerStatus checkResult={}   connectStatus={}",checkResult,connectStatus);
        if(!StringUtil.IsStringNullorEmpty(connectStatus)){
            LOG.debug("getServerStatus 2");
            IssueStatus connectissueStatus = IssueStatus.valueOf(connectStatus);
            if(connectissueStatus == IssueStatus.LOCKED){
                LOG.debug("getServerStatus 3");
                serverStatus.setIssueStatuss(IssueStatus.LOCKED);
            }else if(!StringUtil.IsStringNullorEmpty(checkResult)) {
                LOG.debug("getServerStatus 3");
                IssueStatus issueStatus = IssueStatus.valueOf(checkResult);
                serverStatus.setIssueStatuss(issueStatus);
            }else {
                LOG.debug("getServerStatus 4");
                serverStatus.setIssueStatuss(IssueStatus.OK);
            }
        }else if(!StringUtil.IsStringNullorEmpty(checkResult)) {
            LOG.debug("getServerStatus 5");
            IssueStatus issueStatus = IssueStatus.valueOf(checkResult);
            serverStatus.setIssueStatuss(issueStatus);
        }else{
            LOG.debug("getServerStatus 6");
            serverStatus.setIssueStatuss(IssueStatus.OK);
        }
        LOG.debug("getServerStatus serverStatus={}",serverStatus);
        return serverStatus;
    }

    /**
     * SUBSCRIBE_INFO holds the server's Base64 text exactly as DownloadSubscriptionInfo stored it;
     * it is decoded here on every read. A missing property gives null. An empty stored value,
     * which DownloadSubscriptionInfo writes on a 404, decodes to an empty document, and Gson
     * returns null for that.
     */
    @Override
    public SubscriptionInfoVo getSubscriptionInfo(String companyGuid) {
        String SubscriptionInfo = GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_INFO",companyGuid);
        if(SubscriptionInfo != null) {
            return ConvertSubscriptioninfo(SubscriptionInfo);
        }
        return null;
    }

    /**
     * Uses the basic Base64 decoder, which throws IllegalArgumentException on characters outside
     * the alphabet. The bytes become text in the platform default charset.
     */
    private static String DecodeSubscription(String src){
        LOG.debug("DecodeSubscription src = {}",src);
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] subinfobyte = decoder.decode(src);
        String Subinfo = new String(subinfobyte);
        LOG.debug("DecodeSubscription Subinfo = {}",Subinfo);
        return Subinfo;
    }

    private SubscriptionInfoVo ConvertSubscriptioninfo(String subscriptionJson) {
        // Converters.registerDateTime adds Joda DateTime support, so period boundaries are read as
        // DateTime values that checPeriodkScriptionStatus can compare with now.
        Gson gson = Converters.registerDateTime(new GsonBuilder()).create();
        subscriptionJson = DecodeSubscription(subscriptionJson);
        SubscriptionInfoVo si =  gson.fromJson(subscriptionJson, SubscriptionInfoVo.class);
        return si;
    }

    @Override
    public int getAccountLimit(String companyGuid) {
        GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_INFO",companyGuid);
        SubscriptionInfoVo subscriptionInfoVo = getSubscriptionInfo(companyGuid);
        LOG.error("getAccountLimit subscriptionInfoVo={}",subscriptionInfoVo);
        // With no stored info the limit is 0, which CheckLicenseValidate also uses as its default.
        if(subscriptionInfoVo!=null) {
            int nRtn = subscriptionInfoVo.checkCurrentAccountCountLimit();
            LOG.error("getAccountLimit nRtn={}", nRtn);
            return nRtn;
        }
        return 0;
    }

    /**
     * Asks the server for a one-time token and returns the web page address with the token
     * appended. Status 0 or 200 with a token returns the address. Status 403 raises
     * PermissionDeniedException; any other status raises a generic one. An empty or unparsable
     * reply, or a success without a token, returns null.
     */
    @Override
    public String getSubscriptionURL(String accountGuid, String companyGuid) {
        SignPRS signPRS = new SignPRS();
        signPRS.setServiceId(GetServiceID(companyGuid));
        signPRS.setWctAccountGuid(accountGuid);
        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String signInfo = gson.toJson(signPRS);
        LOG.error("getSubscriptionURL body={}",signInfo);
        // The payload carries the company's service id and the requesting account guid.
        String tokenRespone = RequestToPRS("/api/sub/token", RequestMethod.POST, signInfo,companyGuid);
        // Reached only when RequestToPRS did not throw, so a successful connection is recorded as
        // OK even when the reply turns out to be an error status.
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", IssueStatus.OK.toString(),companyGuid);
        LOG.error("getSubscriptionURL responne={}",tokenRespone);

        if (!StringUtil.IsStringNullorEmpty(tokenRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gsonRespone = gsonb.create();
            SubRespone subRespone = gsonRespone.fromJson(tokenRespone, SubRespone.class);
            if(subRespone!=null) {
                // Both 0 and 200 count as success.
                switch (subRespone.getStatus()) {
                    case 0:
                    case 200:
                        String token = (String)subRespone.getData();
                        if(!StringUtil.IsStringNullorEmpty(token)){
                            return GetSUBSCRIPTION_WEB_URL() + token;
                        }
                        LOG.error("getSubscriptionURL Fail subRespone can't resolve subRespone={}",subRespone);
                        break;
                    // For 403 the message field is treated as an account guid. When that account
                    // exists, its display name goes into the exception; otherwise the raw message
                    // is used.
                    case 403:
                        LOG.debug("getSubscriptionURL account not access ={}",subRespone.getMessage());
                        Account account = accountDao.findOne(subRespone.getMessage());
                        if(account!=null){
                            LOG.debug("getSubscriptionURL account  ={}",account.getDisplayName());
                            throw new PermissionDeniedException("getSubscriptionURL account not found account",account.getDisplayName());
                        }
                        LOG.debug("getSubscriptionURL account not found account  ={}",subRespone.getMessage());
                        throw new PermissionDeniedException(subRespone.getMessage());
                    // Any status other than 0, 200 and 403 throws, so only an empty, unparsable or
                    // token-less reply reaches the final return null.
                    default:
                        LOG.error("getSubscriptionURL unknow error   subRespone={}",subRespone);
                        throw new PermissionDeniedException("Subscription server return unknown error ");
                }
            }else {
                LOG.error("getSubscriptionURL Fail subRespone can't resolve signRespone={}",tokenRespone);
            }
        }else {
            LOG.error("getSubscriptionURL Fail respone null");
        }

        return null;
    }

    /**
     * Called by every method that needs the MAC address or the SubscribCode encoding, so an
     * invalid Servertype property makes all of them fail.
     */
    public ServerType GetServerType(){
        LOG.debug("ServerType={}",serverType);
        ServerType svrType  = ServerType.valueOf(serverType);
        LOG.debug("ServerTypeA={}",svrType);
        return svrType;
    }

    /**
     * Returns true without any network call for the five server types listed in the switch. Other
     * types ask the subscription server. On a connection failure they use the last answer cached
     * in the global CAN_SUPPORTED_SUBSCRIPTION property, and rethrow if nothing is cached. A
     * parsed reply is cached and returned; an empty or unparsable reply returns false.
     */
    @Override
    public boolean IsCurrentLocateSupportSubscription() {
        ServerType serverType = GetServerType();
        switch (serverType){
            case ASUSTOR_NAS_AUTOMATION:
            case ASUSTOR_NAS_Cloud:
            case Linux_Server:
            case Linux_Server_Cloud:
            case Google_Linux_Server_Cloud:
                return true;
            default:
                break;
        }

        // other server types ask the subscription server, falling back to the stored answer
        String checkRespone = "";
        // Sent with an empty body and an empty company guid, since the question concerns the
        // server, not a company.
        try {
            checkRespone = RequestToPRS("/country/can_subscribe",RequestMethod.GET, "","");
        }catch (ItemNotFoundException e){
            // The cached answer comes from a global property, not a per-company one.
            // Boolean.parseBoolean treats any text other than "true", ignoring case, as false.
            Globalinfo globalinfo = globalInfoService.getPropertiesByKey("CAN_SUPPORTED_SUBSCRIPTION");
            if(globalinfo!=null){
                boolean cansupportSubscribFromLog = Boolean.parseBoolean(globalinfo.getConfigValue());
                return cansupportSubscribFromLog;
            }else {
                throw new ItemNotFoundException("Connect to subscription server fail");
            }
        }
        LOG.debug("IsCurrentLocateSupportSubscription ={}",checkRespone);
        if (!StringUtil.IsStringNullorEmpty(checkRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gsonRespone = gsonb.create();
            SubRespone subRespone = gsonRespone.fromJson(checkRespone, SubRespone.class);
            if(subRespone!=null) {
                // The reply's data is read as a Boolean, and its string form is what gets cached.
                // The next offline call therefore parses the same value back.
                boolean cansupportSubscrib = (Boolean) subRespone.getData();
                Globalinfo globalinfo = globalInfoService.getPropertiesByKey("CAN_SUPPORTED_SUBSCRIPTION");
                if (globalinfo == null) {
                    globalInfoService.createNewProperties("CAN_SUPPORTED_SUBSCRIPTION", subRespone.getData().toString());
                } else {
                    globalInfoService.updatePropertyValue(globalinfo.getGuid(), subRespone.getData().toString());
                }
                LOG.info("ConvertGlobalInfoToCompanyGlobalInfo end");
                return cansupportSubscrib;
            }else {
                LOG.error("IsCurrentLocateSupportSubscription Fail subRespone can't resolve subRespone={}" , subRespone);
            }
        }else{
            LOG.error("IsCurrentLocateSupportSubscription Fail respone null");
        }

        // Reached for an empty reply or one that Gson could not turn into a SubRespone; the cached
        // value is left as it was.
        return false;
    }

    /**
     * Runs one database-sign check. It signs in first when no temporary sign id is stored and
     * gives up silently if sign-in still yields none. It then reports the sign id, the stored
     * snapshot, the service id, MAC and IP to /api/sub/check. A parsed result clears the sign id
     * and stores the check time and verdict. LOCKED replaces the service id, re-downloads the info
     * and re-validates accounts. WARNING notifies all admins.
     */
    @Override
    public void CheckDBSign(String companyGuid) {
        // An empty sign id means either MakeDataBaseSign cleared it or a previous check consumed
        // it; SignDBSign then fetches a new one.
        String SignID = getPropty("SUBSCRIBE_TEMPLATE_SIGNID",companyGuid);
        if(StringUtil.IsStringNullorEmpty(SignID)){
            SignDBSign(companyGuid);
        }
        SignID = getPropty("SUBSCRIBE_TEMPLATE_SIGNID",companyGuid);


        // SignDBSign only logs its failures, so the re-read is what shows whether a sign id now
        // exists.
        if(StringUtil.IsStringNullorEmpty(SignID)){
            return;
        }

        SignPRS signPRS = new SignPRS();
        signPRS.setSignInDailyGuid(SignID);
        String dbSign = getPropty("SUBSCRIBE_DATABASE_SIGN",companyGuid);
        signPRS.setDbsign(dbSign);
        String serviceID = GetServiceID(companyGuid);
        signPRS.setServiceId(serviceID);
        String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
        signPRS.setMacaddress(macAddress);
        String ip = HardwareIdUtil.GetCurrentNetIP();
        signPRS.setIp(ip);

        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String signInfo = gson.toJson(signPRS);
        LOG.error("CheckDBSign body={}",signInfo);
        String checkRespone = RequestToPRS("/api/sub/check", RequestMethod.POST, signInfo,companyGuid);
        // As elsewhere, a connect status of OK is recorded because the request got through, before
        // the reply is examined.
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", IssueStatus.OK.toString(),companyGuid);
        LOG.error("CheckDBSign responne={}",checkRespone);

        if (!StringUtil.IsStringNullorEmpty(checkRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gsonRespone = gsonb.create();
            SubCheckRespone subCheckRespone = gsonRespone.fromJson(checkRespone, SubCheckRespone.class);
            if(subCheckRespone!=null) {
                SubCheckResult subCheckResult = subCheckRespone.getData();
                if(subCheckResult!=null) {
                    // Clearing the sign id makes the next CheckDBSign sign in again, so each sign
                    // id is reported at most once.
                    SetPropty("SUBSCRIBE_TEMPLATE_SIGNID", "",companyGuid);
                    DateTime currDt = new DateTime();
                    SetPropty("SUBSCRIBE_LASTCHECK_TIME", currDt.toString(),companyGuid);
                    // This stored verdict is what checkScriptionStatus and getServerStatus read. A
                    // LOCKED verdict forces LOCK until a later check stores something else.
                    SetPropty("SUBSCRIBE_CHECK_RESOULT", subCheckResult.getIssueStatus().toString(),companyGuid);
                    // Values other than LOCKED and WARNING only store the verdict and time.
                    switch (subCheckResult.getIssueStatus()) {
                        case LOCKED:
                            // Order matters: DupcateServiceID must store the new service id first,
                            // because DownloadSubscriptionInfo reads the id it fetches by.
                            // CheckLicenseValidate then judges the accounts against the freshly
                            // stored info, without invalidating tokens, without a current account
                            // and with accounts hidden in notices.
                            DupcateServiceID(serviceID,companyGuid);
                            DownloadSubscriptionInfo(companyGuid);
                            CheckLicenseValidate(companyGuid,false, null,  true);
                            break;
                        // Nothing is locked for WARNING; the admins only get a duplicate-service
                        // notice.
                        case WARNING:
                            noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM,
                                    NotifyType.SUBSCRIPTION_DUPLICATE_SERVICE, "",
                                    null,
                                    companyGuid);
                            break;
                        default:
                            break;
                    }
                }else {
                    LOG.error("CheckDBSign Fail subRespone can't resolve subCheckRespone={}",subCheckRespone);
                }
            }else {
                LOG.error("CheckDBSign Fail subRespone can't resolve checkRespone={}",checkRespone);
            }
        }else{
            LOG.error("CheckDBSign Fail respone null");
        }
    }

    /**
     * Sends the snapshot stored by MakeDataBaseSign, with the service id, MAC, IP, fixed version
     * strings and today's date, to /api/sub/sign_in. The GUID the server returns becomes the
     * temporary SUBSCRIBE_TEMPLATE_SIGNID. Every failure path only logs and leaves the sign id as
     * it was.
     */
    @Override
    public void SignDBSign(String companyGuid) {

        SignPRS signPRS = new SignPRS();

        // This is the JSON string that MakeDataBaseSign stored. It is sent as text inside the
        // payload, not re-read from the database tables.
        String dbSign = getPropty("SUBSCRIBE_DATABASE_SIGN",companyGuid);
        signPRS.setDbsign(dbSign);
        String serviceID = GetServiceID(companyGuid);
        signPRS.setServiceId(serviceID);
        String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
        signPRS.setMacaddress(macAddress);
        String ip = HardwareIdUtil.GetCurrentNetIP();
        signPRS.setIp(ip);
        signPRS.setWctVersione("8.0.0.2");
        signPRS.setWebVersion("1.8.6");


        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();

        // The date is set after the Gson instance is built; the LocalDate adapter registered above
        // serializes it.
        signPRS.setSignInDate(LocalDate.now());
        String signInfo = gson.toJson(signPRS);
        LOG.error("SignDBSign body={}",signInfo);
        String signRespone = RequestToPRS("/api/sub/sign_in", RequestMethod.POST, signInfo,companyGuid);
        GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", IssueStatus.OK.toString(),companyGuid);
        LOG.error("SignDBSign responne={}",signRespone);

        if (!StringUtil.IsStringNullorEmpty(signRespone)) {
            Gson gsonRespone = Converters.registerDateTime(new GsonBuilder()).create();
            SubRespone subRespone = gsonRespone.fromJson(signRespone, SubRespone.class);
            if(subRespone!=null) {
                // The reply's data is taken as the sign GUID; an empty value counts as a failure.
                String signGUID = (String) subRespone.getData();
                if(!StringUtil.IsStringNullorEmpty(signGUID)){
                    SetPropty("SUBSCRIBE_TEMPLATE_SIGNID", signGUID,companyGuid);
                    return;
                }
                LOG.error("SignDBSign Fail subRespone can't resolve subRespone={}" , subRespone);
            }else {
                LOG.error("SignDBSign Fail subRespone can't resolve signRespone={}" , signRespone);
            }
        }else{
            LOG.error("SignDBSign Fail respone null");
        }
    }

    /**
     * Registers a serial code as a licence for the company's service id through
     * /api/sub/add_license. The method stores nothing locally. A 403 means the serial is already
     * used and a 404 means it is invalid. Any other status succeeds only when the data echoes the
     * serial. Every path that does not return throws IncorrectRegistrationInformationException.
     */
    private void BuyOutByReedm(String ReedeemCode,String companyGuid){
        BuyoutInfoVo buyoutInfoVo = new BuyoutInfoVo();
        buyoutInfoVo.setSerialNumber(ReedeemCode);
        buyoutInfoVo.setServiceId(GetServiceID(companyGuid));
        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String buyoutInfo = gson.toJson(buyoutInfoVo);

        LOG.error("buyoutInfo body={}",buyoutInfo);
        String buyoutRespone = RequestToPRS("/api/sub/add_license", RequestMethod.POST, buyoutInfo,companyGuid);
        LOG.error("buyoutRespone responne={}",buyoutRespone);

        if (!StringUtil.IsStringNullorEmpty(buyoutRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gsonRespone = gsonb.create();
            SubRespone subRespone = gsonRespone.fromJson(buyoutRespone, SubRespone.class);
            if(subRespone!=null) {
                // The server's JSON status field, not the HTTP status, drives this switch.
                switch (subRespone.getStatus())
                {
                    case 403:
                        LOG.error("buyoutRespone Fail  subRespone={}",subRespone);
                        throw new PermissionDeniedException("serial number is used.");
                    case 404:
                        LOG.error("buyoutRespone Fail  subRespone={}",subRespone);
                        throw new IncorrectRegistrationInformationException("serial number is invalidate");
                    default:
                        // The comparison ignores case: for example, the serial "ab12" answered
                        // with "AB12" succeeds.
                        if((((String)subRespone.getData()).compareToIgnoreCase(ReedeemCode)==0)){
                            return;
                        }
                        LOG.error("buyoutRespone Fail  subRespone={}",subRespone);
                        break;
                }
            }else {
                LOG.error("buyoutRespone Fail subRespone can't resolve initRespone={}" , subRespone);
            }
        }else{
            LOG.error("buyoutRespone Fail respone null");
        }
        throw new IncorrectRegistrationInformationException("buyoutRespone data invalid.");
    }

    /**
     * Redeems a serial as a subscription. The serial must first pass
     * CheckSerialBelongSubscription. The server is then asked for a service id, with the serial as
     * the new id and the current one as the old id. The returned id replaces the stored one, and
     * every failure throws IncorrectRegistrationInformationException.
     */
    private void SubscribByRedeem(String ReedeemCode,String companyGuid){
        if(CheckSerialBelongSubscription(ReedeemCode)) {
            SubscriptionInfoVo subscriptionInfoVo = new SubscriptionInfoVo();
            subscriptionInfoVo.setSubscriberCreateType(SubscriberCreateType.SUBSCRIPTION_BY_SERIAL);
            subscriptionInfoVo.setWctVersione("8.0.0.2");
            subscriptionInfoVo.setWebVersion("1.8.6");
            subscriptionInfoVo.setServiceId(ReedeemCode);
            subscriptionInfoVo.setOldServiceId(GetServiceID(companyGuid));
            String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
            subscriptionInfoVo.setMacaddress(macAddress);

            Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
            String initInfo = gson.toJson(subscriptionInfoVo);
            LOG.error("InitialToPRS body={}", initInfo);

            // The same /api/sub/service_id endpoint serves Initial, ConvertToSubscription and
            // DupcateServiceID; the SubscriberCreateType in the payload tells the requests apart.
            String initRespone = RequestToPRS("/api/sub/service_id", RequestMethod.POST, initInfo,companyGuid);
            LOG.error("InitialToPRS responne={}", initRespone);

            if (!StringUtil.IsStringNullorEmpty(initRespone)) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gsonRespone = gsonb.create();

                SubRespone subRespone = gsonRespone.fromJson(initRespone, SubRespone.class);
                if (subRespone != null) {

                    // The returned service id replaces the stored one immediately. Later tokens
                    // and downloads use it.
                    String ServicdID = (String) subRespone.getData();
                    if (!StringUtil.IsStringNullorEmpty(ServicdID)) {
                        SetServiceID(ServicdID,companyGuid);
                        return;
                    }
                    LOG.error("InitialToPRS Fail subRespone can't resolve subRespone={}", subRespone);
                } else {
                    LOG.error("InitialToPRS Fail subRespone can't resolve initRespone={}", initRespone);
                }
            } else {
                LOG.error("InitialToPRS Fail respone null");
            }
        }else {
            LOG.error("InitialToPRS Fail respone null");
        }

        throw new IncorrectRegistrationInformationException("subscriptionn data invalid.");
    }

    /**
     * One NAS server type redeems the code as a buyout licence; every other server type redeems it
     * as a subscription.
     */
    @Override
    public void CommitByRedeem(String ReedeemCode,String companyGuid) {
        if(GetServerType()== ServerType.QNAP_NAS){
            BuyOutByReedm(ReedeemCode,companyGuid);
        }else {
            SubscribByRedeem(ReedeemCode,companyGuid);
        }
    }

    /**
     * Locks the company's accounts when the stored subscription no longer covers them. No current
     * period locks them as SUBSCRIPTION_EXPIRED and returns. Otherwise eligible accounts are
     * counted against the limit. For example, with limit 5: 7 eligible accounts give
     * SUBSCRIPTION_REDUCE, and 5 give nothing. With limit 0, one eligible account gives
     * SUBSCRIPTION_EXPIRED.
     */
    @Override
    public void CheckLicenseValidate(String companyGuid, boolean IsNeedToInvalidateToken, AccountInfo currentLoginAccount, boolean hideAccountInNotice) {

        // The limit stays 0 when no subscription info is stored. Any eligible account then
        // triggers the SUBSCRIPTION_EXPIRED branch below.
        int validateAcntCount = 0;
        //check subscription time
        SubscriptionInfoVo subscriptionInfoVo = getSubscriptionInfo(companyGuid);
        LOG.debug("CheckLicenseValidate subscriptionInfoVo ={}",subscriptionInfoVo);
        if(subscriptionInfoVo!=null) {
            validateAcntCount = subscriptionInfoVo.checkCurrentAccountCountLimit();
            // checkCurrentPeriod returning null is treated as the subscription having lapsed.
            if (subscriptionInfoVo.checkCurrentPeriod() == null) {
                LOG.debug("CheckLicenseValidate UpdateAllAccountToTemplateInvalidate 1");
                accountService.UpdateAllAccountToTemplateInvalidate(IsNeedToInvalidateToken, companyGuid,
                        currentLoginAccount, AccountLockCase.SUBSCRIPTION_EXPIRED,hideAccountInNotice);
                return;
            }
        }

        LOG.debug("CheckLicenseValidate validateAcntCount ={}",validateAcntCount);
        // The accounts are loaded only when a current period exists, or when there is no
        // subscription info at all.
        List<AccountInfo> accountInfos = accountService.getAccountInfos(companyGuid);
        LOG.debug("CheckLicenseValidate accountInfossize ={}",accountInfos.size());
    // Only accounts without a lock issue that are ACTIVE or INACTIVE count toward the limit.
    // Accounts already locked, or in any other status, are left out.
    List<String> accountsGuidsInSubscription =
            accountInfos
                    .stream()
                    .filter(account -> AccountLockedIssue.NO_ISSUE.equals(account.getLockedIssue()))
                    .filter(account -> UserStatus.ACTIVE.equals(account.getStatus())
                            || UserStatus.INACTIVE.equals(account.getStatus())
                    )
                    .map(account -> account.getGuid())
                    .collect(Collectors.toList());
    LOG.debug("CheckLicenseValidate accountsGuidsInSubscriptionsize ={}",accountsGuidsInSubscription.size());
        // Equal counts pass; only strictly more eligible accounts than the limit trigger a lock.
        if(accountsGuidsInSubscription.size() > validateAcntCount){
            if(validateAcntCount == 0) {
                LOG.debug("CheckLicenseValidate UpdateAllAccountToTemplateInvalidate 2");
                accountService.UpdateAllAccountToTemplateInvalidate(IsNeedToInvalidateToken, companyGuid, currentLoginAccount, AccountLockCase.SUBSCRIPTION_EXPIRED,hideAccountInNotice);
            }else {
                accountService.UpdateAllAccountToTemplateInvalidate(IsNeedToInvalidateToken, companyGuid, currentLoginAccount, AccountLockCase.SUBSCRIPTION_REDUCE,hideAccountInNotice);
            }
        }

    }

    /**
     * Copies the DateTime's field values, which are the wall-clock reading in its own zone, into a
     * zone-less LocalDateTime. For example, 10:15:30.250 in any zone becomes 10:15:30.250.
     */
    private static LocalDateTime JodaTimeToJavaTime(DateTime dt){
        LocalDateTime currTime = LocalDateTime.of(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(), dt.getHourOfDay(), dt.getMinuteOfHour(), dt.getSecondOfMinute(), dt.getMillisOfSecond());
        return currTime;
    }

    /**
     * Builds a JSON snapshot of how the company uses the server. It includes the latest login,
     * account and contact counts, the last contact change, three feature flags, and today's
     * CPU-usage and response-time counts. The snapshot is stored as SUBSCRIBE_DATABASE_SIGN. It
     * also clears the temporary sign id, so the next CheckDBSign signs in again with this
     * snapshot.
     */
    @Override
    public void MakeDataBaseSign(String companyGuid){
        LocalDate today = LocalDate.now();

        SubscribeDBSign SDBS = new SubscribeDBSign();
        //last login
        Sort sortnew = new Sort(new Sort.Order(Sort.Direction.DESC, "logintime"));
        // The first page of size one, sorted by logintime descending, yields only the most recent
        // login record.
        PageRequest newpageRequest = new PageRequest(0, 1, sortnew);
        List<Accountloginrecord> accountloginrecords = accountLoginRecordDao.FindWithCompanyGuid(companyGuid, newpageRequest).getContent();
        LOG.debug("MakeDataBaseSign COMPANYGUID={},accountloginrecordsize ={} ",companyGuid,accountloginrecords.size());
        // A company with no login records leaves the last-login time unset.
        if(accountloginrecords!=null && accountloginrecords.size()>0) {
            LOG.debug("MakeDataBaseSign COMPANYGUID={},accountloginrecord ={} ",companyGuid,accountloginrecords.get(0).getLogintime());
            SDBS.setLastLoginTime(JodaTimeToJavaTime(accountloginrecords.get(0).getLogintime()));
        }

        //Account
        List<AccountInfo> acounts = accountService.getAccountInfos(companyGuid);
        // Counts every account returned for the company, whatever its status.
        SDBS.setActivedAccountNum(acounts.size());

        //Contact
        SDBS.setContacNum(contactPrivateService.getContactNumByAll(companyGuid));
        // When no contact exists, the last-update time stays unset.
        Contact contact = contactPrivateService.getLastModifyContact(companyGuid);
        if(contact!=null) {
            LOG.debug("MakeDataBaseSign COMPANYGUID={},getModifyTime ={} ",companyGuid,contact.getModifyTime());

            SDBS.setLastUpdateCnntactTime(JodaTimeToJavaTime(contact.getModifyTime()));
        }
        SDBS.setToday(today);
        //Version
        SDBS.setVersion("1.8.6(8.0.0.2)");
        // A flag is true when its property holds any non-empty text; the text itself is not
        // interpreted.
        if(getPropty("HAVE_SET_BOSS",companyGuid).length()>0){
            SDBS.setIshasboss(true);
        }else {
            SDBS.setIshasboss(false);
        }

        if(getPropty("HAVE_SCAN_BY_SECRETARY",companyGuid).length()>0){
            SDBS.setIsUseSecretary(true);
        }else {
            SDBS.setIsUseSecretary(false);
        }

        if(getPropty("HAVE_SET_SALSEFORCE",companyGuid).length()>0){
            SDBS.setIsSetSaleforce(true);
        }else {
            SDBS.setIsSetSaleforce(false);
        }
        // usage and response statistics of the current day
        DateTime currDatetime = new DateTime();
        // These bounds span the current day in the JVM's default zone, from 00:00:00 to 23:59:59,
        // and every count below uses the same range.
        DateTime startDateTime = new DateTime(currDatetime.getYear(), currDatetime.getMonthOfYear(), currDatetime.getDayOfMonth(), 0, 0, 0);
        DateTime endDateTime = new DateTime(currDatetime.getYear(), currDatetime.getMonthOfYear(), currDatetime.getDayOfMonth(), 23, 59, 59);
        // Five CPU-usage thresholds, 95, 90, 80, 65 and 45, are queried separately over the same
        // day.
        SDBS.setcpu95upp(systemMonitorDao.CountByUsageLageThanByTimeRange((double)95,startDateTime,endDateTime));
        SDBS.setcpu90upp(systemMonitorDao.CountByUsageLageThanByTimeRange((double)90,startDateTime,endDateTime));
        SDBS.setcpu80upp(systemMonitorDao.CountByUsageLageThanByTimeRange((double)80,startDateTime,endDateTime));
        SDBS.setcpu65upp(systemMonitorDao.CountByUsageLageThanByTimeRange((double)65,startDateTime,endDateTime));
        SDBS.setcpu45upp(systemMonitorDao.CountByUsageLageThanByTimeRange((double)45,startDateTime,endDateTime));

        // Consume-time thresholds 10000, 5000, 3000, 1000 and 0 are queried over the same day; the
        // 0 threshold fills responeAll.
        SDBS.setrespone10up(logPerformanceDao.CountConsumetimeLageThanByTimeRange((long)10000,startDateTime,endDateTime));
        SDBS.setrespone5up(logPerformanceDao.CountConsumetimeLageThanByTimeRange((long)5000,startDateTime,endDateTime));
        SDBS.setrespone3up(logPerformanceDao.CountConsumetimeLageThanByTimeRange((long)3000,startDateTime,endDateTime));
        SDBS.setrespone1up(logPerformanceDao.CountConsumetimeLageThanByTimeRange((long)1000,startDateTime,endDateTime));
        SDBS.setresponeAll(logPerformanceDao.CountConsumetimeLageThanByTimeRange((long)0,startDateTime,endDateTime));

        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String dbSign = gson.toJson(SDBS);
        LOG.debug("MAKEDBSIGN   dbSign={}",dbSign);
        // Storing a new snapshot and clearing the sign id together keep a sign id from being
        // paired with a snapshot it was not issued for.
        SetPropty("SUBSCRIBE_DATABASE_SIGN",dbSign,companyGuid);
        SetPropty("SUBSCRIBE_TEMPLATE_SIGNID","",companyGuid);
    }

    /**
     * Asks the server whether a serial code is a subscription serial. The code is encoded with
     * SubscribCode and sent in the query string of an otherwise empty POST that carries no company
     * context. Only a data value equal to "true", ignoring case, returns true; empty, unparsable
     * or other replies return false.
     */
    @Override
    public boolean CheckSerialBelongSubscription(String SerialCode){
        String SerialCodeEncode = SubscribCode.Encode(SerialCode,GetServerType());
        LOG.debug("CheckSerialBelongSubscription Encode ={}",SerialCodeEncode);
        // The encoded value is appended to the query string without URL-encoding.
        String CheckSerialNumespone = RequestToPRS("/api/sub/checkXD?SerialCode=" + SerialCodeEncode, RequestMethod.POST, "","");
        if (!StringUtil.IsStringNullorEmpty(CheckSerialNumespone)) {
            Gson gsonRespone = Converters.registerDateTime(new GsonBuilder()).create();
            SubRespone subRespone = gsonRespone.fromJson(CheckSerialNumespone, SubRespone.class);
            if(subRespone!=null) {
                String BelongSubscription = (String) subRespone.getData();
                if(!StringUtil.IsStringNullorEmpty(BelongSubscription)){
                    if((BelongSubscription.compareToIgnoreCase("true")==0)){
                        return true;
                    }
                }else{
                    LOG.error("CheckSerialBelongSubscription Fail subRespone can't resolve subRespone={}" , BelongSubscription);
                }
            }else {
                LOG.error("CheckSerialBelongSubscription Fail subRespone can't resolve CheckSerialNumespone={}" , CheckSerialNumespone);
            }
        }else{
            LOG.error("CheckSerialBelongSubscription Fail respone null");
        }
        // Any reply other than "true" ends here, so a failed check and a non-subscription serial
        // look the same to callers.
        return false;
    }

    /**
     * Refreshes the stored subscription info for the company's current service id. A 404 clears
     * SUBSCRIBE_INFO, so later reads find no info and statuses fall to LOCK. Non-empty data is
     * stored verbatim and the validation job is rescheduled. Other failures only log and keep the
     * previous info. Nothing is requested without a service id.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void DownloadSubscriptionInfo(String companyGuid) {
        String serviceID = GetServiceID(companyGuid);
        LOG.error("DownloadSubscriptionInfo ={}",serviceID);
        if(!StringUtil.IsStringNullorEmpty(serviceID)){
            // The service id is joined straight into the path, giving for example /api/sub/
            // followed by the id.
            String SubInfoRespone = RequestToPRS("/api/sub/" + serviceID, RequestMethod.GET, "",companyGuid);
            GlobalUtils.setProperty(companyGlobalInfoService, "SUBSCRIBE_CHECK_CONNECT_STATUS", IssueStatus.OK.toString(),companyGuid);
            LOG.error("DownloadSubscriptionInfo ={}",SubInfoRespone);

            if (!StringUtil.IsStringNullorEmpty(SubInfoRespone)) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gsonRespone = gsonb.create();

                SubRespone subRespone = gsonRespone.fromJson(SubInfoRespone, SubRespone.class);
                if(subRespone!=null) {
                    if (subRespone.getStatus() == 404) {
                        SetPropty("SUBSCRIBE_INFO", "",companyGuid);
                        LOG.error("DownloadSubscriptionInfo Fail item not found.");
                        return;
                    }
                    String SubscriptionInfo = (String) subRespone.getData();
                    if (!StringUtil.IsStringNullorEmpty(SubscriptionInfo)) {
                        // The Base64 text is stored exactly as received; getSubscriptionInfo
                        // decodes it on each read.
                        SetPropty("SUBSCRIBE_INFO", SubscriptionInfo, companyGuid);
                        // This must follow the store: StartCheckLastValidateTime reads
                        // SUBSCRIBE_INFO back and dereferences it.
                        StartCheckLastValidateTime(companyGuid);
                        return;
                    }
                    LOG.error("DownloadSubscriptionInfo Fail subRespone can't resolve SubscriptionInfo={}", SubscriptionInfo);

                }else {
                    LOG.error("DownloadSubscriptionInfo Fail subRespone can't resolve subRespone={}",subRespone);
                }
            }else {
                LOG.error("DownloadSubscriptionInfo Fail respone null");
            }
        }else {
            LOG.error("DownloadSubscriptionInfo no serviceID");
        }
    }

    @Override
    public void CheckLastValidateTime() {

    }

    /**
     * Reschedules the one-shot validation job from the stored subscription info. Any job scheduled
     * earlier through this bean is deleted first. A new job is created only when
     * checkLastValidateTime yields a time. It runs once at that time and carries the company guid
     * in COMPANY_GUID. The stored info must exist when this runs.
     */
    public void StartCheckLastValidateTime(String companyGuid) {

        LOG.debug("StartCheckLastValidateTime Start ");
        SubscriptionInfoVo subscriptionInfoVo = getSubscriptionInfo(companyGuid);
        // The result is dereferenced without a null check, so callers must make sure
        // SUBSCRIBE_INFO holds decodable info.
        DateTime lastValidateTime = subscriptionInfoVo.checkLastValidateTime();

            // replace any previously scheduled check
            if (jobIdentify != null) {
                scheduleManager.deleteSchedule(jobIdentify);
                jobIdentify = null;
            }

            // With no validation time, the old job is still deleted and no new one is scheduled.
            if (lastValidateTime != null) {
                // A random UUID makes each job name unique, so a new schedule never collides with
                // the name of one deleted moments earlier.
                jobIdentify = new JobIdentify("CHECK_SUBSCRIPTION_VALIDATE_JOG" + UUIDGenerator.getRandomUUID(), CheckSubscriptionValidateJob.class);
                LOG.debug("StartCheckLastValidateTime job lastValidateTime ={}",lastValidateTime);
                Date lastValidateDate = lastValidateTime.toDate();
                LOG.debug("StartCheckLastValidateTime job lastValidateDate ={}",lastValidateDate);
                JobDataMap dataMap = new JobDataMap();
                dataMap.put("COMPANY_GUID", companyGuid);
                // The job finds its company through this data map.
                scheduleManager.startScheduleOnce(jobIdentify, lastValidateTime.toDate(), dataMap);
            }

    }

    /**
     * Asks the server for a replacement service id after a duplicate was detected. The old id goes
     * in the payload with create type ILLEGAL_DUPCATE. The returned id is stored, and every
     * failure throws IncorrectRegistrationInformationException. CheckDBSign calls it on a LOCKED
     * verdict, before re-downloading the info.
     */
    public void DupcateServiceID(String oldServiceID,String companyGuid){
        SubscriptionInfoVo subscriptionInfoVo = new SubscriptionInfoVo();
        subscriptionInfoVo.setOldServiceId(oldServiceID);
        subscriptionInfoVo.setSubscriberCreateType(SubscriberCreateType.ILLEGAL_DUPCATE);
        String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
        subscriptionInfoVo.setMacaddress(macAddress);
        subscriptionInfoVo.setWctVersione("8.0.0.2");
        subscriptionInfoVo.setWebVersion("1.8.6");

        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String initInfo = gson.toJson(subscriptionInfoVo);
        LOG.error("InitialToPRS body={}",initInfo);

        // This request's auth token still carries the old service id, because the new one is
        // stored only after the reply.
        String initRespone = RequestToPRS("/api/sub/service_id", RequestMethod.POST, initInfo,companyGuid);
        LOG.error("InitialToPRS responne={}",initRespone);

        if (!StringUtil.IsStringNullorEmpty(initRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gsonRespone = gsonb.create();

            SubRespone subRespone = gsonRespone.fromJson(initRespone, SubRespone.class);
            if(subRespone!=null) {
                String ServicdID = (String) subRespone.getData();
                if(!StringUtil.IsStringNullorEmpty(ServicdID)){
                    SetServiceID(ServicdID,companyGuid);
                    return;
                }
                LOG.error("InitialToPRS Fail subRespone can't resolve subRespone={}" , subRespone);
            }else {
                LOG.error("InitialToPRS Fail subRespone can't resolve initRespone={}" , initRespone);
            }
        }else{
            LOG.error("InitialToPRS Fail respone null");
        }

        throw new IncorrectRegistrationInformationException("subscriptionn data invalid.");

    }

    /**
     * Registers the company with the subscription server, carrying over the remaining service days
     * as create type REGISTER_TRANSER. The returned service id is stored, and any failure throws
     * IncorrectRegistrationInformationException.
     */
    @Override
    public void ConvertToSubscription(String eMail, String CompanyName, String Telphone, Country country, String contactName, long serviceDayLeft, String companyGuid) {
        SubscriptionInfoVo subscriptionInfoVo = new SubscriptionInfoVo();
        subscriptionInfoVo.setCompanyName(CompanyName);
        // Unlike Initial, the country is dereferenced without a default, so it must not be null.
        subscriptionInfoVo.setCoutryID(country.toString());
        subscriptionInfoVo.setEmail(eMail);
        subscriptionInfoVo.setPhone(Telphone);
        subscriptionInfoVo.setServiceDays(serviceDayLeft);
        subscriptionInfoVo.setContactName(contactName);
        subscriptionInfoVo.setSubscriberCreateType(SubscriberCreateType.REGISTER_TRANSER);
        subscriptionInfoVo.setWctVersione("8.0.0.2");
        subscriptionInfoVo.setWebVersion("1.8.6");
        String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
        subscriptionInfoVo.setMacaddress(macAddress);

        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
        String initInfo = gson.toJson(subscriptionInfoVo);
        LOG.error("InitialToPRS body={}",initInfo);

        String initRespone = RequestToPRS("/api/sub/service_id", RequestMethod.POST, initInfo,companyGuid);
        LOG.error("InitialToPRS responne={}",initRespone);

        if (!StringUtil.IsStringNullorEmpty(initRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gsonRespone = gsonb.create();

            SubRespone subRespone = gsonRespone.fromJson(initRespone, SubRespone.class);
            if(subRespone!=null) {
                String ServicdID = (String) subRespone.getData();
                if(!StringUtil.IsStringNullorEmpty(ServicdID)){
                    SetServiceID(ServicdID,companyGuid);
                    return;
                }
                LOG.error("InitialToPRS Fail subRespone can't resolve subRespone={}" , subRespone);
            }else {
                LOG.error("InitialToPRS Fail subRespone can't resolve initRespone={}" , initRespone);
            }
        }else{
            LOG.error("InitialToPRS Fail respone null");
        }

        throw new IncorrectRegistrationInformationException("subscriptionn data invalid.");
    }

    /**
     * Performs the first registration with the subscription server and stores the service id it
     * returns. A null country defaults to Taiwan. A 409 reply carries the measured client/server
     * clock difference and ends in DifferentTimeException. Any other reply without a service id
     * ends in IncorrectRegistrationInformationException.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void Initial(String eMail, String CompanyName, String Telphone, Country country, String contactName, int accountNum, LocalDate validateDate, SubscriberCreateType subscriberCreateType, String SerialCode,String companyGuid) {
        SubscriptionInfoVo subscriptionInfoVo = new SubscriptionInfoVo();
        subscriptionInfoVo.setCompanyName(CompanyName);
        if(country!=null) {
            subscriptionInfoVo.setCoutryID(country.toString());
        }else {
            subscriptionInfoVo.setCoutryID(Country.Taiwan.toString());
        }

        subscriptionInfoVo.setEmail(eMail);
        subscriptionInfoVo.setPhone(Telphone);
        // The service days are always 180 here, whatever the other arguments. accountNum and
        // validateDate are sent in their own fields.
        subscriptionInfoVo.setServiceDays(180L);
        subscriptionInfoVo.setContactName(contactName);
        subscriptionInfoVo.setSubscriberCreateType(subscriberCreateType);
        subscriptionInfoVo.setWctVersione("8.0.0.2");
        subscriptionInfoVo.setWebVersion("1.8.6");
        subscriptionInfoVo.setAccountNum(accountNum);
        subscriptionInfoVo.setValidateDate(validateDate);
        subscriptionInfoVo.setServiceId(SerialCode);
        // The current Joda time is sent so the server can measure the clock difference that a 409
        // reply reports.
        subscriptionInfoVo.setCurrentDateTime(DateTime.now());

        String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
        subscriptionInfoVo.setMacaddress(macAddress);

        // JodaDateTime2PRSAdapter serializes the DateTime field. setDateFormat affects only
        // java.util.Date values, so DateTime and LocalDate still go through their registered
        // adapters.
        Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                .registerTypeAdapter(DateTime.class, new JodaDateTime2PRSAdapter()).setDateFormat(DateFormat.FULL,DateFormat.FULL).create();


        LOG.error("InitialToPRS subscriptionInfoVo={}",subscriptionInfoVo);
        String initInfo = gson.toJson(subscriptionInfoVo);
        LOG.error("InitialToPRS body={}",initInfo);

        String initRespone = RequestToPRS("/api/sub/service_id", RequestMethod.POST, initInfo,companyGuid);
        LOG.error("InitialToPRS responne={}",initRespone);

        if (!StringUtil.IsStringNullorEmpty(initRespone)) {
            GsonBuilder gsonb = new GsonBuilder();
            // The LocalDateTime adapter is registered because the same Gson instance later parses
            // the time-difference message of a 409 reply.
            Gson gsonRespone = gsonb.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter()).create();

            SubRespone subRespone = gsonRespone.fromJson(initRespone, SubRespone.class);
            if(subRespone!=null) {

                // Every status except 409 is handled as a possible success, decided only by
                // whether data holds a service id.
                switch (subRespone.getStatus()) {
                    case 409:
                        // the server rejected the request because client and server clocks differ
                        LOG.error("InitialToPRS timeDefferenceResult={}", subRespone.getMessage());
                        // For 409 the message field is itself a JSON document with the client
                        // request time and the server receive time.
                        String timedefinejson = subRespone.getMessage();
                        TimeDefferenceResult timeDefferenceResult  = gsonRespone.fromJson(timedefinejson, TimeDefferenceResult.class);
                        LOG.error("InitialToPRS TimeDefferenceResult={}", timeDefferenceResult);

                        // The duration runs from the client time to the server time. For example,
                        // client 10:00:00 and server 11:30:45 give 5445 seconds: toHours 1,
                        // toMinutes 90 % 60 = 30, and 5445 % 60 = 45, so the detail is (1, 30,
                        // 45). A server clock behind the client gives negative parts.
                        Duration duration = Duration.between(timeDefferenceResult.getClientRequestTime(), timeDefferenceResult.getServerReceiveRequestTime());

                        DifferentTimeDetail detail = new DifferentTimeDetail(duration.toHours(), (duration.toMinutes() % 60), (duration.getSeconds() % 60));
                        LOG.debug("detail :{} ", detail);
                        DifferentTimeVo differentTime = new DifferentTimeVo(timeDefferenceResult.getClientRequestTime(),
                                timeDefferenceResult.getServerReceiveRequestTime(), detail);
                        LOG.debug("differentTime : {} ", differentTime);
                        // The 300-second figure is only formatted into the message; the comparison
                        // itself was made by the server.
                        throw new DifferentTimeException(differentTime, String.format("Login failed , client and server time different value was larger than %d seconds.", 300));
                    default:
                        String ServicdID = (String) subRespone.getData();
                        if(!StringUtil.IsStringNullorEmpty(ServicdID)){
                            SetServiceID(ServicdID,companyGuid);
                            return;
                        }
                        LOG.error("InitialToPRS Fail subRespone can't resolve subRespone={}" , subRespone);
                        break;
                }
            }else {
                LOG.error("InitialToPRS Fail subRespone can't resolve initRespone={}" , initRespone);
            }
        }else{
            LOG.error("InitialToPRS Fail respone null");
        }

        // Reached for an empty reply, an unparsable reply, or a non-409 reply without a service
        // id.
        throw new IncorrectRegistrationInformationException("subscriptionn data invalid.");
    }

    /**
     * Announces this server to the subscription server and copies the limits from wct_info.json
     * into global properties. The file sits in the parent of the web application's real directory.
     * Its ip and port are posted; the reply is only logged. Then MAX_COMPANY_COUNT,
     * MAX_ACCOUNT_COUNT and DISPATCH_SERVER_URL are created or updated from it. An IOException,
     * such as a missing file, leaves everything unchanged without a log entry.
     */
    @Override
    public void freeTrialServerStartup() {
        Path wctServerInfoPath = Paths.get(this.context.getRealPath("")).getParent();
        Gson gson = new Gson();
        // Only the directory is checked; a missing file reaches FileReader, whose
        // FileNotFoundException falls into the catch below.
        if (Files.exists(wctServerInfoPath)) {
            Path wctInfoFile = wctServerInfoPath.resolve("wct_info.json");
            try (FileReader fr = new FileReader(wctInfoFile.toFile())) {
                WctInfo wctInfo = gson.fromJson(fr, WctInfo.class);
                FreeTrialServerStartupVo freeTrialServerStartupVo  = new FreeTrialServerStartupVo();
                freeTrialServerStartupVo.setIp(wctInfo.getIp());
                freeTrialServerStartupVo.setPort(wctInfo.getPort());
                LOG.info("FreeTrial Server startup success: ip:{}, port:{}", wctInfo.getIp(), wctInfo.getPort());

                String startupVo = gson.toJson(freeTrialServerStartupVo);
                LOG.error("FreeTrialServerStartup body={}",startupVo);

                // A connection failure here throws ItemNotFoundException, which the IOException
                // catch does not handle. The global properties below are then not written.
                String startupRespone = RequestToPRS("/api/sub/free_trial_server_startup", RequestMethod.POST, startupVo,"");
                LOG.error("FreeTrialServerStartup responne={}",startupRespone);

                // Each property is created on first startup and updated by its stored guid
                // afterwards, so there is at most one entry per key from this method.
                Globalinfo maxCompanyCount = globalInfoService.getPropertiesByKey("MAX_COMPANY_COUNT");
                if(maxCompanyCount==null){
                    globalInfoService.createNewProperties("MAX_COMPANY_COUNT",wctInfo.getMaxCompanyCount());
                }else {
                    globalInfoService.updatePropertyValue(maxCompanyCount.getGuid(),wctInfo.getMaxCompanyCount());
                }

                Globalinfo maxAccountCount = globalInfoService.getPropertiesByKey("MAX_ACCOUNT_COUNT");
                if(maxAccountCount==null){
                    globalInfoService.createNewProperties("MAX_ACCOUNT_COUNT",wctInfo.getMaxAccountCount());
                }else {
                    globalInfoService.updatePropertyValue(maxAccountCount.getGuid(),wctInfo.getMaxAccountCount());
                }

                Globalinfo dispatchServerURL = globalInfoService.getPropertiesByKey("DISPATCH_SERVER_URL");
                if(dispatchServerURL==null){
                    globalInfoService.createNewProperties("DISPATCH_SERVER_URL",wctInfo.getDispatchServerIP());
                }else {
                    globalInfoService.updatePropertyValue(dispatchServerURL.getGuid(),wctInfo.getDispatchServerIP());
                }

            } catch (IOException e) {

            }
        }
    }

    /**
     * Finds the company by guid, ignoring case, and delegates to databaseSystemSettingService with
     * the stored spelling of the guid. An unknown guid returns a LicenseVo with registration
     * status, subscription status and licence mode all NONE.
     */
    @Override
    public LicenseVo GetLicense(String companyGuid) {
        List<Company> companys = companyService.FindAllCompany();
        Company currcompany = null;
        for (Company company : companys) {
            // For example, "ABC" matches a stored "abc", and the lookup below then uses "abc".
            if (company.getGuid().compareToIgnoreCase(companyGuid) == 0) {
                currcompany = company;
                break;
            }
        }
        LicenseVo lv = null;
        if(currcompany!=null){
            lv = databaseSystemSettingService.GetLicense(currcompany.getGuid());
        }else {
            lv = new LicenseVo();
            lv.setServerRegisterStatus(ServerRegisterStatus.NONE);
            lv.setSubscriptionStatus(SubscriptionStatus.NONE);
            lv.setLicenseMode(LicenseMode.NONE);

        }
        return lv;
    }

    /**
     * Linear scan over all companies for the one whose stored service id equals ServiceID,
     * ignoring case. An empty ServiceID never returns a company, even when a stored id is also
     * empty. No match throws ItemNotFoundException rather than returning null.
     */
    @Override
    public String getCompanyIDByServiceID(String ServiceID) {
        List<Company> companys = companyService.FindAllCompany();
        for (Company company: companys) {
            String currServiceID  =GlobalUtils.getProperty(companyGlobalInfoService, "SUBSCRIBE_SERVICEID" , company.getGuid());
            // Each company's stored id is dereferenced directly, so every company is expected to
            // have SUBSCRIBE_SERVICEID set.
            if(currServiceID.compareToIgnoreCase(ServiceID)==0){
                if(!StringUtil.IsStringNullorEmpty(ServiceID)){
                    return company.getGuid();
                }
            }
        }
        throw new ItemNotFoundException("No serviceID");
    }

    /**
     * Reads wct_info.json from the same place as the startup methods and builds a startup notice
     * from its ip and port. Any exception, including a missing file or malformed JSON, is only
     * logged.
     */
    @Override
    public void MessageToDispatchServerReady() {
        // getRealPath("") gives the web application's own directory; its parent holds
        // wct_info.json.
        Path wctServerInfoPath = Paths.get(this.context.getRealPath("")).getParent();
        Gson gson = new Gson();
        if (Files.exists(wctServerInfoPath)) {
            Path wctInfoFile = wctServerInfoPath.resolve("wct_info.json");
            try (FileReader fr = new FileReader(wctInfoFile.toFile())) {
                WctInfo wctInfo = gson.fromJson(fr, WctInfo.class);
                WCTStartupNotice wctStartupNotice  = new WCTStartupNotice();
                wctStartupNotice.setIp(wctInfo.getIp());
                wctStartupNotice.setPort(wctInfo.getPort());
                Gson gsonStartupnotic = new GsonBuilder().setPrettyPrinting().create();

                gsonStartupnotic.toJson(wctStartupNotice);

            } catch (Exception e) {
                LOG.error("MessageToDispatchServerReady error={}",e.getMessage());
            }
        }else {
            LOG.error("MessageToDispatchServerReady wctinfo not exist");
        }
    }

    /**
     * Relays a call to the dispatch server through the subscription server. The target API name
     * and its JSON body are wrapped in a PassToDMBody and posted to /api/sub/trans_to_dm. The
     * reply is returned unparsed. No company context is attached.
     */
    @Override
    public String RequestToDispatchServerPassByPRS(String apiUrl, String bodyString) {
        PassToDMBody passToDMBody = new PassToDMBody();
        passToDMBody.setApiName(apiUrl);
        passToDMBody.setJsonBody(bodyString);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String passToDMBodyString = gson.toJson(passToDMBody);
        // Connection failures surface as ItemNotFoundException from RequestToPRS; an empty string
        // comes back only when the server sends an empty body.
        String respone = RequestToPRS("/api/sub/trans_to_dm",RequestMethod.POST, passToDMBodyString, "");
        LOG.debug("RequestToDispatchServerPassByPRS respone={}",respone);
        return respone;
    }

    /**
     * Same relay as RequestToDispatchServerPassByPRS, but posted to the free-trial endpoint, so
     * the server can tell free-trial servers apart.
     */
    @Override
    public String RequestToDispatchServerFromFreeTrialPassByPRS(String apiUrl, String bodyString) {
        PassToDMBody passToDMBody = new PassToDMBody();
        passToDMBody.setApiName(apiUrl);
        passToDMBody.setJsonBody(bodyString);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String passToDMBodyString = gson.toJson(passToDMBody);
        String respone = RequestToPRS("/api/sub/trans_to_dm_from_freetrial",RequestMethod.POST, passToDMBodyString, "");
        LOG.debug("RequestToDispatchServerFromFreeTrialPassByPRS respone={}",respone);
        return respone;
    }

    /**
     * Startup announcement for the cloud server type. It follows the same steps as
     * freeTrialServerStartup but posts to /api/sub/cloud_server_startup. The payload also carries
     * the customized flag and the maximum account count. Afterwards it updates the same three
     * global properties from wct_info.json.
     */
    @Override
    public void googleCloudServerStartup() {
        Path wctServerInfoPath = Paths.get(this.context.getRealPath("")).getParent();
        Gson gson = new Gson();
        if (Files.exists(wctServerInfoPath)) {
            Path wctInfoFile = wctServerInfoPath.resolve("wct_info.json");
            try (FileReader fr = new FileReader(wctInfoFile.toFile())) {
                WctInfo wctInfo = gson.fromJson(fr, WctInfo.class);
                FreeTrialServerStartupVo googleCloudServerStartupVo  = new FreeTrialServerStartupVo();
                googleCloudServerStartupVo.setIp(wctInfo.getIp());
                googleCloudServerStartupVo.setPort(wctInfo.getPort());
                googleCloudServerStartupVo.setCustomized(wctInfo.isCustomized());
                // Long.valueOf needs the file's maximum account count to be numeric text;
                // otherwise NumberFormatException escapes, since only IOException is caught.
                googleCloudServerStartupVo.setMaxAccountCount(Long.valueOf(wctInfo.getMaxAccountCount()));
                LOG.info("Google cloud linux server startup success: ip:{}, port:{}", wctInfo.getIp(), wctInfo.getPort());

                String startupVo = gson.toJson(googleCloudServerStartupVo);
                LOG.error("GoogleCloudServerStartup body={}",startupVo);

                // As in freeTrialServerStartup, a connection failure propagates as
                // ItemNotFoundException before the global properties below are written.
                String startupRespone = RequestToPRS("/api/sub/cloud_server_startup", RequestMethod.POST, startupVo,"");
                LOG.error("GoogleCloudServerStartup responne={}",startupRespone);


                Globalinfo maxCompanyCount = globalInfoService.getPropertiesByKey("MAX_COMPANY_COUNT");
                if(maxCompanyCount==null){
                    globalInfoService.createNewProperties("MAX_COMPANY_COUNT",wctInfo.getMaxCompanyCount());
                }else {
                    globalInfoService.updatePropertyValue(maxCompanyCount.getGuid(),wctInfo.getMaxCompanyCount());
                }

                Globalinfo maxAccountCount = globalInfoService.getPropertiesByKey("MAX_ACCOUNT_COUNT");
                if(maxAccountCount==null){
                    globalInfoService.createNewProperties("MAX_ACCOUNT_COUNT",wctInfo.getMaxAccountCount());
                }else {
                    globalInfoService.updatePropertyValue(maxAccountCount.getGuid(),wctInfo.getMaxAccountCount());
                }

                Globalinfo dispatchServerURL = globalInfoService.getPropertiesByKey("DISPATCH_SERVER_URL");
                if(dispatchServerURL==null){
                    globalInfoService.createNewProperties("DISPATCH_SERVER_URL",wctInfo.getDispatchServerIP());
                }else {
                    globalInfoService.updatePropertyValue(dispatchServerURL.getGuid(),wctInfo.getDispatchServerIP());
                }

            } catch (IOException e) {

            }
        }
    }
}
