/*
 * Declares the private-area contact API in families that share types: single-contact reads in
 * request, response, VO or profile shape; paged listings that take PageInfo<ContactField> for
 * paging and sort, often an IntervalFilter, and return PageResult<ContactSimpleInfoDto>; Long
 * counters with matching filters; image calls working on byte arrays, image guids and temp files;
 * and changes to categories, favourites, ownership and merges. Guids travel as Strings and times
 * as Joda DateTime.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.ContactForSyncList;
import com.zenvetia.worldcard.team.dto.ContactInfoForEs;
import com.zenvetia.worldcard.team.dto.ContactInfoForRequest;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactProfile;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDto;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDuplicate;
import com.zenvetia.worldcard.team.dto.ContactStatusForAccountDto;
import com.zenvetia.worldcard.team.dto.ContactimageInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.ContactimageActionLog;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.web.api.vo.ContactCreationVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactInfoExVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactInfoVo;
import com.zenvetia.worldcard.team.web.api.vo.ContactInfoVoForWCT;
import com.zenvetia.worldcard.team.web.api.vo.ContactUpdateVo;
import com.zenvetia.worldcard.team.web.api.vo.GuidWithData;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.ItemBasicVo;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.zenvetia.worldcard.team.web.api.vo.response.PageResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import org.joda.time.DateTime;
import org.springframework.data.domain.Page;

/**
 * Contact operations in accounts' private areas; implemented by
 * {@link com.zenvetia.worldcard.team.service.impl.ContactPrivateServiceImpl}.
 */
public interface ContactPrivateService {

	/**
	 * IsCorrect is the value to store, so the same call both sets and clears the flag.
	 */
	void setContactCorrect(String contactGuid, boolean IsCorrect);

	boolean IsContactDeleted(String contactGuid);

	void CreateDefaultContact(String accountGuid, String companyGuid);

	ContactInfoForRequest getContactInfoByGuid_SameCompany(String contactGuid);

	ContactInfoVo getContactInfoVoByGuid(String contactGuid);

	ContactInfoVoForWCT getContactInfoVoForWCTByGuid(String contactGuid, String accountGuid);

	/**
	 * Takes the modify time the caller holds for the contact; with a void result, a mismatch can
	 * only be reported by an exception.
	 */
	void verifyModifyTime(String contactGuid, DateTime modifyTime, String AccountGuid);

	ContactInfoExVo getContactInfoExByGuid(String contactGuid, String curAccountID);

	/**
	 * Eight positional arguments, three DateTime and three boolean, so their order must be kept
	 * exactly; MaxCount bounds one ContactForSyncList and the seek time with IsContinueSeek lets a
	 * caller resume a batch.
	 */
	ContactForSyncList getContactsModifiedByAccount(DateTime LastRecTime, String curAccountID, boolean isFirstTimeSync, boolean isGetDeleted, DateTime getDeleteFromTime, int MaxCount, DateTime DataSeekTime, boolean IsContinueSeek);

	ContactInfoForResponse getContactResponseInfoByGuid(String contactGuid);

	List<String> getContactGuidsByCategory(String categoryGuid);

	List<String> getContactGuidsAllInPrivateByAccount(String accountGuid, boolean includeDeleted);

	PageResult<ContactSimpleInfoDto> getSimpleContactsByCategory(String categoryGuid, PageInfo<ContactField> pageInfo);

	PageResult<ContactSimpleInfoDto> getSimpleContactsUncorrectedByAccount(String accountGuid, PageInfo<ContactField> pageInfo);

	/**
	 * Converts a Spring Data page of Contactsimpleinfo already fetched into the DTO page; the
	 * account and NameDisplayOrderSettingType decide the order in which names are shown.
	 */
	PageResult<ContactSimpleInfoDto> transToContactSimpleInfoDtoPage(Page<Contactsimpleinfo> infoPage, Account account, NameDisplayOrderSettingType nameDisplayOrderSettingType);

	ContactSimpleInfoDto getSimpleContactDtoByGuid(String contactGuid, String accountGuid);

	PageResult<ContactSimpleInfoDto> getSimpleContactDtoPageByGuids(List<String> contactGuids, PageInfo<ContactField> pageInfo);

	PageResult<ContactSimpleInfoDto> getUnCorrectContactofAll(PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter, String companyGuid);

	PageResult<ContactSimpleInfoDto> getUnCorrectContactofAccount(String accountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter, String companyGuid);

	PageResult<ContactSimpleInfoDto> getSimpleContactsByAll(PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter, String companyGuid);

	/**
	 * Pages a list of guids already in memory instead of querying by filter; pageIndex is a boxed
	 * Integer while pageSize is a primitive int.
	 */
	PageResult<ContactSimpleInfoDto> transListToContactSimpleInfoDtoPage(List<String> simpleInfoGuids, int pageSize, Integer pageIndex, NameDisplayOrderSettingType nameDisplayOrderSettingType);

	/**
	 * Same paging as the guid-list variant, but over Contact entities already loaded.
	 */
	PageResult<ContactSimpleInfoDto> transContactListToContactSimpleInfoDtoPage(List<Contact> contacts, int pageSize, Integer pageIndex, NameDisplayOrderSettingType nameDisplayOrderSettingType);

	/**
	 * The owner-based listings below combine an owner guid with a category or with no category,
	 * and optionally a viewing account or the uncorrected flag; each has a Long counter with the
	 * same filter further down.
	 */
	PageResult<ContactSimpleInfoDto> getSimpleContactsOwnedByAccount(String accountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwnerAndAccountCanView(String contactOwnerGuid, String canViewAccountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwnerAndUnCorrect(String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwner(String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	PageResult<ContactSimpleInfoDto> getUnCorrectSimpleContactsByCategoryAndContactOwner(String categoryGuid, String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	PageResult<ContactSimpleInfoDto> getSimpleContactsByCategoryAndContactOwner(String categoryGuid, String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	PageResult<ContactSimpleInfoDto> getSimpleContactsByCategoryAndContactOwnerAndAccountCanView(String categoryGuid, String contactOwnerGuid, String canViewAccountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

	/**
	 * imageType picks which image of the contact is returned as bytes; IOException is declared, so
	 * a failed read reaches the caller as a checked exception.
	 */
	byte[] getImageContent(String contactGuid, ContactImageType imageType) throws IOException;

	List<String> getRandomContactList(int cardCount, int imageNumPerCard);

	void deleteContact(String contactGuid);

	/**
	 * Works on a loaded Contact entity, not on a guid.
	 */
	void cleanAllContactFields(Contact contact);

	void updateContact(ContactUpdateVo vo, String contactEditorGuid);

	/**
	 * Returns the new contact's guid as a String; the three temp image guids name images stored
	 * before the call, and companyGuid sets the company of the contact.
	 */
	String createContact(ContactCreationVo vo, String tempFrontImageFileGuid, String tempRearImageFileGuid, String tempLogoImageFileGuid, String companyGuid);

	ContactProfile getContactProfile(String contactGuid, String accountGuid);

	/**
	 * types is a varargs array, so one call clears as many image types as the caller lists.
	 */
	void clearContactContentImageByTypes(Contact contact, ContactImageType... types);

	void delTemplagetImage(List<String> imageGuids);

	String createContactImage(byte[] imageContent);

	void removeContactsFromCategory(List<String> contactGuids, String categoryGuid, String categoryOwnerAccountGuid);

	/**
	 * One boolean applies to every listed contact for the given account.
	 */
	void toggleFavoriteContacts(List<String> contactGuids, String accountGuid, boolean toggleFavorite);

	/**
	 * ListSetBehavior chooses how categoryGuids are applied to the contact's current categories,
	 * the same enum shareContactToAccounts takes; passedTime is a Joda DateTime.
	 */
	void updateCategoriesOfContact(String contactGuid, List<String> categoryGuids, String contactReceiverAccountGuid, ListSetBehavior behavior, DateTime passedTime);

	ContactStatusForAccountDto getContactStatusForAccount(String contactGuid, String accountGuid);

	/**
	 * The verify calls return void, so an invalid guid can only be reported by an exception; the
	 * category variant checks the guids against that category.
	 */
	void verifyContactGuid(String contactGuid);

	void verifyContactGuids(List<String> contactGuids);

	void verifyContactGuidsOfCategory(List<String> contactGuids, String categoryGuid);

	String getOwnerGuidByContact(String contactGuid);

	/**
	 * Counters return boxed Long and mirror the listing filters above, e.g.
	 * getContactNumByCategoryAndContactOwner pairs with
	 * getSimpleContactsByCategoryAndContactOwner.
	 */
	Long getContactNumOwnedByAccount(String accountGuid, IntervalFilter intervalFilter);

	Contact getFirstContactOwnedByAccount(String accountGuid);

	Long getcontactNumUncorrectedByAccount(String accountGuid);

	Long getContactNumAllInPrivateByAccount(String accountGuid);

	Long getContactNumByCategory(String categoryGuid);

	Long getContactNumByCategoryAndContactOwner(String categoryGuid, String contactOwnerGuid);

	Long getContactNumByCategoryAndContactOwnerAndUnCorrect(String categoryGuid, String contactOwnerGuid);

	Long getContactNumByCategoryAndContactOwnerAndAccountCanView(String categoryGuid, String contactOwnerGuid, String canViewAccountGuid);

	Long getContactNumUncategoryUnCorrectByContactOwner(String contactOwnerGuid);

	Long getContactNumUncategoryByContactOwner(String contactOwnerGuid);

	Long getContactNumUnCorrectByAccount(String accountGuid);

	Long getContactNumUncategoryByContactOwnerAndAccountCanView(String contactOwnerGuid, String canViewAccountGuid);

	void setContactToNewOwner(String contactGuid, String accountGuid);

	/**
	 * Like setContactToNewOwner, and also shares the contact back to the account that owned it
	 * before.
	 */
	void setContactToNewOwnerAndShareToOriginOwner(String contactGuid, String accountGuid);

	List<ContactSimpleInfoDuplicate> getContactSimpleInfoDuplicates(List<String> contactGuids);

	/**
	 * Each inner list is one group of contacts found to duplicate each other; the outer list holds
	 * all groups of the account.
	 */
	List<List<ContactSimpleInfoDuplicate>> getDuplicateContacts(String accountGuid);

	/**
	 * Returns a ContactUpdateVo, the type updateContact takes, so the merge result can be applied
	 * as an update.
	 */
	ContactUpdateVo mergeContacts(List<String> contactGuids, String mergedContactGuid);

	/**
	 * Writes the stream to a temp file named tempFilename and returns a String; IOException is
	 * declared for failed writes.
	 */
	String saveFileToTempFolder(String tempFilename, InputStream inStream) throws IOException;

	List<String> getAccountsHaveThisContactInPrivate(String contactGuid);

	Long getContactNumByAll(String companyGuid);

	void CleanVertifyFlagforAllBoss(String companyGuid, String accountGuid);

	Long getContactNumbyUnCorrect(String companyGuid, String accountGuid);

	Contact getLastModifyContact(String companyGuid);

	/**
	 * One GuidWithData<Boolean> per contact guid, pairing the guid with its favourite flag for
	 * that account.
	 */
	List<GuidWithData<Boolean>> areContactsInAccountFavorite(String accountGuid, List<String> contactGuids);

	List<String> getContactGuidsOwnedByAccount(String accountGuid);

	void moveContactWithCategoriesOfAccountToAccount(String contactGuid, String accountGuid, String receiverAccountGuid);

	/**
	 * A boolean check meant to run before a contact is added to the account's private area.
	 */
	boolean doesContactCountInPrivateReachLimit(String accountGuid);

	DateTime getContactModifyTimeByGuid(String contactGuid);

	List<ItemBasicVo> getBelongCategoriesByAccount(String contactGuid, String accountGuid);

	/**
	 * Returns action logs between beginTime and endTime, oldest update first.
	 */
	List<ContactimageActionLog> getContactImagesBetweenUpdateTimeAsc(DateTime beginTime, DateTime endTime);

	List<ContactInfoForEs> getContactForEsByContactGuids(List<String> contactGuids);

	/**
	 * Has two failure paths, a false result and a thrown IOException, and a caller must handle
	 * both.
	 */
	boolean insertImageFileToDB(String contactImageGuid) throws IOException;

	void deleteContactImageFile(String contactImageGuid);

	void checkAndMarkContactImageContentToDeleted(String contactImageGuid);

	/**
	 * limitNumber caps how many image rows one call returns, so a job can work through them in
	 * batches.
	 */
	List<ContactimageInfo> getImagesWithoutBinaryDataWithLimit(int limitNumber);

	void deleteContactImageData(String contactImageGuid);

	void UpdateAllContactWithCompanyGuid(String companyGuid);

	void downloadToPrivateAndUpdateContact(String accountGuid, String contactGuid, ContactUpdateVo contactUpdateVo);

	void ClearContactImageBefore(DateTime timeline);

	/**
	 * Stores a CrmExportFailedReason for one account and contact pair.
	 */
	void updateContactCRMExportFailedReason(String accountGuid, String contactGuid, CrmExportFailedReason failedReason);

	PageResult<ContactSimpleInfoDto> getSimpleContactsUnexportedToSalesforce(String accountGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter);

}
