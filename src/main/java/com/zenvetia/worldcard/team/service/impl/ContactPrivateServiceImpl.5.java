package com.zenvetia.worldcard.team.service.impl;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.TimeUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dto.ContactInfoForRequest;
import com.zenvetia.worldcard.team.dto.ContactProfile;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactimage;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.UpdateComponent;
import com.zenvetia.worldcard.team.enums.WctSystemExceptionType;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactOwningException;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactTotalException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.exception.SpecifiedGuidConflictException;
import com.zenvetia.worldcard.team.service.CRMOperationService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ContactPublicService;
import com.zenvetia.worldcard.team.web.api.vo.ContactCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactUpdateVo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.exception.DataException;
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
public class ContactPrivateServiceImpl implements ContactPrivateService {

	private static final Logger LOG = LoggerFactory.getLogger(ContactPrivateServiceImpl.class);

	@Autowired
	private ContactPublicService contactPublicService;

	@Autowired
	private ContactDao contactDao;

	@Autowired
	private AccountDao accountDao;

	@Autowired
	private CategoryDao categoryDao;

	@Autowired
	private ContactStatusForAccountDao contactStatusForAccountDao;

	@Value("${KeepContactImage}")
	private String keepContactImage;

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

	private void updateContactAndSaveToDB(
			Contact contact, List<UpdateComponent> updateCompoments, ContactInfoForRequest vo,
			String tempFrontImageFileGuid, String tempRearImageFileGuid, String tempLogoImageFileGuid,
			String[] belongingCategoryGuids, Account categoryOwner, String[] shareToAccountGuids) {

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

			Long time = new DateTime().getMillis();
			contact.setModifytimeforsearch(time);
			contactDao.save(contact);
			LOG.debug("After updateTextPartOfContactAndSaveThemToDB() ({})", contact.getGuid());
		}

		DateTime passedTime = new DateTime();
		if(updateCompoments.contains(UpdateComponent.UC_SHARE_ACCOUNT)) {
			List<String> accountGuidList = ArrayUtils.isEmpty(shareToAccountGuids)
					? new ArrayList<String>() : Arrays.asList(shareToAccountGuids);

			LOG.debug("Before contactPublicService.shareContactToAccounts() ({})", contact.getGuid());
			contactPublicService.shareContactToAccounts(
					contact.getGuid(), accountGuidList, ListSetBehavior.OVERWRITE, passedTime);
			LOG.debug("After contactPublicService.shareContactToAccounts() ({})", contact.getGuid());
		}

		if(updateCompoments.contains(UpdateComponent.UC_CATEGORY)) {
			List<Category> categories = ArrayUtils.isEmpty(belongingCategoryGuids)
					? new ArrayList<Category>() : (List<Category>)categoryDao.findByGuidList(Arrays.asList(belongingCategoryGuids));

			LOG.debug("Before updateCategoriesOfContact() ({})", contact.getGuid());
			updateCategoriesOfContact(
					contact, categories, categoryOwner, ListSetBehavior.OVERWRITE, passedTime);
			LOG.debug("After updateCategoriesOfContact() ({})", contact.getGuid());
		}
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	public void updateContact(ContactUpdateVo vo, String contactEditorGuid) {
		Contact contact = contactDao.findOne(vo.getContactGuid());
		List<UpdateComponent> updateCompoments = Arrays.asList(vo.getUpdateComponents());
		Account categoryOwner = StringUtils.isBlank(vo.getCategoryOwnerAccountGuid()) ?
				null : accountDao.findOne(vo.getCategoryOwnerAccountGuid());

		LOG.debug("updatecontact vo={}", vo);
		LOG.debug("[Quill Debug modify time] update contact components: {}", updateCompoments);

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

		if (updateCompoments.contains(UpdateComponent.UC_CONTENT) ||
				updateCompoments.contains(UpdateComponent.UC_BACK_IMAGE) ||
				updateCompoments.contains(UpdateComponent.UC_FRONT_IMAGE) ||
				updateCompoments.contains(UpdateComponent.UC_LOGO) ||
				Boolean.TRUE.equals(vo.getBeCorrected())) {
			contact.setIsCorrected(true);
		} else {
			contact.setIsCorrected(false);
		}

		boolean needUpdateEditor = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT, UpdateComponent.UC_LOGO, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE)
		);
		if(needUpdateEditor) {
			contact.setEditorguid(contactEditorGuid);
			contactDao.save(contact);
		}

		DateTime timeForStore = new DateTime();

		boolean needUpdateTimeForSync = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT, UpdateComponent.UC_LOGO, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE, UpdateComponent.UC_SHARE_ACCOUNT)
		);
		if(needUpdateTimeForSync) {
			LOG.debug("[Quill Debug modify time] update contact ({}),setModifyTime: {}", vo.getContactGuid(), timeForStore);
			contact.setModifyTime(timeForStore);
			contactDao.save(contact);
		}

		boolean needUpdateTimeForCrmSync = ! Collections.disjoint(
				updateCompoments,
				Arrays.asList(UpdateComponent.UC_CONTENT)
		);
		if(needUpdateTimeForCrmSync) {
			LOG.debug("[Quill Debug modify time] update contact ({}),setModifyTimeForCrmSync: {}", vo.getContactGuid(), timeForStore);
			contact.setModifyTimeForCrmSync(timeForStore);
			contactDao.save(contact);
		}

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
		if(needUpdateTimeForDisplay) {
			if(vo.getdisplayModifyTime() == null) throw new RequestArgumentNotValidException("there is no client specified update time.");
			contact.setModifytimefordisplay(vo.getdisplayModifyTime());
			contactDao.save(contact);
		}
	}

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
		if (!StringUtils.isBlank(contactGuid)) {
			if (contactDao.findOne(contactGuid) != null) {
				throw new SpecifiedGuidConflictException("Specified contact guid has been used.");
			}

		} else {
			contactGuid = UUIDGenerator.getRandomUUID();
		}
		LOG.debug("create contact real contactGuid ={}", contactGuid);

		if (this.doesContactCountInDbReachLimit(companyGuid))
			throw new MaxCountExceededContactTotalException(WctSystemExceptionType.MAX_CONTACT_NUMBER_IN_DB_REACHED.toString());
		Contact newContact = new Contact();
		newContact.setGuid(contactGuid);

		String creatorGuid = vo.getCreatorAccountGuid();
		newContact.setCreatorGuid(creatorGuid);

		String ownerGuid = vo.getOwnerAccountGuid();
		if(StringUtil.IsStringNullorEmpty(ownerGuid)) {
			ownerGuid = creatorGuid;
		}

		Account contactOwner = accountDao.findOne(ownerGuid);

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
		newContact = contactDao.save(newContact);
		LOG.debug("After newContact = contactDao.save(newContact) ({})", contactGuid);

		List<UpdateComponent> updateCompoments = Arrays.asList(
				UpdateComponent.UC_CONTENT, UpdateComponent.UC_FRONT_IMAGE, UpdateComponent.UC_BACK_IMAGE,
				UpdateComponent.UC_LOGO, UpdateComponent.UC_CATEGORY, UpdateComponent.UC_SHARE_ACCOUNT
		);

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

		profile.setDeletedFromShare(contact.getIsDeleted());

		/**
		 * 从contactstatusforaccount中获得指定用户的删除状态，即指定用户删除Contact的状态，
		 * 而不是Contact的全局删除状态
		 * */
		profile.setDeleted(status.getIsdeletedfromaccount());

		profile.setCategorySha1(status.getCategorysha1());

		String categoryGuidsString = status.getCategoryguids();
		if(!StringUtil.IsStringNullorEmpty(categoryGuidsString)) {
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

	private boolean KeepContactImage() {
		LOG.debug("keepContactImage={}",keepContactImage);
		if(keepContactImage.compareToIgnoreCase("false")==0)
			return false;
		return true;
	}

}
