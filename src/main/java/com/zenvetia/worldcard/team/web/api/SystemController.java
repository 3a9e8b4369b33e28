/*
 * Serves the /system REST endpoints that set up a fresh server, report what it supports and its
 * license state, and run maintenance on cloud deployments. Almost every branch starts from
 * registryService.GetServerType(): cloud types get multi-company, subscription-only behaviour,
 * while private server types get registry and buyout paths. Every initializer follows one order:
 * refuse unless getLicenseMode("") still reports NONE, validate the password, call
 * subscriptionService.Initial or registryService.register, create the company under a fresh GUID,
 * download and read its subscription info, create the account or accounts, issue a login token,
 * and only then record the license mode. The status endpoints for private servers treat the first
 * company returned by FindAllCompany as the only one. The cloud maintenance endpoints first check
 * the caller's IP against the server, then interrupt and pause Quartz jobs and drop the search
 * index; RemoveServer also recreates the database before resuming jobs.
 */
package com.zenvetia.worldcard.team.web.api;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.google.gson.Gson;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.HardwareIdUtil;
import com.zenvetia.worldcard.team.Utils.NetworkUtil;
import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.auth.TokenInfo;
import com.zenvetia.worldcard.team.config.ApplicationConfig;
import com.zenvetia.worldcard.team.config.property.ApplicationProperties;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.AccountInfoForDS;
import com.zenvetia.worldcard.team.dto.AccountSecurityInfoForCreation;
import com.zenvetia.worldcard.team.dto.AutoInitialInfo;
import com.zenvetia.worldcard.team.dto.UIDisplayOption;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.ContactImageTransferStatus;
import com.zenvetia.worldcard.team.enums.CreateAccountRole;
import com.zenvetia.worldcard.team.enums.EmailType;
import com.zenvetia.worldcard.team.enums.LanguageCode;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.LogLevel;
import com.zenvetia.worldcard.team.enums.PlatformForSecurity;
import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;
import com.zenvetia.worldcard.team.enums.ServerType;
import com.zenvetia.worldcard.team.enums.SubscriberCreateType;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import com.zenvetia.worldcard.team.enums.TSMCAccountStatus;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.AccountAlreadyExistsException;
import com.zenvetia.worldcard.team.exception.AccountResignedAndExistsException;
import com.zenvetia.worldcard.team.exception.AuthenticationFailedException;
import com.zenvetia.worldcard.team.exception.DatabaseUtilsRuntimeException;
import com.zenvetia.worldcard.team.exception.IncorrectRegistrationInformationException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.LicenseCountMaxExceededException;
import com.zenvetia.worldcard.team.exception.PermissionDeniedException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.exception.ResourceLockedException;
import com.zenvetia.worldcard.team.exception.SystemIoException;
import com.zenvetia.worldcard.team.exception.UserNameConflictException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.mail.MailInfo;
import com.zenvetia.worldcard.team.mail.MailInfoBuilder;
import com.zenvetia.worldcard.team.mail.TSMCApplyAccountVertifyMailInfoBuilder;
import com.zenvetia.worldcard.team.restore.DatabaseConnectionInfo;
import com.zenvetia.worldcard.team.restore.DatabaseJdbcUtils;
import com.zenvetia.worldcard.team.restore.PostgreSqlJdbcUtils;
import com.zenvetia.worldcard.team.scheduler.JobIdentify;
import com.zenvetia.worldcard.team.scheduler.ScheduleManager;
import com.zenvetia.worldcard.team.scheduler.job.RebuildElasticsearchIndexJob;
import com.zenvetia.worldcard.team.scheduler.job.SendMailJob;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ElasticSearchService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.service.SystemService;
import com.zenvetia.worldcard.team.service.SystemSettingService;
import com.zenvetia.worldcard.team.service.TokenService;
import com.zenvetia.worldcard.team.service.impl.DatabaseSystemSettingService;
import com.zenvetia.worldcard.team.web.api.vo.AccountCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ApplyAccountInfo;
import com.zenvetia.worldcard.team.web.api.vo.LicenseVo;
import com.zenvetia.worldcard.team.web.api.vo.ProductInfo;
import com.zenvetia.worldcard.team.web.api.vo.ServicePort;
import com.zenvetia.worldcard.team.web.api.vo.ServiceStatus;
import com.zenvetia.worldcard.team.web.api.vo.SubscriptionInfoVo;
import com.zenvetia.worldcard.team.web.api.vo.SystemInitiaDemolVo;
import com.zenvetia.worldcard.team.web.api.vo.SystemInitiaTwoPersionVo;
import com.zenvetia.worldcard.team.web.api.vo.SystemInitialVo;
import com.zenvetia.worldcard.team.web.api.vo.SystemReInitialVo;
import com.zenvetia.worldcard.team.web.api.vo.VersionInfo;
import com.zenvetia.worldcard.team.web.api.vo.response.AutoInitialInfoResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.BooleanResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.DateTimeResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.LicenseResponeResult;
import com.zenvetia.worldcard.team.web.api.vo.response.ListResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.LongResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.MessageResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.ServerRegisterStatusResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.ServiceStatusResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.SubscriptionStatusResponeResult;
import com.zenvetia.worldcard.team.web.api.vo.response.TokenInfoResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.UIDisplayOptionResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.VersionInfoResponseResult;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.crypto.MacProvider;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.security.Key;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.flywaydb.core.Flyway;
import org.hibernate.validator.internal.constraintvalidators.hv.EmailValidator;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.mail.MailSendException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping(value = {"/system" })
public class SystemController {

    private static final Logger LOG = LoggerFactory.getLogger(SystemController.class);
    
    @Autowired
    private ApplicationProperties applicationProperties;
    
    // Source of the server type that gates nearly every endpoint, and of register, ReRegister and
    // clearRegistry, which the private-server flows use.
    @Autowired
    private RegistryService registryService ;
    
    private AuthenticationManager authenticationManager;
    
    @Autowired
    private CompanyService companyService;
 
    @Autowired
    private SystemService systemService;  
    
    // Concrete settings service injected next to the SystemSettingService interface; only
    // GetLicense uses it, for its GetLicense(companyGuid) call.
    @Autowired
    private DatabaseSystemSettingService databaseSystemSettingService ;
    
    // Holds the license mode that guards every initializer, and the downloaded subscription info
    // whose service ID the cloud, demo and automation initializers return.
    @Autowired 
    private SubscriptionService subscriptionService;
    
    @Autowired
    private AccountService accountService;
    
    @Autowired
    private SystemSettingService systemSettingService;
    
    // Server-wide properties read here: MAX_COMPANY_COUNT, DB_BUILD_TIME and
    // CONTACT_IMAGE_TRANSFER_STATUS.
    @Autowired
    private GlobalInfoService globalInfoService;
    
    
    
    // Per-company properties read here: the partner check URL, the SMTP mail setting and the root
    // URL for verification links.
    @Autowired
    private CompanyGlobalInfoService  companyGlobalInfoService;
    
    // Creates the default contact that each account made through CreateAccount or the inline
    // initializers receives right after its password is set.
    @Autowired
    private ContactPrivateService contactPrivateService;
   
    // Database-backed schedule manager: CreateSendMailJob and the maintenance endpoints queue
    // one-off jobs through it, and its underlying Quartz Scheduler is what gets paused and
    // resumed.
    @Autowired
    @Qualifier("databaseScheduleManager")
    private ScheduleManager scheduleManager;
    
    // Only its root path's parent is used, reported as the backup folder by CheckServiceStatus on
    // non-cloud servers.
    @Autowired
    private PathManager cardPathManager;
    
    @Autowired
    private Environment env;

    // Key the account verification tokens are signed with: made at start, as the tokens live 5 minutes
    private final Key accountVerificationSigningKey = MacProvider.generateKey(SignatureAlgorithm.HS512);
    
    // Name of the application database: returned with the service ID by the cloud, demo and
    // automation initializers, and the database RemoveServer drops and recreates.
    @Autowired
    @Qualifier("databaseName")
    private String  databaseName;
    
    @Autowired
    private ElasticSearchService elasticSearchService;
    
    // Issues login tokens for newly created admins, lists token GUIDs for GetTokens, and is
    // emptied by the maintenance endpoints before jobs are paused.
    @Autowired
    private TokenService tokenService;
    
    // Run after RemoveServer recreates the empty database, to build the schema again.
    @Autowired
    private Flyway flyway;
    
    @Autowired
    private ApplicationConfig applicationConfig;

    // Used only by RemoveServer, to drop the request's JDBC connection after the database is
    // recreated.
    @PersistenceContext
    private EntityManager entityManager;

    // Read as a flag by IsTSMCCust: only a case-insensitive "true" turns on the apply-account flow
    // and its UI option. As the @Value has no default, the property must resolve when the bean is
    // created.
    @Value("${TSMCCust}")
    private String  TSMCCust;
    
    @Value("${Servertype}")
    private String  serverType;
    
    // Port numbers kept as text; CheckServiceStatus parses them and uses 9080 for HTTP and 9443
    // for HTTPS when a value is not a valid integer.
    @Value("${httpPort}")
    private String  httpPort;
    
    @Value("${httpsPort}")
    private String  httpsPort;
    
    // Builds the UI feature flags in three passes whose order matters: server type sets cloud or
    // private defaults, then the simplify-UI setting or a cloud type turns on the simplified UI,
    // and last a per-type override sets the custom tag and apply-account option. Because the
    // override runs after the defaults, a QNAP_NAS server ends with registry off and subscription
    // on, although the private defaults set the opposite.
    @ApiOperation(value = "get All Display Option", notes = "get All Display Option")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>") }
    ) 
    @RequestMapping(value = "/getUIDisplayOption", method = RequestMethod.GET)
    public UIDisplayOptionResponseResult getUIDisplayOption() {
        UIDisplayOption uiDisplayOption = new UIDisplayOption();
        ServerType svrType = registryService.GetServerType();
        // Cloud types run several companies and sell by subscription, so backup/restore, registry
        // and security settings are hidden; private types get the reverse set.
        if (GlobalUtils.IsCloudServerType(svrType))
        {
           uiDisplayOption.setIsCloud(true);
           uiDisplayOption.setIsIsMultiCompany(true);
           uiDisplayOption.setIsSupportBackupRestore(false);
           uiDisplayOption.setIsSupportRetistry(false);
           uiDisplayOption.setIsSupportSubscription(true);
           uiDisplayOption.setIsSupportSecuritySetting(false);
        }
        else
        {
           uiDisplayOption.setIsCloud(false);
           uiDisplayOption.setIsIsMultiCompany(false);
           uiDisplayOption.setIsSupportBackupRestore(true);
           uiDisplayOption.setIsSupportRetistry(true);
           uiDisplayOption.setIsSupportSubscription(false);
           uiDisplayOption.setIsSupportSecuritySetting(true);
           
        }
        
        // The saved simplify setting wins first; otherwise cloud servers always get the simplified
        // UI, so a private server shows the full UI only when the setting is off.
        if(systemService.GetSimplifyUI())
        {
            uiDisplayOption.setIsSimplyUI(true);  
        }
        else if(GlobalUtils.IsCloudServerType(svrType))
        {
            uiDisplayOption.setIsSimplyUI(true);  
        }
        else
        {
            uiDisplayOption.setIsSimplyUI(false);  
        }
        
        // Only one of these three branches applies; the QNAP_NAS branch never sets the
        // apply-account flag, and IsTSMCCust is consulted only on other server types.
        if(svrType == ServerType.QNAP_NAS)
        {
            uiDisplayOption.setCustom("QNAP");   
            uiDisplayOption.setIsSupportRetistry(false);
            uiDisplayOption.setIsSupportSubscription(true);
        }
        else if(IsTSMCCust())
        {
            uiDisplayOption.setIsSupportApplyAccount(true);
            uiDisplayOption.setCustom("TSMC");   
        }
        else
        {
            uiDisplayOption.setIsSupportApplyAccount(false);
            uiDisplayOption.setCustom("");   
        }
        
        return new UIDisplayOptionResponseResult("getUIDisplayOption success", uiDisplayOption);
    }
    
    // Answers true exactly for the server types GlobalUtils.IsCloudServerType accepts, matching
    // the isCloud flag that getUIDisplayOption reports.
    @ApiOperation(value = "multi company frame", notes = "Is current db support multicompany")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>") }
    ) 
    @RequestMapping(value = "/getIsMultiCompanyFrame", method = RequestMethod.GET)
    public BooleanResponseResult IsMultiCompanyFrame() {
        ServerType svrType = registryService.GetServerType();
        if (GlobalUtils.IsCloudServerType(svrType))
        {
            return new BooleanResponseResult("Multi companyFrame", true);
        }
        else
        {
            return new BooleanResponseResult("NOT Multi companyFrame ", false);
        }
        
    }
    
    // Returns as soon as the saved setting is on, before the server type is even looked up; with
    // the setting off, the answer follows IsCloudServerType.
    @ApiOperation(value = "Simplify_UI", notes = "Simplify_UI will save cpu resource")
    @RequestMapping(value = "/getIsSimplifyUI", method = RequestMethod.GET)
    public BooleanResponseResult IsSimplifyUI() {
        if(systemService.GetSimplifyUI())
        {
            return new BooleanResponseResult("simplify UI by setting", true);  
        }
        ServerType svrType = registryService.GetServerType();
        if (GlobalUtils.IsCloudServerType(svrType))
        {
            return new BooleanResponseResult("simplify UI", true);  
        }
        else
        {
            return new BooleanResponseResult("NOT simplify UI ", false);     
        }
        
    }
    
    // Two sources are tried in order and the first that says yes wins: any registration that
    // supports subscription, then whether the current location supports it. The message text
    // records which source answered.
    @ApiOperation(value = "is Current location support subscription", notes = "is Current location support subscription")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>") }
    ) 
   
    @RequestMapping(value = "/IsSupportSubscription", method = RequestMethod.POST)
    public BooleanResponseResult IsSupportSubscription() {
        LOG.debug("IsSupportSubscription");
        BooleanResponseResult response = null;
        if( registryService.IsAnyRegisterSupportSubscription())
        {
          response = new BooleanResponseResult("supported subscription by register ", true);
          LOG.debug("IsSupportSubscription true");
        }
        else if(subscriptionService.IsCurrentLocateSupportSubscription())
        {
          response = new BooleanResponseResult("supported subscription by PRS", true);
          LOG.debug("IsSupportSubscription true");
        }
        else
        {
          response = new BooleanResponseResult("not supported subscription", false);  
          LOG.debug("IsSupportSubscription false");
        }
        return response;
    }
    
    
    // Cloud-only entry point for a web-signup subscription; every server type except
    // Google_Linux_Server_Cloud and Linux_Server_Cloud is refused before any state changes, and
    // the result pairs the new service ID with databaseName.
    @ApiOperation(value = "Initial system", notes = "Initial system include register product,create admin account and login")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),
                          @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                  @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
                          @ApiResponse(code = 422, message = "Request parameters value is invalid. <BR>"),
                          @ApiResponse(code = 435, message = "Fail to send mail."),
                          @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
                          @ApiResponse(code = 405, message = "license code is invalid <BR>"),}
    ) 
    @RequestMapping(value = "/InitialCloudbyWeb", method = RequestMethod.POST)
    public AutoInitialInfoResponseResult InitialbyCloudWeb( @RequestBody SystemInitialVo systemInitialVo , HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if((svrType != ServerType.Google_Linux_Server_Cloud) && (svrType != ServerType.Linux_Server_Cloud) )
        {
            throw new PermissionDeniedException("not supported servertype");
        }
        
        AutoInitialInfoResponseResult response = null;
        String serviceID = InitialSystemCloudVersionbyWeb(systemInitialVo, request);
        
        response = new AutoInitialInfoResponseResult("initial success", new AutoInitialInfo(serviceID,databaseName) );
        return response;
    }
    
    // Same server-type gate as InitialbyCloudWeb; the work it delegates differs only in the
    // SUBSCRIPTION_CLOUD_BY_SERIAL create type and a secretary-enabled admin account.
    @ApiOperation(value = "Initial system", notes = "Initial system include register product,create admin account and login")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),
                          @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                  @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
                          @ApiResponse(code = 422, message = "Request parameters value is invalid. <BR>"),
                          @ApiResponse(code = 435, message = "Fail to send mail."),
                          @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
                          @ApiResponse(code = 405, message = "license code is invalid <BR>"),}
    ) 
    @RequestMapping(value = "/InitialbyCloudSingleAccount", method = RequestMethod.POST)
    public AutoInitialInfoResponseResult InitialbyCloudSingleAccount( @RequestBody SystemInitialVo systemInitialVo , HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if((svrType != ServerType.Google_Linux_Server_Cloud) && (svrType != ServerType.Linux_Server_Cloud) )
        {
            throw new PermissionDeniedException("not supported servertype");
        }
        
        AutoInitialInfoResponseResult response = null;
        String serviceID = InitialSystemByCloudVersionSingleAccount(systemInitialVo, request);
        
        response = new AutoInitialInfoResponseResult("initial success", new AutoInitialInfo(serviceID,databaseName) );
        return response;
    }
    
   
    // Cloud initializer that creates two related accounts, an admin and a second person, from one
    // request; same server-type gate as the other cloud initializers.
    @ApiOperation(value = "Initial system", notes = "Initial system include register product,create admin account and login")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),
                    @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                  @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
                          @ApiResponse(code = 422, message = "Request parameters value is invalid. <BR>"),
                          @ApiResponse(code = 435, message = "Fail to send mail."),
                          @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
                          @ApiResponse(code = 405, message = "license code is invalid <BR>"),}
    ) 
    @RequestMapping(value = "/InitialbyCloud", method = RequestMethod.POST)
    public AutoInitialInfoResponseResult InitialbyCloud( @RequestBody SystemInitiaTwoPersionVo systemInitiaTwoPersionVo , HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if((svrType != ServerType.Google_Linux_Server_Cloud) && (svrType != ServerType.Linux_Server_Cloud) )
        {
            throw new PermissionDeniedException("not supported servertype");
        }
        
        AutoInitialInfoResponseResult response = null;
        String serviceID = InitialSystemByCloudVersion(systemInitiaTwoPersionVo, request);
        
        response = new AutoInitialInfoResponseResult("initial success", new AutoInitialInfo(serviceID,databaseName) );
        return response;
    } 
    
    // Demo initializer, accepted only on ASUSTOR_NAS_Cloud; the request carries its own account
    // count and expiry date for the subscription.
    @ApiOperation(value = "Initial system", notes = "Initial system include register product,create admin account and login")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),
                    @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                  @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
                          @ApiResponse(code = 422, message = "Request parameters value is invalid. <BR>"),
                          @ApiResponse(code = 435, message = "Fail to send mail."),
                          @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
                          @ApiResponse(code = 405, message = "license code is invalid <BR>"),}
    ) 
    @RequestMapping(value = "/InitialbyDemo", method = RequestMethod.POST)
    public AutoInitialInfoResponseResult InitialbyDemo( @RequestBody SystemInitiaDemolVo systemInitiaDemolVo , HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if(svrType != ServerType.ASUSTOR_NAS_Cloud)
        {
            throw new PermissionDeniedException("not supported servertype");
        }
        
        AutoInitialInfoResponseResult response = null;
        String serviceID = InitialSystemByDemoVersion(systemInitiaDemolVo, request);
        
        response = new AutoInitialInfoResponseResult("initial success", new AutoInitialInfo(serviceID,databaseName) );
        return response;
    } 
    
    // Creates the subscription, company and a single admin account for a cloud web signup and
    // returns the service ID; every step after the first depends on the company GUID generated up
    // front.
    private String InitialSystemCloudVersionbyWeb(SystemInitialVo systemInitialVo, HttpServletRequest request)
    {
        // Initialization proceeds only while getLicenseMode("") reports NONE; every successful
        // initializer ends with setLicenseMode, which is what this check is paired with.
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        }
        // The password check runs before anything is created, so a password that fails validation
        // leaves no subscription or company behind.
        accountService.checkPasswordValidate(systemInitialVo.getAdminPassword());
        // One GUID is handed to both subscriptionService.Initial and createCompany, which is what
        // ties the new subscription to the company row.
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                SubscriberCreateType.SUBSCRIPTION_CLOUD_BY_WEB,systemInitialVo.getLicenseCode(), newCompanyGuid );
        Company company = companyService.createCompany(newCompanyGuid, systemInitialVo.getCompanyName(), systemInitialVo.getCompanyTel());
        // The info must be downloaded for the new company before getSubscriptionInfo can return
        // it; a null result means nothing usable was downloaded and ends in the outer else.
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            // The cloud paths need checkLastTrialAccountCountLimit() above 1, while the demo,
            // automation and private paths accept anything above 0; a value of exactly 1 is
            // refused here but accepted by InitialSystemByDemoVersion.
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 1  ) {  
                TokenInfoResponseResult response = null;         
                try
                { 
                    String adminAccountID = "";
                    // The client address, taken from the request by NetworkUtil, is passed with
                    // the account GUID when the login token is created below.
                    String remoteIp = NetworkUtil.getClientIp(request);
                    LOG.debug("create two account 1= {}", systemInitialVo);
                    LOG.debug("create two account 2= {}", systemInitialVo);
                    // The admin is created INACTIVE, with no boss and without secretary ability;
                    // CreateAccount also sets its password and default contact.
                    String accountID= CreateAccount(systemInitialVo.getEmail(),false, true, true , systemInitialVo.getAdminAcountName(),systemInitialVo.getAdminPassword(),
                            UserRole.ADMIN, "", UserStatus.INACTIVE,company );
                    LOG.debug("create two account 2 end");
                    TokenInfo token = tokenService.createNewToken(accountID, remoteIp);
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s]  has been created.", systemInitialVo.getEmail()), token);
                }
                catch(Exception ex)
                {
                    // The exception is rethrown, so the caller sees the original failure and
                    // setLicenseMode below is not reached; no license mode is recorded.
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    throw ex;
                }
                
                // The license mode is recorded only after the account and token succeed, so a
                // failure anywhere earlier leaves the NONE check at the top still passing.
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                 
                // Subscription info is read again after the mode change, and its service ID
                // becomes the return value.
                String  serviceID = subscriptionService.getSubscriptionInfo(company.getGuid()).getServiceId();
                return serviceID;
            }
            else
            {
                // Two distinct failures: info present but the account limit too low here, and no
                // info at all in the else below.
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    
    // Same sequence as InitialSystemCloudVersionbyWeb, but registers the subscription as
    // SUBSCRIPTION_CLOUD_BY_SERIAL and gives the admin account secretary ability.
    private String InitialSystemByCloudVersionSingleAccount(SystemInitialVo systemInitialVo , HttpServletRequest request)
    {
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        }
        accountService.checkPasswordValidate(systemInitialVo.getAdminPassword());
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                SubscriberCreateType.SUBSCRIPTION_CLOUD_BY_SERIAL,systemInitialVo.getLicenseCode() , newCompanyGuid );
        Company company = companyService.createCompany(newCompanyGuid, systemInitialVo.getCompanyName(), systemInitialVo.getCompanyTel());
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 1  ) {  
                TokenInfoResponseResult response = null;          
                try
                {
                    String adminAccountID = "";
                    String remoteIp = NetworkUtil.getClientIp(request);
                    TokenInfo token = null;
                    // The admin account is INACTIVE with no boss; its GUID is also the account the
                    // login token is issued for.
                    adminAccountID= CreateAccount(systemInitialVo.getEmail(), true, true, true , systemInitialVo.getAdminAcountName(),systemInitialVo.getAdminPassword(),
                            UserRole.ADMIN, "", UserStatus.INACTIVE,company );
                    LOG.debug("create two account 1 end");
                    token =   tokenService.createNewToken(adminAccountID, remoteIp);
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s]  has been created.", systemInitialVo.getEmail()), token);
                }
                catch(Exception ex)
                {
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    throw ex;
                }
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                String  serviceID = subscriptionService.getSubscriptionInfo(company.getGuid()).getServiceId();
                return serviceID;
            }
            else
            {
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    // Creates a subscription, a company and two linked accounts, then returns the service ID;
    // which of the two accounts is the boss depends on getSecondCreateAccountRole().
    private String InitialSystemByCloudVersion(SystemInitiaTwoPersionVo systemInitiaTwoPersionVo , HttpServletRequest request)
    {
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        }
        // Both passwords are validated up front, so a bad second password stops the request before
        // any subscription or account exists.
        accountService.checkPasswordValidate(systemInitiaTwoPersionVo.getAdminPassword());
        accountService.checkPasswordValidate(systemInitiaTwoPersionVo.getSecondAccountPassword());
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        // Only an explicit SUBSCRIPTION_CLOUD_FOR_TRIAL is kept; any other value, including null,
        // becomes SUBSCRIPTION_CLOUD_BY_SERIAL, because equals on an enum constant is false for
        // null.
        SubscriberCreateType subscriberCreateType = SubscriberCreateType.SUBSCRIPTION_CLOUD_FOR_TRIAL.equals(systemInitiaTwoPersionVo.getSubscriberCreateType())
                ? SubscriberCreateType.SUBSCRIPTION_CLOUD_FOR_TRIAL:SubscriberCreateType.SUBSCRIPTION_CLOUD_BY_SERIAL;
        subscriptionService.Initial(systemInitiaTwoPersionVo.getEmail(), systemInitiaTwoPersionVo.getCompanyName()
                ,systemInitiaTwoPersionVo.getCompanyTel(), systemInitiaTwoPersionVo.getCountry(), systemInitiaTwoPersionVo.getAdminAcountName(), 0, null,
                subscriberCreateType,systemInitiaTwoPersionVo.getLicenseCode() , newCompanyGuid );
        Company company = companyService.createCompany(newCompanyGuid, systemInitiaTwoPersionVo.getCompanyName(), systemInitiaTwoPersionVo.getCompanyTel());
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 1  ) {  
                TokenInfoResponseResult response = null;          
                try
                {
                    String adminAccountID = "";
                    String remoteIp = NetworkUtil.getClientIp(request);
                    TokenInfo token = null;
                    // With role BOSS the second person is the boss: that account must exist first,
                    // because its GUID is passed as the admin's Boss, and the optional assistant
                    // link then makes the admin the boss's assistant. In the else branch the admin
                    // is the boss and the second account is created under it. Either way the token
                    // belongs to the admin.
                    if(systemInitiaTwoPersionVo.getSecondCreateAccountRole() ==  CreateAccountRole.BOSS)
                    {
                        LOG.debug("create two account 1= {}", systemInitiaTwoPersionVo);
                        String bossAccountID= CreateAccount(systemInitiaTwoPersionVo.getSecondAccountEmail(), true, true, true , systemInitiaTwoPersionVo.getSecondAccountName(),systemInitiaTwoPersionVo.getSecondAccountPassword(),
                                UserRole.NORMAL_USER, "", UserStatus.INACTIVE,company );
                        adminAccountID= CreateAccount(systemInitiaTwoPersionVo.getEmail(), true, true, true, systemInitiaTwoPersionVo.getAdminAcountName(), systemInitiaTwoPersionVo.getAdminPassword(),
                                UserRole.ADMIN, bossAccountID, UserStatus.INACTIVE,company );
                        if(systemInitiaTwoPersionVo.getIsNeedAssistant())
                        {
                            accountService.UpdateAccountAssistant(bossAccountID,adminAccountID);
                        }
                        LOG.debug("create two account 1 end");
                        token =   tokenService.createNewToken(adminAccountID, remoteIp);
                    }
                    else
                    {
                        LOG.debug("create two account 2= {}", systemInitiaTwoPersionVo);
                        String bossAccountID= CreateAccount(systemInitiaTwoPersionVo.getEmail(), true, true, true, systemInitiaTwoPersionVo.getAdminAcountName(), systemInitiaTwoPersionVo.getAdminPassword(),
                                UserRole.ADMIN, "", UserStatus.INACTIVE,company );
                        // Admin and boss are the same account in this branch; the second account
                        // gets the admin's GUID as its Boss.
                        adminAccountID = bossAccountID;
                        String assistantAccountID= CreateAccount(systemInitiaTwoPersionVo.getSecondAccountEmail(), true, true, true, systemInitiaTwoPersionVo.getSecondAccountName(), systemInitiaTwoPersionVo.getSecondAccountPassword(),
                              UserRole.NORMAL_USER, bossAccountID, UserStatus.INACTIVE,company );
                        if(systemInitiaTwoPersionVo.getIsNeedAssistant())
                        {
                            accountService.UpdateAccountAssistant(bossAccountID,assistantAccountID);
                        }
                        LOG.debug("create two account 2 end");
                        token =   tokenService.createNewToken(bossAccountID, remoteIp);
                    }
                    // Both e-mails go into the message; the second uses %S, so it is printed in
                    // upper case.
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s] and [%S] has been created.", systemInitiaTwoPersionVo.getEmail(), systemInitiaTwoPersionVo.getSecondAccountEmail()), token);
                }
                catch(Exception ex)
                {
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    throw ex;
                }
                // The mode is set to SUBSCRIPTION only after both accounts and the token exist.
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                String  serviceID = subscriptionService.getSubscriptionInfo(company.getGuid()).getServiceId();
                return serviceID;
            }
            else
            {
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    // Builds an account for the apply-account flow: local, NORMAL_USER, no boss, status UNVERTIFY,
    // export on, print and secretary off, with one security entry for each of five platforms.
    // Unlike CreateAccount it creates no default contact.
    private String CreateTSMCAccount(String eMail, String Name, String Password, Company company)
    {
        AccountCreationVo accountCreationVo = new AccountCreationVo();
        accountCreationVo.setEmail(eMail);
        accountCreationVo.setExportAbility(true);
        accountCreationVo.setName(Name);
        accountCreationVo.setRole(UserRole.NORMAL_USER);
        accountCreationVo.setBoss("");
        accountCreationVo.setStatus(UserStatus.UNVERTIFY);
        accountCreationVo.setSecretary(false);
        accountCreationVo.setPrintAbility(false);       
        accountCreationVo.setAccountType(AccountType.LOCAL);
            
        // 創建帳號，其Android帳號安全性設定需要被允許。
        AccountSecurityInfoForCreation  androidAccountSecurityInfoForCreation = new AccountSecurityInfoForCreation();
        androidAccountSecurityInfoForCreation.setPlatform(PlatformForSecurity.ANDROID);
        androidAccountSecurityInfoForCreation.setBindingDeviceEnable(false);
        androidAccountSecurityInfoForCreation.setAccountAvailable(true);    

        //  創建帳號，其IOS帳號安全性設定需要設定為被禁用。               
        AccountSecurityInfoForCreation  IOSAccountSecurityInfoForCreation = new AccountSecurityInfoForCreation();
        IOSAccountSecurityInfoForCreation.setPlatform(PlatformForSecurity.IOS);
        IOSAccountSecurityInfoForCreation.setBindingDeviceEnable(false);
        IOSAccountSecurityInfoForCreation.setAccountAvailable(false);   

        //  創建帳號，其Mac帳號安全性設定需要設定為被禁用。               
        AccountSecurityInfoForCreation  macAccountSecurityInfoForCreation = new AccountSecurityInfoForCreation();
        macAccountSecurityInfoForCreation.setPlatform(PlatformForSecurity.MAC);
        macAccountSecurityInfoForCreation.setBindingDeviceEnable(false);
        macAccountSecurityInfoForCreation.setAccountAvailable(false);   

        //  創建帳號，其Web帳號安全性設定需要被允許。               
        AccountSecurityInfoForCreation  webAccountSecurityInfoForCreation = new AccountSecurityInfoForCreation();
        webAccountSecurityInfoForCreation = new AccountSecurityInfoForCreation();
        webAccountSecurityInfoForCreation.setPlatform(PlatformForSecurity.WEB);
        webAccountSecurityInfoForCreation.setBindingDeviceEnable(false);
        webAccountSecurityInfoForCreation.setAccountAvailable(true);    
        
        //  創建帳號，其Windows帳號安全性設定需要設定為被禁用。               
        AccountSecurityInfoForCreation  windowsAccountSecurityInfoForCreation = new AccountSecurityInfoForCreation();
        windowsAccountSecurityInfoForCreation.setPlatform(PlatformForSecurity.WINDOWS);
        windowsAccountSecurityInfoForCreation.setBindingDeviceEnable(false);
        windowsAccountSecurityInfoForCreation.setAccountAvailable(false);   
        
         // All five platform entries go in one list; device binding is off for every platform, and
         // only ANDROID and WEB are marked available.
         List<AccountSecurityInfoForCreation> accountSecurityInfos = new ArrayList<>();
         accountSecurityInfos.add(androidAccountSecurityInfoForCreation);
         accountSecurityInfos.add(IOSAccountSecurityInfoForCreation);
         accountSecurityInfos.add(macAccountSecurityInfoForCreation);
         accountSecurityInfos.add(webAccountSecurityInfoForCreation);
         accountSecurityInfos.add(windowsAccountSecurityInfoForCreation);
         accountCreationVo.setAccountSecurityInfos(accountSecurityInfos);
 
        // The third argument to createAccount is false here, as in every path except
        // InitialSystemByBuyOut. The password is set in a separate call once the account GUID
        // exists.
        String guid = accountService.createAccount(accountCreationVo,company.getGuid(),false);
        LOG.debug("CreateAccount guid={}", guid);
        accountService.updatePassword(guid, Password);
        return guid;
    }
    
    
    // Shared helper for the cloud initializers: creates the account in the given company, sets its
    // password, creates its default contact and returns the new GUID, which callers pass on as
    // another account's Boss or to the token service.
    private String CreateAccount(String eMail,boolean SecretaryAblity, boolean ExportAbility, boolean PrintAbility ,String  Name, String Password,
            UserRole userRole ,  String Boss, UserStatus userStatus, Company company)
    {
        LOG.debug("CreateAccount eMail = {}  Name = {}  userRole = {}"
                + "  Boss = {}  userStatus = {} ", eMail, Name, userRole, Boss, userStatus);

        AccountCreationVo accountCreationVo = new AccountCreationVo();
        accountCreationVo.setEmail(eMail);
        accountCreationVo.setExportAbility(ExportAbility);
        accountCreationVo.setName(Name);
        accountCreationVo.setRole(userRole);
        accountCreationVo.setBoss(Boss);
        accountCreationVo.setStatus(userStatus);
        accountCreationVo.setSecretary(SecretaryAblity);
        accountCreationVo.setPrintAbility(true);

        // The steps run in this order because each needs the GUID returned here; if updatePassword
        // or CreateDefaultContact fails, the account already exists and the exception goes to the
        // caller.
        String guid = accountService.createAccount(accountCreationVo,company.getGuid(),false);
        LOG.debug("CreateAccount guid={}", guid);
        accountService.updatePassword(guid, Password);
        contactPrivateService.CreateDefaultContact(guid, company.getGuid());
        return guid;
    }
    
    // Keeps only the year, month and day as seen in the DateTime's own zone; the time and zone are
    // dropped, so a value late in the evening in that zone yields that same calendar day, not the
    // UTC day.
    private LocalDate JodaTimeToJavaTime(DateTime  localDateTime){
         LocalDate date = LocalDate.of(localDateTime.getYear(), localDateTime.getMonthOfYear(), localDateTime.getDayOfMonth());
         return date;
    }
    
    // Demo variant: the subscription gets the requested account count and the expiry date
    // converted to a LocalDate, with no license code; the admin account is built inline rather
    // than through CreateAccount.
    private String InitialSystemByDemoVersion(SystemInitiaDemolVo systemInitiaDemolVo , HttpServletRequest request)
    {
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        }
        accountService.checkPasswordValidate(systemInitiaDemolVo.getAdminPassword());
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        //DateTime 轉成 LocalDate
        LocalDate javaValidateDate = JodaTimeToJavaTime(systemInitiaDemolVo.getValidateDate());
        subscriptionService.Initial(systemInitiaDemolVo.getEmail(), systemInitiaDemolVo.getCompanyName()
                , systemInitiaDemolVo.getCompanyTel(), systemInitiaDemolVo.getCountry(), systemInitiaDemolVo.getAdminAcountName()
                ,systemInitiaDemolVo.getAccountNum(), javaValidateDate,
                SubscriberCreateType.SUBSCRIPTION_DEMO, "", newCompanyGuid );
        Company company = companyService.createCompany(newCompanyGuid, systemInitiaDemolVo.getCompanyName(), systemInitiaDemolVo.getCompanyTel());
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 0  ) {  
                TokenInfoResponseResult response = null;          
                try
                {   
                    // Secretary and print abilities are left unset on this inline account; status
                    // is INACTIVE, and the password goes in through updatePassword after creation.
                    AccountCreationVo accountCreationVo = new AccountCreationVo();
                    accountCreationVo.setEmail(systemInitiaDemolVo.getEmail());
                    accountCreationVo.setExportAbility(true);
                    accountCreationVo.setName(systemInitiaDemolVo.getAdminAcountName());
                    accountCreationVo.setRole(UserRole.ADMIN);
                    accountCreationVo.setBoss("");
                    accountCreationVo.setStatus(UserStatus.INACTIVE);
                    String guid = accountService.createAccount(accountCreationVo,company.getGuid(),false);
                    accountService.updatePassword(guid, systemInitiaDemolVo.getAdminPassword());                    
                    
                    String remoteIp = NetworkUtil.getClientIp(request);
                    // The token is created before the default contact; a failure in
                    // CreateDefaultContact still aborts the whole call, because the catch
                    // rethrows.
                    TokenInfo token = tokenService.createNewToken(guid, remoteIp);
                    contactPrivateService.CreateDefaultContact(guid, company.getGuid());
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s] has been created.", accountCreationVo.getEmail()), token);
                }
                catch(Exception ex)
                {
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    throw ex;
                }
                
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                
                String  serviceID = subscriptionService.getSubscriptionInfo(company.getGuid()).getServiceId();
                return serviceID;
            }
            else
            {
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    // Automation initializer, accepted only on ASUSTOR_NAS_AUTOMATION; the NONE license-mode check
    // runs here and again inside InitialSystemByAutomationSubscription.
    @ApiOperation(value = "Initial system", notes = "Initial system include register product,create admin account and login")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),
                          @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                  @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
                          @ApiResponse(code = 422, message = "Request parameters value is invalid. <BR>"),
                          @ApiResponse(code = 435, message = "Fail to send mail."),
                          @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
                          @ApiResponse(code = 405, message = "license code is invalid <BR>"),}
    ) 
    @RequestMapping(value = "/InitialbyAuto", method = RequestMethod.POST)
    public AutoInitialInfoResponseResult InitialbyAuto( @RequestBody SystemInitialVo systemInitialVo , HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if(svrType != ServerType.ASUSTOR_NAS_AUTOMATION)
        {
            throw new PermissionDeniedException("not supported servertype");
        }
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        } 
        AutoInitialInfoResponseResult response = null;
        String serviceID = InitialSystemByAutomationSubscription(systemInitialVo, request);
        
        response = new AutoInitialInfoResponseResult("initial success", new AutoInitialInfo(serviceID,databaseName) );
        return response;
    }
    
    // Trial-subscription variant for automation servers: SUBSCRIPTION_AUTO_TRIAL_NEW with an empty
    // license code and one inline INACTIVE admin account; otherwise the same steps as
    // InitialSystemByDemoVersion.
    private String InitialSystemByAutomationSubscription(SystemInitialVo systemInitialVo , HttpServletRequest request)
    {
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        }
        accountService.checkPasswordValidate(systemInitialVo.getAdminPassword());
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                SubscriberCreateType.SUBSCRIPTION_AUTO_TRIAL_NEW,"", newCompanyGuid );
        Company company = companyService.createCompany(newCompanyGuid, systemInitialVo.getCompanyName(), systemInitialVo.getCompanyTel());
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 0  ) {  
                TokenInfoResponseResult response = null;          
                try
                {
                    AccountCreationVo accountCreationVo = new AccountCreationVo();
                    accountCreationVo.setEmail(systemInitialVo.getEmail());
                    accountCreationVo.setExportAbility(true);
                    accountCreationVo.setName(systemInitialVo.getAdminAcountName());
                    accountCreationVo.setRole(UserRole.ADMIN);
                    accountCreationVo.setBoss("");
                    accountCreationVo.setStatus(UserStatus.INACTIVE);
                    String guid = accountService.createAccount(accountCreationVo,company.getGuid(),false);
                    accountService.updatePassword(guid, systemInitialVo.getAdminPassword());                    
                    
                    String remoteIp = NetworkUtil.getClientIp(request);
                    TokenInfo token = tokenService.createNewToken(guid, remoteIp);
                    contactPrivateService.CreateDefaultContact(guid, company.getGuid());
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s] has been created.", accountCreationVo.getEmail()), token);
                }
                catch(Exception ex)
                {
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    throw ex;
                }
                
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                
                String  serviceID = subscriptionService.getSubscriptionInfo(company.getGuid()).getServiceId();
                return serviceID;
            }
            else
            {
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    
    
    
    // Private-server initializer that routes to one of three flows. Non-trial: QNAP_NAS always
    // uses a subscription code; other types ask CheckSerialBelongSubscription, and a subscription
    // serial goes to InitialSystemBySubscriptionCode only on ASUSTOR_NAS or SYNOLOGY_NAS,
    // otherwise to buyout. Trial: QNAP_NAS, or a location that supports subscription, gets a trial
    // subscription, anything else a buyout trial. For example, a Linux_Server with a subscription
    // serial ends in InitialSystemByBuyOut.
    @ApiOperation(value = "Initial system", notes = "Initial system include register product,create admin account and login")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),
                          @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                  @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
                          @ApiResponse(code = 422, message = "Request parameters value is invalid. <BR>"),
                          @ApiResponse(code = 435, message = "Fail to send mail."),
                          @ApiResponse(code = 461, message = "client and server time different value was larger than server value."),
                          @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
                          @ApiResponse(code = 405, message = "license code is invalid <BR>"),}
    ) 
    @RequestMapping(value = "/Initial", method = RequestMethod.POST)
    public TokenInfoResponseResult Initial( @RequestBody SystemInitialVo systemInitialVo , @RequestParam(value = "languageCode") LanguageCode languageCode,HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        // Only the five private server types pass; every cloud or automation type is refused
        // before the license-mode check.
        if((svrType != ServerType.ASUSTOR_NAS)
         && (svrType != ServerType.Window_Server)
         && (svrType != ServerType.Linux_Server)
         && (svrType != ServerType.SYNOLOGY_NAS)
         && (svrType != ServerType.QNAP_NAS)){
            throw new PermissionDeniedException("not supported servertype");
        }
        if (subscriptionService.getLicenseMode("") != LicenseMode.NONE){
            throw new PermissionDeniedException("SystemIsInitialed");
        } 
        TokenInfoResponseResult response = null; 
        if(systemInitialVo.getIsTrial() == false)
        {
            if(svrType == ServerType.QNAP_NAS)
            {
                response = InitialSystemBySubscriptionCode(systemInitialVo, languageCode,request);
            }
            else
            {
                // Asked only on non-QNAP servers, since QNAP_NAS already went to the
                // subscription-code path above.
                boolean  belongSubscription = subscriptionService.CheckSerialBelongSubscription(systemInitialVo.getLicenseCode()); 
                if(belongSubscription)
                {
                    if((svrType == ServerType.ASUSTOR_NAS)
                    || (svrType == ServerType.SYNOLOGY_NAS) 
                    || (svrType == ServerType.QNAP_NAS))
                    {
                        response = InitialSystemBySubscriptionCode(systemInitialVo, languageCode,request);
                    }
                    else
                    {
                        response = InitialSystemByBuyOut(systemInitialVo, languageCode,request);
                    }
                }
                else
                {
                    response = InitialSystemByBuyOut(systemInitialVo, languageCode,request);
                }
            }
        }
        else
        {
            if(svrType == ServerType.QNAP_NAS)
            {
                response = InitialSystemBySubscription(systemInitialVo, languageCode,request);
            }
            else if(  subscriptionService.IsCurrentLocateSupportSubscription())
            {
                response = InitialSystemBySubscription(systemInitialVo, languageCode,request);
            }
            else
            {
                response = InitialSystemByBuyOut(systemInitialVo, languageCode,request);
            } 
        }
        return response;
    }
    // Subscription-code flow for private servers: validates the request, registers the
    // subscription by serial, creates the company and an ACTIVE admin, then queues the welcome
    // mail. Unlike the cloud paths, it returns the token result itself rather than a service ID.
    private TokenInfoResponseResult InitialSystemBySubscriptionCode(SystemInitialVo systemInitialVo, LanguageCode languageCode, HttpServletRequest request)
    {
        // IsValidata must pass before any side effect; its message names license code, e-mail and
        // admin name as the required fields.
        if(systemInitialVo.IsValidata() == false) 
        {
            throw new RequestArgumentNotValidException("one of  licenseCode, email, adminAcountName is empty");
        } 
            
        accountService.checkPasswordValidate(systemInitialVo.getAdminPassword());
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        // The serial is registered as QNAP_BUYOUT_BY_SERIAL on QNAP_NAS and as
        // SUBSCRIPTION_BY_SERIAL on every other type.
        if(registryService.GetServerType() == ServerType.QNAP_NAS)
        {
            LOG.debug("InitialSystemBySubscriptionCode 1= {} serverType= {}", systemInitialVo, registryService.GetServerType());
            subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                    , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                    SubscriberCreateType.QNAP_BUYOUT_BY_SERIAL,systemInitialVo.getLicenseCode(), newCompanyGuid );
        }
        else
        {
            LOG.debug("InitialSystemBySubscriptionCode 2= {} serverType= {}",systemInitialVo, registryService.GetServerType());
            subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                    , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                    SubscriberCreateType.SUBSCRIPTION_BY_SERIAL,systemInitialVo.getLicenseCode(), newCompanyGuid );
        }
        
        Company company = companyService.createCompany(newCompanyGuid, systemInitialVo.getCompanyName(), systemInitialVo.getCompanyTel());
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 0  ) {  
                TokenInfoResponseResult response = null;          
                try
                {
                    AccountCreationVo accountCreationVo = new AccountCreationVo();
                    accountCreationVo.setEmail(systemInitialVo.getEmail());
                    accountCreationVo.setExportAbility(true);
                    accountCreationVo.setName(systemInitialVo.getAdminAcountName());
                    accountCreationVo.setRole(UserRole.ADMIN);
                    accountCreationVo.setBoss("");
                    // The admin is created ACTIVE here, unlike the INACTIVE admins of the cloud,
                    // demo and automation paths.
                    accountCreationVo.setStatus(UserStatus.ACTIVE);
                    String guid = accountService.createAccount(accountCreationVo,company.getGuid(),false);
                    // changePassword is given a fixed literal as the old password and the
                    // request's password as the new one.
                    accountService.changePassword(guid, "zenvetia", systemInitialVo.getAdminPassword());                    
                    
                    String remoteIp = NetworkUtil.getClientIp(request);
                    TokenInfo token = tokenService.createNewToken(guid, remoteIp);
                    contactPrivateService.CreateDefaultContact(guid, company.getGuid());
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s] has been created.", accountCreationVo.getEmail()), token);
                }
                catch(Exception ex)
                {
                    // Failures here are returned, not thrown: the caller gets a result with a null
                    // token and the exception text, and setLicenseMode and the mail job are
                    // skipped, so no license mode is recorded.
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    return response;
                }
                
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                
                // The welcome mail is queued with an empty activation URL and the new company's
                // GUID; CreateSendMailJob only logs scheduling errors, so the response is still
                // returned.
                CreateSendMailJob(EmailType.SYSTEI_INITIAL, systemInitialVo.getEmail(), systemInitialVo.getAdminAcountName(), "", newCompanyGuid, languageCode);
                return response;
            }
            else
            {
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    // Trial-subscription flow for private servers; same steps as InitialSystemBySubscriptionCode,
    // except that no license code is sent and the create type is QNAP_TRIAL_NEW or
    // SUBSCRIPTION_TRIAL_NEW.
    private TokenInfoResponseResult InitialSystemBySubscription(SystemInitialVo systemInitialVo, LanguageCode languageCode, HttpServletRequest request)
    {
        if(systemInitialVo.IsValidata() == false) 
        {
            throw new RequestArgumentNotValidException("one of  licenseCode, email, adminAcountName is empty");
        } 
            
        accountService.checkPasswordValidate(systemInitialVo.getAdminPassword());
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        if(registryService.GetServerType() == ServerType.QNAP_NAS)
        {
            subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                    , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                    SubscriberCreateType.QNAP_TRIAL_NEW,"", newCompanyGuid );
        }
        else
        {
            subscriptionService.Initial(systemInitialVo.getEmail(), systemInitialVo.getCompanyName()
                    , systemInitialVo.getCompanyTel(), systemInitialVo.getCountry(), systemInitialVo.getAdminAcountName(), 0, null,
                    SubscriberCreateType.SUBSCRIPTION_TRIAL_NEW,"", newCompanyGuid );
        }
                
        Company company = companyService.createCompany(newCompanyGuid, systemInitialVo.getCompanyName(), systemInitialVo.getCompanyTel());
        subscriptionService.DownloadSubscriptionInfo(company.getGuid());
        SubscriptionInfoVo  subscriptionInfoVo = subscriptionService.getSubscriptionInfo(company.getGuid());
        
        if (subscriptionInfoVo != null) {
            LOG.debug("subscriptionInfoVo = {}" ,subscriptionInfoVo);
            if (subscriptionInfoVo.checkLastTrialAccountCountLimit() > 0  ) {  
                TokenInfoResponseResult response = null;             
                try
                {
                    AccountCreationVo accountCreationVo = new AccountCreationVo();
                    accountCreationVo.setEmail(systemInitialVo.getEmail());
                    accountCreationVo.setExportAbility(true);
                    accountCreationVo.setName(systemInitialVo.getAdminAcountName());
                    accountCreationVo.setRole(UserRole.ADMIN);
                    accountCreationVo.setBoss("");
                    accountCreationVo.setStatus(UserStatus.ACTIVE);
                    String guid = accountService.createAccount(accountCreationVo,company.getGuid(),false);
                    LOG.debug("InitialSystemBySubscription guid = {}", guid);
                    accountService.changePassword(guid, "zenvetia", systemInitialVo.getAdminPassword());                    
                    
                    String remoteIp = NetworkUtil.getClientIp(request);
                    TokenInfo token = tokenService.createNewToken(guid, remoteIp);
                    contactPrivateService.CreateDefaultContact(guid, company.getGuid());
                    response = new TokenInfoResponseResult(String.format("subscription success and account[%s] has been created.", accountCreationVo.getEmail()), token);
                }
                catch(Exception ex)
                {
                    // As in the subscription-code path, a failure yields a response with a null
                    // token instead of an exception, and no license mode is recorded.
                    response = new TokenInfoResponseResult("subscription  fail by exception =" + ex.getMessage(), null);
                    LOG.debug("InitialSystemBySubscription ex = {}", ex.getMessage());
                    return response;
                }
                
                subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.SUBSCRIPTION);
                
                CreateSendMailJob(EmailType.SYSTEI_INITIAL, systemInitialVo.getEmail(), systemInitialVo.getAdminAcountName(), "", company.getGuid(), languageCode);
                return response;
            }
            else
            {
                throw new IncorrectRegistrationInformationException("no subscirption info or invalidate");
            }
        }
        else
        {
            throw new IncorrectRegistrationInformationException("no subscirption info ");
        }
    }
    
    // Buyout flow: registers the license with the registry service instead of creating a
    // subscription, then creates the company and an ACTIVE admin and marks the mode BUYOUT. The
    // registration is cleared again if account setup fails.
    private TokenInfoResponseResult InitialSystemByBuyOut(SystemInitialVo systemInitialVo, LanguageCode languageCode, HttpServletRequest request)
    {
        // A trial request gets a fixed license code, and a paid request carrying that same code,
        // compared case-insensitively, is refused. This substitution runs before IsValidata, so a
        // trial request passes validation even with an empty license code.
        if(systemInitialVo.getIsTrial())
        {
            systemInitialVo.setLicenseCode("ICGOPLEJNWITJVXD");
        }
        else
        {
            if(systemInitialVo.getLicenseCode().compareToIgnoreCase("ICGOPLEJNWITJVXD") == 0)
            {
                throw new IncorrectRegistrationInformationException("License code is not validate");
            }
        }
        
        if(systemInitialVo.IsValidata() == false) 
        {
            throw new RequestArgumentNotValidException("one of  licenseCode, email, adminAcountName is empty");
        } 

        accountService.checkPasswordValidate(systemInitialVo.getAdminPassword());
        // A license count above zero means the server is already registered and refuses the
        // request unchanged; only a count of 0 lets registration proceed.
        int nCount = registryService.getLicenseCount(false);
        if(nCount > 0 ) 
        {
             throw new PermissionDeniedException("Can't register server wiithout auth after server initialed");
        }
        
        // Registration happens before the company exists; getCountry() must be non-null, since
        // toString is called on it.
        registryService.register(systemInitialVo.getEmail(), systemInitialVo.getLicenseCode(), systemInitialVo.getCompanyName(), 
                systemInitialVo.getCompanyTel(), false, systemInitialVo.getCountry().toString());    
        TokenInfoResponseResult response = null;
        
        // The company GUID is generated only after registration succeeded, unlike the subscription
        // paths, which generate it first.
        String newCompanyGuid = UUIDGenerator.getRandomUUID();
        Company company = companyService.createCompany(newCompanyGuid, systemInitialVo.getCompanyName(), systemInitialVo.getCompanyTel());
                 
          
        try
        {
          
            AccountCreationVo accountCreationVo = new AccountCreationVo();
            accountCreationVo.setEmail(systemInitialVo.getEmail());
            accountCreationVo.setExportAbility(true);
            accountCreationVo.setName(systemInitialVo.getAdminAcountName());
            accountCreationVo.setRole(UserRole.ADMIN);
            accountCreationVo.setBoss("");
            accountCreationVo.setStatus(UserStatus.ACTIVE);
            LOG.debug("clear account 3");            
            // The third createAccount argument is true only in this path.
            String guid = accountService.createAccount(accountCreationVo,company.getGuid(), true );
            LOG.debug("clear account 4");
            accountService.changePassword(guid, "zenvetia", systemInitialVo.getAdminPassword());                    
            LOG.debug("clear account 4a");
            String remoteIp = NetworkUtil.getClientIp(request);
            TokenInfo token = tokenService.createNewToken(guid, remoteIp);
            LOG.debug("clear account 4b");
            contactPrivateService.CreateDefaultContact(guid, company.getGuid());
            LOG.debug("clear account 5");
            response = new TokenInfoResponseResult(String.format("Register success and account[%s] has been created.", accountCreationVo.getEmail()), token);
            LOG.debug("clear account 6");
        }
        catch(Exception  ex)
        {
            LOG.debug("Exception ={}",ex.getMessage());
            // On any failure the registry is cleared, so the registration made above does not stay
            // behind; the caller gets a response with a null token and the exception text instead
            // of an exception.
            registryService.clearRegistry();
            response = new TokenInfoResponseResult("Register  fail by exception =" + ex.getMessage(), null);
            return response;
        }
        
        // BUYOUT is recorded only after the admin, token and default contact all exist.
        subscriptionService.setLicenseMode(company.getGuid(), LicenseMode.BUYOUT);
        
        CreateSendMailJob(EmailType.SYSTEI_INITIAL, systemInitialVo.getEmail(), systemInitialVo.getAdminAcountName(), "", company.getGuid(), languageCode);
        return response;
    }
    
    
    // Re-initializes an existing installation for an admin: the account must exist, the password
    // must match and the role must be ADMIN, and only then is the license re-registered and a
    // login token returned.
    @ApiOperation(value = "ReInitial system", notes = "ReInitial system while machine is replace new one")
    @ApiResponses(
            {@ApiResponse(code = 404, message = "Can't connect to register server. <BR>"),                          
                 @ApiResponse(code = 401, message = "Authentication failed.<BR>"),
                  @ApiResponse(code = 445, message = "This Machine is illegal for registeration"),
                      @ApiResponse(code = 403, message = "You don't have permission to access this request.<BR> Maybe admin account need or only access when first time create registry"),
                           @ApiResponse(code = 405, message = "license code is invalid <BR>") 
              } 
         ) 
    @RequestMapping(value = "/ReInitial", method = RequestMethod.POST)
    public TokenInfoResponseResult ReInitial(@RequestBody SystemReInitialVo systemReInitialVo, HttpServletRequest request) {
        try {
             // A missing account is reported as an authentication failure, the same kind of error
             // as a wrong password.
             accountService.verifyAccount(null, systemReInitialVo.getEmail());
        }
        catch(ItemNotFoundException ex) {
            throw new AuthenticationFailedException(String.format("Login failed, Account[%s] not found", systemReInitialVo.getEmail()));
        }
        boolean passwordCorrect = accountService.verifyPassword(null, systemReInitialVo.getEmail(), systemReInitialVo.getAdminPassword());
        if(passwordCorrect == false) {
            throw new AuthenticationFailedException(String.format("Failed to login User[%s] password not correct..", systemReInitialVo.getEmail()));
        }
        
        AccountInfo accountInfo = null;          
        try {
            // Any error while loading the account, not only a missing one, is turned into an
            // authentication failure.
            accountInfo = accountService.getAccountInfo(null, systemReInitialVo.getEmail());
        } catch (Exception ex) {
                throw new AuthenticationFailedException(String.format("Failed to login User[%s] password not correct..", systemReInitialVo.getEmail()));
            }          
        if (accountInfo != null ) {

            if(accountInfo.getRole() != UserRole.ADMIN)
            {
                throw new PermissionDeniedException(String.format("login User[%s] is not admin", systemReInitialVo.getEmail()));
            }
            String remoteIp = NetworkUtil.getClientIp(request);
            // The token is created before ReRegister, so if ReRegister throws, the caller gets
            // that exception instead of the token.
            TokenInfo token = tokenService.createNewToken(accountInfo.getGuid(), remoteIp);
            registryService.ReRegister(systemReInitialVo.getEmail(),systemReInitialVo.getLicenseCode());
            LOG.debug("clear account 5");
            TokenInfoResponseResult response = new TokenInfoResponseResult(String.format("account[%s] login success  ", accountInfo.getEmail()), token);
            LOG.debug("clear account 6");
            return response;
        }
        else {
                throw new AuthenticationFailedException(String.format("Failed to login User[%s] password not correct..", systemReInitialVo.getEmail()));
         }
    }

    // Encrypts the UTF-8 bytes of dataString with DES in ECB mode without cipher padding and
    // returns the result as Base64. Because NoPadding needs whole 8-byte blocks, the input is
    // first extended with zero bytes: 13 bytes become (13 / 8 + 1) * 8 = 16, with bytes 13 to 15
    // set to 0, while a 16-byte input is left as is. An empty string gives an empty Base64 string.
    public static String EnCode(String key, String dataString) throws Exception {
        try {
                byte[] data = dataString.getBytes("UTF-8");
                if (data.length % 8 != 0) {
                        int newDateLength = (data.length / 8 + 1) * 8;
                        System.out.println(newDateLength);
                        byte[] newData = Arrays.copyOf(data, newDateLength);
                        for (int i = data.length; i < newData.length; i++) {
                                newData[i] = 0;
                        }
                        data = newData;
                }
                // DESKeySpec reads the first 8 bytes of the key, encoded in the platform default
                // charset; a key shorter than 8 bytes throws InvalidKeyException, which the catch
                // below wraps.
                DESKeySpec dks = new DESKeySpec(key.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(dks);
                Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] bytes = cipher.doFinal(data);
                return new String(Base64.getEncoder().encodeToString(bytes));
        } catch (Exception e) {
                // Every failure, from encoding through cipher setup, is rethrown wrapped in a
                // plain Exception.
                throw new Exception(e);
        }
    }
    
    // Same rule as IsMultiCompanyFrame: true exactly when GlobalUtils.IsCloudServerType accepts
    // the configured server type.
    @RequestMapping(value = "/IsCloud", method = RequestMethod.GET)
    public BooleanResponseResult IsCloud() {
        BooleanResponseResult response = null;
        ServerType svrType = registryService.GetServerType();
        if (GlobalUtils.IsCloudServerType(svrType) == true) {
            response = new BooleanResponseResult("the server is Cloud", true);
        } else {
            response = new BooleanResponseResult("the server is private", false);
        }
        return response;
    }
    
    // Only the text "true", in any letter case, enables the flag: "TRUE" gives true, while "yes"
    // or "1" give false.
    private boolean IsTSMCCust() {
        LOG.debug("TSMCCUST={}", TSMCCust);
        if(TSMCCust.compareToIgnoreCase("true") == 0)
        {
            return  true;
        }
        return false;
    }
    
    // Asks a partner service whether the e-mail is known. The URL comes from the company property
    // TSMC_IS_VALIDATE_WCT_ACCOUNT_URL; if that is missing or empty, a built-in default is used
    // and saved as the property, so later calls read the stored value. An empty reply is NOTEXIST,
    // and any exception, such as a failed connection, is UNKNOW.
    private TSMCAccountStatus getTSMCAccountStatus(String email, String companyGuid)
    {
         Globalinfocompany globalinfocompany = companyGlobalInfoService.getPropertiesByKey("TSMC_IS_VALIDATE_WCT_ACCOUNT_URL", companyGuid);
         String URL = "";
         if(globalinfocompany != null)
         {
             URL = globalinfocompany.getConfigValue();
             LOG.debug("getTSMCAccountStatus custURL={}", URL);
         }
         if(StringUtil.IsStringNullorEmpty(URL))
         {
            URL = "https://hr.gateway.example/HREMERGENCY/rest/isValidWCTAcct"; 
            LOG.debug("getTSMCAccountStatus defaultURL={}", URL);
            companyGlobalInfoService.createNewProperties("TSMC_IS_VALIDATE_WCT_ACCOUNT_URL",URL, companyGuid);
         }
         HashMap<String,String> paraMap = new HashMap<>();
         paraMap.put("account", email);
         // The request body is a one-field JSON object, {"account": email}, built with Gson.
         String parameters = new Gson().toJson(paraMap);
         
         try
         {
            String Result = GlobalUtils.getHostUrlByTSMC(URL,parameters);
            LOG.debug("getTSMCAccountStatus RESULT={}", Result);
            if(!StringUtil.IsStringNullorEmpty(Result))
            {
                Result = Result.toLowerCase();
                LOG.debug("getTSMCAccountStatus not empty = {}", Result);
                // After lower-casing, a reply with "true" anywhere in it counts as EXIST, so a
                // body such as {"valid":true} is EXIST, while a reply with no "true" at all is
                // NOTEXIST.
                int nFind = Result.indexOf("true");
                LOG.debug("getTSMCAccountStatus fond = {}", nFind);
                if((Result.compareToIgnoreCase("true") != 0) && (nFind < 0))
                {
                    LOG.debug("getTSMCAccountStatus not exist");
                    return TSMCAccountStatus.NOTEXIST;   
                }
                else
                {
                    LOG.debug("getTSMCAccountStatus exist");
                    return TSMCAccountStatus.EXIST;    
                }
            }
            else
            {
                LOG.debug("getTSMCAccountStatus empty");
                return TSMCAccountStatus.NOTEXIST;
            }
          }
          catch(Exception e)
          {
              LOG.debug("getTSMCAccountStatus connect fail e={}", e.getMessage());
              return TSMCAccountStatus.UNKNOW;
          }
    }
    
    // Lets a person whose e-mail the partner service knows apply for an account on a
    // single-company server with the apply-account option on. Checks run before any account
    // changes: partner lookup, password rules, a working SMTP setting, e-mail format and license
    // room. Then an earlier unverified application for the same e-mail is replaced, the display
    // name must be free, the UNVERTIFY account is created, and a mail with a five-minute signed
    // activation link is sent.
    @RequestMapping(value = "/ApplyAccount", method = RequestMethod.POST)
    @ApiOperation(value = "Apply account", notes = "Apply account for user")
    @ApiResponses({@ApiResponse(code = 403, message = "func not support"), 
         @ApiResponse(code = 401, message = "account not exist in partner server"),
         @ApiResponse(code = 404, message = "can't connect to partner server"),
         @ApiResponse(code = 462, message = "password length has to be minimum of 8 characters and maximum of 16 characters."),
         @ApiResponse(code = 436, message = "Fail to connection to SMPT server."),
         @ApiResponse(code = 422, message = "Request required parameters not valid. <BR>"),
         @ApiResponse(code = 426, message = "License count is 0 or max count of account exceeded."),
         @ApiResponse(code = 441, message = "Account already exists and status is RESIGNED."),
         @ApiResponse(code = 415, message = "user name already in use.")})
    public MessageResponseResult ApplyAccount(@RequestBody ApplyAccountInfo applyAccountInfo,  @RequestParam(value = "languageCode") LanguageCode languageCode,  HttpServletRequest request) {
        System.getenv("ALLUSERSPROFILE");
        // The flag comes from the injected property, so on a running server this check either
        // always or never passes.
        if(!IsTSMCCust())
        {
             throw new PermissionDeniedException("func not supported");
        }
        
        // Exactly one company must exist; zero or several companies refuse the request, and that
        // single company supplies the GUID for every later lookup.
        List<Company> companys = companyService.FindAllCompany();
        if(companys.size() == 0 ||   companys.size() > 1)
        {
            throw new PermissionDeniedException("func not multiCompany");  
        }
        
        // From here on every lookup, count and property read uses this one company's GUID.
        Company tsmc = companys.get(0);
        TSMCAccountStatus tsmcAccountStatus = getTSMCAccountStatus(applyAccountInfo.getEmail(), tsmc.getGuid());
        // NOTEXIST becomes an authentication failure and UNKNOW a not-found error, 401 and 404 per
        // the annotations; only EXIST falls through the default branch and continues.
        switch(tsmcAccountStatus) {
          case NOTEXIST :
            
             throw new AuthenticationFailedException("can't apply account ");
          case UNKNOW:
            
             throw new ItemNotFoundException("partner server not EXIST");
          default:
           break;   
        }
        
        accountService.checkPasswordValidate(applyAccountInfo.getpassword());
        // SMTP is tested before any account is created, so a broken mail setting fails the request
        // early rather than after the account exists.
        TestTSMCVertifySmtp(tsmc.getGuid());        
        // Hibernate Validator's e-mail check is called directly with a null context; a false
        // result stops the request with an argument error.
        EmailValidator validator = new EmailValidator();
        boolean emailValid = validator.isValid(applyAccountInfo.getEmail(), null);    
        
        if(!emailValid){
            throw new RequestArgumentNotValidException("Account email is not a well-formed email address");
        }
    
        // getLicenseCount gives the account limit for the company; 0 or less means no license room
        // at all.
        int count = systemSettingService.getLicenseCount(tsmc.getGuid(),false);
        
        LOG.debug("create_account getLicenseCount: {} ", count);
        if (count<=0){
            LOG.debug("LicenseCountMaxExceededException{} ", count);
            throw new LicenseCountMaxExceededException("License count is 0 or max count of account exceeded.");
        }

        long currentAccountCount = accountService.getAccountCount(tsmc.getGuid());           
        // The new account must fit under the limit: with a limit of 10, 9 existing accounts let
        // the request continue and 10 refuse it.
        if(currentAccountCount>=count){
            throw new LicenseCountMaxExceededException(String.format("Max account count limit exceeded. (limit=%d , current=%d) ",count , currentAccountCount));
        }
    
        AccountInfo account = null;          
        
        try {
           // The lookup is by e-mail only, with a null account ID; ItemNotFoundException means no
           // account exists yet and is caught below, so creation continues.
           account = accountService.getAccountInfo(null, applyAccountInfo.getEmail());  
           LOG.debug("account : {} ", account);
           if(account != null){
              
                // An account still UNVERTIFY is an earlier, unconfirmed application and is deleted
                // so it can be created again; RESIGNED gets its own exception, and every other
                // status is an ordinary already-exists error.
                if(!UserStatus.UNVERTIFY.equals(account.getStatus())){
                    if (UserStatus.RESIGNED.equals(account.getStatus()))
                    {
                        throw new AccountResignedAndExistsException(String.format("Can't create a new account , Account[%s] already exists and status is RESIGNED.", applyAccountInfo.getEmail()));
                    }
                    String  errorFormatString  ="Can't create a new account , Account[%s] already exists.";  
                    errorFormatString = String.format(errorFormatString, applyAccountInfo.getEmail());              
                    LOG.error(errorFormatString);
                    throw new AccountAlreadyExistsException(errorFormatString);
                }
                
                accountService.deleteAccount(account.getGuid());
           }
             
       } catch (ItemNotFoundException ex) {
           LOG.debug("No account found , can be created.");
       }
    
        String  guid = null;
        
        try {       
            // The display-name lookup is expected to fail: finding a match throws the conflict,
            // and only ItemNotFoundException leads into the creation code in the catch block.
            accountService.getAccountInfoByDisplayName(applyAccountInfo.getName(),tsmc.getGuid());
            throw new UserNameConflictException("Fail to update account , user name already in use.");
        } catch (ItemNotFoundException ex) {
           LOG.debug("No display name same , can be created.");
           // The account is created as UNVERTIFY before the mail goes out, so a mail failure
           // leaves it in place; a repeat application with the same e-mail then deletes and
           // re-creates it through the UNVERTIFY branch above.
           String accountGuid =CreateTSMCAccount(applyAccountInfo.getEmail(), applyAccountInfo.getName(),applyAccountInfo.getpassword(),tsmc);
           // Without a configured root URL, this server's own address, not the client-sent Host header
           String rootUrl = String.format("%s://%s:%d", request.getScheme(), request.getLocalName(), request.getLocalPort());
           
           // The company property ACCOUNT_VERIFICATION_MAIL_ROOT_URL, when present, replaces the
           // address built from the request.
           Globalinfocompany roolUrlInfo = companyGlobalInfoService.getPropertiesByKey("ACCOUNT_VERIFICATION_MAIL_ROOT_URL", tsmc.getGuid());
           if(roolUrlInfo != null)
           {
               rootUrl = roolUrlInfo.getConfigValue();
           }
           
           if(IsTSMCCust())
           {
               rootUrl = rootUrl.replace("http://", "https://");
           }
           LOG.debug("rootUrl  : {} ", rootUrl);
           // The claims carry what activation needs: the e-mail, the new account's GUID and the
           // display name; the subject is VertifyAccount.
           Map<String, Object> claims = new HashMap<>();
           claims.put("email", applyAccountInfo.getEmail());
           claims.put("guid", accountGuid);     
           claims.put("name", applyAccountInfo.getName());
           
           // Issue and expiry times are built from one UTC instant, five minutes apart. The token
           // is signed with this instance's HS512 key, so a link issued before a restart does not
           // verify against the key generated after it.
           LocalDateTime createdDateTime = LocalDateTime.now(ZoneOffset.UTC); 
           LocalDateTime ExpiredDateTime = createdDateTime.plusMinutes(5);
           Date currDate = Date.from(createdDateTime.toInstant(ZoneOffset.UTC));
           Date ExpiredDate = Date.from(ExpiredDateTime.toInstant(ZoneOffset.UTC)); 
           String jwtToken = Jwts.builder().setClaims(claims).setSubject("VertifyAccount").setIssuedAt(currDate)
                   .setExpiration(ExpiredDate)
                   .signWith(SignatureAlgorithm.HS512,  accountVerificationSigningKey).compact();
       
           LOG.debug("jwtToken = {}", jwtToken);
           // The token goes into the hash route, giving the root URL followed by
           // /#/active-account/index.html?token= and the compact JWT.
           String activeAccountUrl = String.format("%s/#/active-account/index.html?token=%s", rootUrl, jwtToken);
           
           
           // Sending errors surface as MailSendException; on success the response carries two
           // empty strings.
           SendTSMCVertiryApplyAccountMail(applyAccountInfo.getEmail(), applyAccountInfo.getName(), activeAccountUrl, tsmc.getGuid(), languageCode);
           
           MessageResponseResult response = new MessageResponseResult("", "" );
           LOG.debug("ApplyforAccount ");
           return response;
        }
    }
    
    // Packs the machine ID, two MAC addresses and, if currentAcntID names an account, its e-mail
    // and name into JSON, then URL-encodes it, encrypts it with EnCode and percent-encodes the
    // Base64 result with GetUTF8. Any failure in that chain returns "get product info fail" with
    // an empty value instead of an error status.
    @RequestMapping(value = "/GetProductInfo", method = RequestMethod.GET)
    public MessageResponseResult GetProductInfo(@RequestParam String currentAcntID) {
        MessageResponseResult productInfoResponseResult = null;
        LOG.debug("GetProductInfo ");
        ProductInfo productInfo = new ProductInfo();
        ServerType svrType = registryService.GetServerType();
        // The hardware lookups depend on the server type; indexes 0 and 1 select the first two
        // Ethernet interfaces.
        productInfo.setSerialNumber(HardwareIdUtil.GetMachineID(svrType));
        productInfo.setMacAddr0(HardwareIdUtil.getEthernetInterfacebyid(svrType, 0));
        productInfo.setMacAddr1(HardwareIdUtil.getEthernetInterfacebyid(svrType, 1));
        // Account details are optional: an empty ID skips the lookup, and a lookup failure is
        // ignored, leaving e-mail and name unset.
        if (!StringUtil.IsStringNullorEmpty(currentAcntID)) {
            try {
                AccountInfo acntinfo = accountService.getAccountInfo(currentAcntID, null);
                if (acntinfo != null) {
                    productInfo.setEmail(acntinfo.getEmail());
                    productInfo.setName(acntinfo.getName());
                }
            } catch (Exception ex) {
            }
        }

        // JSONObject builds the JSON from ProductInfo's bean getters.
        JSONObject jproduct = new JSONObject(productInfo);
        LOG.debug("GetProductInfo string={}", jproduct.toString());

        try {
            String productinfoUrl = jproduct.toString();
            try {
                // For example {"a":1} becomes %7B%22a%22%3A1%7D before encryption. UTF-8 is always
                // available in the JVM, so the catch is not reached in practice.
                productinfoUrl = URLEncoder.encode(productinfoUrl, "UTF-8");
            } catch (UnsupportedEncodingException ex1) {

            }
            String encodeProduct = EnCode("<PRODUCT_INFO_KEY>", productinfoUrl);
            LOG.debug("GetProductInfo encodeProduct={}", encodeProduct);
            // Base64 text is plain ASCII, so each character becomes one %xx triple in the returned
            // value.
            encodeProduct = GetUTF8(encodeProduct);
            LOG.debug("GetProductInfo encodeProduct={}", encodeProduct);
            productInfoResponseResult = new MessageResponseResult("get product info success", encodeProduct);
            return productInfoResponseResult;
        } catch (Exception ex) {
            productInfoResponseResult = new MessageResponseResult("get product info fail", "");
            return productInfoResponseResult;
        }
    }
    
    // Percent-encodes every UTF-8 byte as two lower-case hex digits, letters and digits included:
    // "Ab=" becomes %41%62%3d. A null input, or an encoding failure, returns null.
    private String GetUTF8(String strSource)
    {
      String strba ="";
      if(strSource != null)
      {
        
        try {
            byte[] byteArray = strSource.getBytes("UTF-8");
            for (byte ba: byteArray) {
            
                // For a byte, %02x prints the unsigned value, so a negative byte such as -1 gives
                // ff rather than a minus sign.
                String strp= "%"+String.format("%02x", ba);
            
                strba = strba +strp;
            }
        } catch (Exception e) {
          return null;
        }
        return strba;
      }
      else
      {
        return null;
      }
    }
        
    // The version values are fixed literals; only the server type is read at runtime.
    @RequestMapping(value = "/GetVersionInfo", method = RequestMethod.GET)
    @ApiOperation(value = "VersionInfo", notes = "Get versioninfo in format Major.Minor.Release.Number")
    public VersionInfoResponseResult GetVersionInfo() {
        ServerType svrType = registryService.GetServerType();
        VersionInfo versionInfo = new VersionInfo("8.0.0.2", "WorldCardTeamAPI", svrType , "product version");
        return new VersionInfoResponseResult("System api version V Major.Minor.Release.Number", versionInfo );
    }
    
    @RequestMapping(value = "/GetProductVersionInfo", method = RequestMethod.GET)
    @ApiOperation(value = "VersionInfo", notes = "Get versioninfo in format Major.Minor.Release.Number")
    public MessageResponseResult GetProductVersionInfo() {
        // A fixed product version string, the same for every server type.
        return new MessageResponseResult("", "V1.8.6");
    }
     
    // Registers a notice-mail sender with a local backend endpoint by posting a multipart form of
    // mail settings; the SMTP password comes from the qsm.notice.mail.password property, empty if
    // unset. It returns true whenever any HTTP response arrives, whatever its status, and false
    // only on an IOException.
    boolean SetQSMNoticeMailSender(String accountMail)
    {
        // A new client with 30-second connect, write and read timeouts is built for each call.
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        
        LOG.debug("SetQSMNoticeMailSender");
         okhttp3.RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mail_type", "custom")
                .addFormDataPart("mail_from", "noticesender@mail.example")
                .addFormDataPart("smtp_server", "mail.example")
                .addFormDataPart("auth_method", "1")
                .addFormDataPart("account", "noticesender")
                .addFormDataPart("password", env.getProperty("qsm.notice.mail.password", ""))
                .addFormDataPart("mail_to_1", accountMail)
                .addFormDataPart("filter_1", "[[0,1,0],[0,1,0],[0]]")
                .addFormDataPart("filter_2", "[[0,0,0],[0,0,0],[0]]")
                .addFormDataPart("filter_3", "[[0,0,0],[0,0,0],[0]]")
                .addFormDataPart("op", "set_mail")              
                .build();
        
        String fullurl = "http://127.0.0.1:13080/app/WorldCardTeam/backend/Zenvetia.php";
        LOG.debug("SetQSMNoticeMailSender url={}", fullurl);
        
        Request request = new Request.Builder()
                .url(fullurl)
                .method("POST",  okhttp3.RequestBody.create(null, new byte[0]) )
                .post(requestBody)
                .build();
        LOG.debug("SetQSMNoticeMailSender b");
        // try-with-resources closes the response and its body after logging.
        try (Response response = httpClient.newCall(request).execute()) {
           LOG.debug("SetQSMNoticeMailSender c");
           ResponseBody responseBody = response.body();
           String responseString = responseBody.toString();
           LOG.debug("SetQSMNoticeMailSender rsp={}", responseString);
           return true;
        }
        catch(IOException e)
        {
           LOG.error("SetQSMNoticeMailSender Fail to execute http post SetQSMNoticeMailSender method.....e={}", e);
           return false;
        }
    }
    
    // Queues the mail as a one-off SendMailJob; the job name gets a random UUID suffix, so
    // repeated or concurrent requests never reuse a job key, and the job reads recipient,
    // language, company and mail type from the data map. Scheduling errors, including a null
    // languageCode, are logged and swallowed, so callers succeed even if no mail is queued.
    void CreateSendMailJob(EmailType emailType, String email, String userName, String URL ,String companyGuid,  LanguageCode languageCode)
    {
         try
         {           
            JobIdentify jobIdentify = new JobIdentify("SEND_MAIL_TO_REGISTER" + UUIDGenerator.getRandomUUID(), SendMailJob.class);
            JobDataMap dataMap = new JobDataMap();
            dataMap.put("SEND_EMAIL", email);
            dataMap.put("SEND_USERNAME", userName);
            // Language and e-mail type go into the map as their toString names, so the job
            // receives plain strings.
            dataMap.put("SEND_LANGUAGECODE", languageCode.toString());
            dataMap.put("SEND_COMPANYGUID", companyGuid);
            dataMap.put("ACTIVE_URL", URL);
            dataMap.put("EMAIL_TYPE", emailType.toString());
            scheduleManager.startScheduleOnce(jobIdentify, null, dataMap);
                    
          }
          catch(Exception ex)
          {
                LOG.error("Fail to CreateSendMailJob ", ex );
          }
    }
    
    // Checks the company's SMTP_MAIL_SETTING JSON with GlobalUtils.testMail, passing an empty
    // string when the property is missing. Any failure becomes MailSendException, which
    // ApplyAccount lets reach the caller before it creates an account.
    void TestTSMCVertifySmtp(String companyGuid) {
       try {
            Globalinfocompany globalinfocompany = companyGlobalInfoService.getPropertiesByKey("SMTP_MAIL_SETTING",companyGuid);
            String MailSetJson = "";
            if(globalinfocompany != null) {
                 MailSetJson =  globalinfocompany.getConfigValue();
            }
            LOG.error("sendMail MailSetJson = {}", MailSetJson);
            GlobalUtils.testMail( MailSetJson);
            return;
        } catch (Exception ex) {                
                LOG.error("Fail to send mail ={} ", ex);
                throw new MailSendException("send mail fail", ex);
        }  
    }
    
    // Builds the verification mail from the user name, activation link and language, and sends it
    // as HTML with the same SMTP_MAIL_SETTING property TestTSMCVertifySmtp checked; any failure
    // becomes MailSendException.
    void SendTSMCVertiryApplyAccountMail(String email, String userName, String ActiveUrl, String companyGuid, LanguageCode languageCode)
    {
        try {
            MailInfoBuilder mailInfoBuilder = new TSMCApplyAccountVertifyMailInfoBuilder(userName,ActiveUrl, languageCode);
            MailInfo TSMCApplyAccountVertifyMail = mailInfoBuilder.createMailInfo();
            LOG.debug("Check mail info : \n {}", TSMCApplyAccountVertifyMail);
    
            Globalinfocompany globalinfocompany = companyGlobalInfoService.getPropertiesByKey("SMTP_MAIL_SETTING",companyGuid);
            String MailSetJson = "";
            if(globalinfocompany != null)
            {
                 MailSetJson =  globalinfocompany.getConfigValue();
            }
            LOG.error("sendMail MailSetJson = {}", MailSetJson);
            GlobalUtils.sendMail(email, TSMCApplyAccountVertifyMail.getMailSubject(),
                    TSMCApplyAccountVertifyMail.getStringMailBody(),"text/html;charset=utf-8", MailSetJson);
                    
        } catch (Exception ex) {                
                LOG.error("Fail to send mail ={} ", ex);
                throw new MailSendException("send mail fail", ex);
        }
    }
    
    // Private servers only: cloud types are refused. The license of the first company is returned;
    // with no company yet, a LicenseVo with register status, subscription status and license mode
    // all NONE stands for an uninitialized server.
    @RequestMapping(value = "/GetLicense", method = RequestMethod.GET)
    @ApiOperation(value = "Get Server license info", notes = "Get server license info")
     @ApiResponses(
            {@ApiResponse(code = 403, message = "You don't have permission to access this request.<BR>") }
    ) 
    public LicenseResponeResult GetLicense() {
        LOG.debug("GETLICENSE START");
        ServerType svrType = registryService.GetServerType();
        if (GlobalUtils.IsCloudServerType(svrType)) {
            LOG.error("not supported servertype");
            throw new PermissionDeniedException("not supported servertype");
        }
        
        List<Company> companys =  companyService.FindAllCompany();
        LOG.debug("GETLICENSE COMPANY = {}", companys);
        LOG.debug("GETLICENSE COMPANYSIZE = {}", companys.size());
        LicenseVo lv = null;
        if(companys.size() > 0)
        {
            lv = databaseSystemSettingService.GetLicense(companys.get(0).getGuid()) ;
        }
        else
        {
            lv = new LicenseVo();
            lv.setServerRegisterStatus(ServerRegisterStatus.NONE);
            lv.setSubscriptionStatus(SubscriptionStatus.NONE);
            lv.setLicenseMode(LicenseMode.NONE);
        }
        LicenseResponeResult response = new LicenseResponeResult("GetLicense success.", lv);
        return response;
    }
    
     // Server-type gate for the account and token listings and the company count: only
     // Google_Linux_Server_Cloud and ASUSTOR_NAS_AUTOMATION pass.
     private void CheckClientPermission(HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if ((svrType != ServerType.Google_Linux_Server_Cloud) && (svrType != ServerType.ASUSTOR_NAS_AUTOMATION)) {
            LOG.error("not supported servertype");
            throw new PermissionDeniedException("not supported servertype");
        }
       
    }
    
    // Same server-type gate as CheckClientPermission, written inline. The service ID is mapped to
    // its company, that company's accounts are deleted first and then the company itself; the
    // response carries the company GUID.
    @RequestMapping(value = "/DeleteCompany", method = RequestMethod.POST)
       @ApiResponses(
            {@ApiResponse(code = 405, message = "Server type not validate <BR>"),
            @ApiResponse(code = 404, message = "Resource item not found in system. <BR>") }
    ) 
    public MessageResponseResult DeleteCompany(@RequestParam String serviceID, HttpServletRequest request) {
        ServerType svrType = registryService.GetServerType();
        if ((svrType != ServerType.Google_Linux_Server_Cloud) && (svrType != ServerType.ASUSTOR_NAS_AUTOMATION)) {
            LOG.error("not supported servertype");
            throw new PermissionDeniedException("not supported servertype");
        }
        
       // The service ID from the request is the only key; the company GUID is found through the
       // subscription service.
       String companyGuid = subscriptionService.getCompanyIDByServiceID( serviceID);
       accountService.deleteAccountbyCompany(companyGuid);
       companyService.DeleteCompany( companyGuid);
       return new MessageResponseResult("Delete company success", companyGuid) ;
    }
    
    @RequestMapping(value = "/GetAccounts", method = RequestMethod.GET)
    @ApiOperation(value = "Get Subscription status", notes = "Get Subscription status")
    public ListResponseResult<AccountInfoForDS> GetAccountList(HttpServletRequest request) {
        CheckClientPermission(request);
       
       // The list comes from a call with no company argument.
       List<AccountInfoForDS> accounts = accountService.getAccountList();
       return new ListResponseResult<>("GetAccountList success.", accounts);
    }
    
    @RequestMapping(value = "/GetTokens", method = RequestMethod.GET)
    @ApiOperation(value = "Get Subscription status", notes = "Get Subscription status")
    public ListResponseResult<String> GetTokenList(HttpServletRequest request) {
        CheckClientPermission(request);       
       
       // Returns token GUIDs from tokenService.GetAllTokenGuids, with no company filter in the
       // call.
       List<String> tokens = tokenService.GetAllTokenGuids();
       return new ListResponseResult<>("GetTokenList success.", tokens);
    }
    
     @RequestMapping(value = "/getAvailableCompanyCount", method = RequestMethod.GET)
    @ApiOperation(value = "Get Subscription status", notes = "Get Subscription status")
     public LongResponseResult getAvailableCompanyCount(HttpServletRequest request) {
        CheckClientPermission(request);       
        // MAX_COMPANY_COUNT caps how many companies may exist, 1 when the setting is missing; a
        // non-numeric value throws NumberFormatException.
        Globalinfo maxCompanyCount= globalInfoService.getPropertiesByKey("MAX_COMPANY_COUNT");  
        long maxCompanyCountLimit = 1;
        if(maxCompanyCount != null)
        {
             maxCompanyCountLimit = Long.parseLong(maxCompanyCount.getConfigValue() );      
        }
        else
        {
            maxCompanyCountLimit = 1;
        }
       
       // The result can go below zero when more companies exist than the cap: with a cap of 5 and
       // 3 companies it is 2, and with no setting and 2 companies it is -1.
       long leftCount = maxCompanyCountLimit - companyService.FindAllCompany().size();
       LongResponseResult response = new LongResponseResult("GetTokenList success.", leftCount);
       return response;
    }
    
    @RequestMapping(value = "/GetSubscriptionStatus", method = RequestMethod.GET)
    @ApiOperation(value = "Get Subscription status", notes = "Get Subscription status")
    public SubscriptionStatusResponeResult GetSubscriptionStatus() {
       // The status is looked up for the company of the logged-in user that SecurityUtils returns.
       AccountInfo  currentLoginAccount = SecurityUtils.getCurrentLoginUser();
       SubscriptionStatus SS =  subscriptionService.getSubScriptionStatus(currentLoginAccount.getCompanyGuid()) ;
       LOG.debug("SubscriptionStatus ={}", SS);
       SubscriptionStatusResponeResult response = new SubscriptionStatusResponeResult("GetSubscriptionStatus success.", SS);
       return response;
    }
    
    @RequestMapping(value = "/GetRegisterStatus", method = RequestMethod.GET)
    @ApiOperation(value = "GetRegisterstatus", notes = "Get Register status")
    public ServerRegisterStatusResponseResult GetRegisterStatus() {
        // Uses the first company found; before any company exists the status is NOT_ACTIVED.
        List<Company> companys =  companyService.FindAllCompany();
        ServerRegisterStatusResponseResult response = null;
        if(companys.size() > 0)
        {
            ServerRegisterStatus SRS =  registryService.GetRegisterStatus(companys.get(0).getGuid());
            LOG.debug("ServerRegisterStatusResponseResult ={}", SRS);
            response = new ServerRegisterStatusResponseResult("GetRegisterStatus success.", SRS);
        }
        else
        {
            response = new ServerRegisterStatusResponseResult("GetRegisterStatus success.", ServerRegisterStatus.NOT_ACTIVED);
        }
        return response;
    }
    
    @RequestMapping(value = "/IsServerNeedReActived", method = RequestMethod.GET)
    @ApiOperation(value = "IsActived", notes = "Check ther Worldcardteam service is IsActived")
    public BooleanResponseResult IsServerNeedReActived() {
       
        LOG.debug("IsServerNeedReActived 1");
        List<Company> companys =  companyService.FindAllCompany();
        BooleanResponseResult response = null;
        if(companys.size() > 0)
        {
            ServerRegisterStatus SRS =  registryService.GetRegisterStatus(companys.get(0).getGuid());
            // True only for NEED_REINITIAL; every other status, and a server with no company,
            // gives false.
            if((SRS == ServerRegisterStatus.NEED_REINITIAL))
            {
                response = new BooleanResponseResult("the server is actived.", true);   
            }
            else
            {
                response = new BooleanResponseResult("the server is not actived", false);      
            }
        }
        else
        {
            response = new BooleanResponseResult("the server is not actived", false);
        }
        return response;
    }
    
    @RequestMapping(value = "/IsServerActived", method = RequestMethod.GET)
    @ApiOperation(value = "IsActived", notes = "Check ther Worldcardteam service is IsActived")
    public BooleanResponseResult IsServerActived() {
       
        List<Company> companys =  companyService.FindAllCompany();
        BooleanResponseResult response = null;
        if(companys.size() > 0)
        {
            ServerRegisterStatus SRS =  registryService.GetRegisterStatus(companys.get(0).getGuid());
            // ACTIVED and TRIAL_USE both count as active; anything else, or no company, gives
            // false.
            if((SRS == ServerRegisterStatus.ACTIVED) || (SRS == ServerRegisterStatus.TRIAL_USE))
            {
                response = new BooleanResponseResult("the server is actived.", true);   
            }
            else
            {
                response = new BooleanResponseResult("the server is not actived", false);      
            }
        }
        else
        {
            response = new BooleanResponseResult("the server is not actived", false);
        }
        return response;
    }
    
    @RequestMapping(value = "/GetDBBuildTime", method = RequestMethod.GET)
    @ApiOperation(value = "GetDBBuildTime", notes = "Get db build time ,when db is restore db build time is regenerate")
     @ApiResponses(
            {@ApiResponse(code = 404, message ="Resource item not found in system. <BR>" )}
    )
    public DateTimeResponseResult GetDBBuildTime() {
        Globalinfo  DBBuildTimeInfo = globalInfoService.getPropertiesByKey("DB_BUILD_TIME");
        if(DBBuildTimeInfo  != null)
        {
           // The stored text must match yyyy-MM-dd HH:mm:ss.SSS exactly, with three-digit
           // milliseconds; Joda throws IllegalArgumentException for any other layout. A missing
           // property is reported as ItemNotFoundException.
           DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS"); 
           DateTime dbBuildTimeFromDB = f.parseDateTime(DBBuildTimeInfo.getConfigValue());
           return new DateTimeResponseResult("get db build time for sync", dbBuildTimeFromDB);
        }
        else
        {
            throw new ItemNotFoundException("db build time not found in server, mayby bug");
        }
        
    }
    
    // Reads the DDNS settings file, path from asus.ddns.conf.path with a built-in default, as Java
    // properties and builds the public host name from its alias. A missing file, a directory at
    // that path or a read error yields an empty name, still with the success message.
    @RequestMapping(value = "/GetASUSDDNSName", method = RequestMethod.GET)
    @ApiOperation(value = "Get DNS NAME", notes = "Get DNS Setting in ASUSTOR NAS")
    public MessageResponseResult GetASUSDDNSName() {
        String domainName = "";
        String ddnsConfPath = env.getProperty("asus.ddns.conf.path", "/usr/builtin/etc/inadyn/inadyn.conf");
        File f  = new File(ddnsConfPath);
        if(f.exists() && !f.isDirectory()) { 
            Properties prop = new Properties();
            InputStream input = null;
            try {
                input = new FileInputStream(ddnsConfPath);
                prop.load(input);
                String DDNS = prop.getProperty("dyndns_server_name", "");
                String alias = prop.getProperty("alias");           
                // The first case appends a fixed domain suffix to the alias; any other server
                // name, the second label included, returns the alias unchanged, since that label
                // simply falls through into default.
                switch (DDNS) {
                    case "api.asustor.com" : domainName = alias + ".myasustor.com";
                           break;           
                    case "dynupdate.no-ip.com" :
                    default:
                    domainName =  alias;                      
                }
            } catch (IOException ex) {
                    ex.printStackTrace();
            } finally {
                    if (input != null) {
                            try {
                                    input.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
        }
        else
        {
            domainName = "";
        }
       
        return new MessageResponseResult("succee to get ddndname", domainName );
    }
    
    // Cloud and automation server types get a fixed answer: ports 80 and 443 and TRANSFER_SUCCESS,
    // with no backup folder. Other types probe their configured ports, read the image-transfer
    // status from global info and report the backup folder.
    @RequestMapping(value = "/CheckServiceStatus", method = RequestMethod.GET)
    @ApiOperation(value = "IsActived", notes = "Check ther Worldcardteam service is IsActived")
    public ServiceStatusResponseResult CheckServiceStatus() {
        ServerType svrType = registryService.GetServerType();
        if(svrType.equals(ServerType.ASUSTOR_NAS_AUTOMATION)
                || svrType.equals(ServerType.Linux_Server_Cloud)  
                || svrType.equals(ServerType.ASUSTOR_NAS_Cloud)                
                || svrType.equals(ServerType.Google_Linux_Server_Cloud)) 
        {
            // The fixed answer needs no probing, settings or file paths, so it returns before any
            // of them are read.
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setopenPortList(new ArrayList<ServicePort>());
            ServicePort servicePort = new ServicePort();
            servicePort.setopenPortNum(80);
            servicePort.setopenPortName("http");
            serviceStatus.getopenPortList().add(servicePort);
            ServicePort servicePorthttps = new ServicePort();
            servicePorthttps.setopenPortNum(443);
            servicePorthttps.setopenPortName("https");
            serviceStatus.getopenPortList().add(servicePorthttps);
            serviceStatus.setContactImageTransferStatus(ContactImageTransferStatus.TRANSFER_SUCCESS);
            return new ServiceStatusResponseResult("get status success.", serviceStatus); 
        }
        
       
        ServiceStatus serviceStatus = new ServiceStatus();
        serviceStatus.setopenPortList(new ArrayList<ServicePort>());
        int httpPortNum = 0;
        int httpsPortNum = 0;
        
        try
        {
            // An empty or non-numeric setting falls back: for example "abc" gives 9080 here and
            // 9443 for HTTPS below.
            httpPortNum = Integer.parseInt(httpPort);
        }
        catch (NumberFormatException e)
        {
            httpPortNum = 9080; 
        }
        
        try
        {
            httpsPortNum = Integer.parseInt(httpsPort);
        }
        catch (NumberFormatException e)
        {
            httpsPortNum =  9443;
        }      

        LOG.debug("http port ={} https port={}", httpPortNum,httpsPortNum); 
        try {
            // 检查HTTP端口（默认9080）,是否已经被占用 
            LOG.debug("http init");
            // A port is probed by trying to bind it: if the bind fails, for instance because this
            // server already listens on it, the port is added to openPortList; a free port binds,
            // is closed at once and is not listed. The list therefore names the ports in use.
            ServerSocket s = new ServerSocket(httpPortNum);
            LOG.debug("http new");
            s.close();
        } catch (Exception e)
        {
            ServicePort servicePort = new ServicePort();
            servicePort.setopenPortNum(httpPortNum);
            servicePort.setopenPortName("http");
            serviceStatus.getopenPortList().add(servicePort);
            LOG.debug("http port add");  
        }

        try {
            // 检查HTTPS端口（默认9443）,是否已经被占用 
           LOG.debug("https init");
           // Same probe for HTTPS, independent of the HTTP result, so the list can hold zero, one
           // or both ports.
           ServerSocket s = new ServerSocket(httpsPortNum);
           s.close();
        } catch (Exception e)
        {
            ServicePort servicePort = new ServicePort();
            servicePort.setopenPortNum(httpsPortNum);
            servicePort.setopenPortName("https");
            serviceStatus.getopenPortList().add(servicePort);
            LOG.debug("https port add");
        }
        
        // A missing property or a value that is not a ContactImageTransferStatus name falls back
        // to IN_PROGRESS: getConfigValue on null and valueOf on an unknown name both throw into
        // the catch.
        Globalinfo globalInfo = globalInfoService.getPropertiesByKey("CONTACT_IMAGE_TRANSFER_STATUS");        
        ContactImageTransferStatus status = ContactImageTransferStatus.IN_PROGRESS;
        
        try {
            status = ContactImageTransferStatus.valueOf(globalInfo.getConfigValue());
            LOG.info("ContactImageTransferStauts: {}", status);
        }
        catch(Exception e) {
            status = ContactImageTransferStatus.IN_PROGRESS;
        }
        serviceStatus.setContactImageTransferStatus(status);
        
        // The backup folder is the parent of the card files' root path.
        Path filesPath = cardPathManager.getRootPath().getParent();
        LOG.debug("filesPath: {}", filesPath);
        serviceStatus.setBackUpFolder(filesPath.toString());       
        return new ServiceStatusResponseResult("get status success.", serviceStatus);
    }
    
    @RequestMapping(value = "/IsAlive", method = RequestMethod.POST)
    @ApiOperation(value = "IsAlive", notes = "Check ther Worldcardteam service is alive")
    public BooleanResponseResult IsAlive() {
       
        // Fixed answer used as a liveness probe; it checks nothing else.
        return new BooleanResponseResult("the server is alive.", true);
    }
    
    @RequestMapping(value = "/IsFine", method = RequestMethod.POST)
    @ApiOperation(value = "IsFine", notes = "Check ther Worldcardteam service is fine")
    @ApiResponses(
            {@ApiResponse(code = 423, message = "The NAS memory is lessthan 4g" ) }
    )
    public BooleanResponseResult IsFine() {
        // SYNOLOGY_NAS and QNAP_NAS skip the memory check; every other type must pass
        // systeminstalledMemoryLargerThan4G or gets ResourceLockedException, 423 per the
        // annotation.
        if((registryService.GetServerType() != ServerType.SYNOLOGY_NAS) &&
            (registryService.GetServerType() != ServerType.QNAP_NAS) && 
                 (HardwareIdUtil.systeminstalledMemoryLargerThan4G() == false))
        {
            throw new ResourceLockedException("MEMORY is less than 4g");
        }
        return new BooleanResponseResult("the server is fine.", true);
    }
    
    @RequestMapping(value = "/IsReadOnfy", method = RequestMethod.POST)
    public BooleanResponseResult IsReadOnfy() {
       
        // Fixed answer: always reports not read-only.
        return new BooleanResponseResult("the server not readonly.", false);
    }
    
     // Changes the level of the application's loggers, but only when securityKey equals the
     // expected literal; otherwise it throws AuthenticationFailedException. Parameters must arrive
     // form-encoded, as the consumes clause demands.
     @ApiOperation(value = "getBoss", notes = "Get account boss.")
     @ApiResponses(
            {@ApiResponse(code=401, message = "Authentication failed.<BR>"),
            @ApiResponse(code = 422, message = "Request required parameters not valid. <BR>"),})
    @RequestMapping(value = "/change_system_log_level", method = RequestMethod.POST, consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public MessageResponseResult change_system_log_level(@RequestParam(required=true)LogLevel logLevel, @RequestParam(required=true)String securityKey) {
        if(securityKey.equals("<LOG_LEVEL_SECURITY_KEY>")){
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            // getLoggerList holds the loggers already created in the context; the name test below
            // matches any of them containing the package prefix anywhere in its name, and the root
            // logger's level is left alone.
            List<ch.qos.logback.classic.Logger> loggers = lc.getLoggerList();

            // Level.toLevel maps an unrecognized name to DEBUG, so every LogLevel value yields
            // some logback level.
            Level newLevel = Level.toLevel(logLevel.toString());
            LOG.debug("Change log level to new level : [{}]", newLevel.levelStr);
            for( ch.qos.logback.classic.Logger logger : loggers){
                String logogerName = logger.getName();

                if(logogerName.indexOf("com.zenvetia") >= 0){
                    logger.setLevel(newLevel);
                }
            }
            
            return new MessageResponseResult("Change the log level of system succeeded.",  null);
        }
        else{
            throw new AuthenticationFailedException("Log security key doesn't match.....");
        }
    }
    
     // Wipes a public-cloud server back to an empty installation. After the caller check it clears
     // tokens, interrupts and pauses all jobs and deletes the search index, then drops and
     // recreates the database, reruns the Flyway migrations, reloads global settings, resumes the
     // scheduler and queues an index rebuild if none is running. Resume or rebuild failures are
     // only logged, so the call still reports success.
     @RequestMapping(value = "/RemoveServer", method = RequestMethod.POST)
     public MessageResponseResult removeServer(HttpServletRequest request) {

        if (isForPublicCloud(request)){
            DatabaseConnectionInfo databaseConnectionInfo = createDatabaseConnectionInfo(); 
        
            DatabaseJdbcUtils restoreJdbcUtils = new PostgreSqlJdbcUtils(databaseConnectionInfo);

            // Tokens are cleared and jobs paused before the database is dropped; the scheduler is
            // resumed only after the new schema and global info exist.
            Scheduler scheduler = scheduleManager.getScheduler();

            tokenService.cleanTokens();

            stopAndPauseAllRunningSchedule(scheduler);

            cleanElasticSearchIndex();

            LOG.debug("create a empty database from source migration sql......");

            //DROP current database(current spring datasource will connect to this database)
            //the database may be is current by other user sessions, need clean the sessions.
            restoreJdbcUtils.cleanDatabaseSessions(databaseName);
            restoreJdbcUtils.deleteDatabase(databaseName);
            restoreJdbcUtils.createDatabase(databaseName);

            restoreJdbcUtils.cleanDatabaseSessions(databaseName);
            // The schema comes back only through Flyway, so the new database holds just what the
            // migrations create.
            flyway.migrate();
            // this request's EntityManager still holds a connection that the session clean-up above ended: take a new one
            entityManager.unwrap(org.hibernate.Session.class).disconnect();

            LOG.debug("Reconfigure global info......");
            // Runs after migration, so global info is rebuilt against the recreated database.
            applicationConfig.reConfigureGlobalInfo();

            try{
                scheduler.resumeAll();

                // An index rebuild is queued only when none is already running, so resuming never
                // starts two at once.
                boolean rebuildElasticsearchIndexJobRunning = scheduleManager.jobRunning(RebuildElasticsearchIndexJob.class);

                if(rebuildElasticsearchIndexJobRunning == false){

                    LOG.debug("re-schedule the RebuildElasticsearchIndexJob.");
                    JobIdentify jobIdentify = new JobIdentify("REBUILD_ELASTICSEARCH_INDEX" + UUIDGenerator.getRandomUUID(), RebuildElasticsearchIndexJob.class);   
                    scheduleManager.startScheduleOnce(jobIdentify, null, new JobDataMap());
                }
            }
            catch(Exception ex){
                LOG.info("resume failed:{}", ex.getMessage());
            }
            
            return new MessageResponseResult("Remove server success.", null);
        }
        else{
            throw new PermissionDeniedException("ServerType not allowed");
        }
    }
     
     
    // Two checks: the client IP must match the server according to NetworkUtil, otherwise
    // PermissionDeniedException is thrown outright, and a failure inside that check becomes
    // SystemIoException. Only then does the server type decide.
    private boolean isForPublicCloud(HttpServletRequest request){

        String remoteIp = NetworkUtil.getClientIp(request);
        LOG.info("remoteIP:{}", remoteIp);

        boolean remoteIpSameWithServer = false;


        try {
           remoteIpSameWithServer = NetworkUtil.isRemoteIpAddressSameWithServerForGoogleCloud(remoteIp);
        } catch(Exception ex){
            throw new SystemIoException(ex.getMessage());
        }
       
        
        if(remoteIpSameWithServer == false){
            throw new PermissionDeniedException("Permission denied");
        }
        
        ServerType serverType = registryService.GetServerType();
        // True for the four cloud and automation types; false for the rest, which every caller
        // turns into a ServerType not allowed error.
        if(ServerType.ASUSTOR_NAS_AUTOMATION.equals(serverType)
            ||  ServerType.ASUSTOR_NAS_Cloud.equals(serverType)
            || ServerType.Linux_Server_Cloud.equals(serverType)
            || ServerType.Google_Linux_Server_Cloud.equals(serverType))
        {
            return true;
        }
         return false;
    }
    
    // Stops work without touching the database: tokens are cleared, running jobs interrupted, all
    // triggers paused and the search index deleted. resume_all_scheduler undoes the pause.
    @RequestMapping(value = "/pause_all_scheduler", method = RequestMethod.POST)
    public MessageResponseResult pauseAllScheduler(HttpServletRequest request){
        if (isForPublicCloud(request)){ 
            Scheduler scheduler = scheduleManager.getScheduler();

            tokenService.cleanTokens();

            stopAndPauseAllRunningSchedule(scheduler);
            cleanElasticSearchIndex();
            
            return new MessageResponseResult("pause_all_scheduler success.", null);
        }
        else {
            throw new PermissionDeniedException("ServerType not allowed");
        }
    }
    
    // Resumes every paused trigger and, when no RebuildElasticsearchIndexJob is running, queues
    // one to rebuild the index that pause_all_scheduler deleted. Unlike RemoveServer, failures
    // here propagate to the caller.
    @RequestMapping(value = "/resume_all_scheduler", method = RequestMethod.POST)
    public MessageResponseResult resumeAllScheduler(HttpServletRequest request) throws Exception{
        if (isForPublicCloud(request)){ 
            try {
                Scheduler scheduler = scheduleManager.getScheduler();
                scheduler.resumeAll();
                
                boolean rebuildElasticsearchIndexJobRunning = scheduleManager.jobRunning(RebuildElasticsearchIndexJob.class);

                if(rebuildElasticsearchIndexJobRunning == false){
                    LOG.debug("re-schedule the RebuildElasticsearchIndexJob.");
                   
                    JobIdentify jobIdentify = new JobIdentify("REBUILD_ELASTICSEARCH_INDEX" + UUIDGenerator.getRandomUUID(), RebuildElasticsearchIndexJob.class);   
                    scheduleManager.startScheduleOnce(jobIdentify, null, new JobDataMap());
                }
                
                return new MessageResponseResult("resume_all_scheduler success.", null);
            }
            catch(Exception ex) {
                throw ex;
            }
        }
        else {
            throw new PermissionDeniedException("ServerType not allowed");
        }
    }    
   
    // Builds connection settings from the dataSource.nas properties; port, user and password are
    // the same for every server type.
    private DatabaseConnectionInfo createDatabaseConnectionInfo(){
        
        String rootUrlFormat = "%s%s:%s/";
        String serverIpAddress = env.getProperty("dataSource.nas.ip");
        String serverPort = env.getProperty("dataSource.nas.port");
        String dbUserName= env.getProperty("dataSource.nas.username");
        String dbPassword= env.getProperty("dataSource.nas.password");
        
        
        ServerType serverType = registryService.GetServerType();
        // On Linux_Server_Cloud the host comes from cloud.database.host instead, with a built-in
        // fallback address when that property is unset.
        if(serverType.equals(ServerType.Linux_Server_Cloud)){
            serverIpAddress = env.getProperty("cloud.database.host", "10.10.15.99");
        }
        
        return new DatabaseConnectionInfo(rootUrlFormat, serverIpAddress, serverPort, dbUserName, dbPassword);
    }
      
    // Interrupts each currently executing job by its key, then pauses all triggers so nothing new
    // fires; it does not wait for interrupted jobs to finish. Any SchedulerException, including
    // Quartz's UnableToInterruptJobException for a running job that is not an InterruptableJob,
    // skips pauseAll and is rethrown as DatabaseUtilsRuntimeException.
    private void stopAndPauseAllRunningSchedule(Scheduler scheduler){
        
        LOG.debug("Stop all running schedule and shutdown schedule......");
        
        try{

            List<JobExecutionContext> executingJobs = scheduler.getCurrentlyExecutingJobs();
            for (JobExecutionContext jobExecutionContext : executingJobs){
                JobDetail executingJobDetai = jobExecutionContext.getJobDetail();
                JobKey key = executingJobDetai.getKey();  
                scheduler.interrupt(key);
            }
            
            LOG.debug("Pause all schedule .....");
            scheduler.pauseAll();
        }
        catch(SchedulerException e){
            throw new DatabaseUtilsRuntimeException("Fail to interrupt current running jobs.....", e);
        }
    }
    
    // Index deletion is best effort: any exception is logged at debug level and swallowed, so the
    // maintenance endpoints continue even when the index is not removed.
    private void cleanElasticSearchIndex(){
        try{  
            LOG.debug("Try to delete elasticsearch index");
            elasticSearchService.removeAllIndex();           
        }
        catch(Exception ex)
        {
            LOG.debug("ElasticsearchError", ex);
            LOG.debug("Do not handle exception for elasticsearch removeindex job !!!");
        }
    }
    
}
