package com.zenvetia.worldcard.team.service.impl;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactImageActionLogDao;
import com.zenvetia.worldcard.team.dao.ContactImageContentDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dto.CategoryInfo;
import com.zenvetia.worldcard.team.dto.ContactInfoForEs;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDto;
import com.zenvetia.worldcard.team.dto.ContactimageInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.ContactimageActionLog;
import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.CategoryService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ContactPublicService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.web.api.vo.ContactUpdateVo;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.ItemBasicVo;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.zenvetia.worldcard.team.web.api.vo.SubscriptionPeriod;
import com.zenvetia.worldcard.team.web.api.vo.response.PageResult;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Private-side contact operations: moving contacts between accounts, contact limits, image file
 * and content handling, and CRM export status.
 */
@Service
@Transactional
public class ContactPrivateServiceImpl implements ContactPrivateService {

	private static final Logger LOG = LoggerFactory.getLogger(ContactPrivateServiceImpl.class);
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
	private AccountDao accountDao;
	@Autowired
	private CategoryDao categoryDao;
	@Autowired
	private AccountPrivateSettingService accountPrivateSettingService;
	@Autowired
	private CategoryService categoryService;
	@Autowired
	private ContactImageContentDao contactImageContentDao;
	@Autowired
	private ContactSimpleInfoDao contactSimpleInfoDao;
	@Autowired
	private ContactStatusForAccountDao contactStatusForAccountDao;
	@Autowired
	private PathManager cardPathManager;
	@Autowired
	private ContactImageActionLogDao contactImageActionLogDao;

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
		// ALL and FAVORITE are excluded, so a contact that sits only in those two categories
		// counts as not private and is rejected below.
		List<Category> originalCategories = categoryDao.findByOwnerAndContactGuid(account, contactGuid)
				.stream()
				.filter(c -> !CategoryType.ALL.equals(c.getCategoryType()) && !CategoryType.FAVORITE.equals(c.getCategoryType()))
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(originalCategories)) {
			throw new RequestArgumentNotValidException("There is no belonging category of account for contact, the contact is not in private of account.");
		}
		String accountName = account.getDisplayName();
		List<String> targetCategoryGuids = new ArrayList<>();
		for (Category category : originalCategories) {
			String inheriteCateGuid = category.getInheritecategoryguid();
			Category inheriteCategory = null;
			if (!StringUtils.isEmpty(inheriteCateGuid)) {
				inheriteCategory = categoryDao.findOne(inheriteCateGuid);
				// Once a category has an inherited category owned by one receiver, moving the
				// contact to any other receiver is rejected.
				if (inheriteCategory != null && !inheriteCategory.getOwneraccount().getGuid().equals(receiverAccountGuid)) {
					// Contacts receiver is not previous account.
					throw new RequestArgumentNotValidException("The contacts receiver is not previous account.");
				}
			}
			// A blank inherited guid, or one whose category no longer exists, gets a new category
			// for the receiver. Its guid overwrites the stored one, so later moves to the same
			// receiver reuse it.
			if (inheriteCategory == null) {
				String categoryName;
				if (category.getCategoryType().equals(CategoryType.OTHER)) {
					// For example, category "Clients" of an account displayed as "Tom" becomes
					// "Clients(Tom)". An OTHER category becomes "Other contacts(Tom)".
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
		// This persists the updated inherited guids on the origin categories, in the same
		// transaction as the move.
		categoryDao.save(originalCategories);
		List<Category> targetCategories = categoryDao.findByGuidList(targetCategoryGuids);
		// The receiver's categories are added before the origin account's are cleared. REMOVE_ALL
		// with an empty list leaves the contact in none of the origin account's categories.
		updateCategoriesOfContact(contact, targetCategories, receiverAccount, ListSetBehavior.ADD, null);
		updateCategoriesOfContact(contact, new ArrayList<>(), account, ListSetBehavior.REMOVE_ALL, null);
	}

	private long getSettingMaxContactCountInPrivate() {
		Globalinfo globalInfo = globalInfoService.getPropertiesByKey("MAX_CONTACT_COUNT_IN_PRIVATE");
		// A non-numeric config value throws NumberFormatException to the caller.
		long maxCount = Long.parseLong(globalInfo.getConfigValue());
		return maxCount;
	}

	@Override
	public boolean doesContactCountInPrivateReachLimit(String accountGuid) {
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			throw new ItemNotFoundException("Account is not found.");
		}
		int contactCount = account.getContactcountinprivate();
		long maxCount = getSettingMaxContactCountInPrivate();
		// Reaching the maximum counts as the limit. With a maximum of 1000, exactly 1000 contacts
		// returns true.
		if (contactCount >= maxCount) {
			return true;
		}
		return false;
	}

	private boolean doesContactCountOwningReachLimit(String accountGuid) {
		Long contactCount = contactDao.countByOwneraccountAndIsdeleted(accountGuid, false, GlobalUtils.getEarliestTime(), new DateTime());
		Globalinfo globalInfo = globalInfoService.getPropertiesByKey("MAX_CONTACT_COUNT_IN_PRIVATE");
		// The owning limit is 20% above the private limit, truncated after a float multiply. For
		// example, 1000 gives 1200, and 999 gives 1198.
		long maxCount = (long) (Long.parseLong(globalInfo.getConfigValue()) * 1.2f);
		if (contactCount >= maxCount) {
			return true;
		}
		return false;
	}

	private boolean doesContactCountInDbReachLimit(String companyGuid) {
		Long contactCount = contactDao.countByIsdeletedwithCompany(false, companyGuid);
		// Server types not listed here have no database limit and fall through to false.
		switch (registryService.GetServerType()) {
			// The 500-contact cap applies only to subscription licences still in a trial status
			// whose last period started more than 30 days ago. Without a last period there is no
			// cap.
			case ASUSTOR_NAS_AUTOMATION:
				if (subscriptionService.getLicenseMode(companyGuid) == LicenseMode.SUBSCRIPTION) {
					if (subscriptionService.getSubScriptionStatus(companyGuid) == SubscriptionStatus.TRIAL
							|| subscriptionService.getSubScriptionStatus(companyGuid) == SubscriptionStatus.TRIAL_LEFT_2_WEEK
					) {
						SubscriptionPeriod lastSubscriptionPeriod = subscriptionService.getSubscriptionInfo(companyGuid).GetLastPeriod();
						if (lastSubscriptionPeriod != null) {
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

	@Override
	public List<ItemBasicVo> getBelongCategoriesByAccount(String contactGuid, String accountGuid) {
		Contact contact = this.contactDao.findOne(contactGuid);
		if (contact == null) {
			// A missing contact or account yields an empty list instead of ItemNotFoundException.
			return new ArrayList<>();
		}
		Account account = this.accountDao.findOne(accountGuid);
		if (account == null) {
			return new ArrayList<>();
		}
		List<Category> allCategories = contact.getCategoriesOwnMe();
		// Only categories owned by the given account are returned, not every category holding the
		// contact.
		List<Category> myCurrentCategories = allCategories.stream()
				.filter(c -> account.equals(c.getOwneraccount()))
				.collect(Collectors.toList());
		List<ItemBasicVo> result = myCurrentCategories.stream()
				.map(c -> new ItemBasicVo(c.getGuid(), c.getName()))
				.collect(Collectors.toList());
		return result;
	}

	@Override
	public List<ContactimageActionLog> getContactImagesBetweenUpdateTimeAsc(DateTime beginTime, DateTime endTime) {
		List<ContactimageActionLog> actionLogs = contactImageActionLogDao.findBetweenUpdateTimeAsc(beginTime, endTime);
		return actionLogs;
	}

	@Override
	public List<ContactInfoForEs> getContactForEsByContactGuids(List<String> contactGuids) {
		List<ContactInfoForEs> contacts = this.contactDao.findByGuidIn(contactGuids)
				.stream().map(c -> new ContactInfoForEs(c)).collect(Collectors.toList());
		return contacts;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public boolean insertImageFileToDB(String contactImageGuid) throws IOException {
		Contactimagewithcontent image = contactImageContentDao.findOne(contactImageGuid);
		// An unknown image guid returns true. Only a blank path or a failed read returns false.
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

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void deleteContactImageFile(String contactImageGuid) {
		try {
			Contactimagewithcontent image = contactImageContentDao.findOne(contactImageGuid);
			if (image != null) {
				String contactImageRelativePath = image.getFilepath();
				Path originFullyFilePath = cardPathManager.getFullyPath(contactImageRelativePath);
				Files.delete(originFullyFilePath);
				// The parent directory is removed after the file. A non-empty directory makes
				// Files.delete throw, and every failure here is caught, so this method never
				// throws.
				Files.delete(originFullyFilePath.getParent());
			}
		} catch (Exception e) {

		}
	}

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
			// The image is marked deleted in both branches. A missing file under an existing root
			// counts as already gone. A missing root throws, which rolls the transaction back.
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

	@Override
	public List<ContactimageInfo> getImagesWithoutBinaryDataWithLimit(int limitNumber) {
		// A null content value selects images whose binary data is not yet stored. Only the first
		// page is read, and PageRequest rejects a limitNumber below 1.
		List<Contactimagewithcontent> images = this.contactImageContentDao.findByContentDataAndIsdeleted(new PageRequest(0, limitNumber), null, false).getContent();
		List<ContactimageInfo> infos = images.stream().map(image -> new ContactimageInfo(image)).collect(Collectors.toList());
		return infos;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void deleteContactImageData(String contactImageGuid) {
		// This removes the image content row itself, not just its data column.
		this.contactImageContentDao.delete(contactImageGuid);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void UpdateAllContactWithCompanyGuid(String companyGuid) {
		this.contactDao.updateContactWithCompanyGuid(companyGuid);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void downloadToPrivateAndUpdateContact(String accountGuid, String contactGuid, ContactUpdateVo contactUpdateVo) {
		DateTime now = DateTime.now();
		Contact contact = this.contactDao.findOne(contactGuid);
		// A deleted contact is undeleted and flushed before the category, share and field updates
		// that follow.
		if (contact.getIsDeleted()) {
			contact.setDeleted(false);
			this.contactDao.saveAndFlush(contact);
		}
		// All three steps use the same timestamp, so their changes carry one consistent time.
		this.updateCategoriesOfContact(contactGuid, null, accountGuid, ListSetBehavior.OVERWRITE, now);
		this.contactPublicService.shareContactToAccounts(contactGuid, Arrays.asList(accountGuid),
				ListSetBehavior.ADD, now);
		this.updateContact(contactUpdateVo, accountGuid);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void ClearContactImageBefore(DateTime timeline) {
		// Each call handles at most 1000 images, ordered by contact. Larger backlogs need repeated
		// calls.
		Sort sortnew = new Sort(new Sort.Order(Sort.Direction.ASC, "contact"));
		PageRequest pageRequest = new PageRequest(0, 1000, sortnew);

		Page<Contactimagewithcontent> contactImages = this.contactImageContentDao.findBeforebyGroup(timeline, pageRequest);
		for (Contactimagewithcontent conimage : contactImages) {
			if (conimage.getContact() != null) {
				// The owning contact's modify time is bumped so it is seen as changed once its
				// image is detached.
				conimage.getContact().setModifyTime(DateTime.now());
				this.contactDao.save(conimage.getContact());
			}
			conimage.setContact(null);
			// The image keeps its row, but it loses its contact and content data, and its file
			// path is replaced by its own guid.
			conimage.setFilepath(conimage.getGuid());
			conimage.setContentData(null);

			this.contactImageContentDao.save(conimage);
		}
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void updateContactCRMExportFailedReason(String accountGuid, String contactGuid, CrmExportFailedReason failedReason) {
		List<Contactstatusforaccount> statusList = contactStatusForAccountDao.findByAccountGuidAndContactGuid(accountGuid, contactGuid);
		if (CollectionUtils.isEmpty(statusList)) {
			return;
		}
		// Only the first status row for the account and contact is updated.
		Contactstatusforaccount status = statusList.get(0);
		// A stored UNKNOWN_ACCOUNT reason is never replaced by another non-null reason. Passing
		// null still clears it.
		if (failedReason != null && CrmExportFailedReason.UNKNOWN_ACCOUNT.equals(status.getCrmexportfailedreason())) {
			return;
		}
		status.setCrmexportfailedreason(failedReason);
		contactStatusForAccountDao.save(status);
	}

	@Override
	public PageResult<ContactSimpleInfoDto> getSimpleContactsUnexportedToSalesforce(String accountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
		NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
		Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);
		List<String> allSimpleInfoGuids = contactSimpleInfoDao.findGuidsPageWithUnexportedToSalesforce(accountGuid, sort, intervalFilter.getTimeStart(),
				intervalFilter.getTimeEnd());
		// The query returns every matching guid. Page slicing by numberPerPage and pageIndex
		// happens afterwards.
		return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
	}
}
