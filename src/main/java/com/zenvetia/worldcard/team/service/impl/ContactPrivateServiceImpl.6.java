package com.zenvetia.worldcard.team.service.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactImageActionLogDao;
import com.zenvetia.worldcard.team.dao.ContactImageDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dao.ContactfulltextDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactfulltext;
import com.zenvetia.worldcard.team.entity.Contactimage;
import com.zenvetia.worldcard.team.entity.ContactimageActionLog;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.ActionType;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.WctSystemExceptionType;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactPrivateException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.ContactPrivateService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
    private ContactfulltextDao contactfulltextDao;
    @Autowired
    private ContactImageDao contactImageDao;
    @Autowired
    private ContactSimpleInfoDao contactSimpleInfoDao;

    @Autowired
    private ContactStatusForAccountDao contactStatusForAccountDao;

    @Autowired
    private PathManager cardPathManager;
    @Autowired
    private ContactImageActionLogDao contactImageActionLogDao;

    @Autowired
    private PathManager temporaryPathManager;

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void clearContactContentImageByTypes(Contact contact,
            ContactImageType... types) {

        // When KeepContactImage() returns false, matching images are kept as rows. Each is
        // detached from the contact, its filepath is set to the contact's guid, its update time is
        // stamped, and it is saved. Otherwise they are deleted. In both paths they leave the
        // contact's collection.
        if (KeepContactImage() == false) {
            LOG.debug("clearContactContentImageByTypes 1 tsmc ({})", contact.getGuid());
            List<Contactimage> images = contact.getContactimages();
            if (CollectionUtils.isEmpty(images)) {
                return;
            }
            
            LOG.debug("clearContactContentImageByTypes 2 tsmc ({})", contact.getGuid());

            // With no types passed, nothing matches and the method returns without changes.
            List<Contactimage> deleteImages = images.stream()
                .filter(img -> Arrays.asList(types).contains(img.getImageType()))
                .collect(Collectors.toList());

            if (CollectionUtils.isEmpty(deleteImages)) {
                return;
            }

            LOG.debug("[clearContactContentImageByTypes] Before contactImageDao.delete() tsmc");

            for (Contactimage deleteImage : deleteImages) {
                // Detaching keeps the image row from being removed with the contact's collection
                // below.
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

    private void updateCategoriesOfContact(Contact contact, List<Category> categories, Account contactReceiver,
            ListSetBehavior behavior, DateTime passedTime) {
        LOG.debug("[updateCategoriesOfContact] {} ({}) start", behavior, contact.getGuid());

        // A null passedTime means the status times use the current time.
        DateTime timeForStore = passedTime == null ? new DateTime() : passedTime;
        if (contact.getIsDeleted()) {
            throw new RequestArgumentNotValidException("contact is deleted, guid: " + contact.getGuid());
        }
        LOG.debug("updateCategoriesOfContact categories {}", categories);
        // Every passed category must be owned by the receiver. An empty or null list skips this
        // check.
        if (!CollectionUtils.isEmpty(categories)
                && categories.stream().anyMatch(c -> contactReceiver.equals(c.getOwneraccount()) == false)) {
            throw new RequestArgumentNotValidException(
                    "some input categories do not belong to the account who gets the contact.");
        }
        // Logs the guids in the incoming order, which is the order later joined into the category
        // string.
        LOG.debug("[CategorySha1Issue] ({}) categories:{}", contact.getGuid(), categories.stream().map(c -> c.getGuid()).collect(Collectors.toList()));

        List<Category> allCategories = contact.getCategoriesOwnMe();
        if (allCategories == null) {
            allCategories = Lists.newArrayList();
            contact.setCategoriesOwnMe(allCategories);
        }
        List<Category> myCurrentCategories = allCategories.stream()
                .filter(c -> contactReceiver.equals(c.getOwneraccount())).collect(Collectors.toList());
        Category typeAllCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactReceiver, CategoryType.ALL);
        Category typeOtherCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactReceiver, CategoryType.OTHER);

        // Only the receiver's categories are taken out and rebuilt; categories owned by other
        // accounts stay on the contact.
        allCategories.removeAll(myCurrentCategories);

        if (behavior.equals(ListSetBehavior.OVERWRITE)) {
            myCurrentCategories = new ArrayList<>(categories);
        }

        if (behavior.equals(ListSetBehavior.ADD)) {
            myCurrentCategories.addAll(categories);
        }

        if (behavior.equals(ListSetBehavior.REMOVE)) {
            myCurrentCategories.removeAll(categories);
        }

        if (behavior.equals(ListSetBehavior.REMOVE_ALL)) {
            myCurrentCategories = new ArrayList<>();
        }

        // Every behavior except REMOVE_ALL ends with the ALL category, unless that category is
        // deleted. So only REMOVE_ALL can take the contact out of the private area.
        if (behavior.equals(ListSetBehavior.REMOVE_ALL) == false) {
            myCurrentCategories.add(typeAllCategory);
            // Deleted categories are dropped after ALL is added, so a deleted ALL is dropped too.
            myCurrentCategories = myCurrentCategories.stream().filter(c -> c.isDeleted() == false).collect(Collectors.toList());

            // OTHER is kept only while no NORMAL category remains, so a contact is never left with
            // just ALL.
            if (myCurrentCategories.stream().anyMatch(c -> CategoryType.NORMAL.equals(c.getCategoryType())) == false) {
                myCurrentCategories.add(typeOtherCategory);
            } else {
                myCurrentCategories.remove(typeOtherCategory);
            }

                // remove duplicate elements
                myCurrentCategories = myCurrentCategories.stream().distinct().collect(Collectors.toList());
        }

        allCategories.addAll(myCurrentCategories);
        // Marks the contact changed for search on every category update, even when the list is
        // unchanged.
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
        boolean isActionAddIntoPrivate = false;
        // The count changes only on a transition. A new status with categories, or a status marked
        // deleted that now has categories, adds one. A live status left with no categories
        // subtracts one. Each transition stamps both sync times and queues the receiver's guid for
        // both syncs.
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

        if (needCalibratePrivateContactCount(contactCount)) {
            contactCount = getContactNumAllInPrivateByAccount(contactReceiver.getGuid()).intValue();
        }

        // Only an add into the private area can fail on the limit, so removals still go through
        // when the stored count is already over it. The contact save above has already run, so
        // undoing it depends on the surrounding transaction.
        if (contactCount > getSettingMaxContactCountInPrivate() && isActionAddIntoPrivate) {
            throw new MaxCountExceededContactPrivateException(
                    WctSystemExceptionType.MAX_CONTACT_NUMBER_IN_PRIVATE_REACHED.toString());
        }

        // The receiver's count is saved even when no transition happened, possibly with a
        // recounted value.
        contactReceiver.setContactcountinprivate(contactCount);
        accountDao.save(contactReceiver);
        LOG.debug("[updateCategoriesOfContact] 4 {}", categories);

        // update if the contact is in the account's private area
        if (CollectionUtils.isEmpty(newCurrentCategories)) {
            // The flag follows the final category list, so it agrees with the count change above.
            status.setIsdeletedfromaccount(true);
        } else {
            status.setIsdeletedfromaccount(false);
        }
        LOG.debug("[updateCategoriesOfContact] 5 {}", categories);

        // set category_guids
        List<String> categoryStrings = newCurrentCategories.stream().map(c -> c.getGuid())
                .collect(Collectors.toList());
        LOG.debug("[CategorySha1Issue] ({}) categoryStrings:{}", contact.getGuid(), categoryStrings);
        
        // Null guids are skipped. The hash depends on list order, so the same categories in a
        // different order give a different categorysha1.
        String serialGuid = Joiner.on(",").skipNulls().join(categoryStrings);
        LOG.debug("[CategorySha1Issue] ({}) serialGuid:{}", contact.getGuid(), serialGuid);
        status.setCategoryguids(serialGuid);
        status.setCategorysha1(DigestUtils.sha1Hex(serialGuid));
        LOG.debug("[CategorySha1Issue] ({}) DigestUtils.sha1Hex(serialGuid):{}", contact.getGuid(), DigestUtils.sha1Hex(serialGuid));

        status.setStatusupdatetime(timeForStore);
        contactStatusForAccountDao.save(status);
        LOG.debug("[updateCategoriesOfContact] {} ({}) end", behavior, contact.getGuid());
    }

    // Near the limit, the stored count is recounted from the database when its last digit hits a set value.
    private boolean needCalibratePrivateContactCount(int contactCount) {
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
     * Reuses the contact's existing full-text record, or makes one with a new guid. The stored
     * text is lower-cased.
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

    private Contactsimpleinfo generateContactSimpleInfoAndSaveToDB(Contact contact) {
        Contactsimpleinfo simpleInfo = contact.getContactsimpleinfo();
        LOG.debug("[generateContactSimpleInfoAndSaveToDB] simpleInfo:{}", simpleInfo);
        if (simpleInfo == null) {
            simpleInfo = new Contactsimpleinfo();
            simpleInfo.setGuid(UUIDGenerator.getRandomUUID());
            // The create time is copied only when the record is first made.
            simpleInfo.setCreateTime(contact.getCreateTime());
        }

        // update job info
        List<Contactjobinfo> jobinfos = contact.getContactjobinfos();
        if (CollectionUtils.isEmpty(jobinfos) == false) {
            Contactjobinfo jobinfo;
            // The entry with field order 0 is used; without one, the first entry is used.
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
            // Names without Chinese characters are joined with a space and extra spaces collapsed.
            // First "John", last "Smith" gives "John Smith" and "Smith John". An empty first name
            // gives "Smith". Names with Chinese characters are joined with no space, and the
            // first-last and last-first forms go to the opposite fields.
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
     * Reuses an already stored image row by its guid. It returns null when the guid is null or
     * empty or no row exists. Otherwise it attaches the image to the contact with fresh create and
     * update times.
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
        Contactimage imageSaved = contactImageDao.save(image);
        return imageSaved;
    }

    /**
     * Builds a stored image from the file uploaded under tempFileGuid. It returns null when the
     * guid is empty, the folder cannot be listed, or the folder is empty.
     */
    private Contactimage setContactContentImageByType1(String tempFileGuid, ContactImageType imageType, Contact contact)
            throws IOException {
        LOG.debug("[setContactContentImage] tempFileGuid: {}", tempFileGuid);
        if (StringUtil.IsStringNullorEmpty(tempFileGuid)) {
            return null;
        }

        // Only the parent folder of this path is used; the file itself is found by listing that
        // folder.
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
        // Only the first listed file is taken, and File.listFiles gives no ordering.
        tempFullyFilePath = tempFileList.get(0).toPath();

        LOG.debug("[setContactContentImage] tempFullyFilePath: {}", tempFullyFilePath);
        LOG.debug("[setContactContentImage] tempFullyFilePath.getFileName: {}", tempFullyFilePath.getFileName());
        Path imageFullyFilePath = cardPathManager.createNewOne(contact.getGuid(),
                tempFullyFilePath.getFileName().toString(), true);
        LOG.debug("[setContactContentImage] imageFullyFilePath: {}", imageFullyFilePath);
        Files.createDirectories(imageFullyFilePath.getParent());
        // An existing file at the target path is overwritten.
        Files.move(tempFullyFilePath, imageFullyFilePath, StandardCopyOption.REPLACE_EXISTING);

        // The temporary folder is removed only once it is empty, since deleteIfExists on a
        // non-empty directory would fail.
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
        // The hash is taken from the moved file, so it matches what is stored under the card path.
        try(InputStream iStream = Files.newInputStream(imageFullyFilePath)){
            image.setSha1(DigestUtils.sha1Hex(iStream));
        }

        Files.readAllBytes(imageFullyFilePath);
        image.setContact(contact);
        contact.getContactimages().add(image);

        // Each added image also writes an AT_ADD action log with the same relative path.
        ContactimageActionLog actionLog = new ContactimageActionLog(contact.getGuid(), imageType);
        actionLog.setFilePath(imageFilePath);
        actionLog.setActionType(ActionType.AT_ADD);
        actionLog.setActionTime(new DateTime());
        contactImageActionLogDao.save(actionLog);

        LOG.debug("[setContactContentImage] Before contactImageDao.save() {}", image.getGuid());
        Contactimage imageSaved = contactImageDao.save(image);
        return imageSaved;
    }

}
