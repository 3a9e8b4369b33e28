package com.zenvetia.worldcard.team.service.impl;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactAddressDao;
import com.zenvetia.worldcard.team.dao.ContactCustomDataDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactDateDao;
import com.zenvetia.worldcard.team.dao.ContactEmailDao;
import com.zenvetia.worldcard.team.dao.ContactIMDao;
import com.zenvetia.worldcard.team.dao.ContactJobinfoDao;
import com.zenvetia.worldcard.team.dao.ContactNameDao;
import com.zenvetia.worldcard.team.dao.ContactPhoneDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactSocialDao;
import com.zenvetia.worldcard.team.dao.ContactUrlDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.ContactInfoForRequest;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDto;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactaddress;
import com.zenvetia.worldcard.team.entity.Contactcustomdata;
import com.zenvetia.worldcard.team.entity.Contactdate;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.entity.Contactfulltext;
import com.zenvetia.worldcard.team.entity.Contactim;
import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactphone;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactsocial;
import com.zenvetia.worldcard.team.entity.Contacturl;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.ResourceLockedException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.zenvetia.worldcard.team.web.api.vo.response.PageResult;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ContactPrivateServiceImpl implements ContactPrivateService {
    private static final Logger LOG = LoggerFactory.getLogger(ContactPrivateServiceImpl.class);
    @Autowired
    private ContactDao contactDao;
    @Autowired
    private AccountDao accountDao;
    @Autowired
    private CategoryDao categoryDao;
    @Autowired
    private AccountPrivateSettingService accountPrivateSettingService;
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
    private PathManager cardPathManager;
    @Autowired
    private ContactSimpleInfoDao contactSimpleInfoDao;

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsUncategoryAndContactOwnerAndAccountCanView(
            String contactOwnerGuid, String canViewAccountGuid, PageInfo<ContactField> pageInfo,
            IntervalFilter intervalFilter) {
        // The same name display order drives both the sort and the DTO building, so the displayed
        // names match the ordering.
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);

        Account contactOwner = accountDao.findOne(contactOwnerGuid);
        if (contactOwner == null) {
            return new PageResult<>();
        }
        // Uncategorized means outside every category except the owner's ALL category, so that
        // category's GUID is required. A missing owner or a missing ALL category yields an empty
        // page, not an error.
        Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
        if (categoryAll == null) {
            return new PageResult<>();
        }
        // The DAO returns every matching GUID, already sorted. Paging by numberPerPage and
        // pageIndex is applied afterwards on this full list. The intervalFilter must not be null
        // because it is dereferenced here.
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidUncategoryByContactOwnerAndAccountCanView(contactOwnerGuid,
                        categoryAll.getGuid(), canViewAccountGuid, sort, intervalFilter.getTimeStart(),
                        intervalFilter.getTimeEnd());
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(),
                pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }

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

    @Override
    public PageResult<ContactSimpleInfoDto> getUnCorrectSimpleContactsByCategoryAndContactOwner(String categoryGuid,
            String contactOwnerGuid, PageInfo<ContactField> pageInfo, IntervalFilter intervalFilter) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType);
        // The category variants take the category GUID directly and skip the owner and
        // ALL-category lookups, so an unknown owner simply yields no GUIDs.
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
        // Inline content data wins. The file on disk is read only when the stored bytes are null
        // or empty.
        if (ArrayUtils.isEmpty(imageBytes)) {
            String contactImageRelativePath = image.get().getFilepath();
            if (StringUtil.IsStringNullorEmpty(contactImageRelativePath)) {
                throw new ItemNotFoundException("The image file path is empty  in this contact.");
            }
            Path imagePath = cardPathManager.getFullyPath(contactImageRelativePath);
            // The stream is closed even if reading fails. An IOException from the file propagates
            // to the caller.
            try (InputStream iStream = Files.newInputStream(imagePath)) {
                imageBytes = IOUtils.toByteArray(iStream);
            }
        }
        return imageBytes;
    }

    @Override
    public List<String> getRandomContactList(int cardCount, int imageNumPerCard) {
        AccountInfo myAccountInfo = SecurityUtils.getCurrentLoginUser();
        Account account = accountDao.findOne(myAccountInfo.getGuid());
        Page<String> randomContacts = null;
        List<Contact> contacts = contactDao.findByCategorytypeOfAccount(account, CategoryType.ALL);
        // Only contacts with exactly imageNumPerCard images qualify. Fewer or more excludes them.
        List<String> randomContactlist =
                contacts.stream().filter(con -> con.getContactimages().size() == imageNumPerCard)
                        .map(c -> c.getGuid()).collect(Collectors.toList());
        LOG.debug("getRandomContactList contactssize ={},cardCount={},imageNumPerCard={},randomContactlistsize",
                contacts.size(), cardCount, imageNumPerCard, randomContactlist.size());
        long nAllCount = randomContactlist.size();
        if (cardCount > nAllCount) {
            // When fewer contacts qualify than were asked for, every match is returned in DAO
            // order and nothing is shuffled.
            return randomContactlist;
        }
        // The window start is drawn from [0, sed), and the window is cardCount long. Example: 10
        // matches and cardCount 3 give sed 6, a start of 0 to 5, and a last index of at most 7.
        // When cardCount equals the match count, sed is -1. The random product then lies in (-1,
        // 0] and truncates to 0, so the whole list comes back.
        int sed = (int) nAllCount - cardCount - 1;
        int curidx = (int) (Math.random() * sed);

        LOG.debug("getRandomContactList curidx ={} sed={}", curidx, sed);
        // The result is one contiguous run taken from the DAO order, not independently sampled
        // contacts.
        randomContactlist = randomContactlist.subList(curidx, curidx + cardCount);
        return randomContactlist;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteContact(String contactGuid) {
        Contact contact = contactDao.findOne(contactGuid);
        if (contact == null) {
            throw new ItemNotFoundException("Contact is not found.");
        }

        List<String> accountGuidsHaveThis = getAccountsHaveThisContactInPrivate(contactGuid);
        String ownerGuid = contact.getOwnerAccount().getGuid();
        boolean isInOwnerPrivate = false;

        // The owner's own private copy does not block deletion. List.remove drops only one
        // occurrence, so if the owner GUID appears twice, the check below treats the second entry
        // as another account. The returned list must be mutable for this removal to work.
        if (accountGuidsHaveThis.contains(ownerGuid)) {
            accountGuidsHaveThis.remove(ownerGuid);
            isInOwnerPrivate = true;
        }

        // Deletion is refused while any other account still holds the contact in Private. The
        // exception is thrown before anything is changed.
        if (!CollectionUtils.isEmpty(accountGuidsHaveThis)) {
            throw new ResourceLockedException("Delete fail: Some other accounts have this contact in Private.");
        }

        // Remove it from all of its owner's categories.
        DateTime time = new DateTime();
        // A null list with REMOVE_ALL takes the contact out of every category of the owner. It
        // runs only when the owner actually holds it privately.
        if (isInOwnerPrivate) {
            updateCategoriesOfContact(contactGuid, null, ownerGuid, ListSetBehavior.REMOVE_ALL, time);
        }

        // This is a soft delete: the row stays and is only flagged. The category update and the
        // modify time share one timestamp.
        contact.setDeleted(true);
        LOG.debug("[Alex Debug modify time] delete contact ({}),setModifyTime: {}",contactGuid,time);
        contact.setModifyTime(time);
        contactDao.save(contact);
    }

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
        contact.setBirthday(vo.getBirthday());
        contact.setNote(GlobalUtils.getFieldString(vo.getNote(), 4096));
        contact.setNickname(vo.getNickname());
        contact.setUniformNumber(vo.getUniformNumber());
        contact.setRecogLanguageFront(vo.getRecogLanguageFront());
        contact.setRecogLanguageBack(vo.getRecogLanguageBack());

        // Delete everything first before generating new sub items.
        LOG.debug("Before contactNameDao.delete() ({})", contact.getGuid());
        // Old child rows must be deleted before the new ones are generated. Otherwise the old and
        // new names, phones and other fields would both remain in the DB.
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

        // The contact's collections are replaced here because cleanAllContactFields deletes the
        // rows but leaves the old collections on the entity.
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

        StringBuilder noNeedSearchString = new StringBuilder();
        // Update fulltext of this contact
        Contactfulltext fulltext = generateContactFulltextAndSaveToDB(contact, noNeedSearchString);
        LOG.debug("After generateContactFulltextAndSaveToDB() ({})", contact.getGuid());
        contact.setContactsimpleinfo(simpleInfo);
        contact.setContactfulltexts(fulltext);

        // Generate text SHA1 (including no_need_search parts)
        contact.setTextSha1(DigestUtils.sha1Hex(fulltext.getTextContent() + noNeedSearchString));
    }

}
