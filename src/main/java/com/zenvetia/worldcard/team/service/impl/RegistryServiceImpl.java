/*
 * Manages this server's license registrations. It posts requests to a remote license server over
 * HTTP, stores the encoded replies as Registry rows, and decodes those rows into RegistryDto
 * objects bound to this machine's MAC address and machine id. Most read paths go through
 * getRegistryInfoincludeExpried, which decodes each row with getRegistryDto, drops rows for other
 * hardware and repeated serials, and then feeds license counts, trial lookup, login codes and
 * register status. The write paths (register, RegisterwithoutTrial, ReRegister, Query) build a
 * RegisterPostOperation, call execute(), and then insert or update the row keyed by license code
 * and registered MAC. Static fields keep the last register status for every caller, and
 * CheckLicenseValidate compares licensed seats with subscribed accounts, locking them once a
 * one-day grace since the last passing check has run out.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.EasyEncoderJNI;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.HardwareIdUtil;
import com.zenvetia.worldcard.team.Utils.RegistryInformationUtil;
import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.RegistryDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.LoginCode;
import com.zenvetia.worldcard.team.dto.RegistryDto;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Registry;
import com.zenvetia.worldcard.team.enums.AccountLockCase;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.ServerRegisterStatus;
import com.zenvetia.worldcard.team.enums.ServerType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.IllegalException;
import com.zenvetia.worldcard.team.exception.IncorrectRegistrationInformationException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.PermissionDeniedException;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.TokenService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RegistryServiceImpl implements RegistryService {
  private static final Logger LOG = LoggerFactory.getLogger(RegistryServiceImpl.class);

  /**
   * Default for registrationUrl when the registration.url setting is absent; its query parameters
   * are sent unchanged with every post.
   */
  private static final String REGISTRATION_URL =
      "http://license-server.example/Register/PPRManage.dll?v=100&dt=7360f3485a6e903c7f47f4726d48d598c7fca1f5fef58ac59e99d9ef";

  @Autowired private RegistryDao registryDao;
  @Autowired private AccountDao accountDao;

  @Autowired
  private TokenService tokenService;

  @Autowired private CompanyService companyService;
  @Autowired private CompanyGlobalInfoService companyGlobalInfoService;

  @Autowired
  private GlobalInfoService globalInfoService;

  @Autowired
  private AccountService accountService;

  private static DateTime trialExpiredTime;

  /**
   * Must match a ServerType constant name exactly, since GetServerType passes it to
   * ServerType.valueOf, which throws IllegalArgumentException for any other text; every
   * hardware-id lookup in this class depends on that call.
   */
  @Value("${Servertype}")
  private String serverType;

  /** Licence server address; the setting registration.url points it elsewhere (e.g. a local stand-in). */
  @Value("${registration.url:" + REGISTRATION_URL + "}")
  private String registrationUrl;

  /**
   * Builds a LoginCode from constant values only; unlike getLoginCode it never reads the Registry
   * table or this machine's hardware ids.
   */
  @Override
  public LoginCode getfakeLoginCode() {

    LoginCode loginCode = new LoginCode();

    loginCode.setCode(
        "1196aeb316e1ef3198c1b68af874fb01d428c48d88f2f74edd5474d72a4f7399c1bc1346f4bb819600019897ae9c7af776f212f2eba33b5670d8712824995d24caafc0435ecaf0b421a8b9b8ab7102e9b07ca505114915221757ae3ec74dfb1e95876927145e88f03b62963558e1960924253fcb0cbf76c3038bf61ed073c46d572a2c9031090d0921d0f1c6140fd3f90668da4942dd9d1fa4e44a63883c0272eaf6050bf2f87d14ad5aa145");
    loginCode.setHWID1("001378D6A002");
    loginCode.setHWID2("9CA87DAC-1B69-11E7-87A2-001378D6A002");
    return loginCode;
  }

  /**
   * True as soon as one registration bound to this machine (MAC-filtered, expired ones included)
   * reports getCanSubscrib; false for an empty list, and no admin check is made.
   */
  @Override
  public boolean IsAnyRegisterSupportSubscription() {
    List<RegistryDto> registrys = getRegistryInfoincludeExpried(false, true);

    for (RegistryDto registrydto : registrys) {
      if (registrydto.getCanSubscrib()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies the login code of every active registration whose hwid and hwid2 match this machine's
   * MAC and machine id, so if several match the last one wins. With no registrations or no match
   * the returned LoginCode stays empty; a matching row with a blank code yields the text none.
   */
  @Override
  public LoginCode getLoginCode() {

    LoginCode loginCode = new LoginCode();

    List<RegistryDto> registrys = getRegistryInfo(false);

    if (registrys != null && registrys.size() > 0) {
      // find normal first
      // else find trial one
      String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType()).toUpperCase();
      String hardwareId = HardwareIdUtil.GetMachineID(GetServerType()).toUpperCase();

      for (RegistryDto reg : registrys) {
        LOG.debug("getLoginCode reg={}", reg);

        // getRegistryInfo already keeps only rows that pass this same case-insensitive test, so it
        // normally holds for each entry; the upper-casing above only affects the HWID values
        // written into the result.
        if (reg.getHwid().compareToIgnoreCase(macAddress) == 0
            && reg.getHwid2().compareToIgnoreCase(hardwareId) == 0) {
          loginCode.setCode(reg.GetLoginCode());
          loginCode.setHWID1(macAddress);
          loginCode.setHWID2(hardwareId);
          LOG.debug("getLoginCode setCode reg={}", reg);

          if (StringUtil.IsStringNullorEmpty(loginCode.getCode())) {
            LOG.debug("getLoginCode setCode= none", reg);

            loginCode.setCode("none");
          }
        }
      }
    }

    return loginCode;
  }

  /**
   * Parses the configured text on every call and also publishes the result through
   * GlobalUtils.setServerType, so each hardware lookup refreshes that global value as a side
   * effect.
   */
  @Override
  public ServerType GetServerType() {
    ServerType svrType = ServerType.valueOf(this.serverType);
    LOG.debug("ServerType={}", svrType);
    GlobalUtils.setServerType(svrType);
    return svrType;
  }

  /**
   * Sums getLicenseCount over the active registrations from getRegistryInfo, meaning all paid rows
   * for this machine, or, if there are none, only the newest unexpired trial. Example: paid rows
   * of 10 and 5 seats give 15; with trials only, the newest unexpired trial's count is returned.
   * The result is 0 when nothing qualifies.
   */
  @Override
  public int getLicenseCount(boolean IsNeedToCheckAdmin) {

    // With the flag set, a non-admin gets PermissionDeniedException here before any lookup;
    // getRegistryInfo repeats the same check.
    if (IsNeedToCheckAdmin) CheckIsAdmin();

    LOG.debug("getLicenseCount 1");

    List<RegistryDto> registrys = getRegistryInfo(IsNeedToCheckAdmin);

    LOG.debug("getLicenseCount 1 registrys={}", registrys);

    if (registrys == null || registrys.size() == 0) return 0;

    int count = 0;

    // summaryStatistics().getSum() yields a long, which is cast down to int.
    count =
        (int)
            registrys
                .stream()
                .mapToInt(registry -> registry.getLicenseCount())
                .summaryStatistics()
                .getSum();

    return count;
  }

  /**
   * Takes the first row in DAO order, ignoring hardware binding, and fills its company name from
   * the given company or, for a blank guid, from the first company found. Returns null when the
   * table is empty.
   */
  @Override
  public Registry getSystemRegInfo(String companyGuid) {

    List<Registry> Registrys = registryDao.findAll();

    Registry regfirst = null;
    for (Registry reg : Registrys) {
      LOG.debug("reg ={}", reg);

      // The DTO is only logged, but building it may save the row when its reghwid was still empty.
      RegistryDto dto = getRegistryDto(reg);
      LOG.debug("regdto ={}", dto);

      regfirst = reg;
      break;
    }

    if (regfirst != null) {
      if (!StringUtil.IsStringNullorEmpty(companyGuid)) {
        Company company = companyService.findOne(companyGuid);
        regfirst.setCompanyName(company.getName());
      } else {

        List<Company> companys = companyService.FindAllCompany();
        if (companys.size() > 0) {
          regfirst.setCompanyName(companys.get(0).getName());
        }
      }
    }
    return regfirst;
  }

  /**
   * Returns the registrations that count for licensing: every paid row for this machine, expired
   * or not, since neither this method nor its source drops expired paid rows. Only when there is
   * no paid row does it fall back to the trial with the latest validity date, and that trial is
   * kept only if it is not expired. The result is never null.
   */
  @Override
  public List<RegistryDto> getRegistryInfo(boolean IsNeedToCheckAdmin) {

    LOG.debug("RealRegistrys IsNeedToCheckAdmin={}", IsNeedToCheckAdmin);

    List<RegistryDto> FilterRegistrys =
        getRegistryInfoincludeExpried(IsNeedToCheckAdmin, true);

    List<RegistryDto> RealRegistrys = new ArrayList<RegistryDto>();

    LOG.debug("FilterRegistrys regs={}", FilterRegistrys);

    for (RegistryDto registrydto : FilterRegistrys) {

      if (!registrydto.getIsTrial()) {

        RealRegistrys.add(registrydto);
      }
    }

    if (RealRegistrys.size() == 0) {

      RegistryDto lastTrialregistry = null;
      for (RegistryDto registrydto : FilterRegistrys) {

        if (registrydto.getIsTrial()) {

          if (lastTrialregistry == null) {

            lastTrialregistry = registrydto;

          } else {

            DateTime dtTrialDate = registrydto.ParserValidateDate();

            // Only a strictly later date replaces the current pick, so among trials with equal
            // dates the first in snid order is kept.
            if (dtTrialDate.isAfter(lastTrialregistry.ParserValidateDate())) {

              lastTrialregistry = registrydto;
            }
          }
        }
      }

      if (lastTrialregistry != null) {
        LOG.debug("lastTrialregistry regs={}", lastTrialregistry);

        // only a trial that has not expired counts.
        if (!lastTrialregistry.getIsExpired()) {

          RealRegistrys.add(lastTrialregistry);
        }
      }
    }

    LOG.debug("RealRegistrys regs={}", RealRegistrys);

    return RealRegistrys;
  }

  /**
   * Compares licensed seats with the accounts holding a seat. When seats cover them,
   * REGISTRY_CHECK_TIME is stamped with now. When they exceed the seats, it acts only if a stored
   * check time exists and is more than one day old: all those accounts are marked
   * TEMPLATE_INVALIDATE and every user token is invalidated. Example: 5 seats, 7 seat holders,
   * last pass 30 hours ago locks all 7 with SUBSCRIPTION_REDUCE. With no stored time an over-limit
   * company is never locked here.
   */
  @Override
  public void CheckLicenseValidate(String companyGuid) {

    long validateAcntCount = getLicenseCount(false);

    String lastcheckpasstimeString =
        GlobalUtils.getProperty(
            companyGlobalInfoService, "REGISTRY_CHECK_TIME", companyGuid);

    boolean ISNeedValidateAccount = false;

    LOG.debug("CheckLicenseValidate lastcheckpasstimeString ={}", lastcheckpasstimeString);

    if (!StringUtil.IsStringNullorEmpty(lastcheckpasstimeString)) {

      // 1.check expired
      DateTime lastcheckpasstime =
          DateTime.parse(
              GlobalUtils.getProperty(
                  companyGlobalInfoService, "REGISTRY_CHECK_TIME", companyGuid));

      // Despite the variable name, the cutoff is one day before now.
      DateTime twoDay = DateTime.now().minusDays(1);

      LOG.debug(
          "CheckLicenseValidate twoDay ={} lastcheckpasstime ={}", twoDay, lastcheckpasstime);

      if (lastcheckpasstime.isBefore(twoDay)) {

        ISNeedValidateAccount = true;
        LOG.debug(
            "CheckLicenseValidate ISNeedValidateAccount ={} ", ISNeedValidateAccount);
      }
    }

    LOG.debug("CheckLicenseValidate validateAcntCount ={}", validateAcntCount);

    // check account count
    List<AccountInfo> accountInfos = accountService.getAccountInfos(companyGuid);

    LOG.debug("CheckLicenseValidate accountInfossize ={}", accountInfos.size());

    // A seat holder is an account with no lock issue whose status is ACTIVE or INACTIVE; accounts
    // in any other status or already locked are not counted.
    List<String> accountsGuidsInSubscription =
        accountInfos
            .stream()
            .filter(account -> AccountLockedIssue.NO_ISSUE.equals(account.getLockedIssue()))
            .filter(
                account ->
                    UserStatus.ACTIVE.equals(account.getStatus())
                        || UserStatus.INACTIVE.equals(account.getStatus()))
            .map(account -> account.getGuid())
            .collect(Collectors.toList());

    LOG.debug(
        "CheckLicenseValidate accountsGuidsInSubscriptionsize ={}",
        accountsGuidsInSubscription.size());
    // Equality counts as within the limit and refreshes the check time.
    if (accountsGuidsInSubscription.size() > validateAcntCount) {

      if (ISNeedValidateAccount) {

        // Zero seats locks with SUBSCRIPTION_EXPIRED; any positive but insufficient seat count
        // locks with SUBSCRIPTION_REDUCE. In both cases every seat holder is locked, not just the
        // surplus.
        if (validateAcntCount == 0) {
          accountService.updateSubscriptionStatus(
              accountsGuidsInSubscription,
              AccountSubscriptionStatus.TEMPLATE_INVALIDATE,
              companyGuid,
              AccountLockCase.SUBSCRIPTION_EXPIRED,
              true);

        } else {

          accountService.updateSubscriptionStatus(
              accountsGuidsInSubscription,
              AccountSubscriptionStatus.TEMPLATE_INVALIDATE,
              companyGuid,
              AccountLockCase.SUBSCRIPTION_REDUCE,
              true);
        }

        // Token invalidation runs only when accounts were just locked.
        accountService.SetAllUserTokenInvalidate();
      }
    } else {

      // validate ok update check time.

      GlobalUtils.setProperty(
          companyGlobalInfoService,
          "REGISTRY_CHECK_TIME",
          DateTime.now().toString(),
          companyGuid);
    }
  }

  /**
   * Seat count from paid registrations only; unlike getLicenseCount, a trial never contributes.
   */
  @Override
  public int getRegistryInfoinNormalCount() {
    List<RegistryDto> FilterRegistrys =
        getRegistryInfoincludeExpried(false, true);

    return getRegistryInfoinNormalCountimp(FilterRegistrys);
  }

  /**
   * Sums license counts of the non-trial entries in the given list, expired ones included, and
   * returns 0 when there are none.
   */
  private int getRegistryInfoinNormalCountimp(List<RegistryDto> FilterRegistrys) {

    List<RegistryDto> RealRegistrys = new ArrayList<RegistryDto>();

    LOG.debug("getRegistryInfoinNormal regs={}", FilterRegistrys);

    for (RegistryDto registrydto : FilterRegistrys) {

      if (!registrydto.getIsTrial()) {

        RealRegistrys.add(registrydto);
      }
    }

    if (RealRegistrys == null || RealRegistrys.size() == 0) return 0;

    int count = 0;

    count =
        (int)
            RealRegistrys
                .stream()
                .mapToInt(registry -> registry.getLicenseCount())
                .summaryStatistics()
                .getSum();

    return count;
  }

  /**
   * Newest trial for this machine by validity date, returned whether it is expired or not, or null
   * when there is none.
   */
  @Override
  public RegistryDto getRegistryTrial() {

    List<RegistryDto> FilterRegistrys =
        getRegistryInfoincludeExpried(false, true);

    return getRegistryTrialimp(FilterRegistrys);
  }

  /**
   * Shared by getRegistryTrial and GetRegisterStatus, so the latter can reuse one fetched list for
   * both the seat sum and the trial pick.
   */
  private RegistryDto getRegistryTrialimp(List<RegistryDto> FilterRegistrys) {

    RegistryDto lastTrialregistry = null;

    LOG.debug("getRegistryTrial size={}", FilterRegistrys.size());

    for (RegistryDto registrydto : FilterRegistrys) {
      LOG.debug("getRegistryTrial registrydto={}", registrydto);

      if (registrydto.getIsTrial()) {

        if (lastTrialregistry == null) {

          lastTrialregistry = registrydto;

        } else {

          DateTime dtTrialDate = registrydto.ParserValidateDate();

          if (dtTrialDate.isAfter(lastTrialregistry.ParserValidateDate())) {

            lastTrialregistry = registrydto;
          }
        }
      }
    }

    if (lastTrialregistry != null) {

      return lastTrialregistry;

    } else {

      return null;
    }
  }

  /**
   * The last computed status and the number of times it was served from cache, shared by every
   * instance and caller.
   */
  static int globalserverRegisterStatusCount = 0;
  static ServerRegisterStatus globalserverRegisterStatus = ServerRegisterStatus.NONE;

  /**
   * Once ACTIVED has been computed, the next eleven calls (counter 0 through 10) return it from
   * the cache, and after that every call recomputes because this class never resets the counter;
   * other statuses are always recomputed. The decision goes: no accounts gives NOT_ACTIVED; any
   * paid seats give ACTIVED; otherwise no trial gives NEED_REINITIAL, an unexpired trial
   * TRIAL_USE, and an expired one TRIAL_EXPIRED.
   */
  @Override
  public ServerRegisterStatus GetRegisterStatus(String companyGuid) {

    LOG.debug(
        "GetRegisterStatus globalserverRegisterStatusCount ={} , globalserverRegisterStatus= {}",
        globalserverRegisterStatusCount,
        globalserverRegisterStatus);

    if (globalserverRegisterStatus == ServerRegisterStatus.ACTIVED
        && globalserverRegisterStatusCount <= 10) {

      globalserverRegisterStatusCount++;

      return globalserverRegisterStatus;
    }

    // The count includes accounts that are not valid, so a server with accounts but no
    // registration rows reports NEED_REINITIAL rather than NOT_ACTIVED.
    long accountCount = accountService.getAccountCountIncludeNotValid(companyGuid);

    List<RegistryDto> FilterRegistrys =
        getRegistryInfoincludeExpried(false, true);

    long accountNormalCountLimit = getRegistryInfoinNormalCountimp(FilterRegistrys);

    RegistryDto trialRegister = getRegistryTrialimp(FilterRegistrys);

    ServerRegisterStatus SRS = ServerRegisterStatus.NOT_ACTIVED;

    LOG.debug("GetRegisterStatus accountCount={}", accountCount);
    LOG.debug("GetRegisterStatus accountNormalCountLimit={}", accountNormalCountLimit);
    LOG.debug("GetRegisterStatus trialRegister={}", trialRegister);

    if (accountCount > 0) {

      if (accountNormalCountLimit > 0) {

        SRS = ServerRegisterStatus.ACTIVED;

      } else {

        // check if trial
        if (trialRegister == null) {

          SRS = ServerRegisterStatus.NEED_REINITIAL;

        } else {

          if (!trialRegister.getIsExpired()) {

            SRS = ServerRegisterStatus.TRIAL_USE;

          } else {

            SRS = ServerRegisterStatus.TRIAL_EXPIRED;
          }
        }
      }

    } else {

      SRS = ServerRegisterStatus.NOT_ACTIVED;
    }

    globalserverRegisterStatus = SRS;

    return SRS;
  }

  /**
   * Decodes every stored row and keeps those whose hwid and hwid2 match this machine's MAC and
   * machine id, ignoring case, with one entry per snid. With IsFilterMac a row must also carry a
   * reghwid equal to the current MAC. Returns an empty list when the table is empty or either
   * hardware id is blank.
   */
  @Override
  public List<RegistryDto> getRegistryInfoincludeExpried(
      boolean IsNeedToCheckAdmin, boolean IsFilterMac) {

    LOG.debug("getRegistryInfoincludeExpried START");

    List<RegistryDto> FilterRegistrys = new ArrayList<RegistryDto>();

    if (IsNeedToCheckAdmin) CheckIsAdmin();

    List<Registry> registrys = registryDao.findAll();

    if (registrys == null || registrys.size() <= 0) {

      return FilterRegistrys;
    }

    LOG.debug("getRegistryInfo 3 registrys count ={}", registrys.size());

    for (Registry rs : registrys) {
      LOG.debug("getRegistryInfo 4 Registry t ={}", rs);
    }

    // Rows whose DTO has a null snid are dropped here; the sort and the repeat check below call
    // getSnid and rely on it being non-null.
    List<RegistryDto> registryDtos =
        registrys
            .stream()
            .filter(dto -> dto != null)
            .map(registry -> getRegistryDto(registry))
            .filter(registry -> registry.getSnid() != null)
            .filter(dto -> dto != null)
            .collect(Collectors.toList());

    LOG.debug("getRegistryInfo 3 registryDtos ={}", registryDtos);

    String macAddress;
    String hardwareId;

    macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());

    hardwareId = HardwareIdUtil.GetMachineID(GetServerType());

    if (StringUtil.IsStringNullorEmpty(macAddress) || StringUtil.IsStringNullorEmpty(hardwareId)) {

      return FilterRegistrys;
    }

    // Sorting by snid puts rows with the same serial next to each other, so comparing with the
    // last kept snid is enough to skip repeats. A row that fails the hardware test does not update
    // strPreKey, so a later row with the same snid can still be kept. Example: snids A(other
    // machine), A(this machine), B keep the second A and B.
    registryDtos.sort((p1, p2) -> p1.getSnid().compareTo(p2.getSnid()));

    String strPreKey = "";
    LOG.debug("getRegistryInfo regs={}", registryDtos);

    for (RegistryDto registrydto : registryDtos) {

      LOG.debug("getRegistryInfo registrydto ={}", registrydto);

      LOG.debug(
          "getRegistryInfo strPreKey ={} macAddress  ={}   hardwareId ={}",
          strPreKey,
          macAddress,
          hardwareId);

      if (registrydto.getSnid().compareTo(strPreKey) == 0) {

        continue;
      }

      if (registrydto.getHwid().compareToIgnoreCase(macAddress) == 0
          && registrydto.getHwid2().compareToIgnoreCase(hardwareId) == 0) {

        if (IsFilterMac) {

          if (!StringUtil.IsStringNullorEmpty(registrydto.getReghwid())) {

            if (registrydto.getReghwid().compareToIgnoreCase(macAddress) == 0) {

              FilterRegistrys.add(registrydto);
              strPreKey = registrydto.getSnid();
            }
          }

        } else {

          FilterRegistrys.add(registrydto);
          strPreKey = registrydto.getSnid();
        }
      }
    }

    return FilterRegistrys;
  }

  /**
   * Decodes a row's stored attribute value with RegistryInformationUtil, using this machine's MAC
   * and server type, then copies the row's update time and reghwid onto the DTO. The first time a
   * row decodes with an empty reghwid, that field is filled from the decoded hwid and the row is
   * saved, binding it to that MAC. When decoding yields null, a fallback DTO is built from the
   * row's key and email and this machine's ids with zero counts, so this method never returns
   * null.
   */
  private RegistryDto getRegistryDto(Registry registry) {

    LOG.debug("getRegistryDto registry={}", registry);

    String registrationByte = registry.getAttributeValue();
    LOG.debug("GetRegistryDto={}", registrationByte);

    String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
    LOG.debug("getRegistryDto macAddress={}", macAddress);

    String hardwareId = HardwareIdUtil.GetMachineID(GetServerType());
    LOG.debug("getRegistryDto hardwareId={}", hardwareId);

    RegistryDto registryDto = null;

    registryDto =
        RegistryInformationUtil.getRegistryInfomation(registrationByte, macAddress, GetServerType());

    LOG.debug("getRegistryDto registryDto={}", registryDto);

    if (registryDto != null) {

      LOG.debug("registryDto.getSnid={}", registryDto.getSnid());

      registryDto.setUpdateTime(registry.getUpdateTime());

      if (StringUtil.IsStringNullorEmpty(registry.getReghwid())) {

        registry.setReghwid(registryDto.getHwid());

        registryDao.save(registry);
      }

      registryDto.setReghwid(registry.getReghwid());

    } else {

      registryDto =
          new RegistryDto(
              "query",
              registry.getAttributeKey(),
              macAddress,
              hardwareId,
              "",
              registry.getEmail(),
              0,
              "",
              "19700101-010000",
              0);

      registryDto.setReghwid(registry.getReghwid());
    }

    return registryDto;
  }

  /**
   * Loads the logged-in user's account by guid and throws PermissionDeniedException unless that
   * account exists and has role ADMIN.
   */
  private void CheckIsAdmin() {

    LOG.debug("CheckIsAdmin ");
    // is admin?
    AccountInfo currentAccountInfo = SecurityUtils.getCurrentLoginUser();
    Account currentAcnt = accountDao.findOne(currentAccountInfo.getGuid());
    if (currentAcnt != null) {
      if (currentAcnt.getRole() != UserRole.ADMIN) {
        LOG.debug("CheckIsAdmin not admin ");
        throw new PermissionDeniedException("Need admin account");
      }
    } else {
      LOG.debug("currant  not admin ");
      throw new PermissionDeniedException("Need admin account");
    }
  }

  /**
   * Re-sends the license code with the REGWOTRIAL command, allowed only while no license counts,
   * and without an admin check; otherwise it throws PermissionDeniedException. The company name is
   * taken from getSystemRegInfo. After a successful post, the row for the upper-cased code and
   * current MAC is updated, or a new one is inserted, with the raw reply and decoded login code,
   * and any exception rolls the transaction back.
   */
  @Override
  @Transactional(
    propagation = Propagation.REQUIRED,
    rollbackFor = {Exception.class}
  )
  public void ReRegister(String email, String licenseCode) {

    LOG.debug("ReRegister = {}   {}", email, licenseCode);

    if (getLicenseCount(false) > 0) {
      throw new PermissionDeniedException(
          "Can't register server wiithout auth after server initialed");
    }

    String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());

    // The code is upper-cased before both the post and the lookup, so stored attribute keys are
    // always upper case and match later lookups.
    licenseCode = licenseCode.toUpperCase();

    LOG.debug("register 1");

    String CompanyName = "";

    Registry curregistry = getSystemRegInfo("");

    if (curregistry != null) {
      CompanyName = curregistry.getCompanyName();
    }

    RegisterPostOperation registerPostOperation =
        new RegisterPostOperation(
            RegisterOperation.REGWOTRIAL, licenseCode, email, CompanyName, "", null);

    LOG.debug("register 2");

    // execute throws on an ng reply, an expired or undecodable reply, or a connection failure, so
    // in those cases nothing below runs.
    registerPostOperation.execute();

    LOG.debug("registerPostOperation : {} ", registerPostOperation.toString());

    Registry registry = null;
    // The lookup needs reghwid to equal the current MAC. A newly inserted row has no reghwid until
    // getRegistryDto first decodes it, so a second registration before any read inserts another
    // row.
    Registry currentRegistry = registryDao.findFirstByattributekeyAndReghwid(licenseCode, macAddress);

    if (currentRegistry == null) {

      LOG.debug("register new ");

      // new registry into database.
      registry = new Registry();
      registry.setGuid(UUIDGenerator.getRandomUUID());
      registry.setEmail(email);
      registry.setCompanyName(CompanyName);
      registry.setUpdateTime(new DateTime());
      registry.setAttributeKey(licenseCode);
      registry.setAttributeValue(registerPostOperation.getResponseRawData());

      if (registerPostOperation.getRegistryDto() != null) {
        registry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(registry);

    } else {

      LOG.debug("register find exist");
      // update registry
      currentRegistry.setEmail(email);
      currentRegistry.setUpdateTime(new DateTime());
      currentRegistry.setCompanyName(CompanyName);
      currentRegistry.setAttributeKey(licenseCode);
      currentRegistry.setAttributeValue(registerPostOperation.getResponseRawData());

      if (registerPostOperation.getRegistryDto() != null) {
        currentRegistry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(currentRegistry);
    }

    LOG.debug("register 4");
  }

  /**
   * Re-queries the license server for every registration bound to this machine, one second apart,
   * then reruns CheckLicenseValidate for the company. Passing interrupt as true skips all queries;
   * the flag is a plain parameter and cannot change during the loop.
   */
  @Override
  @Transactional(
    propagation = Propagation.REQUIRED,
    rollbackFor = {Exception.class}
  )
  public void DownloadRegistryInfo(String companyGuid, boolean interrupt) {

    LOG.debug("DownloadRegistryInfo START");

    List<RegistryDto> registrys = getRegistryInfoincludeExpried(false, true);

    for (RegistryDto reg : registrys) {
    	
    	if ( interrupt ) break;

      LOG.debug("DownloadRegistryInfo check {}", reg.getSnid());

      // An exception from Query, such as a failed connection, ends the loop and rolls back the
      // whole download under rollbackFor Exception.
      Query(reg.getSnid(), reg.getEmail(), "", "", false);

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
    }

    // This count is only logged; seat enforcement happens in CheckLicenseValidate.
    long nLicenseCount = getLicenseCount(false);
    if (nLicenseCount == 0) {
      LOG.debug("DownloadRegistryInfo no valid license logout all account");
    }

    CheckLicenseValidate(companyGuid);
    
    LOG.debug("DownloadRegistryInfo end");
  }

  /**
   * Sends a QUERY for the code and refreshes only an existing row for this code and MAC; with no
   * such row nothing is stored. IsNeedToCheckAdmin is only logged. An ng reply carrying -21, -23
   * or -25 clears the stored value. Any other reply must be non-empty, fully alphanumeric, longer
   * than 200 characters and decode to the same snid, or the method returns before the explicit
   * save.
   */
  @Override
  @Transactional(
    propagation = Propagation.REQUIRED,
    rollbackFor = {Exception.class}
  )
  public void Query(String licenseCode, String email, String name, String tel, boolean IsNeedToCheckAdmin) {

	LOG.debug("IsNeedToCheckAdmin= {}",IsNeedToCheckAdmin);
	  
    licenseCode = licenseCode.toUpperCase();

    LOG.debug("query 1");

    RegisterPostOperation registerPostOperation =
        new RegisterPostOperation(
            RegisterOperation.QUERY, licenseCode, email, name, tel, null);

    LOG.debug("query 2");

    registerPostOperation.execute();

    LOG.debug("registerPostOperation query respone  ={}", registerPostOperation.getResponseRawData());

    String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
    Registry registry = null;
    Registry currentRegistry = registryDao.findFirstByattributekeyAndReghwid(licenseCode, macAddress);

    if (currentRegistry != null) {

      LOG.debug("query find exist ");
      // update registry
      String regResult = registerPostOperation.getResponseRawData();

      int Index = regResult.indexOf("ng:");

      if (Index >= 0) {
        // Everything after ng: is parsed, so a reply ending in ng:-21 gives -21; text that does
        // not parse, including trailing whitespace, leaves 0 and the stored value is kept but
        // still saved.
        String result = regResult.substring(Index + 3, regResult.length());

        LOG.debug("result= {}", result);
        int resultInt = 0;

        try {
          resultInt = Integer.parseInt(result);
        } catch (NumberFormatException e) {

        }

        if (resultInt == -21 || resultInt == -23 || resultInt == -25) {
          currentRegistry.setAttributeValue("");

          LOG.debug("Query set attrib rtn ={}", resultInt);
        }

      } else {

        if (StringUtil.IsStringNullorEmpty(regResult)
            || !StringUtil.IsfullAplhaNum(regResult)
            || regResult.length() <= 200) {

          LOG.debug("Query respone data has sign");

          return;
        }

        // The new value is set before decoding because getRegistryDto reads it from the row.
        currentRegistry.setAttributeValue(regResult);

        RegistryDto registryDto = getRegistryDto(currentRegistry);

        if (registryDto == null) {

          LOG.debug("Query respone data is not validate");
          return;
        }

        if (registryDto.getSnid().compareToIgnoreCase(licenseCode) != 0) {

          LOG.debug("Query respone data decode error");
          return;
        }
      }

      // For an ng reply execute returns before decoding, so registryDto is null and the stored
      // login code is left as it was.
      if (registerPostOperation.getRegistryDto() != null) {
        currentRegistry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(currentRegistry);
    }

    LOG.debug("query 4");
  }

  /**
   * With IsNeedToCheckAdmin an admin may register at any time; without it, registration is allowed
   * only while getLicenseCount is zero. Then it performs the same post-and-upsert as register, but
   * with the REGWOTRIAL command and the caller's company name, phone and country.
   */
  @Override
  @Transactional(
    propagation = Propagation.REQUIRED,
    rollbackFor = {Exception.class}
  )
  public void RegisterwithoutTrial(
      String email,
      String licenseCode,
      String companyName,
      String companyTel,
      boolean IsNeedToCheckAdmin,
      String country) {

	  LOG.debug("IsNeedToCheckAdmin= {}",IsNeedToCheckAdmin);
	  
	  if ( IsNeedToCheckAdmin )
	  {
		  LOG.debug("IsNeedToCheckAdmin = true");
		  
		  CheckIsAdmin();
	  }
	  else if (getLicenseCount(IsNeedToCheckAdmin) > 0) {

      // can't call register without auth after initial server.
      throw new PermissionDeniedException(
          "Can't register server wiithout auth after server initialed");
    }

    licenseCode = licenseCode.toUpperCase();

    LOG.debug("register 1");

    RegisterPostOperation registerPostOperation =
        new RegisterPostOperation(
            RegisterOperation.REGWOTRIAL, licenseCode, email, companyName, companyTel, country);

    LOG.debug("register 2");

    registerPostOperation.execute();

    LOG.debug("registerPostOperation : {} ", registerPostOperation.toString());

    Registry registry = null;

    String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());

    // The row is matched by upper-cased code and current MAC; a row written with an empty reghwid
    // is not found here and a new one is inserted.
    Registry currentRegistry = registryDao.findFirstByattributekeyAndReghwid(licenseCode, macAddress);

    if (currentRegistry == null) {

      LOG.debug("register new ");

      // new registry into database.
      registry = new Registry();
      registry.setGuid(UUIDGenerator.getRandomUUID());
      registry.setEmail(email);
      registry.setCompanyName(companyName);
      registry.setUpdateTime(new DateTime());
      registry.setAttributeKey(licenseCode);
      registry.setAttributeValue(registerPostOperation.getResponseRawData());

      if (registerPostOperation.getRegistryDto() != null) {
        registry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(registry);

    } else {

      LOG.debug("register find exist");
      // update registry
      currentRegistry.setEmail(email);
      currentRegistry.setUpdateTime(new DateTime());
      currentRegistry.setCompanyName(companyName);
      currentRegistry.setAttributeKey(licenseCode);
      currentRegistry.setAttributeValue(registerPostOperation.getResponseRawData());

      if (registerPostOperation.getRegistryDto() != null) {
        currentRegistry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(currentRegistry);
    }

    LOG.debug("register 4");
  }

  /**
   * Same guard and upsert as RegisterwithoutTrial but sends the REGISTER command; the MAC is read
   * before the permission check and reused for the row lookup.
   */
  @Override
  @Transactional(
    propagation = Propagation.REQUIRED,
    rollbackFor = {Exception.class}
  )
  public void register(
      String email,
      String licenseCode,
      String companyName,
      String companyTel,
      boolean IsNeedToCheckAdmin,
      String country) {

    String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());
    LOG.debug("IsNeedToCheckAdmin= {}",IsNeedToCheckAdmin);

    if (IsNeedToCheckAdmin) {

      LOG.debug("IsNeedToCheckAdmin = true");

      CheckIsAdmin();

    } else if (getLicenseCount(IsNeedToCheckAdmin) > 0) {

      // can't call register without auth after initial server.
      throw new PermissionDeniedException(
          "Can't register server wiithout auth after server initialed");
    }

    licenseCode = licenseCode.toUpperCase();

    LOG.debug("register 1");

    RegisterPostOperation registerPostOperation =
        new RegisterPostOperation(
            RegisterOperation.REGISTER, licenseCode, email, companyName, companyTel, country);

    LOG.debug("register 2");

    // Nothing is stored unless the post succeeds and the reply decodes to an unexpired
    // registration.
    registerPostOperation.execute();

    LOG.debug("registerPostOperation : {} ", registerPostOperation.toString());

    Registry registry = null;
    Registry currentRegistry = registryDao.findFirstByattributekeyAndReghwid(licenseCode, macAddress);

    if (currentRegistry == null) {

      LOG.debug("register new ");

      // new registry into database.
      registry = new Registry();
      registry.setGuid(UUIDGenerator.getRandomUUID());
      registry.setEmail(email);
      registry.setCompanyName(companyName);
      registry.setUpdateTime(new DateTime());
      registry.setAttributeKey(licenseCode);
      registry.setAttributeValue(registerPostOperation.getResponseRawData());

      if (registerPostOperation.getRegistryDto() != null) {
        registry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(registry);

    } else {

      LOG.debug("register find exist");
      // update registry
      currentRegistry.setEmail(email);
      currentRegistry.setUpdateTime(new DateTime());
      currentRegistry.setCompanyName(companyName);
      currentRegistry.setAttributeKey(licenseCode);
      currentRegistry.setAttributeValue(registerPostOperation.getResponseRawData());

      if (registerPostOperation.getRegistryDto() != null) {
        currentRegistry.setAttributeValueEx(registerPostOperation.getRegistryDto().GetLoginCode());
      }

      registryDao.save(currentRegistry);
    }

    LOG.debug("register 4");
  }

  /**
   * Deletes every Registry row, which drops getLicenseCount to zero and so lets register calls
   * without an admin check through again.
   */
  @Override
  @Transactional(
    propagation = Propagation.REQUIRED,
    rollbackFor = {Exception.class},
    readOnly = false
  )
  public void clearRegistry() {
    registryDao.deleteAll();
  }

  /**
   * Each constant carries the text sent after cmd: in the request body.
   */
  private enum RegisterOperation {
    REGISTER("register"),
    QUERY("query"),
    REGWOTRIAL("reg_wo_trail");

    private String commandValue;

    RegisterOperation(String value) {
      this.commandValue = value;
    }

    public String getCommandValue() {
      return this.commandValue;
    }
  }

  /**
   * A helper class used to create a http post content, execute it, and receive the response
   * content.
   */
  private class RegisterPostOperation {

    private String requestBodyData = null;
    /**
     * Null until execute receives a reply; callers read it only after execute.
     */
    private String responseRawData = null;
    /**
     * Stays null when the reply contains ng: or fails to decode.
     */
    private RegistryDto registryDto = null;
    /**
     * MAC captured at construction and reused to decode the reply, so request and decoding use the
     * same id.
     */
    private String macAddressKey;
    private RegisterOperation regOperation = RegisterOperation.QUERY;

    /**
     * Builds the newline-separated key:value body, for example cmd:query, then snid, hwid1, hwid2
     * and the rest each on its own line. hwid3 is always empty, dtype always 0, and the country
     * line is added only for a non-empty country; a null name, email or tel is appended as the
     * text null by StringBuilder. Throws IllegalException when the machine id is blank, before any
     * network use.
     */
    public RegisterPostOperation(
        RegisterOperation operation,
        String licenseCode,
        String email,
        String name,
        String tel,
        String country) {

      String macAddress = HardwareIdUtil.getEthernetInterfaceMac(GetServerType());

      this.macAddressKey = macAddress;

      regOperation = operation;

      String hardwareId = HardwareIdUtil.GetMachineID(GetServerType());

      if (StringUtil.IsStringNullorEmpty(hardwareId)) {

        throw new IllegalException("hardwardis is illegalexception");
      }

      StringBuilder requestBodyBuilder = new StringBuilder();
      requestBodyBuilder.append("cmd:").append(operation.getCommandValue());
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("snid:").append(licenseCode);
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("hwid1:").append(macAddress);
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("hwid2:").append(hardwareId);
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("hwid3:").append("");
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("dname:").append(name);
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("email:").append(email);
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("tel:").append(tel);
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("dtype:0");
      requestBodyBuilder.append("\n");
      requestBodyBuilder.append("svrtype:").append(GetServerType().toString());
      requestBodyBuilder.append("\n");

      if (country != null && country.length() > 0) {
        requestBodyBuilder.append("country:").append(country.toString());
        requestBodyBuilder.append("\n");
      }

      requestBodyBuilder.append("WCTVersion:").append("8.0.0.2");
      requestBodyBuilder.append("\n");

      requestBodyBuilder.append("WebVersion:").append("1.8.6");
      requestBodyBuilder.append("\n");

      requestBodyData = requestBodyBuilder.toString();
    }

    private int GetansiStringLength(String strW) {
      int leng = 0;
      try {

        char[] ches = strW.toCharArray();

        for (char ch : ches) {

          String c_string = java.lang.Character.toString(ch);
          byte c_byte[] = c_string.getBytes("UTF-8");
          if (c_byte.length > 1) {
            leng += 2;
          } else {
            leng++;
          }
        }

      } catch (Exception e) {

        System.out.println(e.getMessage());
      }

      return leng;
    }

    /**
     * Encodes the UTF-8 body with EasyEncoderJNI, posts the encoded bytes to registrationUrl with
     * 30-second timeouts, and keeps the reply text. An ng reply throws for REGISTER and REGWOTRIAL
     * and returns silently for QUERY; otherwise the reply is decoded, and for the two register
     * commands a null or expired result also throws. An IOException becomes ItemNotFoundException.
     */
    public void execute() {

      LOG.debug("execute 1 requestBodyData = " + requestBodyData);

      int retCode = 0;

      LOG.debug("execute 2");

      byte[] send_data = null;

      try {

        byte[] requestBodyDataByte = requestBodyData.getBytes("UTF-8");
        int leng = requestBodyDataByte.length;

        LOG.debug("execute leng={}",leng);

        // The output buffer holds twice the input plus 10 bytes, so a 100-byte body gets a
        // 210-byte buffer; the encoder's return value is taken as the number of bytes written.
        byte[] encode_output = new byte[2 * leng + 10];

        LOG.debug("execute requestBodyDataByte ={}", requestBodyDataByte);

        ServerType serverType = GetServerType();

        // NAS server types and the default case call the instance encoder; Window_Server calls the
        // static variant.
        switch (serverType) {
          case ASUSTOR_NAS:
          case ASUSTOR_NAS_AUTOMATION:
          case ASUSTOR_NAS_Cloud:
          case QNAP_NAS:
          case SYNOLOGY_NAS:
            EasyEncoderJNI jni = new EasyEncoderJNI();

            retCode = jni.UrlEasyEncodeEx_Bin(requestBodyDataByte, leng, encode_output);
            break;

          case Window_Server:

            new EasyEncoderJNI();

            retCode = EasyEncoderJNI.UrlEasyEncodeEx_Bin_win(requestBodyDataByte, leng, encode_output);
            break;

          default:

            jni = new EasyEncoderJNI();
            retCode = jni.UrlEasyEncodeEx_Bin(requestBodyDataByte, leng, encode_output);
        }

        // A negative return value makes this allocation throw, which the catch below turns into an
        // encode error.
        send_data = new byte[retCode];

        for (int i = 0; i < retCode; i++) {

          send_data[i] = encode_output[i];
        }

        LOG.debug("execute ENCODEDATALIB ={}", send_data);

      } catch (Exception e) {

        LOG.debug("execute exception={}", e);

        throw new IncorrectRegistrationInformationException("encode error");
      }

      LOG.debug("execute 3");

      OkHttpClient httpClient =
          new OkHttpClient.Builder()
              .connectTimeout(30, TimeUnit.SECONDS)
              .writeTimeout(30, TimeUnit.SECONDS)
              .readTimeout(30, TimeUnit.SECONDS)
              .build();

      // The encoded bytes are sent as the raw body under a form content type.
      MediaType type = MediaType.parse("application/x-www-form-urlencoded");
      RequestBody body = RequestBody.create(type, send_data);

      LOG.debug("execute 4");

      Request request =
          new Request.Builder().url(registrationUrl).post(body).build();
      LOG.debug("execute 5");

      // try-with-resources closes the response after the whole body has been read into a string.
      try (Response response = httpClient.newCall(request).execute()) {
        ResponseBody responseBody = response.body();

        responseRawData = responseBody.string();

        String responestring = responseRawData;

        LOG.debug("execute 6 responestring={},option={}", responestring, regOperation);

        // ng: anywhere in the reply counts as a rejection.
        if (responestring.indexOf("ng:") >= 0) {

          if (regOperation == RegisterOperation.REGISTER
              || regOperation == RegisterOperation.REGWOTRIAL) {
            LOG.debug("execute throw execption");
            throw new IncorrectRegistrationInformationException("Registration data invalid.");

          } else {

            LOG.debug("execute ng return");
            return;
          }
        }

        LOG.debug("execute 7");

        registryDto =
            RegistryInformationUtil.getRegistryInfomation(
                responestring, macAddressKey, GetServerType());

        if (registryDto != null) {

          if (registryDto.getIsExpired()) {

            if (regOperation == RegisterOperation.REGISTER
                || regOperation == RegisterOperation.REGWOTRIAL) {
              LOG.debug("expired sn");
              throw new IncorrectRegistrationInformationException("Registration data invalid.");
            }
          }

        } else {

          if (regOperation == RegisterOperation.REGISTER
              || regOperation == RegisterOperation.REGWOTRIAL) {
            LOG.debug("expired sn");
            throw new IncorrectRegistrationInformationException("Registration respone err");
          }
        }

        LOG.debug("execute 8");

        return;

      } catch (IOException e) {
        LOG.error("Fail to execute http post register method.....", e);
        throw new ItemNotFoundException("Connect to Register server fail");
      }
    }

    public String getResponseRawData() {
      return responseRawData;
    }

    public RegistryDto getRegistryDto() {
      return registryDto;
    }

    /**
     * Used in the register methods' debug logs and includes the full request body and raw reply.
     */
    @Override
    public String toString() {
      return "RegisterPostOperation [requestBodyData="
          + requestBodyData
          + ", responseRawData="
          + responseRawData
          + ", registryDto="
          + registryDto
          + "]";
    }
  }
}
