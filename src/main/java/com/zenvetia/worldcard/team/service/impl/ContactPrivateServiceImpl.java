/*
 * Handles the private side of contacts: creating, updating, soft-deleting, merging and moving
 * contacts, per-account category membership, contact limits, image rows and files, CRM export
 * status, and paged or incremental reads for clients. createContact and updateContact both pass
 * through updateContactAndSaveToDB, which writes, in this order, the image slots, the text
 * sub-records with their derived simple info, full text and SHA1, then shares and categories.
 * Category changes end in the private updateCategoriesOfContact. It keeps the account's
 * Contactstatusforaccount row, its private contact count and the static sync queues in step with
 * membership. getContactsModifiedByAccount pages contacts by modify time and status rows by status
 * update time, then merges the two through addlost. Limits read from global info values are
 * checked before a contact is created, changes owner or enters an account's private area.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.zenvetia.worldcard.team.Utils.CollectionUtil;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.ListObjectPaginator;
import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.TimeUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactAddressDao;
import com.zenvetia.worldcard.team.dao.ContactCustomDataDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactDateDao;
import com.zenvetia.worldcard.team.dao.ContactEmailDao;
import com.zenvetia.worldcard.team.dao.ContactIMDao;
import com.zenvetia.worldcard.team.dao.ContactImageActionLogDao;
import com.zenvetia.worldcard.team.dao.ContactImageContentDao;
import com.zenvetia.worldcard.team.dao.ContactImageDao;
import com.zenvetia.worldcard.team.dao.ContactJobinfoDao;
import com.zenvetia.worldcard.team.dao.ContactNameDao;
import com.zenvetia.worldcard.team.dao.ContactPhoneDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactSocialDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dao.ContactUrlDao;
import com.zenvetia.worldcard.team.dao.ContactfulltextDao;
import com.zenvetia.worldcard.team.dao.CustomFieldDao;
import com.zenvetia.worldcard.team.dao.PicklistContentDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.AccountInfoLess;
import com.zenvetia.worldcard.team.dto.CRMSettingsDto;
import com.zenvetia.worldcard.team.dto.CategoryInfo;
import com.zenvetia.worldcard.team.dto.ContactForSyncList;
import com.zenvetia.worldcard.team.dto.ContactIMInfo;
import com.zenvetia.worldcard.team.dto.ContactInfoForEs;
import com.zenvetia.worldcard.team.dto.ContactInfoForRequest;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactProfile;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDto;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDuplicate;
import com.zenvetia.worldcard.team.dto.ContactStatusForAccountDto;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactcustomdataInfo;
import com.zenvetia.worldcard.team.dto.ContactdateInfo;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactimageInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.dto.ContactsocialInfo;
import com.zenvetia.worldcard.team.dto.ContacturlInfo;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactaddress;
import com.zenvetia.worldcard.team.entity.Contactcustomdata;
import com.zenvetia.worldcard.team.entity.Contactdate;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.entity.Contactfulltext;
import com.zenvetia.worldcard.team.entity.Contactim;
import com.zenvetia.worldcard.team.entity.Contactimage;
import com.zenvetia.worldcard.team.entity.ContactimageActionLog;
import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactphone;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactsocial;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.entity.Contacturl;
import com.zenvetia.worldcard.team.entity.Customfield;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.entity.PicklistContent;
import com.zenvetia.worldcard.team.enums.ActionType;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.ContactFieldType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.ContactPhoneType;
import com.zenvetia.worldcard.team.enums.ContactUrlType;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.enums.CustomFieldContactAttribute;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import com.zenvetia.worldcard.team.enums.SupportCRM;
import com.zenvetia.worldcard.team.enums.UpdateComponent;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.enums.WctSystemExceptionType;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactOwningException;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactPrivateException;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactTotalException;
import com.zenvetia.worldcard.team.exception.RecordUpdateException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.exception.ResourceLockedException;
import com.zenvetia.worldcard.team.exception.SpecifiedGuidConflictException;
import com.zenvetia.worldcard.team.exception.UploadFileException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.CRMOperationService;
import com.zenvetia.worldcard.team.service.CategoryService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ContactPublicService;
import com.zenvetia.worldcard.team.service.ElasticSearchService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SessionService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.service.SystemSettingService;
import com.zenvetia.worldcard.team.web.api.vo.ContactCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactForSync;
import com.zenvetia.worldcard.team.web.api.vo.ContactInfoExVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactInfoVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactInfoVoForWCT;
import com.zenvetia.worldcard.team.web.api.vo.ContactUpdateVo;
import com.zenvetia.worldcard.team.web.api.vo.GuidWithData;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.ItemBasicVo;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.zenvetia.worldcard.team.web.api.vo.SubscriptionPeriod;
import com.zenvetia.worldcard.team.web.api.vo.response.PageResult;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.exception.DataException;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction, so a runtime exception thrown here, such as
 * RecordUpdateException, rolls back that call's changes.
 *
 * The class-level transaction covers every public method. Methods that override it also roll back
 * on checked exceptions, not only on runtime ones.
 *
 * Class-level transactions roll back only on unchecked exceptions; the methods marked rollbackFor
 * = Exception.class also roll back on checked ones such as IOException.
 *
 * Private-side contact operations: moving contacts between accounts, contact limits, image file
 * and content handling, and CRM export status.
 */
@Service
@Transactional
public class ContactPrivateServiceImpl implements ContactPrivateService {

	private static final Logger LOG = LoggerFactory
			.getLogger(ContactPrivateServiceImpl.class);

	@Autowired 
	private ContactPublicService contactPublicService;
	@Autowired
	private GlobalInfoService globalInfoService;
	@Autowired
	private ContactDao contactDao;
	@Autowired
	private RegistryService registryService;
	@Autowired
	private SubscriptionService subscriptionService;
	@Autowired
	private CustomFieldDao customFieldDao;
	@Autowired
	private AccountDao accountDao;
	@Autowired
	private CategoryDao categoryDao;
	@Autowired
	private ContactfulltextDao contactfulltextDao;
	@Autowired
	private SessionService sessionService;
	@Autowired
	private AccountPrivateSettingService accountPrivateSettingService;
	@Autowired
	private SystemSettingService systemSettingService;
	@Autowired
	private CategoryService categoryService;
	@Autowired
	private ContactImageDao contactImageDao;
	@Autowired
	private ContactImageContentDao contactImageContentDao;
	@Autowired
	private ContactNameDao contactNameDao;
	@Autowired
	private ContactAddressDao contactAddressDao;
	@Autowired
	private ContactDateDao contactDateDao;
	@Autowired
	private ContactPhoneDao contactPhoneDao;
	@Autowired
	private ContactJobinfoDao contactJobinfoDao;
	@Autowired
	private ContactEmailDao contactEmailDao;
	@Autowired
	private ContactIMDao contactIMDao;
	@Autowired
	private ContactUrlDao contactUrlDao;
	@Autowired
	private ContactSocialDao contactSocialDao;
	@Autowired
	private ContactCustomDataDao contactCustomDataDao;
	@Autowired
	private ContactSimpleInfoDao contactSimpleInfoDao;
	@Autowired
	private ContactStatusForAccountDao contactStatusForAccountDao;
	@Autowired
	private PicklistContentDao picklistContentDao;
	/**
	 * Manager for stored card image files. getFullyPath and getRelativePath convert between the
	 * relative paths kept in image rows and absolute paths on disk.
	 */
	@Autowired
	private PathManager cardPathManager;
	@Autowired
	private ElasticSearchService elasticSearchService;
	@Autowired
	@Qualifier("accountInfoDtoMapper")
	private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

	/**
	 * Raw text of the KeepContactImage property. KeepContactImage() compares it with "false"
	 * ignoring case, and clearContactContentImageByTypes uses the result to choose between
	 * detaching and deleting image rows.
	 */
	@Value("${KeepContactImage}")
	private String keepContactImage;
	@Autowired
	private ContactImageActionLogDao contactImageActionLogDao;
	
    /**
     * Manager for the temporary upload area, keyed by a temporary file guid.
     * saveFileToTempFolder(String, InputStream) and setContactContentImageFromTempFile use it.
     */
    @Autowired
    private PathManager temporaryPathManager;

	/**
	 * Sets the corrected flag and saves, with no timestamp change, so sync readers that page by
	 * modify time do not see this change. An unknown guid throws ItemNotFoundException, which
	 * rolls back under the class transaction.
	 */
	@Override

	public void setContactCorrect(String contactGuid, boolean IsCorrect) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
           throw new ItemNotFoundException("Contact not found.");
		}
        contact.setIsCorrected(IsCorrect);
        contactDao.save(contact);
	}

	/**
	 * An unknown guid counts as deleted and returns true, so callers cannot tell a missing contact
	 * from a soft-deleted one.
	 */
	@Override
	public boolean IsContactDeleted(String contactGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
           return true;
		}
        return contact.getIsDeleted();
 
	}

	/**
	 * Creates three sample contacts for a new account, one per bundled language resource pair, in
	 * the order traditional Chinese, English, simplified Chinese. Each call catches and logs its
	 * own failures, so one broken resource does not stop the others. createContact is called on
	 * this same object, so its own transactional settings do not apply and it runs inside this
	 * method's transaction.
	 */
	@Override
	public void CreateDefaultContact(String accountGuid, String companyGuid) {

		CreateOneCountryContact(accountGuid, companyGuid, "default_card_image/chinese_TC.JPG",
				"default_card_json/chinese_TC.json");
		CreateOneCountryContact(accountGuid, companyGuid, "default_card_image/english.JPG", "default_card_json/english.json");

		CreateOneCountryContact(accountGuid, companyGuid, "default_card_image/chinese_SC.JPG", "default_card_json/chinese_SC.json");
	}
		
	
	
	/**
	 * Turns two classpath resources into one contact. The JPG is stored as a database image row,
	 * the JSON is read with Gson into a ContactCreationVo, and createContact receives that row's
	 * guid as the front image. Any exception is logged and swallowed here, including the
	 * NullPointerException that follows when getResource returns null for a missing resource.
	 */
	private void CreateOneCountryContact(String accountGuid, String companyGuid,String imageName,String JsonName)
	{
		LOG.debug("CreateDefaultContact accountGuid={} imageName ={},JsonName={}",accountGuid,imageName,JsonName);
		
		try {
			ClassLoader classLoader = this.getClass().getClassLoader();
			String url = classLoader.getResource(JsonName).getFile();
			// Resource URLs percent-encode characters such as spaces. Decoding turns "%20" back
			// into a space, so the File below points at the real path.
			url = URLDecoder.decode(url, "UTF-8");
			File file = new File(url);
			url = file.getAbsolutePath();

			LOG.debug("GetSUBSCRIPTION_URL in URL={}", url);

			Path ContactJsonFile = Paths.get(url);
				
			String imageNameurl = classLoader.getResource(imageName).getFile();
			imageNameurl = URLDecoder.decode(imageNameurl, "UTF-8");
			File imageNamefile = new File(imageNameurl);
			imageNameurl = imageNamefile.getAbsolutePath();

			LOG.debug("GetSUBSCRIPTION_URL in URL={}", imageNameurl);

			Path JpgFile = Paths.get(imageNameurl);

			// The image row is stored before the JSON file is checked. When the JSON file is
			// missing, that row stays with no contact attached.
			String FrontfileID = saveFileToTempFolder(JpgFile);
			LOG.debug("CreateDefaultContact engFront={}", FrontfileID);

			// When the JSON path does not exist, nothing more happens and nothing is logged.
			if (Files.exists(ContactJsonFile)) {
					
				LOG.debug("CreateDefaultContact 1");

				try (FileReader fr = new FileReader(ContactJsonFile.toFile())) {
					LOG.debug("CreateDefaultContact 2");

					Gson gson = new Gson();

					ContactCreationVo vo = gson.fromJson(fr, ContactCreationVo.class);

					// Creator and sole share target are forced to the new account whatever the
					// JSON holds. Owner and category owner stay as read, and createContact falls
					// back to the creator for either one when it is empty.
					vo.setCreatorAccountGuid(accountGuid);

					String[] shareToAccountGuids = new String[] { accountGuid };

					vo.setShareToAccountGuids(shareToAccountGuids);
					LOG.debug("CreateDefaultContact vo=",vo);
					// createContact throws RequestArgumentNotValidException on a null client
					// created time, so it is set to now before the call.
					vo.setClientCreatedTime(DateTime.now());

					// Rear and logo guids are null. setContactContentImageByType returns at once
					// for an empty guid, so those slots stay empty after their clear step.
					String contactid = createContact(vo, FrontfileID, null, null, companyGuid);

					LOG.debug("CreateDefaultContact createcontact finish contactid ={}", contactid);
				} catch (IOException ex) {
					LOG.debug("CreateDefaultContact IOException={}", ex);
				}
			}
		} catch (Exception ee) {

			LOG.error("CreateDefaultContact Exception=" + ee.getMessage());
		}
	}

	/**
	 * Reads the whole file into memory and stores the bytes as a new image content row through
	 * createContactImage; no file is written. Returns that row's guid. An IOException becomes
	 * UploadFileException, which is unchecked and so rolls back the surrounding transaction.
	 */
	private String saveFileToTempFolder(Path filePath) {

		LOG.debug("saveFileToTempFolder filePath={}", filePath);

		String tempGuid = null;

		try {

			LOG.debug("saveFileToTempFolder 1");
			
			byte[] fileContent = Files.readAllBytes(filePath);
				
			LOG.debug("saveFileToTempFolder 2");

			tempGuid = createContactImage(fileContent);

			LOG.debug("saveFileToTempFolder 3");
			return tempGuid;
		} catch (IOException e) {
			throw new UploadFileException("Save to temp folder failed. Reason: " + e.toString());
		}

		
	}
	
	/**
	 * Builds a reduced request view that holds only company-level data: company names and
	 * pronunciations from every job entry, MAIN, BUSINESS_FAX and BUSINESS_TEL phones, BUSINESS
	 * addresses, BUSINESS URLs and the uniform number. A list stays unset when the contact has no
	 * items of that kind. It is set to an empty list when items exist but none pass the type
	 * filter. Returns null for an unknown guid.
	 */
	@Override
	public ContactInfoForRequest getContactInfoByGuid_SameCompany(String contactGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			return null;
		}

		ContactInfoForRequest result = new ContactInfoForRequest();

		if (!CollectionUtils.isEmpty(contact.getContactjobinfos())) {
			List<ContactjobinfoInfo> infos = contact.getContactjobinfos().stream()
					.map(job -> {
						ContactjobinfoInfo info = new ContactjobinfoInfo();
						info.setCompanyName(job.getCompanyName());
						info.setCompanyPronunce(job.getConpanyPronunce());
						return info;
					}).collect(Collectors.toList());

			result.setJobinfos(infos);
		}
		
		if (!CollectionUtils.isEmpty(contact.getContactphones())) {
			List<ContactphoneInfo> infos = contact.getContactphones().stream()
					.filter(p -> ContactPhoneType.MAIN.equals(p.getPhoneType()) ||
							ContactPhoneType.BUSINESS_FAX.equals(p.getPhoneType()) ||
							ContactPhoneType.BUSINESS_TEL.equals(p.getPhoneType()))
					.map(p -> {
						ContactphoneInfo info = new ContactphoneInfo();
						info.setType(p.getPhoneType());
						info.setValue(p.getPhoneValue());
						return info;
					}).collect(Collectors.toList());

			result.setPhones(infos);
		}

		if (!CollectionUtils.isEmpty(contact.getContactaddresses())) {
			List<ContactaddressInfo> infos = contact.getContactaddresses().stream()
					.filter(a -> ContactFieldType.BUSINESS
							.equals(a.getAddressType()))
					.map(a -> {
						ContactaddressInfo info = new ContactaddressInfo();
						info.setCity(a.getCity());
						info.setCountryCode(a.getCountryCode());
						info.setCountryName(a.getCountryName());
						info.setState(a.getState());
						info.setStreet(a.getStreet());
						info.setZip(a.getZip());
						info.setAddressFormat(a.getAddressFormat());
						info.setType(a.getAddressType());
						return info;
					}).collect(Collectors.toList());

			result.setAddresses(infos);
		}

		if (!CollectionUtils.isEmpty(contact.getContacturls())) {
			List<ContacturlInfo> infos = contact.getContacturls().stream()
					.filter(u -> ContactUrlType.BUSINESS.equals(u.getUrlType()))
					.map(u -> {
						ContacturlInfo info = new ContacturlInfo();
						info.setType(u.getUrlType());
						info.setValue(u.getUrlValue());
						return info;
					}).collect(Collectors.toList());

			result.setUrls(infos);
		}

		result.setUniformNumber(contact.getUniformNumber());

		return result;
	}
	
	/**
	 * Returns null instead of throwing for an unknown guid. All mapping is done by the
	 * ContactInfoVo constructor.
	 */
	@Override
	public ContactInfoVo getContactInfoVoByGuid(String contactGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			return null;
		}
		return new ContactInfoVo(contact);
	}	
	
	/**
	 * Adds several things to the base view: the creator and editor display names, every account
	 * the contact is shared with, the categories of accountGuid that hold the contact and are not
	 * deleted, and a favorite flag. The creator and editor accounts must exist, since their
	 * display names are read without a null check.
	 */
	@Override
	public ContactInfoVoForWCT getContactInfoVoForWCTByGuid(String contactGuid, String accountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			return null;
		}
		ContactInfoVoForWCT retVo = new ContactInfoVoForWCT(contact);
		
		Account creator = accountDao.findOne(contact.getCreatorGuid());
		Account editor = accountDao.findOne(contact.getEditorguid());
		retVo.setCreatorName(creator.getDisplayName());
		retVo.setEditorName(editor.getDisplayName());
					
		List<Account> accounts = contact.getAccountsCanView();
		if (accounts != null) {
			List<AccountInfoLess> accountInfos = accounts.stream()
					.map(a -> new AccountInfoLess(a))
					.collect(Collectors.toList());
			retVo.setBeSharedAccounts(accountInfos);
		}
		
		Account myAccount = accountDao.findOne(accountGuid);
		List<CategoryInfo> belongMyCategoryInfos = categoryDao
				.findByOwnerAndContactGuid(myAccount, contact.getGuid())
				.stream().filter(c -> !c.isDeleted()).map(c -> new CategoryInfo(c))
                .collect(Collectors.toList());
		retVo.setBelongCategories(belongMyCategoryInfos);
		
		// beFavorite is set only when one of those live categories has type FAVORITE. Otherwise it
		// keeps whatever the ContactInfoVoForWCT constructor gave it.
		if (belongMyCategoryInfos.stream().anyMatch(c -> CategoryType.FAVORITE.equals(c.getCategoryType()))) {
			retVo.setBeFavorite(true);
		}
		
		return retVo;
	}	
	
	/**
	 * Protects newer server data from being overwritten. TimeUtil.GetAfter combines the contact's
	 * modify time and this account's status update time. If the result is later than the client's
	 * modifyTime, RecordUpdateException is thrown and the call rolls back; equal times pass. The
	 * account must have a status row for the contact, because its update time is read without a
	 * null check.
	 */
	@Override
	public void verifyModifyTime(String contactGuid, DateTime modifyTime,String AccountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException(
					"Contact not found.");
		}
		Account curAccount = accountDao.findOne(AccountGuid);
		Contactstatusforaccount contactStatus= contactStatusForAccountDao.findFirstByAccountAndContact(curAccount,contact);		
		LOG.debug("contactStatus:{}", contactStatus);
		LOG.debug("contact.getModifyTime():{}", contact.getModifyTime());
		LOG.debug("contactStatus.getStatusupdatetime():{}", contactStatus.getStatusupdatetime());
		
		DateTime contactTime = TimeUtil.GetAfter(contact.getModifyTime(),contactStatus.getStatusupdatetime());
		
		
		if (contactTime.isAfter(modifyTime)) {
			throw new RecordUpdateException("Contact is newer thad client");
		}
	}


	/**
	 * Returns null when the contact is unknown, soft-deleted globally, or marked removed from this
	 * account's private area. The account's status row must exist. The detail view comes from
	 * getContactInfoVoForWCTByGuid, which loads the contact again, and is then wrapped together
	 * with the status row.
	 */
	@Override
	public ContactInfoExVo getContactInfoExByGuid(String contactGuid, String curAccountID) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			return null;
		}
			
		Account curAccount = accountDao.findOne(curAccountID);

		Contactstatusforaccount contactStatus= contactStatusForAccountDao.findFirstByAccountAndContact(curAccount,contact);		
		
		if (contact.getIsDeleted() || contactStatus.getIsdeletedfromaccount()) {
			return null;
		}	
		ContactInfoVoForWCT retVo = getContactInfoVoForWCTByGuid(contactGuid, curAccountID);
		ContactInfoExVo retVoEx =new ContactInfoExVo(retVo,contactStatus,contact);
		LOG.debug("getContactInfoExByGuid ContactInfoExVo ={}", retVoEx);
		return retVoEx;
		
	}

    /**
     * Returns one page of incremental sync data for an account. It reads contacts in the account's
     * ALL category ordered by modify time and the account's status rows ordered by status update
     * time, then merges them through addlost. lastRecordTime is the cursor for the next call, and
     * isNeedContinue says whether more may follow. The first-sync path treats a page of exactly
     * 300 as full, while the later path compares with MaxCount.
     */
    @Override
    public ContactForSyncList getContactsModifiedByAccount(DateTime LastRecTime ,
                                                           String curAccountID,
                                                           boolean isFirstTimeSync,
                                                           boolean isGetDeleted,
                                                           DateTime getDeleteFromTime,
                                                           int MaxCount,
                                                           DateTime DataSeekTime,
                                                           boolean IsContinueSeek)
    {
        // Returned as built when the account or its ALL category is missing; no contact list is
        // assigned to it in that case.
        ContactForSyncList  contactForSyncList = new ContactForSyncList();

        List<ContactForSync> contacts = null;
        List<Contactstatusforaccount> contactStatusList= null;
        try
        {
            LOG.debug("getModifyContactsByAccount start LastRecTime ={}, curAccountID ={},isFirstTimeSync ={}," +
                            "isGetDeleted ={},getDeleteFromTime ={},MaxCount ={},DataSeekTime ={},IsContinueSeek ={}",
                    LastRecTime,curAccountID,isFirstTimeSync,isGetDeleted,getDeleteFromTime,MaxCount,DataSeekTime,IsContinueSeek);
            Account curAccount =accountDao.findOne(curAccountID);
            if (curAccount ==null)
            {
               return contactForSyncList;
            }
            Category cateAll = null;
            LOG.debug("getModifyContactsByAccount curAccount cates= {}",curAccount.getCategories());
            // The ALL category is looked up among the account's own categories, and only the first
            // match is used.
            Optional<Category>  categoryGet = curAccount.getCategories().stream().filter(cate -> cate.getCategoryType() ==  CategoryType.ALL).findFirst();
            LOG.debug("getModifyContactsByAccount get cates= {}",categoryGet);
            if (categoryGet.isPresent() ) {
                cateAll = categoryGet.get();
            }
            LOG.debug("getModifyContactsByAccount 1");
            if(cateAll == null)
            {
               return contactForSyncList;
            }

            // Default cursor. Every branch below replaces it, so the caller gets this value only
            // when an exception ends the method early.
            contactForSyncList.setlastRecordTime(TimeUtil.GetZeroTime());
            LOG.debug("getModifyContactsByAccount Category all= {}",cateAll);

            if (isFirstTimeSync)
            {
                LOG.debug("isFirstTimeSync = true");
                // Both requests ask for the first page of MaxCount rows in ascending time. The
                // last element of each page is therefore its newest row and can serve as the
                // cursor.
                Sort sort = new Sort(new Sort.Order(Sort.Direction.ASC, "modifytime"));
                PageRequest pageRequest = new PageRequest(0, MaxCount, sort);
                Sort sortstatus = new Sort(new Sort.Order(Sort.Direction.ASC, "statusupdatetime"));
                PageRequest pageRequestStatus = new PageRequest(0, MaxCount, sortstatus);

                if (!isGetDeleted)
                {
                    LOG.debug("isGetDeleted 1 = false");
                    DateTime StartTime = null;
                    // A continuing seek resumes from DataSeekTime; otherwise the page starts at
                    // LastRecTime.
                    if(!IsContinueSeek )
                    {
                        StartTime = LastRecTime;
                    }
                    else
                    {
                        StartTime = DataSeekTime;
                    }
                    LOG.debug("IsContinueSeek1 = {} StartTime ={} LastRecTime ={} DataSeekTime ={}",IsContinueSeek,StartTime,LastRecTime,DataSeekTime);
                    contacts = contactDao.findSeekByCategorybyOrderModifyTimeLimitCountWithoutDeleted(cateAll.getGuid(),StartTime,pageRequest).map(contact -> new ContactForSync(contact)).getContent();
                    LOG.debug("contacts 1 size={}",contacts.size());
                    // Cases are chosen by page size. The 300 case is a full page only when
                    // MaxCount is 300. Any other size of two or more goes to default, which here
                    // behaves the same as the 300 case.
                    switch (contacts.size())
                    {
                        // No contact changed after StartTime, so the cursor advances through
                        // status rows alone. No status rows ends the sync with the cursor at
                        // DataSeekTime. Exactly 300 asks to continue from the last status time.
                        // Any other count ends the sync at the last status time.
                        case 0:
                        {
                            contactStatusList = contactStatusForAccountDao.findAfterSeekTimeWithoutDeleted(StartTime,curAccount,pageRequestStatus).getContent();
                            LOG.debug("contcontactStatusListacts size={}",contactStatusList.size());
                            switch(contactStatusList.size())
                            {
                                case 0:
                                    contactForSyncList.setisNeedContinue(false);
                                    contactForSyncList.setlastRecordTime(DataSeekTime);
                                    break;
                                case 300:
                                    contactForSyncList.setisNeedContinue(true);
                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                    break;
                                default:
                                    contactForSyncList.setisNeedContinue(false);
                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                    break;
                            }
                            LOG.debug("last record time ={}",contactForSyncList.getlastRecordTime());
                            break;
                        }
                        case 1:
                        {
                            // A single contact whose modify time equals StartTime is handled like
                            // an empty page, because it carries no time beyond the cursor.
                            if (contacts.get(0).getModifyTime().isEqual(StartTime)) {


                                contactStatusList = contactStatusForAccountDao.findAfterSeekTimeWithoutDeleted(StartTime,curAccount,pageRequestStatus).getContent();
                                LOG.debug("contcontactStatusListacts size={}",contactStatusList.size());
                                switch(contactStatusList.size())
                                {
                                    case 0:
                                        contactForSyncList.setisNeedContinue(false);
                                        contactForSyncList.setlastRecordTime(DataSeekTime);
                                        break;
                                    case 300:
                                        contactForSyncList.setisNeedContinue(true);
                                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                        break;
                                    default:
                                        contactForSyncList.setisNeedContinue(false);
                                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                        break;
                                }
                                break;
                            }
                            else
                            {
                                // More contacts may follow. The cursor is set to the last
                                // contact's modify time, and status rows are read only between
                                // StartTime and that cursor. If those fill 300 rows, the cursor
                                // moves back to the last status time so a call starting there
                                // picks up the rest. Example: contacts up to 10:05 and 300 status
                                // rows ending at 10:02 give a cursor of 10:02.
                                contactForSyncList.setisNeedContinue(true);
                                contactForSyncList.setlastRecordTime(contacts.get(contacts.size() - 1).getModifyTime());

                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if (contactStatusList.size() == 300) {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                                }

                                LOG.debug("last record time ={}",contactForSyncList.getlastRecordTime());
                                break;
                            }
                        }
                        // Handled the same way as the multi-contact branch of case 1.
                        case  300:
                        {
                            contactForSyncList.setisNeedContinue(true);
                            contactForSyncList.setlastRecordTime(contacts.get(contacts.size() - 1).getModifyTime());

                            contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                            if (contactStatusList.size() == 300) {

                                contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                            }
                            LOG.debug("last record time 2={}",contactForSyncList.getlastRecordTime());

                            break;
                        }
                        default:
                        {
                            contactForSyncList.setisNeedContinue(true);
                            contactForSyncList.setlastRecordTime(contacts.get(contacts.size() - 1).getModifyTime());

                            contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                            if (contactStatusList.size() == 300) {

                                contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                            }

                            LOG.debug("last record time ={}",contactForSyncList.getlastRecordTime());
                            break;
                        }
                    }
                }
                else
                {
                    LOG.debug("isGetDeleted = true");
                    // Deleted items are wanted. While DataSeekTime is still before
                    // getDeleteFromTime, contacts are read between those two times. Once it is
                    // not, the else branch uses the query variants without the WithoutDeleted
                    // suffix.
                    if(DataSeekTime.isBefore(getDeleteFromTime))
                    {
                        LOG.debug("DataSeekTime = isbefore");
                        DateTime StartTime = null;
                        if(!IsContinueSeek )
                        {
                            StartTime = LastRecTime;
                        }

                        else
                        {
                            StartTime = DataSeekTime;
                        }
                        LOG.debug("IsContinueSeek = {} StartTime ={} LastRecTime ={} DataSeekTime ={}",IsContinueSeek,StartTime,LastRecTime,DataSeekTime);
                        // This contact window is bounded by DataSeekTime and getDeleteFromTime,
                        // not by StartTime. The status reads below still start from StartTime.
                        Page<ContactForSync> contactPage = contactDao.findByCategorybyOrderModifyTimeLimitCountBeforeTime(cateAll.getGuid(),DataSeekTime,getDeleteFromTime,pageRequest).map(contact -> new ContactForSync(contact));
                        // A modifiable ArrayList copy of the page content, which Spring Data
                        // returns as an unmodifiable list.
                        List<ContactForSync> pageContacts =  new ArrayList<ContactForSync>( contactPage.getContent());
                        LOG.debug("contact1 size={}",pageContacts.size());
                        switch (pageContacts.size())
                        {
                            // A full page of 300 continues from the last contact's modify time.
                            // The cursor moves back to the last status time when the status rows
                            // between StartTime and that time also fill 300.
                            case 300:
                            {

                                contactForSyncList.setisNeedContinue(true);
                                contactForSyncList.setlastRecordTime(pageContacts.get(pageContacts.size() - 1).getModifyTime());

                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if (contactStatusList.size() == 300) {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                                }

                                break;
                            }
                            // Fewer than 300 contacts. Status rows are read up to
                            // getDeleteFromTime, and isNeedContinue is true in every case. The
                            // cursor becomes getDeleteFromTime unless the status rows fill 300, in
                            // which case it is the last status time. If the next call passes
                            // getDeleteFromTime as DataSeekTime, the isBefore test fails and the
                            // else branch takes over.
                            default:
                            {
                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, getDeleteFromTime,curAccount,  pageRequestStatus).getContent();

                                contactForSyncList.setisNeedContinue(true);
                                switch (contactStatusList.size())
                                {
                                    case 0:
                                        contactForSyncList.setlastRecordTime(getDeleteFromTime);
                                        break;
                                    case 1:
                                        contactForSyncList.setlastRecordTime(getDeleteFromTime);
                                        break;
                                    case 300:
                                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                        break;
                                    default:
                                        contactForSyncList.setlastRecordTime(getDeleteFromTime);
                                        break;
                                }
                                break;
                            }
                        }

                        contacts =  pageContacts;
                    }
                    else
                    {
                        // DataSeekTime is at or after getDeleteFromTime. Cases are handled as in
                        // the non-deleted branch, except that an empty result leaves the cursor at
                        // StartTime instead of DataSeekTime.
                        LOG.debug("DataSeekTime = isafter");
                        DateTime StartTime = null;
                        if(!IsContinueSeek)
                        {
                            StartTime = LastRecTime;
                        }
                        else
                            StartTime = DataSeekTime;

                        LOG.debug("IsContinueSeek = {} StartTime ={} LastRecTime ={} DataSeekTime ={}",IsContinueSeek,StartTime,LastRecTime,DataSeekTime);
                        Page<ContactForSync> contactPage = contactDao.findSeekByCategorybyOrderModifyTimeLimitCount(cateAll.getGuid(),StartTime,pageRequest).map(contact -> new ContactForSync(contact));
                        List<ContactForSync> pageContacts =  new ArrayList<ContactForSync>( contactPage.getContent());
                        LOG.debug("contact1 size={}",pageContacts.size());

                        switch (pageContacts.size())
                        {
                            case 0:
                            {
                                contactStatusList = contactStatusForAccountDao.findAfterSeekTime(StartTime,curAccount,pageRequestStatus).getContent();
                                LOG.debug("curAccount ,contcontactStatusListacts size={}",curAccount.getDisplayName(),contactStatusList.size());
                                switch(contactStatusList.size())
                                {
                                    case 0:
                                        contactForSyncList.setisNeedContinue(false);
                                        contactForSyncList.setlastRecordTime(StartTime);
                                        break;
                                    case 300:
                                        contactForSyncList.setisNeedContinue(true);
                                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                        break;
                                    default:
                                        contactForSyncList.setisNeedContinue(false);
                                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                        break;
                                }
                                LOG.debug("curAccount = {} LastRecTime {} StartTime {} DataSeekTime {}",curAccount.getDisplayName(),LastRecTime,StartTime,DataSeekTime);
                                break;
                            }
                            case 1:
                            {
                                if (pageContacts.get(0).getModifyTime().isEqual(StartTime)) {

                                    contactStatusList = contactStatusForAccountDao.findAfterSeekTime(StartTime,curAccount,pageRequestStatus).getContent();
                                    LOG.debug("curAccount ,contcontactStatusListacts size={}",curAccount.getDisplayName(),contactStatusList.size());
                                    switch(contactStatusList.size())
                                    {
                                        case 0:
                                            contactForSyncList.setisNeedContinue(false);
                                            contactForSyncList.setlastRecordTime(StartTime);
                                            break;
                                        case 300:
                                            contactForSyncList.setisNeedContinue(true);
                                            contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                            break;
                                        default:
                                            contactForSyncList.setisNeedContinue(false);
                                            contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                            break;
                                    }
                                    LOG.debug("curAccount = {} LastRecTime {} StartTime {} DataSeekTime {}",curAccount.getDisplayName(),LastRecTime,StartTime,DataSeekTime);
                                    break;
                                }else
                                {
                                    contactForSyncList.setisNeedContinue(true);
                                    contactForSyncList.setlastRecordTime(pageContacts.get(pageContacts.size() - 1).getModifyTime());

                                    contactStatusList = contactStatusForAccountDao.findBetweenSeekTime(StartTime, contactForSyncList.getlastRecordTime(),curAccount,  pageRequestStatus).getContent();
                                    if (contactStatusList.size() == 300) {

                                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                                    }

                                    break;
                                }
                            }
                            case  300:
                            {
                                contactForSyncList.setisNeedContinue(true);
                                contactForSyncList.setlastRecordTime(pageContacts.get(pageContacts.size()-1).getModifyTime());

                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTime(StartTime,contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if(contactStatusList.size() == 300)
                                {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                }


                                break;
                            }
                            default:
                            {
                                contactForSyncList.setisNeedContinue(true);
                                contactForSyncList.setlastRecordTime(pageContacts.get(pageContacts.size()-1).getModifyTime());

                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTime(StartTime,contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if(contactStatusList.size() == 300)
                                {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                }
                                break;
                            }
                        }

                        contacts =  pageContacts;
                    }
                }
                LOG.debug("acnt = {} isNeedContinue {} lastRecordTime {}",curAccount.getDisplayName(),contactForSyncList.getisNeedContinue(),contactForSyncList.getlastRecordTime());
                for (ContactForSync conC :contacts)
                {
                    LOG.debug("acnt ={} contact info ={}",curAccount.getDisplayName(),conC);
                }
                for (Contactstatusforaccount conC :contactStatusList)
                {
                    LOG.debug("acnt ={} Contactstatus info ={}",curAccount.getDisplayName(),conC);
                }
                LOG.debug("getModifyContactsByAccount 16");
                // Status rows for contacts already in the page update those entries, and the
                // remaining rows are appended as status-only entries. Unlike the later path, this
                // result is returned without contactForSyncList.sort().
                contacts =addlost(contacts,contactStatusList);

                contactForSyncList.setContactList(contacts);
                LOG.debug("contacts size={}",contacts.size());


                return  contactForSyncList;
            }
            else
            {
                // Regular incremental sync. Contact and status queries start from LastRecTime, or
                // from DataSeekTime when continuing a seek. A full page is judged against MaxCount
                // here.
                LOG.debug(  "getModifyContactsByAccount notfirst 0" +  TimeUtil.PrintCurrentUTCTime());
                Sort sort = new Sort(new Sort.Order(Sort.Direction.ASC, "modifytime"));
                PageRequest pageRequest = new PageRequest(0, MaxCount, sort);
                Sort sortstatus = new Sort(new Sort.Order(Sort.Direction.ASC, "statusupdatetime"));
                PageRequest pageRequestStatus = new PageRequest(0, MaxCount, sortstatus);

                DateTime startTime = null ;
                if (!IsContinueSeek )
                {
                    startTime = LastRecTime;
                    contacts =contactDao.findByCategorybyOrderModifyTimeLimitAfterSetTime(cateAll.getGuid(),LastRecTime,pageRequest).map(contact ->new ContactForSync(contact)).getContent();
                }
                else
                {
                    startTime = DataSeekTime;
                    contacts =contactDao.findByCategorybyOrderModifyTimeLimitAfterSeekTime(cateAll.getGuid(),DataSeekTime,pageRequest).map(contact -> new ContactForSync(contact)).getContent();
                }


                LOG.debug( "getModifyContactsByAccount notfirst 1 contactsCoount={} {} ",contacts.size(), TimeUtil.PrintCurrentUTCTime()) ;

                // bLast: no contact was modified after the start time
                boolean bLast = true;
                // This treats an empty page, or a page where every contact has modify time equal
                // to startTime, as having no newer contact. isEqual compares instants only, so the
                // time zone does not matter.
                if(contacts.size() == 0)
                {
                    bLast = true;
                }
                else if (contacts.size() == 1)
                {
                    if (contacts.get(0).getModifyTime().isEqual(startTime))
                    {
                        bLast = true;
                    }
                    else
                        bLast = false;
                }
                else
                {
                    boolean bSame = true;
                    for (ContactForSync contactForSync : contacts)
                    {
                        if ( !contactForSync.getModifyTime().isEqual(startTime))
                        {
                            bSame = false;
                            break;
                        }
                    }
                    if ( bSame)
                    {
                        bLast = true;
                    }
                    else
                        bLast = false;
                }


                // Newer contacts exist. The cursor goes to the last contact's modify time, and
                // status rows are read only up to that cursor. A full MaxCount page of status rows
                // moves the cursor back to the last status time. Example: MaxCount 300, contacts
                // up to 10:05 and 300 status rows ending at 10:03 give a cursor of 10:03 with
                // isNeedContinue true.
                if (!bLast)
                {
                    LOG.debug("getModifyContactsByAccount notfirst 2");

                    LOG.debug("getModifyContactsByAccount notfirst 3");
                    contactForSyncList.setisNeedContinue(true);
                    contactForSyncList.setlastRecordTime(contacts.get(contacts.size() - 1).getModifyTime());

                    if(!IsContinueSeek )           {
                        LOG.debug("getModifyContactsByAccount notfirst 4");
                        contactStatusList = contactStatusForAccountDao.findBetweenSeekTime(LastRecTime, contactForSyncList.getlastRecordTime() ,curAccount , pageRequestStatus).getContent();

                    }
                    else
                    {
                        LOG.debug("getModifyContactsByAccount notfirst 5");
                        contactStatusList = contactStatusForAccountDao.findBetweenSeekTime(DataSeekTime,contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();


                    }



                    if(contactStatusList.size() == MaxCount)
                    {
                        LOG.debug("getModifyContactsByAccount notfirst 11");
                        contactForSyncList.setisNeedContinue(true);
                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                    }

                }
                else
                {

                    // No newer contact, so status rows alone drive the cursor. A full page
                    // continues from the last status time. A partial page ends the sync at the
                    // last status time, and an empty one ends it at the start time, so the next
                    // call starts again at the same instant.
                    LOG.debug("getModifyContactsByAccount notfirst 10");
                    DateTime StartTime = null;
                    if (!IsContinueSeek)
                    {
                        StartTime = LastRecTime;
                        contactStatusList= contactStatusForAccountDao.findAfterTime(LastRecTime,curAccount, pageRequestStatus).getContent();
                    }
                    else
                    {
                        StartTime = DataSeekTime;
                        contactStatusList= contactStatusForAccountDao.findAfterSeekTime(DataSeekTime,curAccount,pageRequestStatus).getContent();
                    }
                    if (contactStatusList.size() ==  MaxCount)
                    {
                        LOG.debug("getModifyContactsByAccount notfirst 11");
                        contactForSyncList.setisNeedContinue(true);
                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                    }
                    else
                    {
                        contactForSyncList.setisNeedContinue(false);
                        if (contactStatusList.size() > 0)
                        {
                            contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                        }
                        else
                        {
                            contactForSyncList.setlastRecordTime(StartTime);
                        }
                    }
                }


                // After this merge the list can hold entries whose only change was a per-account
                // status update.
                contacts =addlost(contacts,contactStatusList);

                LOG.debug(  "getModifyContactsByAccount notfirst 12" +  TimeUtil.PrintCurrentUTCTime());
                LOG.debug("getModifyContactsByAccount EXIST");
                LOG.debug("contact info in first size={}",contacts.size());
                for (ContactForSync conC :contacts)
                {
                    LOG.debug("contact info ={}",conC);
                }
                contactForSyncList.setContactList(contacts);
                // Ordering is left to ContactForSyncList.sort, which only this path calls.
                contactForSyncList.sort();

                return contactForSyncList;
            }
        }
        catch (Exception ee)
        {
            // Every exception, checked or unchecked, is logged here instead of propagating. The
            // method then falls through and returns the partly filled result.
            LOG.error("get modifyContactInfo exception ={}",ee);
        }

        return contactForSyncList;
    }

    /**
     * Folds per-account status rows into a contact page. For each status row the page is scanned
     * from the end, and the first contact with the same guid takes the time TimeUtil.GetAfter
     * picks from its modify time and the status update time. It also takes its deleted flags from
     * the per-account removal flag. Unmatched rows become status-only entries. Example: page [A,
     * B] with status rows for B and C gives [A, B, C], with B updated in place. A null status list
     * returns the page unchanged; an empty or null page returns only the status entries.
     */
    private List<ContactForSync> addlost(List<ContactForSync> contacts, List<Contactstatusforaccount> contactStatusList) {
        if (contactStatusList == null) {
            return contacts;
        }

        boolean bfound;
        List<Contactstatusforaccount> lostcontactStatusList = new ArrayList<>();
        for (Contactstatusforaccount status : contactStatusList) {
            bfound = false;

            if (contacts != null) {
                int nCount = contacts.size();
                for (int i = nCount - 1; i >= 0; i--) {
                    ContactForSync curC = contacts.get(i);
                    if (Objects.equals(status.getContact().getGuid(), curC.getGuid())) {
                        bfound = true;
                        // modify
                        curC.setModifyTime(TimeUtil.GetAfter(curC.getModifyTime(), status.getStatusupdatetime()));
                        // These two lines depend on their order: deletedFromShare copies whatever
                        // curC.getIsDeleted() returns after setDeleted has run.
                        curC.setDeleted(status.getIsdeletedfromaccount());
                        curC.setDeletedFromShare(curC.getIsDeleted());
                        break;
                    }
                }
            }

            if (!bfound) {
                lostcontactStatusList.add(status);
            }

        }

        if (lostcontactStatusList.size() > 0) {
            LOG.debug("addlost contacts = {},lostcontactStatusList = {}", contacts, lostcontactStatusList);

            List<ContactForSync> lostcontactList = lostcontactStatusList.stream().map(cons -> new ContactForSync(cons)).collect(Collectors.toList());
            LOG.debug("addlost contacts = {},lostcontactList = {}", contacts, lostcontactList);
            if (contacts == null || contacts.size() == 0) {
                contacts = lostcontactList;
            } else {
                // lostcontactList comes from collect and is never null, so a non-empty page always
                // takes the concatenation path, which builds a new list.
                if (lostcontactList != null) {
                    return Stream.concat(contacts.stream(),
                            lostcontactList.stream()).collect(Collectors.toList());
                }
            }

        }

        return contacts;
    }

    //==================================Get Contact Information======================================
    @Override
    public ContactInfoForResponse getContactResponseInfoByGuid(String contactGuid) {
        // Unlike getContactInfoVoByGuid, an unknown guid throws ItemNotFoundException with the
        // guid in the message.
        Contact contact = contactDao.findOne(contactGuid);
        if (contact == null) {
            String eString = String.format("Contact not found. (Guid: %s)", contactGuid);
            throw new ItemNotFoundException(eString);
        }

        return new ContactInfoForResponse(contact);
    }

    @Override
    public List<String> getContactGuidsByCategory(String categoryGuid) {
        // Soft-deleted contacts are included.
        return contactDao.findGuidByCategory_IncludeDeleted(categoryGuid);
    }

    /**
     * Returns an empty list when the account or its ALL category is missing. includeDeleted
     * chooses between the DAO queries that keep or drop soft-deleted contacts.
     */
    @Override
    public List<String> getContactGuidsAllInPrivateByAccount(String accountGuid, boolean includeDeleted) {
        Account account = accountDao.findOne(accountGuid);
        if (account == null) {
            return new ArrayList<>();
        }

        Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.ALL);
        if (categoryAll == null) {
            return new ArrayList<>();
        }

        if (includeDeleted) {
            return contactDao.findGuidByCategory_IncludeDeleted(categoryAll.getGuid());
        } else {
            return contactDao.findGuidByCategory(categoryAll.getGuid());
        }
    }

    /**
     * The page is cut in the database, sorted by GlobalUtils.getSortProperty over the name display
     * order setting. The sort is built before the category is checked. The category's owner is
     * passed on so each row can carry per-account status and CRM fields.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsByCategory(String categoryGuid, PageInfo<ContactField> pageInfo) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();

        PageRequest pageRequest = new PageRequest(pageInfo.getPageIndex(), pageInfo.getNumberPerPage(), GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType));

        Category category = categoryDao.findOne(categoryGuid);
        if (category == null) {
            throw new ItemNotFoundException("Category is not found.");
        }

        Page<Contactsimpleinfo> infoPage = contactSimpleInfoDao.findPageByCategory(categoryGuid, pageRequest);

        return transToContactSimpleInfoDtoPage(infoPage, category.getOwneraccount(), nameDisplayOrderSettingType);
    }

    /**
     * Same as getSimpleContactsByCategory, but uses the DAO query for uncorrected contacts. Only
     * getSimpleContactsUncorrectedByAccount calls it, with the account's ALL category.
     */
    private PageResult<ContactSimpleInfoDto> getSimpleContactsUncorrectedByCategory(String categoryGuid, PageInfo<ContactField> pageInfo) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();

        PageRequest pageRequest = new PageRequest(pageInfo.getPageIndex(), pageInfo.getNumberPerPage(), GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType));

        Category category = categoryDao.findOne(categoryGuid);
        if (category == null) {
            throw new ItemNotFoundException("Category is not found.");
        }

        Page<Contactsimpleinfo> infoPage = contactSimpleInfoDao.findPageWithUncorrectedByCategory(categoryGuid, pageRequest);

        return transToContactSimpleInfoDtoPage(infoPage, category.getOwneraccount(), nameDisplayOrderSettingType);
    }

    /**
     * A missing account or ALL category gives an empty PageResult, not an exception.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsUncorrectedByAccount(String accountGuid, PageInfo<ContactField> pageInfo) {
        Account account = accountDao.findOne(accountGuid);
        if (account == null) {
            return new PageResult<>();
        }

        Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.ALL);
        if (categoryAll == null) {
            return new PageResult<>();
        }
        return getSimpleContactsUncorrectedByCategory(categoryAll.getGuid(), pageInfo);
    }

    /**
     * Turns a database page into DTOs. With no account, plain DTOs are built. With an account, the
     * system CRM setting and the user's CRM settings are read once, and then each row looks up
     * that account's status row. An ItemNotFoundException anywhere in that block falls back to
     * plain DTOs. Totals come from the database page.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> transToContactSimpleInfoDtoPage(Page<Contactsimpleinfo> infoPage, Account account, NameDisplayOrderSettingType nameDisplayOrderSettingType) {

        List<ContactSimpleInfoDto> simpleInfos = new ArrayList<>();

        if (account == null) {
            simpleInfos = infoPage.getContent().stream()
                    .map(s -> new ContactSimpleInfoDto(s, nameDisplayOrderSettingType, s.getContact())).collect(Collectors.toList());

        } else {

            try {

                AccountInfo accountInfo = accountInfoDtoMapper.transformToDto(account);

                // The account is mapped to AccountInfo because getSystemCRM takes the DTO, not the
                // entity.
                SupportCRM supportCRM = systemSettingService.getSystemCRM(accountInfo);
                CRMSettingsDto crmSettingsDto = accountPrivateSettingService.getUserCRMSettings(account.getGuid());


                simpleInfos = infoPage.getContent().stream()
                        .map(s -> {
                            // One status query per contact on the page, so a page of 50 rows
                            // issues 50 lookups.
                            Contactstatusforaccount status = contactStatusForAccountDao.findFirstByAccountAndContact(account, s.getContact());
                            return new ContactSimpleInfoDto(s, nameDisplayOrderSettingType,
                                    s.getContact(),
                                    status,
                                    supportCRM, crmSettingsDto.getUserCRMAccount());
                        }).collect(Collectors.toList());

            } catch (ItemNotFoundException e) {
                LOG.debug("systemSettingService.getSystemCRM() ItemNotFoundException");
                // Without the CRM settings, fall back to the plain simple-info DTOs
                simpleInfos = infoPage.getContent().stream().map(s -> new ContactSimpleInfoDto(s, nameDisplayOrderSettingType, s.getContact())).collect(Collectors.toList());
            }

        }

        return new PageResult<>(
                simpleInfos, infoPage.getTotalElements(), infoPage.getTotalPages());
    }

    /**
     * Returns an empty ContactSimpleInfoDto instead of null when the guid has no simple info row.
     */
    @Override
    public ContactSimpleInfoDto getSimpleContactDtoByGuid(String contactGuid, String accountGuid) {
        List<ContactSimpleInfoDto> dtos = getSimpleContactDtosByGuids(Arrays.asList(contactGuid), accountGuid);
        if (CollectionUtils.isEmpty(dtos)) {
            return new ContactSimpleInfoDto();
        }
        return dtos.get(0);
    }

    /**
     * Name order comes from the given account, or from the no-argument setting when accountGuid is
     * null. DTOs are built with a null contact, so fields read from the contact stay unfilled.
     * Output order follows the DAO result.
     */
    private List<ContactSimpleInfoDto> getSimpleContactDtosByGuids(List<String> contactGuids, String accountGuid) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountGuid == null ? accountPrivateSettingService.getNameDisplayOrderSetting()
                : accountPrivateSettingService.getNameDisplayOrderSettingByAccount(accountGuid);
        List<Contactsimpleinfo> contacts = contactSimpleInfoDao.findByContactGuids(contactGuids);
        if (CollectionUtils.isEmpty(contacts)) {
            return new ArrayList<>();
        }
        return contacts.stream().map(c -> new ContactSimpleInfoDto(c, nameDisplayOrderSettingType, null)).collect(Collectors.toList());
    }

    /**
     * Paging runs in the database over the guid list. No account is passed, so rows carry no
     * per-account status or CRM fields.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactDtoPageByGuids(List<String> contactGuids, PageInfo<ContactField> pageInfo) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        PageRequest pageRequest = new PageRequest(pageInfo.getPageIndex(), pageInfo.getNumberPerPage(), GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType));
        Page<Contactsimpleinfo> infoPage = contactSimpleInfoDao.findPageByContactGuidList(contactGuids, pageRequest);
        return transToContactSimpleInfoDtoPage(infoPage, null, nameDisplayOrderSettingType);
    }

    /**
     * Loads every matching simple info guid, already sorted in the database, then cuts the
     * requested page in memory through transListToContactSimpleInfoDtoPage. The whole guid list is
     * held in memory, and its size is the total count.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getUnCorrectContactofAll(PageInfo<ContactField> pageInfo,
                                                                     IntervalFilter intervalFilter, String companyGuid) {
        LOG.debug("getSimpleContactsByAll ");

        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType); //sort

        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidByAllUnCorrectUndeleted(sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd(), companyGuid);
        LOG.debug("getSimpleContactsByAll allSimpleInfoGuids={} ", allSimpleInfoGuids);

        PageResult<ContactSimpleInfoDto> contactsimpleinfos =
                transListToContactSimpleInfoDtoPage(allSimpleInfoGuids,
                        pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
        LOG.debug("getSimpleContactsByAll contactsimpleinfos ={}", contactsimpleinfos);


        return contactsimpleinfos;
    }

    /**
     * Same guid-list-then-page pattern, filtered by accountGuid in the DAO query instead of by a
     * company guid.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getUnCorrectContactofAccount(String accountGuid, PageInfo<ContactField> pageInfo,
                                                                         IntervalFilter intervalFilter, String companyGuid) {
        LOG.debug("getUnCorrectContactofAccount ");

        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType); //sort


        LOG.debug("getUnCorrectContactofAccount accountGuid={} s={} e={}", accountGuid, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());

        List<String> allSimpleInfoGuids = contactSimpleInfoDao.findGuidByAllUnCorrectUndeletedAndAccount(
                accountGuid, sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        LOG.debug("getUnCorrectContactofAccount allSimpleInfoGuids={} ", allSimpleInfoGuids);

        PageResult<ContactSimpleInfoDto> contactsimpleinfos =
                transListToContactSimpleInfoDtoPage(allSimpleInfoGuids,
                        pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
        LOG.debug("getSimpleContactsByAll contactsimpleinfos ={}", contactsimpleinfos);


        return contactsimpleinfos;
    }

    /**
     * Same guid-list-then-page pattern over all undeleted contacts of the company within the
     * interval.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsByAll(PageInfo<ContactField> pageInfo,
                                                                   IntervalFilter intervalFilter, String companyGuid) {
        LOG.debug("getSimpleContactsByAll ");

        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType); //sort

        List<String> allSimpleInfoGuids = contactSimpleInfoDao.findGuidByAllUndeleted(sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd(), companyGuid);
        LOG.debug("getSimpleContactsByAll allSimpleInfoGuids={} ", allSimpleInfoGuids);

        PageResult<ContactSimpleInfoDto> contactsimpleinfos = transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
        LOG.debug("getSimpleContactsByAll contactsimpleinfos ={}", contactsimpleinfos);


        return contactsimpleinfos;
    }

    /**
     * Pages a presorted guid list in memory. The total is the full list size, an empty list gives
     * an empty PageResult, and only the guids on the requested page are loaded. The IN query does
     * not keep order, so rows are re-sorted by their index in the page slice. Example: slice [g3,
     * g1, g7] with rows returned as g1, g7, g3 ends as g3, g1, g7. A guid with no row shortens the
     * page, but the total still counts it.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> transListToContactSimpleInfoDtoPage(List<String> simpleInfoGuids, int pageSize, Integer pageIndex, NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        LOG.debug("transListToContactSimpleInfoDtoPage  start");
        int totalCount = simpleInfoGuids.size();
        if (totalCount == 0) {
            return new PageResult<>();
        }
        List<String> simpleInfoGuidsInPage = ListObjectPaginator.getPageResult(simpleInfoGuids, pageIndex, pageSize);

        LOG.debug("transListToContactSimpleInfoDtoPage  1");
        List<Contactsimpleinfo> simpleInfosInPage = contactSimpleInfoDao.findByGuidIn(simpleInfoGuidsInPage);
        LOG.debug("transListToContactSimpleInfoDtoPage  2");

        // indexOf is a linear scan, so the cost of this sort grows with the square of the page
        // size; it applies to the page slice, not the whole list.
        Collections.sort(simpleInfosInPage,
                Comparator.comparing(item -> simpleInfoGuidsInPage.indexOf(item.getGuid())));
        LOG.debug("transListToContactSimpleInfoDtoPage  3");
        List<ContactSimpleInfoDto> simpleInfoDtos = simpleInfosInPage.stream()
                .filter(Objects::nonNull)
                .map(cs -> new ContactSimpleInfoDto(cs, nameDisplayOrderSettingType, cs.getContact()))
                .collect(Collectors.toList());
        LOG.debug("transListToContactSimpleInfoDtoPage  4");
        PageResult<ContactSimpleInfoDto> result = new PageResult<>(simpleInfoDtos, totalCount, ListObjectPaginator.calculateTotalPagesCeil(totalCount, pageSize));
        LOG.debug("transListToContactSimpleInfoDtoPage  5");
        return result;
    }

    /**
     * Output order follows the order of the page's contacts in the given list. Totals are based
     * on the full contact list.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> transContactListToContactSimpleInfoDtoPage(List<Contact> contacts, int pageSize, Integer pageIndex, NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        // A contact with no simple info row is dropped from the page, but the total still counts
        // it.
        LOG.debug("transContactListToContactSimpleInfoDtoPage  start");
        int totalCount = contacts.size();
        if (totalCount == 0) {
            return new PageResult<>();
        }
        List<Contact> contactInPage = ListObjectPaginator.getPageResult(contacts, pageIndex, pageSize);

        LOG.debug("transListToContactSimpleInfoDtoPage  1");
        // Simple info rows are loaded by contact entity, for this page only.
        List<Contactsimpleinfo> simpleInfosInPage = contactSimpleInfoDao.findByContactIn(contactInPage);
        LOG.debug("transListToContactSimpleInfoDtoPage  2");

        List<String> contactGuidsInPage = contactInPage.stream().map(Contact::getGuid).collect(Collectors.toList());
        Collections.sort(simpleInfosInPage,
                Comparator.comparing(item -> contactGuidsInPage.indexOf(item.getContact().getGuid())));
        LOG.debug("transListToContactSimpleInfoDtoPage  3");
        List<ContactSimpleInfoDto> simpleInfoDtos = simpleInfosInPage.stream()
                .filter(Objects::nonNull)
                .map(cs -> new ContactSimpleInfoDto(cs, nameDisplayOrderSettingType, cs.getContact()))
                .collect(Collectors.toList());
        LOG.debug("transListToContactSimpleInfoDtoPage  4");
        PageResult<ContactSimpleInfoDto> result = new PageResult<>(simpleInfoDtos, totalCount, ListObjectPaginator.calculateTotalPagesCeil(totalCount, pageSize));
        LOG.debug("transListToContactSimpleInfoDtoPage  5");
        return result;
    }

    /**
     * Selects by owner alone, so owned contacts are listed whatever categories they are in.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsOwnedByAccount(String accountGuid, PageInfo<ContactField> pageInfo,
                                                                            IntervalFilter intervalFilter) {
        LOG.debug("getSimpleContactsOwnedByAccount accountGuid = {} ", accountGuid);

        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType); //sort

        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidOwnedByAccount(accountGuid, sort,
                        intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        LOG.debug("getSimpleContactsOwnedByAccount allSimpleInfoGuids = {} ", allSimpleInfoGuids);
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    /**
     * Resolves the owner's ALL category and passes its guid, the owner and the viewing account to
     * the DAO. An unknown owner or a missing ALL category returns an empty PageResult.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwnerAndAccountCanView(
            String contactOwnerGuid, String canViewAccountGuid, PageInfo<ContactField> pageInfo,
            IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);

        Account contactOwner = accountDao.findOne(contactOwnerGuid);
        if (contactOwner == null) {
            return new PageResult<>();
        }
        Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
        if (categoryAll == null) {
            return new PageResult<>();
        }
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidUncategoryByContactOwnerAndAccountCanView(contactOwnerGuid,
                        categoryAll.getGuid(), canViewAccountGuid, sort, intervalFilter.getTimeStart(),
                        intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    /**
     * Same lookup as the AccountCanView variant, but the DAO query is limited to uncorrected
     * contacts and has no viewer.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwnerAndUnCorrect(
            String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);

        Account contactOwner = accountDao.findOne(contactOwnerGuid);
        if (contactOwner == null) {
            return new PageResult<>();
        }
        Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
        if (categoryAll == null) {
            return new PageResult<>();
        }
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidUncategoryByContactOwnerUnCorrect(contactOwnerGuid,
                        categoryAll.getGuid(), sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    /**
     * Same lookup, with neither a viewer nor a correction filter.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwner(String contactOwnerGuid,
            PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);

        Account contactOwner = accountDao.findOne(contactOwnerGuid);
        if (contactOwner == null) {
            return new PageResult<>();
        }
        Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
        if (categoryAll == null) {
            return new PageResult<>();
        }
        List<String> allSimpleInfoGuids = contactSimpleInfoDao.findGuidUncategoryByContactOwner(contactOwnerGuid,
                categoryAll.getGuid(), sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    /**
     * The category guid goes to the DAO without an existence check, unlike
     * getSimpleContactsByCategory.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> getUnCorrectSimpleContactsByCategoryAndContactOwner(String categoryGuid,
            String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidByCategoryAndContactOwnerAndUnCorrect(categoryGuid, contactOwnerGuid,
                        sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsByCategoryAndContactOwner(String categoryGuid,
            String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidByCategoryAndContactOwner(categoryGuid, contactOwnerGuid, sort,
                        intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsByCategoryAndContactOwnerAndAccountCanView(
            String categoryGuid, String contactOwnerGuid, String canViewAccountGuid,
            PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidByCategoryAndContactOwnerAndAccountCanView(categoryGuid,
                        contactOwnerGuid, canViewAccountGuid, sort, intervalFilter.getTimeStart(),
                        intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

    /**
     * Returns the bytes of the first image of the requested type. They come from the content
     * column when present, otherwise from the file at the stored relative path under the card
     * root. A missing contact, a null image list, a missing type or an empty path throws
     * ItemNotFoundException; an unreadable file throws IOException.
     */
    @Override
    public byte[] getImageContent(String contactGuid, ContactImageType imageType) throws IOException {
        Contact contact = contactDao.findOne(contactGuid);
        if (contact == null) {
            throw new ItemNotFoundException("Contact not found.");
        }

        List<Contactimagewithcontent> images = contact.getContactimagewithcontents();
        if (images == null) {
            throw new ItemNotFoundException("There is no image in this contact.");
        }
        Optional<Contactimagewithcontent> image =
                images.stream().filter(img -> img.getImageType().equals(imageType)).findFirst();
        if (!image.isPresent()) {
            throw new ItemNotFoundException("There is no such type of image in this contact: " + imageType);
        }

        byte[] imageBytes = image.get().getContentData();
        // An empty byte array is treated like null, so a row with zero-length content also falls
        // back to the file.
        if (ArrayUtils.isEmpty(imageBytes)) {
            String contactImageRelativePath = image.get().getFilepath();
            if (StringUtil.IsStringNullorEmpty(contactImageRelativePath)) {
                throw new ItemNotFoundException("The image file path is empty  in this contact.");
            }
            Path imagePath = cardPathManager.getFullyPath(contactImageRelativePath);
            try (InputStream iStream = Files.newInputStream(imagePath)) {
                imageBytes = IOUtils.toByteArray(iStream);
            }
        }
        return imageBytes;
    }

    /**
     * Picks cardCount contacts from the current user's ALL category that have exactly
     * imageNumPerCard images, as one contiguous run that starts at a random index. When fewer
     * contacts match than cardCount, every match is returned. A cardCount of zero gives an empty
     * list.
     */
    @Override
    public List<String> getRandomContactList(int cardCount, int imageNumPerCard) {
        AccountInfo myAccountInfo = SecurityUtils.getCurrentLoginUser();
        Account account = accountDao.findOne(myAccountInfo.getGuid());
        List<Contact> contacts = contactDao.findByCategorytypeOfAccount(account, CategoryType.ALL);
        List<String> randomContactlist =
                contacts.stream().filter(con -> con.getContactimages().size() == imageNumPerCard)
                        .map(c -> c.getGuid()).collect(Collectors.toList());
        LOG.debug("getRandomContactList contactssize ={},cardCount={},imageNumPerCard={},randomContactlistsize",
                contacts.size(), cardCount, imageNumPerCard, randomContactlist.size());
        long nAllCount = randomContactlist.size();
        if (cardCount > nAllCount) {
            return randomContactlist;
        }
        // The window start is drawn from [0, startCount), and the window is cardCount long.
        // Example: 10 matches and cardCount 3 give startCount 8, a start of 0 to 7, and a last index
        // of at most 9. When cardCount equals the match count, startCount is 1 and the start is 0,
        // so the whole list comes back.
        int startCount = (int) nAllCount - cardCount + 1;
        // Math.random() is below 1, so the cast keeps curidx below startCount and the sublist end
        // stays within the match count.
        int curidx = (int) (Math.random() * startCount);

        LOG.debug("getRandomContactList curidx ={} sed={}", curidx, startCount);
        randomContactlist = randomContactlist.subList(curidx, curidx + cardCount);
        return randomContactlist;
    }

    /**
     * Soft-deletes a contact only when no account other than the owner still has it in private;
     * otherwise ResourceLockedException is thrown. If the owner has it, it is first removed from
     * all the owner's categories, which marks the owner's status row removed and lowers the
     * owner's private count. That removal must come before setDeleted, because
     * updateCategoriesOfContact rejects deleted contacts.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteContact(String contactGuid) {
        Contact contact = contactDao.findOne(contactGuid);
        if (contact == null) {
            throw new ItemNotFoundException("Contact is not found.");
        }

        // Lists accounts whose status row is not marked removed, owner included. The owner is
        // taken out of this list before the lock check.
        List<String> accountGuidsHaveThis = getAccountsHaveThisContactInPrivate(contactGuid);
        String ownerGuid = contact.getOwnerAccount().getGuid();
        boolean isInOwnerPrivate = false;

        if (accountGuidsHaveThis.contains(ownerGuid)) {
            accountGuidsHaveThis.remove(ownerGuid);
            isInOwnerPrivate = true;
        }

        if (!CollectionUtils.isEmpty(accountGuidsHaveThis)) {
            throw new ResourceLockedException("Delete fail: Some other accounts have this contact in Private.");
        }

        // Remove it from all of its owner's categories.
        DateTime time = new DateTime();
        if (isInOwnerPrivate) {
            updateCategoriesOfContact(contactGuid, null, ownerGuid, ListSetBehavior.REMOVE_ALL, time);
        }

        contact.setDeleted(true);
        LOG.debug("[Alex Debug modify time] delete contact ({}),setModifyTime: {}",contactGuid,time);
        // The deletion time becomes the modify time, so incremental sync, which pages by modify
        // time, returns the deleted contact.
        contact.setModifyTime(time);
        contactDao.save(contact);
    }

    /**
     * Deletes every text sub-record (names, addresses, dates, jobs, phones, URLs, IMs, emails,
     * socials and custom data) through each DAO. The contact's own lists are not cleared;
     * updateTextPartOfContactAndSaveThemToDB replaces them right afterwards. Images, simple info
     * and full text are left alone.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void cleanAllContactFields(Contact contact) {
        if (!CollectionUtils.isEmpty(contact.getContactnames())) {
            contactNameDao.delete(contact.getContactnames());
        }

        if (!CollectionUtils.isEmpty(contact.getContactaddresses())) {
            contactAddressDao.delete(contact.getContactaddresses());
        }

        if (!CollectionUtils.isEmpty(contact.getContactdates())) {
            contactDateDao.delete(contact.getContactdates());
        }

        if (!CollectionUtils.isEmpty(contact.getContactjobinfos())) {
            contactJobinfoDao.delete(contact.getContactjobinfos());
        }

        if (!CollectionUtils.isEmpty(contact.getContactphones())) {
            contactPhoneDao.delete(contact.getContactphones());
        }

        if (!CollectionUtils.isEmpty(contact.getContacturls())) {
            contactUrlDao.delete(contact.getContacturls());
        }

        if (!CollectionUtils.isEmpty(contact.getContactims())) {
            contactIMDao.delete(contact.getContactims());
        }

        if (!CollectionUtils.isEmpty(contact.getContactemails())) {
            contactEmailDao.delete(contact.getContactemails());
        }

        if (!CollectionUtils.isEmpty(contact.getContactsocials())) {
            contactSocialDao.delete(contact.getContactsocials());
        }

        if (!CollectionUtils.isEmpty(contact.getContactcustomdata())) {
            contactCustomDataDao.delete(contact.getContactcustomdata());
        }
    }

    /**
     * Update the text parts of a Contact and save them into DB. </br>
     * <b>Does not save the Contact itself to the DB</b>
     */
    private void updateTextPartOfContactAndSaveThemToDB(ContactInfoForRequest vo, Contact contact) {
        // Scalar fields are copied first. The note passes through GlobalUtils.getFieldString with
        // a limit of 4096.
        contact.setBirthday(vo.getBirthday());
        contact.setNote(GlobalUtils.getFieldString(vo.getNote(), 4096));
        contact.setNickname(vo.getNickname());
        contact.setUniformNumber(vo.getUniformNumber());
        contact.setRecogLanguageFront(vo.getRecogLanguageFront());
        contact.setRecogLanguageBack(vo.getRecogLanguageBack());

        // Delete everything first before generating new sub items.
        LOG.debug("Before contactNameDao.delete() ({})", contact.getGuid());
        // The old rows must be gone before the generators below save the new set from the request.
        cleanAllContactFields(contact);
        LOG.debug("After contactCustomDataDao.delete() ({})", contact.getGuid());

        // Save separate parts to DB
        List<Contactname> names = generateContactNamesAndSaveToDB(vo.getNames(), contact);
        List<Contactaddress> addresses = generateContactAddressesAndSaveToDB(vo.getAddresses(), contact);
        List<Contactdate> dates = generateContactDatesAndSaveToDB(vo.getDates(), contact);
        List<Contactjobinfo> jobinfos = generateContactJobinfosAndSaveToDB(vo.getJobinfos(), contact);
        List<Contactphone> phones = generateContactPhonesAndSaveToDB(vo.getPhones(), contact);
        List<Contactemail> emails = generateContactEmailsAndSaveToDB(vo.getEmails(), contact);
        List<Contactsocial> socials = generateContactSocialsAndSaveToDB(vo.getSocials(), contact);
        List<Contacturl> urls = generateContactUrlsAndSaveToDB(vo.getUrls(), contact);
        List<Contactim> ims = generateContactIMsAndSaveToDB(vo.getIMs(), contact);
        List<Contactcustomdata> customdatas =
                generateContactCustomdatasAndSaveToDB(vo.getCustomDataList(), contact);
        LOG.debug("After generateContactCustomdatasAndSaveToDB() ({})", contact.getGuid());

        // The new lists are set on the entity before the simple info and full text are built,
        // because both read names, jobs and the other parts through the contact's getters.
        contact.setContactnames(names);
        contact.setContactaddresses(addresses);
        contact.setContactdates(dates);
        contact.setContactjobinfos(jobinfos);
        contact.setContactphones(phones);
        contact.setContactemails(emails);
        contact.setContactsocials(socials);
        contact.setContacturls(urls);
        contact.setContactims(ims);
        contact.setContactcustomdata(customdatas);

        // Update contact simple info
        Contactsimpleinfo simpleInfo = generateContactSimpleInfoAndSaveToDB(contact);
        LOG.debug("After generateContactSimpleInfoAndSaveToDB() ({})", contact.getGuid());

        // Collects the type labels of addresses, phones, IMs, emails, URLs and socials. These stay
        // out of the search text but are hashed with it, so changing only a phone type still
        // changes the text SHA1.
        StringBuilder noNeedSearchString = new StringBuilder();
        // Update fulltext of this contact
        Contactfulltext fulltext = generateContactFulltextAndSaveToDB(contact, noNeedSearchString);
        LOG.debug("After generateContactFulltextAndSaveToDB() ({})", contact.getGuid());
        contact.setContactsimpleinfo(simpleInfo);
        contact.setContactfulltexts(fulltext);

        // Generate text SHA1 (including no_need_search parts)
        contact.setTextSha1(DigestUtils.sha1Hex(fulltext.getTextContent() + noNeedSearchString));
    }

	/**
	 * For each requested slot, images of that type are cleared and then the image row named by the
	 * temp guid is attached. A requested slot with an empty or unknown guid ends up empty, since
	 * the clear runs and nothing is attached. Slots not in updateCompoments are left alone.
	 */
	private void updateImagePartOfContactAndSaveThemToDB (
			List<UpdateComponent> updateCompoments, String tempFrontImageFileGuid, String tempRearImageFileGuid,
			String tempLogoImageFileGuid, Contact contact) {
		LOG.debug("updateImagePartOfContactAndSaveThemToDB 1 ({})", contact.getGuid());
		if(updateCompoments.contains(UpdateComponent.UC_FRONT_IMAGE)) {
			this.clearContactContentImageByTypes(contact, ContactImageType.FRONT);
			setContactContentImageByType(tempFrontImageFileGuid, ContactImageType.FRONT, contact);
		}

		LOG.debug("updateImagePartOfContactAndSaveThemToDB 2 ({})", contact.getGuid());
		if(updateCompoments.contains(UpdateComponent.UC_BACK_IMAGE)) {
			this.clearContactContentImageByTypes(contact, ContactImageType.REAR);
			setContactContentImageByType(tempRearImageFileGuid, ContactImageType.REAR, contact);
		}

		LOG.debug("updateImagePartOfContactAndSaveThemToDB 3 ({})", contact.getGuid());
		if(updateCompoments.contains(UpdateComponent.UC_LOGO)) {
			this.clearContactContentImageByTypes(contact, ContactImageType.LOGO);
			setContactContentImageByType(tempLogoImageFileGuid, ContactImageType.LOGO, contact);
		}
	}

	/**
	 * Applies the requested components in a fixed order: corrected flag, image slots, text with a
	 * new search time, shares, then categories. Shares and categories use one timestamp and both
	 * use OVERWRITE, so the given lists replace the current ones. categoryOwner must be non-null
	 * when UC_CATEGORY is requested, because updateCategoriesOfContact dereferences the receiving
	 * account.
	 */
	private void updateContactAndSaveToDB(
			Contact contact, List<UpdateComponent> updateCompoments, ContactInfoForRequest vo,
			String tempFrontImageFileGuid, String tempRearImageFileGuid, String tempLogoImageFileGuid,
			String[] belongingCategoryGuids, Account categoryOwner, String[] shareToAccountGuids) {

		// A null beCorrected leaves the stored flag unchanged.
		if (vo.getBeCorrected() != null) {
			LOG.debug("Before contact.setCorrected() ({})", contact.getGuid());
			contact.setCorrected(vo.getBeCorrected());
			contactDao.save(contact);
			LOG.debug("After contact.setCorrected() ({})", contact.getGuid());
		}

		LOG.debug("Before updateImagePartOfContactAndSaveThemToDB() ({})", contact.getGuid());
		this.updateImagePartOfContactAndSaveThemToDB(
				updateCompoments, tempFrontImageFileGuid, tempRearImageFileGuid, tempLogoImageFileGuid, contact);
		LOG.debug("After updateImagePartOfContactAndSaveThemToDB() ({})", contact.getGuid());

		if(updateCompoments.contains(UpdateComponent.UC_CONTENT)) {
			LOG.debug("Before updateTextPartOfContactAndSaveThemToDB() ({})", contact.getGuid());
			this.updateTextPartOfContactAndSaveThemToDB(vo, contact);

			// The search modify time is stored as epoch milliseconds.
			Long time = new DateTime().getMillis();
			contact.setModifytimeforsearch(time);
			contactDao.save(contact);
			LOG.debug("After updateTextPartOfContactAndSaveThemToDB() ({})", contact.getGuid());
		}

		DateTime passedTime = new DateTime();
		if(updateCompoments.contains(UpdateComponent.UC_SHARE_ACCOUNT)) {
			// A null or empty array becomes an empty list, and that list is still passed with
			// OVERWRITE.
			List<String> accountGuidList = ArrayUtils.isEmpty(shareToAccountGuids)
					? new ArrayList<String>() : Arrays.asList(shareToAccountGuids);

			LOG.debug("Before contactPublicService.shareContactToAccounts() ({})", contact.getGuid());
			contactPublicService.shareContactToAccounts(
					contact.getGuid(), accountGuidList, ListSetBehavior.OVERWRITE, passedTime);
			LOG.debug("After contactPublicService.shareContactToAccounts() ({})", contact.getGuid());
		}

		if(updateCompoments.contains(UpdateComponent.UC_CATEGORY)) {
			// A null or empty array gives an empty category list. updateCategoriesOfContact then
			// leaves the contact in the owner's ALL category plus OTHER.
			List<Category> categories = ArrayUtils.isEmpty(belongingCategoryGuids)
					? new ArrayList<Category>() : categoryDao.findByGuidList(Arrays.asList(belongingCategoryGuids));

			LOG.debug("Before updateCategoriesOfContact() ({})", contact.getGuid());
			updateCategoriesOfContact(
					contact, categories, categoryOwner, ListSetBehavior.OVERWRITE, passedTime);
			LOG.debug("After updateCategoriesOfContact() ({})", contact.getGuid());
		}
	}

	/**
	 * Applies a client update to an existing contact, then derives flags and timestamps from which
	 * components changed. The contact must exist, since the lookup result is used without a null
	 * check. Each timestamp block below saves the contact. Any exception, including a missing
	 * display time, rolls back the whole update.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	public void updateContact(ContactUpdateVo vo, String contactEditorGuid) {
		Contact contact = contactDao.findOne(vo.getContactGuid());
		List<UpdateComponent> updateCompoments = Arrays.asList(vo.getUpdateComponents());
		Account categoryOwner = StringUtils.isBlank(vo.getCategoryOwnerAccountGuid()) ?
				null : accountDao.findOne(vo.getCategoryOwnerAccountGuid());

		LOG.debug("updatecontact vo={}", vo);
		LOG.debug("[Quill Debug modify time] update contact components: {}", updateCompoments);

		// Category guids are extracted from the item list by
		// GlobalUtils.getGuidArrayFromBasicItems.
		String[] belongingCategoryGuidsArray = GlobalUtils.getGuidArrayFromBasicItems(vo.getBelongingCategories());

		this.updateContactAndSaveToDB(
				contact, updateCompoments, vo, vo.getFrontImageFileGuid(), vo.getRearImageFileGuid(), vo.getLogoImageFileGuid(),
				belongingCategoryGuidsArray, categoryOwner, vo.getShareToAccountGuids());

		/**
		 * 如果参数中有传递是否正式上架标志，设置该标志
		 */
		if(vo.getIsVertify() == true) {
			contact.setIsVertify(true);
		}

		// The corrected flag is recomputed on every update. It is true for content or image
		// changes or an explicit beCorrected of true, and false otherwise, so an update that
		// touches only shares or categories sets it to false.
		if (updateCompoments.contains(UpdateComponent.UC_CONTENT) ||
				updateCompoments.contains(UpdateComponent.UC_BACK_IMAGE) ||
				updateCompoments.contains(UpdateComponent.UC_FRONT_IMAGE) ||
				updateCompoments.contains(UpdateComponent.UC_LOGO) ||
				Boolean.TRUE.equals(vo.getBeCorrected())) {
			contact.setIsCorrected(true);
		} else {
			contact.setIsCorrected(false);
		}

		// The editor changes only for content and image updates, not for share or category
		// changes.
		boolean needUpdateEditor = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT, UpdateComponent.UC_LOGO, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE)
		);
		if(needUpdateEditor) {
			contact.setEditorguid(contactEditorGuid);
			contactDao.save(contact);
		}

		DateTime timeForStore = new DateTime();

		// Share changes also move the modify time, but a category-only update does not. That kind
		// of change reaches sync readers through the status update time set in
		// updateCategoriesOfContact.
		boolean needUpdateTimeForSync = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT, UpdateComponent.UC_LOGO, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE, UpdateComponent.UC_SHARE_ACCOUNT)
		);
		if(needUpdateTimeForSync) {
			LOG.debug("[Quill Debug modify time] update contact ({}),setModifyTime: {}", vo.getContactGuid(), timeForStore);
			contact.setModifyTime(timeForStore);
			contactDao.save(contact);
		}

		// Only content changes move the CRM sync time.
		boolean needUpdateTimeForCrmSync = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT)
		);
		if(needUpdateTimeForCrmSync) {
			LOG.debug("[Quill Debug modify time] update contact ({}),setModifyTimeForCrmSync: {}", vo.getContactGuid(), timeForStore);
			contact.setModifyTimeForCrmSync(timeForStore);
			contactDao.save(contact);
		}

		// Content and logo changes move the contact-server sync time. When a category owner is
		// given, its guid is queued on both static sync queues.
		boolean needUpdateTimeForContactServerSync = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT, UpdateComponent.UC_LOGO)
		);
		if(needUpdateTimeForContactServerSync) {
			LOG.debug("[Quill Debug modify time] update contact ({}),setModifyTimeForContactServerSync: {}", vo.getContactGuid(), timeForStore);
			contact.setModifyTimeForContactServerSync(timeForStore);
			contactDao.save(contact);
			if(categoryOwner != null) {
				ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.add(categoryOwner.getGuid());
				ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.add(categoryOwner.getGuid());
			}
		}

		boolean needUpdateTimeForDisplay = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT, UpdateComponent.UC_LOGO, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE)
		);
		// Content and image updates must carry a client display time. Without one, the method
		// throws RequestArgumentNotValidException after the earlier saves, and the transaction
		// rolls them back.
		if(needUpdateTimeForDisplay) {
			if(vo.getdisplayModifyTime() == null) throw new RequestArgumentNotValidException("there is no client specified update time.");
			contact.setModifytimefordisplay(vo.getdisplayModifyTime());
			contactDao.save(contact);
		}
	}

	/**
	 * Creates and fills a new contact. It requires a client created time, takes or generates the
	 * guid, checks the company and owner limits, saves the bare entity, runs
	 * updateContactAndSaveToDB with every component, and records CRM export data when a target
	 * type is given. noRollbackFor keeps a Hibernate DataException from forcing a rollback; any
	 * other exception rolls back. Returns the new guid.
	 */
	@Override
	@Transactional(
			propagation = Propagation.REQUIRED,
			rollbackFor = {Exception.class},
			noRollbackFor = DataException.class
	)
	public String createContact(
			ContactCreationVo vo,
			String tempFrontImageFileGuid,
			String tempRearImageFileGuid,
			String tempLogoImageFileGuid,
			String companyGuid
	) {
		if(vo.getClientCreatedTime() == null) throw new RequestArgumentNotValidException("there is no client specified created time");

		String contactGuid = vo.getClientCreatedContactGuid();
		// A client-supplied guid is used as given but must be unused; a blank one is replaced by a
		// random UUID.
		if (!StringUtils.isBlank(contactGuid)) {
			// A soft-deleted contact still holds its guid, so reusing that guid also conflicts.
			if (contactDao.findOne(contactGuid) != null) {
				throw new SpecifiedGuidConflictException("Specified contact guid has been used.");
			}

		} else {
			contactGuid = UUIDGenerator.getRandomUUID();
		}
		LOG.debug("create contact real contactGuid ={}", contactGuid);

		// The company-wide limit is checked before the owner is resolved. The exception carries
		// the limit type as its text.
		if (this.doesContactCountInDbReachLimit(companyGuid))
			throw new MaxCountExceededContactTotalException(WctSystemExceptionType.MAX_CONTACT_NUMBER_IN_DB_REACHED.toString());
		Contact newContact = new Contact();
		newContact.setGuid(contactGuid);

		String creatorGuid = vo.getCreatorAccountGuid();
		newContact.setCreatorGuid(creatorGuid);

		String ownerGuid = vo.getOwnerAccountGuid();
		// The owner defaults to the creator when empty.
		if(StringUtil.IsStringNullorEmpty(ownerGuid)) {
			ownerGuid = creatorGuid;
		}

		Account contactOwner = accountDao.findOne(ownerGuid);

		// Owning limit for the resolved owner. doesContactCountOwningReachLimit puts it at 1.2
		// times the private maximum.
		if (this.doesContactCountOwningReachLimit(ownerGuid))
			throw new MaxCountExceededContactOwningException(
					WctSystemExceptionType.MAX_CONTACT_NUMBER_OWNING_REACHED.toString());

		newContact.setOwnerAccount(contactOwner);
		newContact.setCompanyGuid(
				companyGuid
		);
		newContact.setEditorguid(creatorGuid);

		/**
		 * 新增名片初始化设定为非修正过
		 * */
		newContact.setCorrected(false);

		/**
		 * 新增名片初始化设为非正式上架
		 * */
		newContact.setIsVertify(false);

		/**
		 * 新增名片初始化设定为未从名片夹删除
		 * */
		newContact.setDeleted(false);

		// Search time and modify time are server time, while create time and display time come
		// from the client. The display time falls back to the client created time.
		long time = new DateTime().getMillis();
		newContact.setModifytimeforsearch(time);
		newContact.setModifyTime(new DateTime());

		if(vo.getdisplayModifyTime() != null) {							// from client to save time
			newContact.setModifytimefordisplay(vo.getdisplayModifyTime());
		} else {														// from client to save time
			newContact.setModifytimefordisplay(vo.getClientCreatedTime());
		}

		newContact.setCreateTime(vo.getClientCreatedTime());			// from client to save time

		LOG.debug("Before newContact = contactDao.save(newContact) ({})", contactGuid);
		// The bare contact is saved first so the sub-records and images written next can reference
		// it.
		newContact = contactDao.save(newContact);
		LOG.debug("After newContact = contactDao.save(newContact) ({})", contactGuid);

		// Every component is listed, so creation writes all text, all three image slots, shares
		// and categories. Because UC_CATEGORY is included, the contact enters the category owner's
		// ALL category. That counts it into the owner's private total and can throw
		// MaxCountExceededContactPrivateException.
		List<UpdateComponent> updateCompoments = Arrays.asList(
				UpdateComponent.UC_CONTENT, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE,
				UpdateComponent.UC_LOGO, UpdateComponent.UC_CATEGORY, UpdateComponent.UC_SHARE_ACCOUNT
		);

		// The category owner defaults to the creator when empty.
		String categoryOwnerGuid = vo.getBelongingCategoriesOwnerAccountGuid();
		if(StringUtil.IsStringNullorEmpty(categoryOwnerGuid)) {
			categoryOwnerGuid = creatorGuid;
		}

		Account categoryOwner = accountDao.findOne(categoryOwnerGuid);
		String[] belongingCategoryGuidsArray = GlobalUtils.getGuidArrayFromBasicItems(vo.getBelongingCategories());

		LOG.debug("Before updateContactAndSaveToDB() ({})", contactGuid);
		this.updateContactAndSaveToDB(
				newContact, updateCompoments, vo, tempFrontImageFileGuid, tempRearImageFileGuid,
				tempLogoImageFileGuid, belongingCategoryGuidsArray, categoryOwner, vo.getShareToAccountGuids());

		newContact.setModifyTime(newContact.getModifyTime());
		LOG.debug("After updateContactAndSaveToDB() ({})", contactGuid);

		CrmTargetType crmTargetType = vo.getExportedCrmTargetType();
		// When the client reports a CRM export, the export record is stored for the category
		// owner. It goes through the CRMOperationService that GlobalUtils selects for that target
		// type.
		if(crmTargetType != null) {
			CRMOperationService crmOperationService = GlobalUtils.getCrmOperationService(crmTargetType);

			LOG.debug("Before crmOperationService.setExportCrmInfo() ({})", contactGuid);
			crmOperationService.setExportCrmInfo(
					categoryOwnerGuid, newContact.getGuid(), vo.getExportedCrmRecordID(),
					vo.getExportedCrmAccount(), null
			);
			LOG.debug("After crmOperationService.setExportCrmInfo() ({})", contactGuid);
		}

		return newContact.getGuid();
	}

	/**
	 * Builds the sync profile of a contact as one account sees it. Returns null when the contact,
	 * the account or that account's status row is missing. Image SHA1 values come from the first
	 * front, rear and logo images. Category guids, category SHA1 and the removal flag come from
	 * the status row. The sync modify time is what TimeUtil.GetAfter picks from the contact modify
	 * time and the status update time.
	 */
	@Override
	public ContactProfile getContactProfile(String contactGuid, String accountGuid) {
		LOG.debug("getContactProfile CONTACDID ={} ACCOUNTID={}", contactGuid, accountGuid);
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null)
			return null;

		LOG.debug("getContactProfile 2");
		Account account = accountDao.findOne(accountGuid);
		if (account == null)
			return null;

		Contactstatusforaccount status = contactStatusForAccountDao.findFirstByAccountAndContact(account, contact);
		if (status == null) {
			return null;
		}

		ContactProfile profile = new ContactProfile(contact);

		List<Contactimage> contactimages = contact.getContactimages();
		if (! CollectionUtils.isEmpty(contactimages) ) {
			Optional<Contactimage> contactImage = contactimages.stream().filter(
					image -> image.getImageType().equals(ContactImageType.FRONT)).findFirst();
			if(contactImage.isPresent())
				profile.setFrontImageSha1(contactImage.get().getSha1());

			contactImage = contactimages.stream().filter(
					image -> image.getImageType().equals(ContactImageType.REAR)).findFirst();
			if(contactImage.isPresent())
				profile.setRearImageSha1(contactImage.get().getSha1());

			contactImage = contactimages.stream().filter(
					image -> image.getImageType().equals(ContactImageType.LOGO)).findFirst();
			if(contactImage.isPresent())
				profile.setLogoImageSha1(contactImage.get().getSha1());
		}

		List<Account> accounts = contact.getAccountsCanView();
		if (accounts != null) {
			List<String> accountInfos = accounts.stream().map(a -> a.getGuid()).collect(Collectors.toList());
			profile.setAccountGuidsBeShared(accountInfos);
		}

		// deletedFromShare reflects the global deleted flag; the deleted field set below is per
		// account.
		profile.setDeletedFromShare(contact.getIsDeleted());

		/**
		 * 从contactstatusforaccount中获得指定用户的删除状态，即指定用户删除Contact的状态，
		 * 而不是Contact的全局删除状态
		 * */
		profile.setDeleted(status.getIsdeletedfromaccount());

		profile.setCategorySha1(status.getCategorysha1());

		String categoryGuidsString = status.getCategoryguids();
		if(!StringUtil.IsStringNullorEmpty(categoryGuidsString)) {
			// Splitting drops empty parts and trims the rest; for example "a, b,,c" gives [a, b,
			// c].
			List<String> guidList = Lists.newArrayList(Splitter.on(",").omitEmptyStrings().trimResults().split(categoryGuidsString));
			profile.setCategoryGuids(guidList);
		} else {
			profile.setCategoryGuids(new ArrayList<String>());
		}
		profile.setSyncModifyTime(TimeUtil.GetAfter(contact.getModifyTime(), status.getStatusupdatetime()));
		profile.setModifyTime(contact.getModifyTime());

		profile.setDeleted(status.getIsdeletedfromaccount());
		return profile;
	}

	/**
	 * Only "false" in any letter case returns false; any other value, such as "no", returns true.
	 */
	private boolean KeepContactImage() {
		LOG.debug("keepContactImage={}",keepContactImage);
		if(keepContactImage.compareToIgnoreCase("false")==0)
			return false;
		return true;
	}

    /**
     * Removes images of the given types from a contact in one of two ways. When KeepContactImage()
     * returns false, each matching row is detached, its file path field is set to the contact
     * guid, and it is saved, so the row remains. Otherwise the matching rows are deleted. In both
     * modes they are also taken out of the contact's in-memory list, so images attached afterwards
     * in the same call do not sit beside them.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void clearContactContentImageByTypes(Contact contact,
            ContactImageType... types) {

        if (KeepContactImage() == false) {
            LOG.debug("clearContactContentImageByTypes 1 tsmc ({})", contact.getGuid());
            List<Contactimage> images = contact.getContactimages();
            if (CollectionUtils.isEmpty(images)) {
                return;
            }
            
            LOG.debug("clearContactContentImageByTypes 2 tsmc ({})", contact.getGuid());

            // Matching is by image type against the varargs list. When no types are given nothing
            // matches, and the method returns at the empty check.
            List<Contactimage> deleteImages = images.stream()
                .filter(img -> Arrays.asList(types).contains(img.getImageType()))
                .collect(Collectors.toList());

            if (CollectionUtils.isEmpty(deleteImages)) {
                return;
            }

            LOG.debug("[clearContactContentImageByTypes] Before contactImageDao.delete() tsmc");

            for (Contactimage deleteImage : deleteImages) {
                deleteImage.setContact(null);
                deleteImage.setFilepath(contact.getGuid());
                deleteImage.setUpdateTime(DateTime.now());
                contactImageDao.save(deleteImage);
            }

            contact.getContactimages().removeAll(deleteImages);
            return;
        }

        LOG.debug("clearContactContentImageByTypes 1 ({})", contact.getGuid());
        List<Contactimage> images = contact.getContactimages();
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        LOG.debug("clearContactContentImageByTypes 2 ({})", contact.getGuid());

        List<Contactimage> deleteImages = images.stream()
                .filter(img -> Arrays.asList(types).contains(img.getImageType()))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(deleteImages)) {
            return;
        }

        LOG.debug("[clearContactContentImageByTypes] Before contactImageDao.delete()");
        contactImageDao.delete(deleteImages);

        contact.getContactimages().removeAll(deleteImages);
    }

    /**
     * Recomputes which of contactReceiver's categories hold the contact and keeps the receiver's
     * status row and private count in step. Only the receiver's subset of categoriesOwnMe is taken
     * out, rebuilt and put back, so other accounts' memberships stay. Unless the behavior is
     * REMOVE_ALL, ALL is always added, deleted categories are dropped, and OTHER is present
     * exactly when no NORMAL category remains. Example: ADD of NORMAL Work to [ALL, OTHER] gives
     * [ALL, OTHER, Work, ALL]. OTHER is then removed and duplicates dropped, leaving [ALL, Work].
     */
    private void updateCategoriesOfContact(Contact contact, List<Category> categories, Account contactReceiver,
            ListSetBehavior behavior, DateTime passedTime) {
        LOG.debug("[updateCategoriesOfContact] {} ({}) start", behavior, contact.getGuid());

        // A null passedTime means now. The chosen time becomes the status update time and the sync
        // times below.
        DateTime timeForStore = passedTime == null ? new DateTime() : passedTime;
        if (contact.getIsDeleted()) {
            throw new RequestArgumentNotValidException("contact is deleted, guid: " + contact.getGuid());
        }
        LOG.debug("updateCategoriesOfContact categories {}", categories);
        // An empty or null list skips the ownership check; otherwise every given category must
        // belong to the receiver.
        if (!CollectionUtils.isEmpty(categories)
                && categories.stream().anyMatch(c -> contactReceiver.equals(c.getOwneraccount()) == false)) {
            throw new RequestArgumentNotValidException(
                    "some input categories do not belong to the account who gets the contact.");
        }
        LOG.debug("[CategorySha1Issue] ({}) categories:{}", contact.getGuid(), categories == null ? null : categories.stream().map(c -> c.getGuid()).collect(Collectors.toList()));

        List<Category> allCategories = contact.getCategoriesOwnMe();
        // A contact with no category list gets a new one set on it, so the rebuilt membership is
        // saved.
        if (allCategories == null) {
            allCategories = Lists.newArrayList();
            contact.setCategoriesOwnMe(allCategories);
        }
        List<Category> myCurrentCategories = allCategories.stream()
                .filter(c -> contactReceiver.equals(c.getOwneraccount())).collect(Collectors.toList());
        // The receiver's ALL and OTHER categories are loaded on every call, because the rule below
        // needs both.
        Category typeAllCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactReceiver, CategoryType.ALL);
        Category typeOtherCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactReceiver, CategoryType.OTHER);

        // The receiver's old categories leave the shared list here, and the rebuilt set is added
        // back at the end.
        allCategories.removeAll(myCurrentCategories);

        if (behavior.equals(ListSetBehavior.OVERWRITE)) {
            // OVERWRITE copies the given list, so categories must be non-null here. The public
            // overload turns null guids into an empty list.
            myCurrentCategories = new ArrayList<>(categories);
        }

        if (behavior.equals(ListSetBehavior.ADD)) {
            myCurrentCategories.addAll(categories);
        }

        // Removing the last NORMAL category brings OTHER back in the step below.
        if (behavior.equals(ListSetBehavior.REMOVE)) {
            myCurrentCategories.removeAll(categories);
        }

        if (behavior.equals(ListSetBehavior.REMOVE_ALL)) {
            myCurrentCategories = new ArrayList<>();
        }

        // REMOVE_ALL leaves the list empty, which takes the contact out of the receiver's private
        // area.
        if (behavior.equals(ListSetBehavior.REMOVE_ALL) == false) {
            myCurrentCategories.add(typeAllCategory);
            myCurrentCategories = myCurrentCategories.stream().filter(c -> c.isDeleted() == false).collect(Collectors.toList());

            if (myCurrentCategories.stream().anyMatch(c -> CategoryType.NORMAL.equals(c.getCategoryType())) == false) {
                myCurrentCategories.add(typeOtherCategory);
            } else {
                myCurrentCategories.remove(typeOtherCategory);
            }

                // remove duplicate elements
                myCurrentCategories = myCurrentCategories.stream().distinct().collect(Collectors.toList());
        }

        // The rebuilt receiver set joins the other accounts' categories again before the contact
        // is saved.
        allCategories.addAll(myCurrentCategories);
        contact.setModifytimeforsearch(new DateTime().getMillis());
        LOG.debug("[updateCategoriesOfContact] Before contactDao.save() ({}) myCurrentCategories: {}", contact.getGuid(), myCurrentCategories);
        contactDao.save(contact);
        LOG.debug("[updateCategoriesOfContact] 2 {}", categories);

        List<Category> newCurrentCategories = myCurrentCategories;
        LOG.debug("updateCategoriesOfContact findFirstByAccountAndContact contactReceiver={},contact={}",
                contactReceiver, contact);

        Contactstatusforaccount status = contactStatusForAccountDao.findFirstByAccountAndContact(contactReceiver,
                contact);
        LOG.debug("[updateCategoriesOfContact] 3 {}", categories);

        // update contact count
        int contactCount = contactReceiver.getContactcountinprivate();
        // The count changes by at most one. A missing status row that gets categories, or a
        // removed row that regains them, counts as an add and queues the receiver for both syncs.
        // A live row that loses all categories counts down by one. A new row with no categories is
        // created already marked removed and leaves the count unchanged.
        boolean isActionAddIntoPrivate = false;
        if (status == null) {
            status = new Contactstatusforaccount();
            status.setGuid(UUIDGenerator.getRandomUUID());
            status.setContact(contact);
            status.setAccount(contactReceiver);
            if (CollectionUtils.isEmpty(newCurrentCategories) == false) {
                contactCount = contactCount + 1;
                isActionAddIntoPrivate = true;
                status.setModifyTimeForCrmSync(timeForStore);
                status.setModifyTimeForContactServerSync(timeForStore);
                ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.add(contactReceiver.getGuid());
                ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.add(contactReceiver.getGuid());
            }
        } else {
            if (status.getIsdeletedfromaccount() && CollectionUtils.isEmpty(newCurrentCategories) == false) {
                contactCount = contactCount + 1;
                isActionAddIntoPrivate = true;
                status.setModifyTimeForCrmSync(timeForStore);
                status.setModifyTimeForContactServerSync(timeForStore);
                ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.add(contactReceiver.getGuid());
                ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.add(contactReceiver.getGuid());
            }

            if (status.getIsdeletedfromaccount() == false && CollectionUtils.isEmpty(newCurrentCategories)) {
                contactCount = contactCount - 1;
                status.setModifyTimeForCrmSync(timeForStore);
                status.setModifyTimeForContactServerSync(timeForStore);
                ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.add(contactReceiver.getGuid());
                ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.add(contactReceiver.getGuid());
            }
        }

        // Near the limit, the stored count can be replaced by a fresh count of the ALL category.
        if (needCalibratePrivateContactCount(contactCount)) {
            contactCount = getContactNumAllInPrivateByAccount(contactReceiver.getGuid()).intValue();
        }

        // Only adds are limited, and only when the new count is strictly above the maximum.
        // Example: with a maximum of 1000, a stored count of 1000 becomes 1001 and throws. The
        // exception is unchecked, so the whole change rolls back.
        if (contactCount > getSettingMaxContactCountInPrivate() && isActionAddIntoPrivate) {
            throw new MaxCountExceededContactPrivateException(
                    WctSystemExceptionType.MAX_CONTACT_NUMBER_IN_PRIVATE_REACHED.toString());
        }

        // The count is saved for removals as well as adds.
        contactReceiver.setContactcountinprivate(contactCount);
        accountDao.save(contactReceiver);
        LOG.debug("[updateCategoriesOfContact] 4 {}", categories);

        // update if the contact is in the account's private area
        if (CollectionUtils.isEmpty(newCurrentCategories)) {
            // An empty set marks the contact removed from this account; the status row itself is
            // kept.
            status.setIsdeletedfromaccount(true);
        } else {
            status.setIsdeletedfromaccount(false);
        }
        LOG.debug("[updateCategoriesOfContact] 5 {}", categories);

        // set category_guids
        List<String> categoryStrings = newCurrentCategories.stream().map(c -> c.getGuid())
                .collect(Collectors.toList());
        LOG.debug("[CategorySha1Issue] ({}) categoryStrings:{}", contact.getGuid(), categoryStrings);
        
        // Guids are joined with commas in list order and then hashed, so the same set in a
        // different order gives a different SHA1.
        String serialGuid = Joiner.on(",").skipNulls().join(categoryStrings);
        LOG.debug("[CategorySha1Issue] ({}) serialGuid:{}", contact.getGuid(), serialGuid);
        status.setCategoryguids(serialGuid);
        status.setCategorysha1(DigestUtils.sha1Hex(serialGuid));
        LOG.debug("[CategorySha1Issue] ({}) DigestUtils.sha1Hex(serialGuid):{}", contact.getGuid(), DigestUtils.sha1Hex(serialGuid));

        // Sync readers page status rows by this time, so category changes reach clients even when
        // the contact's own modify time did not move.
        status.setStatusupdatetime(timeForStore);
        contactStatusForAccountDao.save(status);
        LOG.debug("[updateCategoriesOfContact] {} ({}) end", behavior, contact.getGuid());
    }

    // Near the limit, the stored count is recounted from the database when its last digit hits a set value.
    private boolean needCalibratePrivateContactCount(int contactCount) {
        // Example with a limit of 1000: counts 909, 919 and so on up to 999 recalibrate below the
        // limit, and 1003 up to 1093 above it. A count equal to the limit, or more than 100 away
        // from it, never recalibrates. With a limit of 1005 the trigger digits become 4 below and
        // 8 above.
        long topLimitation = getSettingMaxContactCountInPrivate();
        if (Math.abs(contactCount - topLimitation) > 100)
            return false;
        int digitInOnesOfLimitation = (int) (topLimitation % 10);
        int digitInOnesOfCount = contactCount % 10;
        if (contactCount < topLimitation && digitInOnesOfCount == (digitInOnesOfLimitation + 9) % 10)
            return true;
        if (contactCount > topLimitation && digitInOnesOfCount == (digitInOnesOfLimitation + 3) % 10)
            return true;
        return false;
    }

    /**
     * Reuses the contact's existing full-text row or creates one, stores the generated search text
     * in lower case, and saves it.
     */
    private Contactfulltext generateContactFulltextAndSaveToDB(Contact contact, StringBuilder noNeedSearchString) {
        Contactfulltext fullTextContent = contact.getContactfulltexts();
        if (fullTextContent == null) {
            fullTextContent = new Contactfulltext();
            fullTextContent.setGuid(UUIDGenerator.getRandomUUID());
        }
        String fullTextContentString = generateContactSearchContent(contact, noNeedSearchString);
        fullTextContent.setTextContent(fullTextContentString.toLowerCase());
        fullTextContent.setContact(contact);
        LOG.debug("before save contactfulltext : {}", fullTextContent);
        Contactfulltext contactfulltextSaved = contactfulltextDao.save(fullTextContent);
        LOG.debug("after save contactfulltext : {}", contactfulltextSaved);
        return contactfulltextSaved;
    }

    /**
     * Refreshes the list-view summary. Company, title and department come from the job with field
     * order 0, or else the first job; the four name fields use the same rule on names. Without
     * Chinese characters, first and last are joined with a space and runs of spaces are squeezed,
     * so "John" and "Smith" give "John Smith" and "Smith John". With Chinese characters they are
     * joined without a space, and the east/west pair takes the opposite strings.
     */
    private Contactsimpleinfo generateContactSimpleInfoAndSaveToDB(Contact contact) {
        Contactsimpleinfo simpleInfo = contact.getContactsimpleinfo();
        LOG.debug("[generateContactSimpleInfoAndSaveToDB] simpleInfo:{}", simpleInfo);
        if (simpleInfo == null) {
            simpleInfo = new Contactsimpleinfo();
            simpleInfo.setGuid(UUIDGenerator.getRandomUUID());
            // The creation time is copied only when the summary row is first created.
            simpleInfo.setCreateTime(contact.getCreateTime());
        }

        // update job info
        List<Contactjobinfo> jobinfos = contact.getContactjobinfos();
        if (CollectionUtils.isEmpty(jobinfos) == false) {
            Contactjobinfo jobinfo;
            Optional<Contactjobinfo> optJobinfo = jobinfos.stream().filter(j -> j.getFieldOrder().equals(0))
                    .findFirst();
            if (optJobinfo.isPresent()) {
                jobinfo = optJobinfo.get();
            } else {
                jobinfo = jobinfos.get(0);
            }
            simpleInfo.setCompany(jobinfo.getCompanyName());
            simpleInfo.setJobTitle(jobinfo.getJobTitle());
            simpleInfo.setDepartment(jobinfo.getDepartment());
        } else {
            simpleInfo.setCompany("");
            simpleInfo.setJobTitle("");
            simpleInfo.setDepartment("");
        }

        // update name info
        List<Contactname> names = contact.getContactnames();
        if (CollectionUtils.isEmpty(names) == false) {
            Contactname name;
            Optional<Contactname> optName = names.stream().filter(n -> n.getFieldOrder().equals(0)).findFirst();
            if (optName.isPresent()) {
                name = optName.get();
            } else {
                name = names.get(0);
            }

            String first = name.getFirstName() == null ? "" : name.getFirstName();
            String last = name.getLastName() == null ? "" : name.getLastName();

            String fullnameFL = String.format("%s%s", first, last);
            String fullnameLF = String.format("%s%s", last, first);
            if (GlobalUtils.stringContainsChineseWord(fullnameFL) == false) {
                fullnameFL = String.format("%s %s", first, last);
                fullnameLF = String.format("%s %s", last, first);
                fullnameFL = fullnameFL.trim().replaceAll(" +", " ");
                fullnameLF = fullnameLF.trim().replaceAll(" +", " ");
                simpleInfo.setFullnameeastlastwestfirst(fullnameFL);
                simpleInfo.setFullnameeastfirstwestlast(fullnameLF);
            } else {
                simpleInfo.setFullnameeastlastwestfirst(fullnameLF);
                simpleInfo.setFullnameeastfirstwestlast(fullnameFL);
            }
            simpleInfo.setFullnameeastfirstwestfirst(fullnameFL);
            simpleInfo.setFullnameeastlastwestlast(fullnameLF);
        } else {
            simpleInfo.setFullnameeastfirstwestfirst("");
            simpleInfo.setFullnameeastfirstwestlast("");
            simpleInfo.setFullnameeastlastwestfirst("");
            simpleInfo.setFullnameeastlastwestlast("");
        }
        simpleInfo.setContact(contact);
        return contactSimpleInfoDao.save(simpleInfo);
    }

    /**
     * Attaches an already stored image row, looked up by guid, to the contact as the given type.
     * It stamps create and update times, adds the row to the contact's list and saves it. An empty
     * guid or an unknown row returns null and changes nothing. The contact's image list must be
     * non-null.
     */
    private Contactimage setContactContentImageByType(String tempContactImageGuid, ContactImageType imageType,
            Contact contact) {
        LOG.debug("[setContactContentImage] tempFileGuid: {}", tempContactImageGuid);
        if (StringUtil.IsStringNullorEmpty(tempContactImageGuid)) {
            return null;
        }

        Contactimage image = contactImageDao.findOne(tempContactImageGuid);

        if (image == null) {
            return null;
        }

        image.setImageType(imageType);
        image.setCreateTime(new DateTime());
        image.setUpdateTime(new DateTime());
        image.setContact(contact);
        contact.getContactimages().add(image);

        LOG.debug("[setContactContentImage] Before contactImageDao.save() {}", image.getGuid());
        return contactImageDao.save(image);
    }

    /**
     * Moves an uploaded temporary file into the contact's card folder and records it as a new
     * image row. The path from createNewOne is used only for its parent folder, and the first file
     * in listFiles order, which Java leaves undefined, is taken. The file keeps its name with
     * auto-rename on, and the temp folder is deleted once empty. The SHA1 is computed from the
     * moved file, and an AT_ADD action log row records the stored path. Returns null when the guid
     * is empty or the folder holds no files.
     */
    private Contactimage setContactContentImageFromTempFile(String tempFileGuid, ContactImageType imageType, Contact contact)
            throws IOException {
        LOG.debug("[setContactContentImage] tempFileGuid: {}", tempFileGuid);
        if (StringUtil.IsStringNullorEmpty(tempFileGuid)) {
            return null;
        }

        Path tempFullyFilePath = temporaryPathManager.createNewOne(tempFileGuid, "OOOXXX", false);
        Path tempFolderPath = tempFullyFilePath.getParent();
        File[] tempFiles = tempFolderPath.toFile().listFiles();
        if (tempFiles == null) {
            return null;
        }
        List<File> tempFileList = Arrays.asList(tempFiles);
        if (CollectionUtils.isEmpty(tempFileList)) {
            return null;
        }
        tempFullyFilePath = tempFileList.get(0).toPath();

        LOG.debug("[setContactContentImage] tempFullyFilePath: {}", tempFullyFilePath);
        LOG.debug("[setContactContentImage] tempFullyFilePath.getFileName: {}", tempFullyFilePath.getFileName());
        Path imageFullyFilePath = cardPathManager.createNewOne(contact.getGuid(),
                tempFullyFilePath.getFileName().toString(), true);
        LOG.debug("[setContactContentImage] imageFullyFilePath: {}", imageFullyFilePath);
        // The target folder is created before the move, because Files.move does not create missing
        // parent folders.
        Files.createDirectories(imageFullyFilePath.getParent());
        Files.move(tempFullyFilePath, imageFullyFilePath, StandardCopyOption.REPLACE_EXISTING);

        Optional<String[]> fileListOptional = Optional.ofNullable(tempFolderPath.toFile().list());
        if (fileListOptional.isPresent() && fileListOptional.get().length == 0) {
            LOG.debug("[setContactContentImage] delete imageFolder: {}", tempFolderPath);
            Files.deleteIfExists(tempFolderPath);
        }
        String imageFilePath = cardPathManager.getRelativePath(imageFullyFilePath);
        Contactimage image = new Contactimage();
        image.setGuid(UUIDGenerator.getRandomUUID());
        image.setImageType(imageType);
        image.setFilepath(imageFilePath);
        try(InputStream iStream = Files.newInputStream(imageFullyFilePath)){
            image.setSha1(DigestUtils.sha1Hex(iStream));
        }

        Files.readAllBytes(imageFullyFilePath);
        image.setContact(contact);
        contact.getContactimages().add(image);

        ContactimageActionLog actionLog = new ContactimageActionLog(contact.getGuid(), imageType);
        actionLog.setFilePath(imageFilePath);
        actionLog.setActionType(ActionType.AT_ADD);
        actionLog.setActionTime(new DateTime());
        contactImageActionLogDao.save(actionLog);

        LOG.debug("[setContactContentImage] Before contactImageDao.save() {}", image.getGuid());
        return contactImageDao.save(image);
    }

    /*
     * Delete the image, if no card associate
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void delTemplagetImage(List<String> imageGuids) {
    	// Deletes only content rows that exist and are not attached to a contact; attached or
    	// unknown guids are skipped silently.
    	for(String guid : imageGuids) {
    		LOG.debug("delTemplagetImage 1");
    		Contactimagewithcontent contactimagewithcontent = contactImageContentDao.findOne(guid);
    		if(contactimagewithcontent != null && contactimagewithcontent.getContact() == null) {
    			contactImageContentDao.delete(guid);
    		}
    		LOG.debug("createContactImage 2");
    	}
    }
    
    /**
     * Stores raw image bytes as a new content row with a random guid and the SHA1 of the bytes,
     * with no contact and no file path. Null content is accepted and gets a null SHA1. The
     * returned guid is what saveFileToTempFolder(Path) hands on.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public String createContactImage(byte[] imageContent) {  	
    	if(imageContent != null)
    		LOG.debug("createContactImage 1 imageContentlength ={}", imageContent.length);
    	else
    		LOG.debug("createContactImage 1 imageContent=null");
        Contactimagewithcontent image = new Contactimagewithcontent();
        LOG.debug("createContactImage 2");
		image.setGuid(UUIDGenerator.getRandomUUID());
        image.setSha1(imageContent == null ? null : DigestUtils.sha1Hex(imageContent));
        image.setContentData(imageContent);
        LOG.debug("createContactImage 3");
        contactImageContentDao.save(image);
        LOG.debug("createContactImage 4");
        return image.getGuid();
    }

    /**
     * Builds name rows from the request and saves them as one batch. Null or empty input returns
     * an empty list and saves nothing. Field order is the input index starting at 0, which is the
     * value generateContactSimpleInfoAndSaveToDB looks for first.
     */
    private List<Contactname> generateContactNamesAndSaveToDB(List<ContactnameInfo> nameInfos, Contact contact){
        List<Contactname> names = new ArrayList<>();
        if(CollectionUtils.isEmpty(nameInfos))
        	return names;
        names = nameInfos.stream()
                .map(info -> {
                    Contactname name = info.newContactname();
                    name.setContact(contact);
                    return name;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactname name : names){
            name.setFieldOrder(fieldOrder++);
        }
        return contactNameDao.save(names);
    }

    /**
     * Same pattern as names: field order follows the input index from 0, and null or empty input
     * saves nothing.
     */
    private List<Contactaddress> generateContactAddressesAndSaveToDB(List<ContactaddressInfo> addressInfos, Contact contact) {
        List<Contactaddress> addresses = new ArrayList<>();
        if(CollectionUtils.isEmpty(addressInfos))
        	return addresses;        
        addresses = addressInfos.stream()
        		.map(info -> {
                    Contactaddress address = info.newContactaddress();
                    address.setContact(contact);
                    return address;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactaddress address : addresses){
            address.setFieldorder(fieldOrder++);
        }
        return contactAddressDao.save(addresses);
    }

    /**
     * Same pattern; each date row takes its input index as its field order.
     */
    private List<Contactdate> generateContactDatesAndSaveToDB(List<ContactdateInfo> dateInfos, Contact contact){
        List<Contactdate> dates = new ArrayList<>();
        if(CollectionUtils.isEmpty(dateInfos))
        	return dates;
        dates = dateInfos.stream()
                .map(info -> {
                    Contactdate date = info.newConctactdate();
                    date.setContact(contact);
                    return date;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactdate date : dates){
            date.setFieldorder(fieldOrder++);
        }
        return contactDateDao.save(dates);
    }

    /**
     * Job rows take their input index as field order, so the first job sent becomes order 0 and
     * supplies the company shown in the simple info.
     */
    private List<Contactjobinfo> generateContactJobinfosAndSaveToDB(List<ContactjobinfoInfo> jobinfoInfos, Contact contact){
        List<Contactjobinfo> jobinfos = new ArrayList<>();
        if(CollectionUtils.isEmpty(jobinfoInfos))
        	return jobinfos;
        jobinfos = jobinfoInfos.stream()
                .map(info -> {
                    Contactjobinfo jobinfo = info.newContactjobinfo();
                    jobinfo.setContact(contact);
                    return jobinfo;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactjobinfo job : jobinfos){
            job.setFieldOrder(fieldOrder++);
        }
        return contactJobinfoDao.save(jobinfos);
    }

    /**
     * Same pattern; phone rows are ordered by input index.
     */
    private List<Contactphone> generateContactPhonesAndSaveToDB(List<ContactphoneInfo> phoneInfos, Contact contact) {
        List<Contactphone> phones = new ArrayList<>();
        if(CollectionUtils.isEmpty(phoneInfos))
        	return phones;
        phones = phoneInfos.stream()
                .map(info -> {
                    Contactphone phone = info.newContactphone();
                    phone.setContact(contact);
                    return phone;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactphone phone : phones){
            phone.setFieldorder(fieldOrder++);
        }
        return contactPhoneDao.save(phones);
    }
    
    /**
     * Validates and saves custom field values. The field type must be present and must match the
     * field setting when that setting exists. EMAIL and URL text may be at most 128 characters, so
     * 129 throws. A failed check throws from inside the stream, so nothing in the list is saved.
     * Unlike the other generators, this one sets no field order.
     */
    private List<Contactcustomdata> generateContactCustomdatasAndSaveToDB(List<ContactcustomdataInfo> customdatainfos, Contact contact) {
        List<Contactcustomdata> customdatas = new ArrayList<>();
        if(CollectionUtils.isEmpty(customdatainfos))
        	return customdatas;
        customdatas = customdatainfos.stream()
                .map(info -> {
                	String customFieldSettingGuid = info.getCustomfieldSettingGuid();                	
                	Customfield fieldSetting = customFieldDao.findOne(customFieldSettingGuid);
                	CustomFieldContactAttribute fieldType = info.getFieldType();
                	if (fieldType == null) {
                        throw new RequestArgumentNotValidException("Input custom field type is null.");
                	}else if (fieldSetting != null && !fieldSetting.getCustomfieldcontactattribute().equals(fieldType)) {
                        throw new RequestArgumentNotValidException("Input custom field type is not the same with field setting.");
                    }else if (fieldType.equals(CustomFieldContactAttribute.EMAIL) && (info.getTextValue().length() > 128)) {
                        throw new RequestArgumentNotValidException(String.format("Custom email field is too long.(> %d)", 128));
                    }else if (fieldType.equals(CustomFieldContactAttribute.URL) && (info.getTextValue().length() > 128)) {
                        throw new RequestArgumentNotValidException(String.format("Custom URL field is too long.(> %d)", 128));
                    }
                    Contactcustomdata custom = info.newContactcustomdata();
                    custom.setContact(contact);
                    custom.setFieldsettingguid(customFieldSettingGuid);
                    return custom;                    
                }).collect(Collectors.toList());
        return contactCustomDataDao.save(customdatas);
    }

    /**
     * Same pattern; IM rows take their input index as field order.
     */
    private List<Contactim> generateContactIMsAndSaveToDB(List<ContactIMInfo> imInfos, Contact contact){
        List<Contactim> ims = new ArrayList<>();
        if(CollectionUtils.isEmpty(imInfos))
        	return ims;
        ims = imInfos.stream()
        		.map(info -> {
                    Contactim im = info.newContactim();
                    im.setContact(contact);
                    return im;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactim im : ims){
            im.setFieldorder(fieldOrder++);
        }
        return contactIMDao.save(ims);
    }

    /**
     * Same pattern; email rows take their input index as field order.
     */
    private List<Contactemail> generateContactEmailsAndSaveToDB(List<ContactemailInfo> emailInfos, Contact contact){
        List<Contactemail> emails = new ArrayList<>();
        if(CollectionUtils.isEmpty(emailInfos))
        	return emails;
        emails = emailInfos.stream()
        		.map(info -> {
                    Contactemail email = info.newContactemail();
                    email.setContact(contact);
                    return email;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactemail email : emails){
            email.setFieldorder(fieldOrder++);
        }
        return contactEmailDao.save(emails);
    }

    /**
     * Same pattern; URL rows take their input index as field order.
     */
    private List<Contacturl> generateContactUrlsAndSaveToDB(List<ContacturlInfo> urlInfos, Contact contact){
        List<Contacturl> urls = new ArrayList<>();
        if(CollectionUtils.isEmpty(urlInfos))
        	return urls;
        urls = urlInfos.stream()
                .map(info -> {
                    Contacturl url = info.newContacturl();
                    url.setContact(contact);
                    return url;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contacturl url : urls){
            url.setFieldorder(fieldOrder++);
        }
        return contactUrlDao.save(urls);
    }

    /**
     * Same pattern; social rows take their input index as field order.
     */
    private List<Contactsocial> generateContactSocialsAndSaveToDB(List<ContactsocialInfo> socialInfos, Contact contact){
        List<Contactsocial> socials = new ArrayList<>();
        if(CollectionUtils.isEmpty(socialInfos))
        	return socials;
        socials = socialInfos.stream()
                .map(info -> {
                    Contactsocial social = info.newContactsocial();
                    social.setContact(contact);
                    return social;
                }).collect(Collectors.toList());
        int fieldOrder = 0;
        for (Contactsocial social : socials){
            social.setFieldorder(fieldOrder++);
        }
        return contactSocialDao.save(socials);
    }      

    /**
     * Builds the searchable text of a contact, appending each part followed by a space. For every
     * name it adds "last first ", then last, first and last run together, then the pronunciations,
     * middle name, prefix and suffix. Addresses, phones, jobs, IMs, emails, URLs, socials and
     * custom values follow, then the note, uniform number and nickname. StringBuilder appends a
     * null String as the text "null", so missing parts appear that way.
     */
    private String generateContactSearchContent(Contact newContact, StringBuilder noNeedSearchString){
        StringBuilder totalContent = new StringBuilder();
        List<Contactname> contactNames = newContact.getContactnames();
        LOG.debug("[generateContactSearchContent] contactNames: {}", contactNames);
        if (!CollectionUtil.collectionEmpty(contactNames)){
            contactNames.stream().forEach(contactName -> {
                // Example: last "Smith", first "John" and null pronunciations start the text as
                // "Smith John SmithJohnSmithnull null ".
                totalContent.append(contactName.getLastName()).append(" ");
                totalContent.append(contactName.getFirstName()).append(" ");
                totalContent.append(contactName.getLastName());
                totalContent.append(contactName.getFirstName());
                totalContent.append(contactName.getLastName());
                totalContent.append(contactName.getFirstNamePronunce()).append(" ");
                totalContent.append(contactName.getLastNamePronunce()).append(" ");
                totalContent.append(contactName.getMiddleName()).append(" ");
                totalContent.append(contactName.getPrefix()).append(" ");
                totalContent.append(contactName.getSuffix()).append(" ");
                // names add nothing to noNeedSearchString
            });
        }
        List<Contactaddress> contactAddresses = newContact.getContactaddresses();
        if (!CollectionUtil.collectionEmpty(contactAddresses)){
            contactAddresses.stream().forEach(contactaddress -> {
                totalContent.append(contactaddress.getCountryName()).append(" ");
                totalContent.append(contactaddress.getCountryCode()).append(" ");
                totalContent.append(contactaddress.getCity()).append(" ");
                totalContent.append(contactaddress.getStreet()).append(" ");
                totalContent.append(contactaddress.getZip()).append(" ");
                totalContent.append(contactaddress.getState()).append(" ");
                totalContent.append(contactaddress.GetFullAddress()).append(" ");
                noNeedSearchString.append(contactaddress.getAddressType().toString()).append(" ");
            });
        }
        List<Contactphone> contactphones = newContact.getContactphones();
        if (!CollectionUtil.collectionEmpty(contactphones)){
            contactphones.stream().forEach(contactphone -> {
                totalContent.append(contactphone.getPhoneValue()).append(" ");
                noNeedSearchString.append(contactphone.getPhoneType().toString()).append(" ");
            });
        }
        List<Contactjobinfo> contactJobInfos = newContact.getContactjobinfos();
        if (!CollectionUtil.collectionEmpty(contactJobInfos)){
            contactJobInfos.stream().forEach(contactjobinfo -> {
                totalContent.append(contactjobinfo.getCompanyName()).append(" ");
                totalContent.append(contactjobinfo.getConpanyPronunce()).append(" ");
                totalContent.append(contactjobinfo.getDepartment()).append(" ");
                totalContent.append(contactjobinfo.getJobTitle()).append(" ");
            });
        }
        
        List<Contactim> ims = newContact.getContactims();
        if (!CollectionUtils.isEmpty(ims)){
            ims.stream().forEach(im -> {
            	totalContent.append(im.getImValue()).append(" ");
            	noNeedSearchString.append(im.getImType().toString()).append(" ");
            });
        }
        List<Contactemail> emails = newContact.getContactemails();
        if (!CollectionUtils.isEmpty(emails)){
            emails.stream().forEach(email -> {
            	totalContent.append(email.getEmailValue()).append(" ");
            	noNeedSearchString.append(email.getEmailType().toString()).append(" ");
            });
        }
        List<Contacturl> urls = newContact.getContacturls();
        if (!CollectionUtils.isEmpty(urls)){
            urls.stream().forEach(url -> {
            	totalContent.append(url.getUrlValue()).append(" ");
            	noNeedSearchString.append(url.getUrlType().toString()).append(" ");
            });
        }
        List<Contactsocial> socials = newContact.getContactsocials();
        if (!CollectionUtils.isEmpty(socials)){
            socials.stream().forEach(social -> {
            	totalContent.append(social.getSocialValue()).append(" ");
            	noNeedSearchString.append(social.getSocialType().toString()).append(" ");
            });
        }
        List<Contactcustomdata> customs = newContact.getContactcustomdata();
        if (!CollectionUtils.isEmpty(customs)){
            customs.stream().forEach(custom -> {
            	// The picklist entry's text is searched instead of its guid, and an unknown entry
            	// adds nothing.
            	if(custom.getFieldtype().equals(CustomFieldContactAttribute.PICKLIST)) {
            		// picklist values hold the guid of the chosen picklist entry
            		String guid = custom.getTextvalue();
                	PicklistContent content = picklistContentDao.findOne(guid);
                	if(content != null)
                		totalContent.append(content.getContent()).append(" ");
            	}else {
            		// Other custom values are read through ContactcustomdataInfo.
            		ContactcustomdataInfo info = new ContactcustomdataInfo(custom);
            		totalContent.append(info.getTextValue()).append(" ");
            	}
            	
            });
        }
        totalContent.append(newContact.getNote()).append(" ");
        totalContent.append(newContact.getUniformNumber()).append(" ");
        totalContent.append(newContact.getNickname()).append(" ");
        return totalContent.toString();
    }
    
    /**
     * Removes one category from each listed contact for the given owner, using
     * updateCategoriesOfContact with REMOVE. A contact left with no NORMAL category goes back into
     * OTHER. Unknown contact guids are skipped because the IN query does not return them.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	@Override
	public void removeContactsFromCategory(List<String> contactGuids, String categoryGuid,
			String categoryOwnerAccountGuid) {
		if (CollectionUtils.isEmpty(contactGuids)) {
			return;
		}
		List<Contact> contacts = contactDao.findByGuidIn(contactGuids);
		Category category = categoryDao.findOne(categoryGuid);
		Account categoryOwner = accountDao.findOne(categoryOwnerAccountGuid);
		contacts.forEach(contact -> {
			updateCategoriesOfContact(contact, Arrays.asList(category), categoryOwner, ListSetBehavior.REMOVE, null);
		});
	}

	/**
	 * Adds or removes the account's FAVORITE membership for each contact and leaves contacts
	 * already in the wanted state alone. Adding puts the contact in the account's FAVORITE
	 * category. Removing takes out every FAVORITE category of that account that holds the contact.
	 * Missing input, contacts or account return with no change.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	@Override
	public void toggleFavoriteContacts(List<String> contactGuids, String accountGuid, boolean toggleFavorite) {
		if (CollectionUtils.isEmpty(contactGuids)) {
			return;
		}
		List<Contact> contacts = contactDao.findByGuidIn(contactGuids);
		if (CollectionUtils.isEmpty(contacts)) {
			return;
		}
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			return;
		}
		Category favoriteCategory = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.FAVORITE);
		contacts.forEach(contact -> {
			List<Category> currentFavoriteCategories = getCategoriesOfContactByAccountAndType(contact, account,
					CategoryType.FAVORITE);
			if (toggleFavorite && currentFavoriteCategories.isEmpty()) {
				updateCategoriesOfContact(contact, Arrays.asList(favoriteCategory), account, ListSetBehavior.ADD, null);
			} else if (!toggleFavorite && !currentFavoriteCategories.isEmpty()) {
				updateCategoriesOfContact(contact, currentFavoriteCategories, account, ListSetBehavior.REMOVE, null);
			}
		});
	}

	/**
	 * Public entry for category changes by guid. An unknown contact or receiver returns silently,
	 * and null or empty category guids become an empty list. Calls from inside this class bypass
	 * the Spring proxy and run in the caller's transaction.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	@Override
	public void updateCategoriesOfContact(String contactGuid, List<String> categoryGuids, String contactReceiverAccountGuid, ListSetBehavior behavior, DateTime passedTime) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			return;
		}
	    Account contactReceiver = accountDao.findOne(contactReceiverAccountGuid);
        if (contactReceiver == null) {
            return;
        }
        List<Category> categories = CollectionUtils.isEmpty(categoryGuids) ? new ArrayList<>()
                : categoryDao.findByGuidList(categoryGuids);
        updateCategoriesOfContact(contact, categories, contactReceiver, behavior, passedTime);
	}

	/**
	 * A category matches only when both its type and its owner match.
	 */
	private List<Category> getCategoriesOfContactByAccountAndType(Contact contact, Account account, CategoryType type) {
		if (contact != null && contact.getCategoriesOwnMe() != null) {
			return contact.getCategoriesOwnMe().stream().filter(
					cate -> cate.getCategoryType().equals(type) && cate.getOwneraccount().equals(account))
					.collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	/**
	 * Returns null when the contact, the account or the status row is missing.
	 */
	@Override
	public ContactStatusForAccountDto getContactStatusForAccount(String contactGuid, String accountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			return null;
		}
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			return null;
		}
		Contactstatusforaccount contactstatusForAccount = contactStatusForAccountDao.findFirstByAccountAndContact(account, contact);
		if (contactstatusForAccount == null) {
			return null;
		} else {
			return new ContactStatusForAccountDto(contactstatusForAccount);
		}
	}

	/**
	 * Throws for an unknown guid and also for a soft-deleted contact.
	 */
	@Override
	public void verifyContactGuid(String contactGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("Contact guid is not found.");
		}
		if (contact.getIsDeleted()) {
			throw new ItemNotFoundException("Contact is marked as deleted.");
		}
	}

	/**
	 * Duplicate guids are allowed, because they are made distinct before the counts are compared.
	 * Example: ["a", "a", "b"] needs two contacts found; finding only "a" throws.
	 */
	@Override
	public void verifyContactGuids(List<String> contactGuids) {
		if (contactGuids == null) {
			throw new ItemNotFoundException("Input contact GUIDs is null.");
		}
		if (contactGuids.isEmpty()) {
			throw new ItemNotFoundException("Input contact GUIDs list is empty.");
		}
		List<String> distinctContactGuids = contactGuids.stream().distinct().collect(Collectors.toList());
		List<Contact> contacts = contactDao.findByGuidIn(distinctContactGuids);
		if (contacts.size() != distinctContactGuids.size()) {
			throw new ItemNotFoundException("Some contact guids can not be found.");
		}
	}

	/**
	 * Every given guid must be among the category's contacts. An empty list passes, because
	 * containsAll of nothing is true.
	 */
	@Override
	public void verifyContactGuidsOfCategory(List<String> contactGuids, String categoryGuid) {
		Category category = categoryDao.findOne(categoryGuid);
		if (category == null) {
			throw new ItemNotFoundException("Category is not found.");
		}
		List<String> contactGuidsOfCategory = category.getContacts().stream().map(contact -> contact.getGuid()).collect(Collectors.toList());
		if (!contactGuidsOfCategory.containsAll(contactGuids)) {
			throw new RequestArgumentNotValidException("Some contacts are not belonging to specified category.");
		}
	}

	/**
	 * Logs and throws for an unknown contact. The owner account must be set, since its guid is
	 * read without a check.
	 */
	@Override
	public String getOwnerGuidByContact(String contactGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			LOG.error("Contact is not found. ({})", contactGuid);
			throw new ItemNotFoundException("Contact is not found.");
		}
		Account owner = contact.getOwnerAccount();
		return owner.getGuid();
	}

	/**
	 * Counts owned, non-deleted contacts whose times fall in the interval. An unknown account
	 * gives 0.
	 */
	@Override
	public Long getContactNumOwnedByAccount(String accountGuid, IntervalFilter intervalFilter) {
		Account ownerAccount = accountDao.findOne(accountGuid);
		if (ownerAccount == null) {
			return 0L;
		}
		return contactDao.countByOwneraccountAndIsdeleted(ownerAccount.getGuid(), false, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
	}

	@Override
	public Contact getFirstContactOwnedByAccount(String accountGuid) {
		return contactDao.findFirstByIsdeletedAndOwneraccountGuid(false, accountGuid);
	}

	/**
	 * Zero when the account or its ALL category is missing; otherwise counts the uncorrected
	 * contacts in ALL.
	 */
	@Override
	public Long getcontactNumUncorrectedByAccount(String accountGuid) {
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			return 0L;
		}
		Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.ALL);
		if (categoryAll == null) {
			return 0L;
		}
		return contactDao.countUncorrectedByCategory(categoryAll.getGuid());
	}

	/**
	 * Counts the ALL category in the database. updateCategoriesOfContact uses this count to
	 * recalibrate the stored private count.
	 */
	@Override
	public Long getContactNumAllInPrivateByAccount(String accountGuid) {
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			return 0L;
		}
		Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.ALL);
		if (categoryAll == null) {
			return 0L;
		}
		return contactDao.countByCategory(categoryAll.getGuid());
	}

	/**
	 * Counted through the native-query DAO method.
	 */
	@Override
	public Long getContactNumByCategory(String categoryGuid) {
		return contactDao.countByCategoryByNativeQuery(categoryGuid);
	}

	@Override
	public Long getContactNumByCategoryAndContactOwner(String categoryGuid, String contactOwnerGuid) {
		return contactDao.countByCategoryAndOwner(categoryGuid, contactOwnerGuid);
	}

	@Override
	public Long getContactNumByCategoryAndContactOwnerAndUnCorrect(String categoryGuid, String contactOwnerGuid) {
		return contactDao.countByCategoryAndOwnerAndUnCorrect(categoryGuid, contactOwnerGuid);
	}

	@Override
	public Long getContactNumByCategoryAndContactOwnerAndAccountCanView(String categoryGuid,
			String contactOwnerGuid, String canViewAccountGuid) {
		return contactDao.countByCategoryAndOwnerAndAccountCanView(categoryGuid, contactOwnerGuid,
				canViewAccountGuid);
	}

	/**
	 * Zero when the owner or its ALL category is missing; the ALL category guid is passed to the
	 * DAO count.
	 */
	@Override
	public Long getContactNumUncategoryUnCorrectByContactOwner(String contactOwnerGuid) {
		Account contactOwner = accountDao.findOne(contactOwnerGuid);
		if (contactOwner == null) {
			return 0L;
		}
		Category allCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
		if (allCategory == null) {
			return 0L;
		}
		return contactDao.countUncategoryUnCorrectByOwner(contactOwnerGuid, allCategory.getGuid());
	}

	/**
	 * Same lookup as the uncorrected variant, without the correction filter.
	 */
	@Override
	public Long getContactNumUncategoryByContactOwner(String contactOwnerGuid) {
		Account contactOwner = accountDao.findOne(contactOwnerGuid);
		if (contactOwner == null) {
			return 0L;
		}
		Category allCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
		if (allCategory == null) {
			return 0L;
		}
		return contactDao.countUncategoryByOwner(contactOwnerGuid, allCategory.getGuid());
	}

	/**
	 * Counts over the interval from GlobalUtils.getEarliestTime() to now.
	 */
	@Override
	public Long getContactNumUnCorrectByAccount(String accountGuid) {
		return contactDao.countByOwneraccountAndIsdeletedAndIsUnCorrect(accountGuid, false, GlobalUtils.getEarliestTime(), new DateTime());
	}

	@Override
	public Long getContactNumUncategoryByContactOwnerAndAccountCanView(String contactOwnerGuid,
			String canViewAccountGuid) {
		Account contactOwner = accountDao.findOne(contactOwnerGuid);
		if (contactOwner == null) {
			return 0L;
		}
		Category allCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
		if (allCategory == null) {
			return 0L;
		}
		return contactDao.countUncategoryByOwnerAndAccountCanView(contactOwnerGuid, allCategory.getGuid(),
				canViewAccountGuid);
	}

	/**
	 * Checks the new owner's owning limit, then changes only the owner and the search time.
	 * Categories, shares and the modify time stay as they were.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void setContactToNewOwner(String contactGuid, String accountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("[setContactToNewOwner]Contact is not found.");
		}
		Account newOwner = accountDao.findOne(accountGuid);
		if (newOwner == null) {
			throw new ItemNotFoundException("[setContactToNewOwner]Account is not found.");
		}
		if (doesContactCountOwningReachLimit(accountGuid)) {
			throw new MaxCountExceededContactOwningException(WctSystemExceptionType.MAX_CONTACT_NUMBER_OWNING_REACHED.toString());
		}
		contact.setOwnerAccount(newOwner);
		contact.setModifytimeforsearch(new DateTime().getMillis());
		contactDao.save(contact);
	}

	/**
	 * Does what setContactToNewOwner does, then shares the contact back to the previous owner with
	 * ADD.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void setContactToNewOwnerAndShareToOriginOwner(String contactGuid, String accountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("Contact is not found.");
		}
		// The previous owner must be read before the owner is replaced; read afterwards, it would
		// be the new owner.
		String originOwnerGuid = getOwnerGuidByContact(contactGuid);
		Account newOwner = accountDao.findOne(accountGuid);
		if (newOwner == null) {
			throw new ItemNotFoundException("Account is not found.");
		}
		if (doesContactCountOwningReachLimit(accountGuid)) {
			throw new MaxCountExceededContactOwningException(WctSystemExceptionType.MAX_CONTACT_NUMBER_OWNING_REACHED.toString());
		}

		contact.setOwnerAccount(newOwner);
		contact.setModifytimeforsearch(new DateTime().getMillis());
		contactDao.save(contact);

		LOG.debug("[Kim Debug modify time] setContactToNewOwnerAndShareToOriginOwner,contactGuid: {}", contactGuid);

		contactPublicService.shareContactToAccounts(contactGuid, Arrays.asList(originOwnerGuid), ListSetBehavior.ADD, null);
	}

	/**
	 * One DTO per simple info row found, in DAO order. Empty input returns an empty list without a
	 * query.
	 */
	@Override
	public List<ContactSimpleInfoDuplicate> getContactSimpleInfoDuplicates(List<String> contactGuids) {
		if(CollectionUtils.isEmpty(contactGuids)) {
			return new ArrayList<>();
		}

		List<Contactsimpleinfo> contactsimpleinfos = contactSimpleInfoDao.findByContactGuids(contactGuids);
		NameDisplayOrderSettingType nameDisplayOrderSettingType =
				accountPrivateSettingService.getNameDisplayOrderSetting();

		return contactsimpleinfos.stream().map(
				s -> new ContactSimpleInfoDuplicate(s, nameDisplayOrderSettingType, s.getContact()
		)).collect(Collectors.toList());
	}

	/**
	 * Groups duplicate contacts in the account's ALL category. Each contact is taken out of a scan
	 * pool and compared with what remains, and found duplicates leave the pool. The outer loop
	 * still visits every contact, so chains merge. Example: A matches B and B matches C, but A
	 * does not match C. A forms group [A, B] and C stays in the pool; visiting B finds C and adds
	 * it to the group holding B, giving one group [A, B, C].
	 */
	@Override
	public List<List<ContactSimpleInfoDuplicate>> getDuplicateContacts(String accountGuid) {
		List<List<ContactSimpleInfoDuplicate>> dupContacts = new ArrayList<>();
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			return dupContacts;
		}
		Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.ALL);
		if (categoryAll == null) {
			return dupContacts;
		}

		NameDisplayOrderSettingType nameDisplayOrderSettingType =
				accountPrivateSettingService.getNameDisplayOrderSetting();
		List<Contact> contacts = contactDao.findByCategory(categoryAll.getGuid());
		List<Contact> needscannedContacts = new ArrayList<>(contacts);
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			needscannedContacts.remove(contact);
			if (needscannedContacts.isEmpty()) {
				break;
			}
			List<Contact> dup = getDuplicateContacts(contact, needscannedContacts);
			if (!dup.isEmpty()) {
				List<String> dupGroup = dup.stream().map(c -> c.getGuid()).collect(Collectors.toList());

				// join an existing group that already holds this contact, if any
				List<ContactSimpleInfoDuplicate> someoneList = null;
				for (List<ContactSimpleInfoDuplicate> list : dupContacts) {
					if (list.stream().anyMatch( c -> contact.getGuid().equals(c.getContactGuid()))) {
						someoneList = list;
						break;
					}
				}
				if (someoneList == null) {
					dupGroup.add(contact.getGuid());
					// Group members appear in the order findByContactGuids returns them, not in
					// scan order.
					List<Contactsimpleinfo> contactsimpleinfos = contactSimpleInfoDao.findByContactGuids(dupGroup);
					List<ContactSimpleInfoDuplicate> contactSimpleInfoDtos = contactsimpleinfos.stream().map(
							s -> new ContactSimpleInfoDuplicate(s, nameDisplayOrderSettingType, s.getContact()
					)).collect(Collectors.toList());
					dupContacts.add(contactSimpleInfoDtos);
				} else {
					List<Contactsimpleinfo> contactsimpleinfos = contactSimpleInfoDao.findByContactGuids(dupGroup);
					List<ContactSimpleInfoDuplicate> contactSimpleInfoDtos = contactsimpleinfos.stream().map(
							s -> new ContactSimpleInfoDuplicate(s, nameDisplayOrderSettingType, s.getContact()
					)).collect(Collectors.toList());
					someoneList.addAll(contactSimpleInfoDtos);
				}
				needscannedContacts.removeAll(dup);
			}
		}

		return dupContacts;
	}

	/**
	 * A cheap substring test against the contact's marker text picks candidates, and
	 * isContactDuplicatedStep1 then confirms each one field by field.
	 */
	private List<Contact> getDuplicateContacts(Contact contact, List<Contact> needscannedContacts) {
		String fullContactText = convertContactfulltext(contact);

		LOG.debug("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		LOG.debug("fullContactText: {}", fullContactText);

		List<Contact> dupContacts = new ArrayList<>();
		for (Contact contact2 : needscannedContacts) {
			if (isContactDuplicatedStep1(contact, fullContactText, contact2)) {
				dupContacts.add(contact2);
			}
		}
		return dupContacts;
	}

	// Names, companies and e-mails are prefixed with distinct markers so they can be matched inside the full text
	private String convertContactname(Contactname name) {
		// String concatenation turns a null part into the text null, so two names with both parts
		// null give equal strings.
		return "!" + name.getFirstName() + name.getLastName();
	}

	private String convertContactcompany(Contactjobinfo jobinfo) {
		return "^" + jobinfo.getCompanyName();
	}

	private String convertContactemail(Contactemail email) {
		return "#" + email.getEmailValue();
	}

	/**
	 * Concatenates every marker form. For example, name John Smith, company Acme and email j@x
	 * give "!JohnSmith^Acme#j@x".
	 */
	private String convertContactfulltext(Contact contact) {
		String fullContactText = "";
		if (!CollectionUtils.isEmpty(contact.getContactnames())) {
			for (Contactname name : contact.getContactnames()) {
				fullContactText += convertContactname(name);
			}
		}

		if (!CollectionUtils.isEmpty(contact.getContactjobinfos())) {
			for (Contactjobinfo jobinfo : contact.getContactjobinfos()) {
				fullContactText += convertContactcompany(jobinfo);
			}
		}

		if (!CollectionUtils.isEmpty(contact.getContactemails())) {
			for (Contactemail email : contact.getContactemails()){
				fullContactText += convertContactemail(email);
			}
		}
		return fullContactText;
	}

	private boolean confirmEqualName(Contact c1, Contact c2) {
		List<Contactname> name1 = c1.getContactnames();
		List<Contactname> name2 = c2.getContactnames();
		if(!CollectionUtils.isEmpty(name1) && !CollectionUtils.isEmpty(name2)) {
			for (Contactname n1 : name1) {
				String n1String = convertContactname(n1);
				for (Contactname n2 : name2) {
					if (n1String.equals(convertContactname(n2))) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * A match also needs the first contact's company name to be non-null, so two null company
	 * names do not match here.
	 */
	private boolean confirmEqualCompany(Contact c1, Contact c2) {
		List<Contactjobinfo> job1 = c1.getContactjobinfos();
		List<Contactjobinfo> job2 = c2.getContactjobinfos();
		if(!CollectionUtils.isEmpty(job1) && !CollectionUtils.isEmpty(job2)) {
			for (Contactjobinfo j1 : job1) {
				String j1String = convertContactcompany(j1);
				for (Contactjobinfo j2 : job2) {
					if (j1.getCompanyName() != null && j1String.equals(convertContactcompany(j2))) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	private boolean confirmEqualEmail(Contact c1, Contact c2) {
		List<Contactemail> email1 = c1.getContactemails();
		List<Contactemail> email2 = c2.getContactemails();
		if(!CollectionUtils.isEmpty(email1) && !CollectionUtils.isEmpty(email2)) {
			for (Contactemail e1 : email1) {
				String e1String = convertContactemail(e1);
				for (Contactemail e2 : email2) {
					if (e1String.equals(convertContactemail(e2))) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Names are already settled at this point. The pair is a duplicate when it shares an exact
	 * company name or an exact email. The substring test can pass wrongly, for example "^Acme"
	 * inside "^Acme Inc", and the confirm step rejects such cases.
	 */
	private boolean isContactDuplicatedStep2(Contact contact1, String fullContactText, Contact contact2) {
		if (!CollectionUtils.isEmpty(contact2.getContactjobinfos())) {
			boolean companyEqual = contact2.getContactjobinfos().stream().anyMatch(j -> fullContactText.contains(convertContactcompany(j)));
			LOG.debug("contact2's jobs: " + "**************************************");
			contact2.getContactjobinfos().forEach(n -> LOG.debug("{}",convertContactcompany(n)));
			if (companyEqual && confirmEqualCompany(contact1, contact2)) {
				return true;
			}
		}
		if (!CollectionUtils.isEmpty(contact2.getContactemails())) {
			boolean emailEqual = contact2.getContactemails().stream().anyMatch(e -> fullContactText.contains(convertContactemail(e)));
			LOG.debug("contact2's emails: " + "********************************************");
			contact2.getContactemails().forEach(n -> LOG.debug("{}",convertContactemail(n)));
			if (emailEqual && confirmEqualEmail(contact1, contact2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A pair is a duplicate only when its names agree, meaning both have a shared exact name or
	 * both are unnamed, and it also shares a company or an email.
	 */
	private boolean isContactDuplicatedStep1(Contact contact1, String fullContactText, Contact contact2) {
		//check name
		if(CollectionUtils.isEmpty(contact2.getContactnames())) {
			if (!CollectionUtils.isEmpty(contact1.getContactnames())) {
				//input contact is named but dup candidate is not
				return false;
			} else {
				//dup candidate and input contact are both not named
				return isContactDuplicatedStep2(contact1, fullContactText, contact2);
			}
		} else {
			if (CollectionUtils.isEmpty(contact1.getContactnames())) {
				//input contact is not named but dup candidate is named
				return false;
			} else {
				//dup candidate and input contact are both named
				boolean nameEqual = contact2.getContactnames().stream().anyMatch(n -> fullContactText.contains(convertContactname(n)));
				LOG.debug("contact2's names: " + "*************************************");
				contact2.getContactnames().forEach(n -> LOG.debug("{}",convertContactname(n)));
				if (nameEqual && confirmEqualName(contact1, contact2)) {
					return isContactDuplicatedStep2(contact1, fullContactText, contact2);
				} else {
					return false;
				}
			}
		}
	}

    /**
     * Builds an update request, without saving it, that folds several contacts into
     * mergedContactGuid. Text sub-records from all contacts are gathered, made distinct by entity
     * equality and turned into DTOs with guids cleared. Notes are joined with blank lines, and the
     * first birthday, uniform number and nickname are kept, with the others appended to the note
     * under headings. Image slots the merged contact lacks are filled from the most recently
     * modified contact that has them.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor=Exception.class)
    public ContactUpdateVo mergeContacts(List<String> contactGuids, String mergedContactGuid) {

        ContactUpdateVo result = new ContactUpdateVo();
        result.setContactGuid(mergedContactGuid);
        
        List<Contactname> contactnames = new ArrayList<>();
        List<Contactjobinfo> contactjobinfos = new ArrayList<>();
        List<Contactaddress> contactaddresses = new ArrayList<>();
        List<Contactphone> contactphones = new ArrayList<>();
        List<Contacturl> contacturls = new ArrayList<>();
        List<Contactemail> contactemails = new ArrayList<>();
        List<Contactim> contactims = new ArrayList<>();
        List<Contactsocial> contactsocials = new ArrayList<>();
        List<Contactdate> contactdates = new ArrayList<>();
        List<DateTime> birthdays = new ArrayList<>();   // there may be multiple person
        List<String> uniformNumbers = new ArrayList<>();    // there may be multiple person
        List<String> nicknames = new ArrayList<>();
        List<String> notes = new ArrayList<>();

        
        // The order of this list decides which birthday, uniform number and nickname win below,
        // because the first one collected is kept. The sort by modify time further down runs later
        // and does not affect that choice.
        List<Contact> contacts = contactDao.findByGuidIn(contactGuids);
        
        // Null scalars are skipped while collecting.
        for (Contact contact : contacts) {
            if (!CollectionUtils.isEmpty(contact.getContactnames())) {
                contactnames.addAll(contact.getContactnames());
            }
            if (!CollectionUtils.isEmpty(contact.getContactjobinfos())) {
                contactjobinfos.addAll(contact.getContactjobinfos());
            }
            if (!CollectionUtils.isEmpty(contact.getContactaddresses())) {
                contactaddresses.addAll(contact.getContactaddresses());
            }
            if (!CollectionUtils.isEmpty(contact.getContactphones())) {
                contactphones.addAll(contact.getContactphones());
            }
            if (!CollectionUtils.isEmpty(contact.getContacturls())) {
                contacturls.addAll(contact.getContacturls());
            }
            if (!CollectionUtils.isEmpty(contact.getContactemails())) {
                contactemails.addAll(contact.getContactemails());
            }
            if (!CollectionUtils.isEmpty(contact.getContactims())) {
                contactims.addAll(contact.getContactims());
            }
            if (!CollectionUtils.isEmpty(contact.getContactsocials())) {
                contactsocials.addAll(contact.getContactsocials());
            }
            if (!CollectionUtils.isEmpty(contact.getContactdates())) {
                contactdates.addAll(contact.getContactdates());
            }

            if (contact.getBirthday() != null) {
                birthdays.add(contact.getBirthday());
            }
            
            if (contact.getUniformNumber() != null) {
                uniformNumbers.add(contact.getUniformNumber());
            }

            if (contact.getNickname() != null) {
                nicknames.add(contact.getNickname());
            }
            
            if (contact.getNote() != null) {
                notes.add(contact.getNote());
            }
        }
  
        // remove duplication
        List<ContactnameInfo> names = contactnames.stream().distinct().map(item -> new ContactnameInfo(item)).collect(Collectors.toList());
        // Clearing guids leaves the DTOs with no link to the source rows.
        names.forEach(item -> item.setGuid(null));
        
        List<ContactjobinfoInfo> jobs = contactjobinfos.stream().distinct().map(item -> new ContactjobinfoInfo(item)).collect(Collectors.toList());
        jobs.forEach(item -> item.setGuid(null));
        
        List<ContactaddressInfo> addresses = contactaddresses.stream().distinct().map(item -> new ContactaddressInfo(item)).collect(Collectors.toList());
        addresses.forEach(item -> item.setGuid(null));
        
        List<ContactphoneInfo> phones = contactphones.stream().distinct().map(item -> new ContactphoneInfo(item)).collect(Collectors.toList());
        phones.forEach(item -> item.setGuid(null));
        
        List<ContacturlInfo> urls = contacturls.stream().distinct().map(item -> new ContacturlInfo(item)).collect(Collectors.toList());
        urls.forEach(item -> item.setGuid(null));
        
        List<ContactemailInfo> emails = contactemails.stream().distinct().map(item -> new ContactemailInfo(item)).collect(Collectors.toList());
        emails.forEach(item -> item.setGuid(null));
        
        List<ContactIMInfo> ims = contactims.stream().distinct().map(item -> new ContactIMInfo(item)).collect(Collectors.toList());
        ims.forEach(item -> item.setGuid(null));
        
        List<ContactsocialInfo> socials = contactsocials.stream().distinct().map(item -> new ContactsocialInfo(item)).collect(Collectors.toList());
        socials.forEach(item -> item.setGuid(null));
        
        List<ContactdateInfo> dates = contactdates.stream().distinct().map(item -> new ContactdateInfo(item)).collect(Collectors.toList());
        dates.forEach(item -> item.setGuid(null));
        
        // Birthdays get no blank filter because they are DateTime values, and nulls were already
        // skipped while collecting.
        birthdays = birthdays.stream().distinct().collect(Collectors.toList());
        
        // Null was excluded while collecting. Empty or whitespace-only values are dropped here, so they
        // never take the single slot or reach the note.
        uniformNumbers = uniformNumbers.stream().distinct().filter(s -> !StringUtils.isBlank(s)).collect(Collectors.toList());
        
        nicknames = nicknames.stream().distinct().filter(s -> !StringUtils.isBlank(s)).collect(Collectors.toList());
        
        notes = notes.stream().distinct().filter(s -> !StringUtils.isBlank(s)).collect(Collectors.toList());

        result.setNames(names);
        result.setJobinfos(jobs);
        result.setAddresses(addresses);
        result.setPhones(phones);
        result.setUrls(urls);
        result.setEmails(emails);
        result.setIMs(ims);
        result.setSocials(socials);
        result.setDates(dates);
        
        // process note, birthday, uniform number and nickname
        StringBuilder mergedNote = new StringBuilder();
        // Example: notes "a" and "b" with birthdays D1 and D2 give birthday D1 and the note
        // "a\n\nb\n\nBIRTHDAY:\nD2", with D2 printed as yyyy-MM-dd.
        if (!CollectionUtils.isEmpty(notes)) {
            mergedNote.append(notes.get(0));
            if (notes.size() > 1) {
                for (int i = 1; i < notes.size(); i++) {
                    mergedNote.append("\n\n");
                    mergedNote.append(notes.get(i));
                }
            }
        }
        
        if (!CollectionUtils.isEmpty(birthdays)) {
            result.setBirthday(birthdays.get(0));
            if (birthdays.size() > 1) {
                mergedNote.append("\n\n");
                mergedNote.append("BIRTHDAY:");
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
                for (int i = 1; i < birthdays.size(); i++) {
                    mergedNote.append("\n");
                    mergedNote.append(fmt.print(birthdays.get(i)));
                }
            }
        }
        
        if (!CollectionUtils.isEmpty(uniformNumbers)) {
            result.setUniformNumber(uniformNumbers.get(0));
            if (uniformNumbers.size() > 1) {
                mergedNote.append("\n\n");
                mergedNote.append("UNIFORM NUMBER:");
                for (int i = 1; i < uniformNumbers.size(); i++) {
                    mergedNote.append("\n");
                    mergedNote.append(uniformNumbers.get(i));
                }
            }
        }
        
        if (!CollectionUtils.isEmpty(nicknames)) {
            result.setNickname(nicknames.get(0));
            if (nicknames.size() > 1) {
                mergedNote.append("\n\n");
                mergedNote.append("NICKNAME:");
                for (int i = 1; i < nicknames.size(); i++) {
                    mergedNote.append("\n");
                    mergedNote.append(nicknames.get(i));
                }
            }
        }
        
        result.setNote(mergedNote.toString());
        
        // beCorrected false goes into the request, but updateContact still calls
        // setIsCorrected(true), because UC_CONTENT is always present.
        result.setBeCorrected(false);
        List<UpdateComponent> updateComponents = Lists.newArrayList();
        updateComponents.add(UpdateComponent.UC_CONTENT);
        // The array is a copy of the list. Image components added later only reach the result
        // through the second set at the end, while the early return when every image type is
        // present depends on this first set.
        result.setUpdateComponents(updateComponents.toArray(new UpdateComponent[updateComponents.size()]));
        
        
        // images
        Contact contact = contactDao.findOne(mergedContactGuid);
        // The merged contact must exist, since its image list is read without a null check.
        List<Contactimage> contactimages = contact.getContactimages();
        // check which image exists already in current contact
        boolean bNeedFrontImage = true;
        boolean bNeedRearImage = true;
        boolean bNeedLogoImage = true;
        if (contactimages.stream().anyMatch(item -> ContactImageType.FRONT.equals(item.getImageType()))) {
            bNeedFrontImage = false;
        }
        if (contactimages.stream().anyMatch(item -> ContactImageType.REAR.equals(item.getImageType()))) {
            bNeedRearImage = false;
        }
        if (contactimages.stream().anyMatch(item -> ContactImageType.LOGO.equals(item.getImageType()))) {
            bNeedLogoImage = false;
        }

        // When all three slots are already filled, the result carries only UC_CONTENT.
        if (!bNeedFrontImage && !bNeedRearImage && !bNeedLogoImage) {
            return result;
        }
        
        // find corresponding image from other contacts and save them to temporary folder
        Comparator<Contact> timeComparator = (o1, o2) -> o1.getModifyTime().compareTo(o2.getModifyTime());
        // Newest first, so each missing slot is filled from the most recently modified contact
        // that has that image type.
        contacts.sort(timeComparator.reversed());   // modify time descend order
        
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = contacts.get(i);
            List<Contactimage> images = c.getContactimages();
            if (bNeedFrontImage && images.stream().anyMatch(item -> ContactImageType.FRONT.equals(item.getImageType()))) {
                bNeedFrontImage = false;
                // The returned guid is empty. When updateContact applies this slot, it clears the
                // type, which is already absent here, and attaches nothing.
                String tempFileGuid = saveContactImageToTempFolder(c.getGuid(), ContactImageType.FRONT);
                result.setFrontImageFileGuid(tempFileGuid);
                // update
                updateComponents.add(UpdateComponent.UC_FRONT_IMAGE);
            }
            
            if (bNeedRearImage && images.stream().anyMatch(item -> ContactImageType.REAR.equals(item.getImageType()))) {
                bNeedRearImage = false;
                String tempFileGuid = saveContactImageToTempFolder(c.getGuid(), ContactImageType.REAR);
                result.setRearImageFileGuid(tempFileGuid);
                // update
                updateComponents.add(UpdateComponent.UC_BACK_IMAGE);
            }
            
            if (bNeedLogoImage && images.stream().anyMatch(item -> ContactImageType.LOGO.equals(item.getImageType()))) {
                bNeedLogoImage = false;
                String tempFileGuid = saveContactImageToTempFolder(c.getGuid(), ContactImageType.LOGO);
                result.setLogoImageFileGuid(tempFileGuid);
                // update
                updateComponents.add(UpdateComponent.UC_LOGO);
            }
        }
        
        result.setUpdateComponents(updateComponents.toArray(new UpdateComponent[updateComponents.size()]));
        
        return result;
    }
    
    // Image copying is not implemented; always returns an empty guid.
    private String saveContactImageToTempFolder(String contactGuid, ContactImageType imageType) {
        return "";
    }
    
    /**
     * Writes an uploaded stream to a new temporary location keyed by a fresh guid and returns that
     * guid. A blank file name is replaced by another random guid, and auto-rename is off. Parent
     * folders are created first. The input stream is not closed here, so the caller still owns it;
     * the output stream is closed by try-with-resources.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public String saveFileToTempFolder(String tempFilename, InputStream inStream) throws IOException {
        String tempFileGuid = UUIDGenerator.getRandomUUID();
        boolean autoRename = false;
        if (StringUtils.isBlank(tempFilename)) {// If the new file name is empty, use a random guid as the file name
            tempFilename = UUIDGenerator.getRandomUUID();
        }
        Path tempFilePath = temporaryPathManager.createNewOne(tempFileGuid, tempFilename, autoRename);
        // Create folder
        Files.createDirectories(tempFilePath.getParent());
        // Create the file and write out the data
        try (OutputStream outStream = Files.newOutputStream(tempFilePath, StandardOpenOption.CREATE)) {
            // Convert the received file to a file and save it
            IOUtils.copy(inStream, outStream);
        }

        LOG.debug("tempFilePath.toString():{}", tempFilePath.toString());
        return tempFileGuid;
    }
    
    
    /**
     * Accounts whose status row is not marked removed; the owner is included when it holds the
     * contact in private.
     */
    @Override
    public List<String> getAccountsHaveThisContactInPrivate(String contactGuid) {
        List<Contactstatusforaccount> statuses = contactStatusForAccountDao.findByContactGuid(contactGuid);
        return statuses.stream().filter(s -> !s.getIsdeletedfromaccount()).map(s -> s.getAccount().getGuid()).collect(Collectors.toList());
    }

    /**
     * Counts the company's non-deleted contacts, the same count doesContactCountInDbReachLimit
     * uses.
     */
    @Override
    public Long getContactNumByAll(String companyGuid) {
        return contactDao.countByIsdeletedwithCompany(false, companyGuid);
    }

    @Override
    public void CleanVertifyFlagforAllBoss(String companyGuid, String accountGuid) {
        List<Account> accounts = accountDao.findAll();
        LOG.debug("getContactNumbyUnCorrect 2");
        // Boss accounts are active accounts whose assistant guid equals accountGuid, ignoring
        // case. The null-or-empty filter runs first so compareToIgnoreCase never gets a null
        // argument. accountGuid itself must not be null. Unlike getContactNumbyUnCorrect, this list is taken from all
        // accounts, so company scoping is left to the dao call.
        List<Account> bossAccounts = accounts.stream()
                .filter(account -> !StringUtil.IsStringNullorEmpty(account.getAssistantguid()))
                .filter(account -> accountGuid.compareToIgnoreCase(account.getAssistantguid()) == 0 )
                .filter(account -> UserStatus.ACTIVE.equals( account.getStatus())).collect(Collectors.toList());
        LOG.debug("getContactNumbyUnCorrect 3");
        contactDao.clearVertifyFlatForAllBossWithCompany(companyGuid,bossAccounts);
    }

    /**
     * Counts the company's uncorrected, non-deleted contacts for the active accounts whose
     * assistant is accountGuid. When no such account exists, 0 is returned without a query.
     */
    @Override
    public Long getContactNumbyUnCorrect(String companyGuid, String accountGuid) {
        LOG.debug("getContactNumbyUnCorrect 1");
        List<Account> accounts = accountDao.findAllbyCompany(companyGuid);
        LOG.debug("getContactNumbyUnCorrect 2");
        List<Account> bossAccounts = accounts.stream()
                    .filter(account -> !StringUtil.IsStringNullorEmpty(account.getAssistantguid()))
                     .filter(account -> accountGuid.compareToIgnoreCase(account.getAssistantguid()) == 0 )
                    .filter(account -> UserStatus.ACTIVE.equals( account.getStatus())).collect(Collectors.toList());
        LOG.debug("getContactNumbyUnCorrect 3");
        if(bossAccounts.isEmpty() )
            return 0l;
        else
          return contactDao.countByIsdeletedIsCorrectedwithCompany(false, companyGuid, bossAccounts );
    }

    /**
     * Newest contact of the company by modify time, read through a one-row page; null when the
     * company has none.
     */
    @Override
    public Contact getLastModifyContact(String companyGuid) {
        Sort sortnew = new Sort(new Sort.Order(Sort.Direction.DESC, "modifytime"));
        PageRequest newpageRequest = new PageRequest(0, 1, sortnew);
        List<Contact> contacts = contactDao.getLastContactByCompanyGuid(companyGuid, newpageRequest).getContent();
        if(contacts.size()>0)
            return contacts.get(0);
        else
            return  null;
    }

    /**
     * Splits the given guids by membership in the account's FAVORITE category. All favorite
     * entries come first, then the rest, each group in input order. Example: [a, b, c] with
     * favorite b gives (b, true), (a, false), (c, false). Duplicate input guids stay duplicated.
     */
    @Override
    public List<GuidWithData<Boolean>> areContactsInAccountFavorite(String accountGuid, List<String> contactGuids) {
        Account account = accountDao.findOne(accountGuid);
        if (account == null) {
            throw new ItemNotFoundException("account not found");
        }
        
        List<String> favContactGuids = contactDao.findGuidByCategorytypeOfAccount(account, CategoryType.FAVORITE);
        List<String> notInFavGuids = new ArrayList<>(contactGuids);
        List<String> inFavGuids = new ArrayList<>(contactGuids);
        inFavGuids.retainAll(favContactGuids);
        notInFavGuids.removeAll(inFavGuids);
        
        List<GuidWithData<Boolean>> result = inFavGuids.stream().map(c -> new GuidWithData<>(c, true)).collect(Collectors.toList());
        List<GuidWithData<Boolean>> notInFavResult = notInFavGuids.stream().map(c -> new GuidWithData<>(c, false)).collect(Collectors.toList());
        result.addAll(notInFavResult);
        
        return result;
    }
    
    @Override
    public List<String> getContactGuidsOwnedByAccount(String accountGuid) {
        return contactDao.findGuidOwnedByAccount(accountGuid);
    }

	/**
	 * Moves a contact from one account's private area into another's and carries its categories
	 * across. Each source category except ALL and FAVORITE maps to a receiver category through its
	 * inherit guid. An unset or unknown mapping creates a new receiver category and stores its
	 * guid on the source category, so later moves reuse it. A mapping to a category owned by any
	 * account other than the receiver is rejected.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void moveContactWithCategoriesOfAccountToAccount(String contactGuid, String accountGuid, String receiverAccountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("[moveContactWithCategoriesOfAccountToAccount]Contact is not found.");
		}
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			throw new ItemNotFoundException("[moveContactWithCategoriesOfAccountToAccount]Origin account is not found.");
		}
		Account receiverAccount = accountDao.findOne(receiverAccountGuid);
		if (receiverAccount == null) {
			throw new ItemNotFoundException("[moveContactWithCategoriesOfAccountToAccount]Receiver account is not found.");
		}
		List<Category> originalCategories = categoryDao.findByOwnerAndContactGuid(account, contactGuid)
				.stream()
				.filter(c -> !CategoryType.ALL.equals(c.getCategoryType()) && !CategoryType.FAVORITE.equals(c.getCategoryType()))
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(originalCategories)) {
			// No such category means the contact is not in the account's private area, so the move
			// is rejected.
			throw new RequestArgumentNotValidException("There is no belonging category of account for contact, the contact is not in private of account.");
		}
		String accountName = account.getDisplayName();
		List<String> targetCategoryGuids = new ArrayList<>();
		for (Category category : originalCategories) {
			String inheriteCateGuid = category.getInheritecategoryguid();
			Category inheriteCategory = null;
			if (!StringUtils.isEmpty(inheriteCateGuid)) {
				inheriteCategory = categoryDao.findOne(inheriteCateGuid);
				if (inheriteCategory != null && !inheriteCategory.getOwneraccount().getGuid().equals(receiverAccountGuid)) {
					// Contacts receiver is not previous account.
					throw new RequestArgumentNotValidException("The contacts receiver is not previous account.");
				}
			}
			if (inheriteCategory == null) {
				// New names append the source account's display name. For display name D, a
				// category named Work becomes "Work(D)" and OTHER becomes "Other contacts(D)".
				String categoryName;
				if (category.getCategoryType().equals(CategoryType.OTHER)) {
					categoryName = String.format("Other contacts(%s)", accountName);
				} else {
					categoryName = String.format("%s(%s)", category.getName(), accountName);
				}
				CategoryInfo newCateInfo = categoryService.createCategory(categoryName, receiverAccountGuid, null,
						false);
				category.setInheritecategoryguid(newCateInfo.getGuid());
				targetCategoryGuids.add(newCateInfo.getGuid());
				continue;
			}
			targetCategoryGuids.add(inheriteCategory.getGuid());
		}
		// Saves the new inherit mappings on the source categories.
		categoryDao.save(originalCategories);
		List<Category> targetCategories = categoryDao.findByGuidList(targetCategoryGuids);
		// Adding to the receiver runs before removal from the source. If the receiver's private
		// limit throws, the transaction rolls back and the source keeps the contact. A mapped
		// receiver category that is deleted is filtered out by updateCategoriesOfContact.
		updateCategoriesOfContact(contact, targetCategories, receiverAccount, ListSetBehavior.ADD, null);
		updateCategoriesOfContact(contact, new ArrayList<>(), account, ListSetBehavior.REMOVE_ALL, null);
	}

	/**
	 * Parsed from the MAX_CONTACT_COUNT_IN_PRIVATE global value on every call; a non-numeric value
	 * throws NumberFormatException.
	 */
	private long getSettingMaxContactCountInPrivate() {
		Globalinfo globalInfo = globalInfoService.getPropertiesByKey("MAX_CONTACT_COUNT_IN_PRIVATE");
		long maxCount = Long.parseLong(globalInfo.getConfigValue());
		return maxCount;
	}

	/**
	 * Reports the limit reached when the count equals the maximum, while updateCategoriesOfContact
	 * throws only once the count goes past it.
	 */
	@Override
	public boolean doesContactCountInPrivateReachLimit(String accountGuid) {
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			throw new ItemNotFoundException("Account is not found.");
		}
		int contactCount = account.getContactcountinprivate();
		long maxCount = getSettingMaxContactCountInPrivate();
		if (contactCount >= maxCount) {
			return true;
		}
		return false;
	}

	/**
	 * The owning limit is 1.2 times the private maximum, multiplied as a float and truncated. For
	 * example, 1000 gives 1200 and 7 gives 8.
	 */
	private boolean doesContactCountOwningReachLimit(String accountGuid) {
		Long contactCount = contactDao.countByOwneraccountAndIsdeleted(accountGuid, false, GlobalUtils.getEarliestTime(), new DateTime());
		Globalinfo globalInfo = globalInfoService.getPropertiesByKey("MAX_CONTACT_COUNT_IN_PRIVATE");
		long maxCount = (long) (Long.parseLong(globalInfo.getConfigValue()) * 1.2f);
		if (contactCount >= maxCount) {
			return true;
		}
		return false;
	}

	/**
	 * The company cap depends on the server type. The NAS automation type caps at 500 contacts
	 * only in subscription mode, while the status is TRIAL or TRIAL_LEFT_2_WEEK and the last
	 * period started more than 30 days ago. The three other NAS types in the switch use the
	 * MAX_CONTACT_COUNT_IN_DB global value. Any other server type has no cap.
	 */
	private boolean doesContactCountInDbReachLimit(String companyGuid) {
		Long contactCount = contactDao.countByIsdeletedwithCompany(false, companyGuid);
		switch (registryService.GetServerType()) {
			case ASUSTOR_NAS_AUTOMATION:
				if (subscriptionService.getLicenseMode(companyGuid) == LicenseMode.SUBSCRIPTION) {
					if (subscriptionService.getSubScriptionStatus(companyGuid) == SubscriptionStatus.TRIAL
							|| subscriptionService.getSubScriptionStatus(companyGuid) == SubscriptionStatus.TRIAL_LEFT_2_WEEK
					) {
						SubscriptionPeriod lastSubscriptionPeriod = subscriptionService.getSubscriptionInfo(companyGuid).GetLastPeriod();
						if (lastSubscriptionPeriod != null) {
							// Example: a trial period that started 31 days ago with 500 contacts
							// reports the limit reached; at 29 days there is no cap.
							if (lastSubscriptionPeriod.getTimeRangeStart().plusDays(30).isBeforeNow()) {
								if (contactCount >= 500L) {
									return true;
								}
							}
						}
					}
				}
				break;
			case SYNOLOGY_NAS:
			case QNAP_NAS:
			case ASUSTOR_NAS: {
				Globalinfo globalInfo = globalInfoService.getPropertiesByKey("MAX_CONTACT_COUNT_IN_DB");
				long maxCount = Long.parseLong(globalInfo.getConfigValue());
				if (contactCount >= maxCount) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public DateTime getContactModifyTimeByGuid(String contactGuid) {
		Contact contact = this.contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("Contact not found");
		}
		return contact.getModifyTime();
	}

	/**
	 * Returns every category of the account that holds the contact, with no filter on type or
	 * deleted flag. Empty when the contact or the account is missing.
	 */
	@Override
	public List<ItemBasicVo> getBelongCategoriesByAccount(String contactGuid, String accountGuid) {
		Contact contact = this.contactDao.findOne(contactGuid);
		if (contact == null) {
			return new ArrayList<>();
		}
		Account account = this.accountDao.findOne(accountGuid);
		if (account == null) {
			return new ArrayList<>();
		}
		List<Category> allCategories = contact.getCategoriesOwnMe();
		List<Category> myCurrentCategories = allCategories.stream()
				.filter(c -> account.equals(c.getOwneraccount()))
				.collect(Collectors.toList());
		return myCurrentCategories.stream()
				.map(c -> new ItemBasicVo(c.getGuid(), c.getName()))
				.collect(Collectors.toList());
	}

	@Override
	public List<ContactimageActionLog> getContactImagesBetweenUpdateTimeAsc(DateTime beginTime, DateTime endTime) {
		return contactImageActionLogDao.findBetweenUpdateTimeAsc(beginTime, endTime);
	}

	@Override
	public List<ContactInfoForEs> getContactForEsByContactGuids(List<String> contactGuids) {
		return this.contactDao.findByGuidIn(contactGuids)
				.stream().map(c -> new ContactInfoForEs(c)).collect(Collectors.toList());
	}

	/**
	 * Copies a stored image file into the row's content column. Returns true when done, and also
	 * when no row has that guid. Returns false when the row has no path or the file cannot be
	 * read; read errors are caught here, so the read never throws the declared IOException.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public boolean insertImageFileToDB(String contactImageGuid) throws IOException {
		Contactimagewithcontent image = contactImageContentDao.findOne(contactImageGuid);
		if (image != null) {
			String contactImageRelativePath = image.getFilepath();
			if (StringUtil.IsStringNullorEmpty(image.getFilepath())) {
				return false;
			}
			Path originFullyFilePath = cardPathManager.getFullyPath(contactImageRelativePath);
			byte[] arrayByte = null;
			try {
				try (InputStream inputStream = Files.newInputStream(originFullyFilePath)) {
					arrayByte = IOUtils.toByteArray(inputStream);
				}
			} catch (Exception ex) {
				return false;
			}
			if (arrayByte == null) {
				return false;
			}
			image.setContentData(arrayByte);
			contactImageContentDao.save(image);
		}

		return true;
	}

	/**
	 * Deletes the file of an image row, then its parent folder; the row itself stays. Every
	 * exception is swallowed, so a null path, a missing file or a non-empty folder simply stops
	 * the deletion there and nothing rolls back.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void deleteContactImageFile(String contactImageGuid) {
		try {
			Contactimagewithcontent image = contactImageContentDao.findOne(contactImageGuid);
			if (image != null) {
				String contactImageRelativePath = image.getFilepath();
				Path originFullyFilePath = cardPathManager.getFullyPath(contactImageRelativePath);
				Files.delete(originFullyFilePath);
				Files.delete(originFullyFilePath.getParent());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Marks an image content row deleted whether or not its file exists. When the path is null or
	 * the file is missing, the card root must exist; otherwise ItemNotFoundException is thrown and
	 * nothing is marked.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void checkAndMarkContactImageContentToDeleted(String contactImageGuid) {
		Contactimagewithcontent image = contactImageContentDao.findOne(contactImageGuid);
		if (image != null) {
			String contactImageRelativePath = image.getFilepath();
			boolean originFullyFilePathExist = false;
			if (image.getFilepath() != null) {
				Path originFullyFilePath = cardPathManager.getFullyPath(contactImageRelativePath);
				originFullyFilePathExist = Files.exists(originFullyFilePath);
				LOG.debug("originFullyFilePath: {}", originFullyFilePath);
				LOG.debug("originFullyFilePathExist: {}", originFullyFilePathExist);
			} else {
				LOG.debug("originFullyFilePath: null");
				LOG.debug("originFullyFilePathExist: {}", originFullyFilePathExist);
			}
			if (originFullyFilePathExist) {
				LOG.debug("Mark contactimagewithcontent[guid={}] is deleted to true", contactImageGuid);
				image.setIsdeleted(true);
				contactImageContentDao.save(image);
			} else {
				Path rootPath = cardPathManager.getRootPath();
				boolean rootPathExist = Files.exists(rootPath);
				LOG.debug("Card rootPath: {}", rootPath);
				LOG.debug("RootPathExist: {}", rootPathExist);
				if (!rootPathExist) {
					LOG.error("Card root path not found...");
					throw new ItemNotFoundException("Card root path not found");
				}
				LOG.debug("Mark contactimagewithcontent[guid={}] is deleted to true", contactImageGuid);
				image.setIsdeleted(true);
				contactImageContentDao.save(image);
			}
		}
	}

	/**
	 * First page of up to limitNumber rows that have no content data and are not marked deleted.
	 */
	@Override
	public List<ContactimageInfo> getImagesWithoutBinaryDataWithLimit(int limitNumber) {
		List<Contactimagewithcontent> images = this.contactImageContentDao.findByContentDataAndIsdeleted(new PageRequest(0, limitNumber), null, false).getContent();
		return images.stream().map(image -> new ContactimageInfo(image)).collect(Collectors.toList());
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void deleteContactImageData(String contactImageGuid) {
		this.contactImageContentDao.delete(contactImageGuid);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void UpdateAllContactWithCompanyGuid(String companyGuid) {
		this.contactDao.updateContactWithCompanyGuid(companyGuid);
	}

	/**
	 * Puts a contact back into an account's private area, then applies a client update. A
	 * soft-deleted contact is restored and flushed first, because updateCategoriesOfContact
	 * rejects deleted contacts. OVERWRITE with no guids resets the account's categories to ALL and
	 * OTHER. The contact is then shared to the account with ADD, and updateContact runs last with
	 * the account as editor.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void downloadToPrivateAndUpdateContact(String accountGuid, String contactGuid, ContactUpdateVo contactUpdateVo) {
		DateTime now = DateTime.now();
		Contact contact = this.contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("Contact is not found.");
		}
		if (contact.getIsDeleted()) {
			contact.setDeleted(false);
			this.contactDao.saveAndFlush(contact);
		}
		this.updateCategoriesOfContact(contactGuid, null, accountGuid, ListSetBehavior.OVERWRITE, now);
		this.contactPublicService.shareContactToAccounts(contactGuid, Arrays.asList(accountGuid),
				ListSetBehavior.ADD, now);
		this.updateContact(contactUpdateVo, accountGuid);
	}

	/**
	 * Handles one page of up to 1000 image content rows older than timeline. Each row's contact
	 * gets a new modify time so sync readers see the change. The row is then detached, its file
	 * path field set to its own guid and its content cleared; the row itself is kept.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void ClearContactImageBefore(DateTime timeline) {
		Sort sortnew = new Sort(new Sort.Order(Sort.Direction.ASC, "contact"));
		PageRequest pageRequest = new PageRequest(0, 1000, sortnew);

		Page<Contactimagewithcontent> contactImages = this.contactImageContentDao.findBeforebyGroup(timeline, pageRequest);
		for (Contactimagewithcontent conimage : contactImages) {
			if (conimage.getContact() != null) {
				conimage.getContact().setModifyTime(DateTime.now());
				this.contactDao.save(conimage.getContact());
			}
			conimage.setContact(null);
			conimage.setFilepath(conimage.getGuid());
			conimage.setContentData(null);

			this.contactImageContentDao.save(conimage);
		}
	}

	/**
	 * Sets the CRM export failure reason on the account's first status row for the contact. A
	 * stored UNKNOWN_ACCOUNT is kept when another non-null reason arrives, while null clears any
	 * reason. Example: stored UNKNOWN_ACCOUNT plus a new reason leaves UNKNOWN_ACCOUNT; plus null
	 * clears it.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void updateContactCRMExportFailedReason(String accountGuid, String contactGuid, CrmExportFailedReason failedReason) {
		List<Contactstatusforaccount> statusList = contactStatusForAccountDao.findByAccountGuidAndContactGuid(accountGuid, contactGuid);
		if (CollectionUtils.isEmpty(statusList)) {
			return;
		}
		Contactstatusforaccount status = statusList.get(0);
		if (failedReason != null && CrmExportFailedReason.UNKNOWN_ACCOUNT.equals(status.getCrmexportfailedreason())) {
			return;
		}
		status.setCrmexportfailedreason(failedReason);
		contactStatusForAccountDao.save(status);
	}

	/**
	 * Same guid-list-then-page pattern over the account's contacts that the DAO query selects as
	 * not yet exported.
	 */
	@Override
	public PageResult<ContactSimpleInfoDto> getSimpleContactsUnexportedToSalesforce(String accountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
		NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
		Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);
		List<String> allSimpleInfoGuids = contactSimpleInfoDao.findGuidsPageWithUnexportedToSalesforce(accountGuid, sort, intervalFilter.getTimeStart(),
				intervalFilter.getTimeEnd());
		return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
	}

}
