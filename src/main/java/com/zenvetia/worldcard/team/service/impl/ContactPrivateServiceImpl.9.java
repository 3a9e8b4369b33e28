package com.zenvetia.worldcard.team.service.impl;
import com.google.common.collect.Lists;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dto.ContactIMInfo;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactdateInfo;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.dto.ContactsocialInfo;
import com.zenvetia.worldcard.team.dto.ContacturlInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactaddress;
import com.zenvetia.worldcard.team.entity.Contactdate;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.entity.Contactim;
import com.zenvetia.worldcard.team.entity.Contactimage;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactphone;
import com.zenvetia.worldcard.team.entity.Contactsocial;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.entity.Contacturl;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.UpdateComponent;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.web.api.vo.ContactUpdateVo;
import com.zenvetia.worldcard.team.web.api.vo.GuidWithData;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level transactions roll back only on unchecked exceptions; the methods marked rollbackFor
 * = Exception.class also roll back on checked ones such as IOException.
 */
@Service
@Transactional
public class ContactPrivateServiceImpl implements ContactPrivateService {

    private static final Logger LOG = LoggerFactory.getLogger(ContactPrivateServiceImpl.class);
    
    @Autowired
    private ContactDao contactDao;
    
    @Autowired
    private AccountDao accountDao;
    
    @Autowired
    private ContactStatusForAccountDao contactStatusForAccountDao;

    @Autowired
    private PathManager temporaryPathManager;
    
    /**
     * Builds the update for mergedContactGuid by pooling the fields of every contact in
     * contactGuids. This method only reads contacts, so the merged values exist only in the
     * returned value object.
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

        
        // The order of this list decides which birthday, uniform number and nickname win at 211 to
        // 246, because the first one collected is kept. The sort at 279 runs later and does not
        // affect that choice.
        List<Contact> contacts = contactDao.findByGuidIn(contactGuids);
        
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
        // The copies carry no guid of the source rows they came from.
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
        // skipped at 136.
        birthdays = birthdays.stream().distinct().collect(Collectors.toList());
        
        // Null was excluded at 140. Empty or whitespace-only values are dropped here, so they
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
        // Notes are joined by a blank line. For notes "A" and "B" the result is "A\n\nB".
        if (!CollectionUtils.isEmpty(notes)) {
            mergedNote.append(notes.get(0));
            if (notes.size() > 1) {
                for (int i = 1; i < notes.size(); i++) {
                    mergedNote.append("\n\n");
                    mergedNote.append(notes.get(i));
                }
            }
        }
        
        // Only the first value goes into the single field. The others are appended to the note
        // under a heading so nothing is lost. For nicknames "X" and "Y", the nickname becomes "X"
        // and "\n\nNICKNAME:\nY" is appended. If there are no notes, the note then begins with the
        // blank line.
        if (!CollectionUtils.isEmpty(birthdays)) {
            result.setBirthday(birthdays.get(0));
            if (birthdays.size() > 1) {
                mergedNote.append("\n\n");
                mergedNote.append("BIRTHDAY:");
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
                for (int i = 1; i < birthdays.size(); i++) {
                    mergedNote.append("\n");
                    mergedNote.append((fmt.print(birthdays.get(i))));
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
        
        // When there is nothing to merge, the note is an empty string, never null.
        result.setNote(mergedNote.toString());
        
        result.setBeCorrected(false);
        List<UpdateComponent> updateComponents = Lists.newArrayList();
        updateComponents.add(UpdateComponent.UC_CONTENT);
        // The array is a copy of the list. Image components added later only reach the result
        // through the second set at 309, while the early return at 274 depends on this first set.
        result.setUpdateComponents(updateComponents.toArray(new UpdateComponent[updateComponents.size()]));
        
        
        // images
        Contact contact = contactDao.findOne(mergedContactGuid);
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

        // Every image type is already present, so the other contacts are not searched.
        if (!bNeedFrontImage && !bNeedRearImage && !bNeedLogoImage) {
            return result;
        }
        
        // find corresponding image from other contacts and save them to temporary folder
        Comparator<Contact> timeComparator = (o1, o2) -> o1.getModifyTime().compareTo(o2.getModifyTime());
        // Newest first, so each missing image type comes from the most recently modified contact
        // that has it. This sort works in place, so the list returned by findByGuidIn must be
        // modifiable.
        contacts.sort(timeComparator.reversed());   // modify time descend order
        
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = contacts.get(i);
            List<Contactimage> images = c.getContactimages();
            // Clearing the flag stops older contacts from supplying the same image type again.
            if (bNeedFrontImage && images.stream().anyMatch(item -> ContactImageType.FRONT.equals(item.getImageType()))) {
                bNeedFrontImage = false;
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
        String tempFileGuid = "";

        return tempFileGuid;
    }
    
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public String saveFileToTempFolder(String tempFilename, InputStream inStream) throws IOException {
        // The returned guid names the stored file, separately from tempFilename. A blank filename
        // is replaced by a second random UUID, so the path always has a file name.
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
    
    
    @Override
    public List<String> getAccountsHaveThisContactInPrivate(String contactGuid) {
        List<Contactstatusforaccount> statuses = contactStatusForAccountDao.findByContactGuid(contactGuid);
        // Accounts that have deleted this contact are left out, so only accounts still holding it
        // are returned.
        List<String> accountGuids = statuses.stream().filter(s -> !s.getIsdeletedfromaccount()).map(s -> s.getAccount().getGuid()).collect(Collectors.toList());
        return accountGuids;
    }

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
        // argument. accountGuid itself must not be null. Unlike 370, this list is taken from all
        // accounts, so company scoping is left to the dao call.
        List<Account> bossAccounts = accounts.stream()
                .filter(account -> !StringUtil.IsStringNullorEmpty(account.getAssistantguid()))
                .filter(account -> accountGuid.compareToIgnoreCase(account.getAssistantguid()) == 0 )
                .filter(account -> UserStatus.ACTIVE.equals( account.getStatus())).collect(Collectors.toList());
        LOG.debug("getContactNumbyUnCorrect 3");
        contactDao.clearVertifyFlatForAllBossWithCompany(companyGuid,bossAccounts);
    }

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
        // With no boss accounts, 0 is returned without querying the contacts.
        if(bossAccounts.isEmpty() )
            return 0l;
        else
          return contactDao.countByIsdeletedIsCorrectedwithCompany(false, companyGuid, bossAccounts );
    }

    @Override
    public Contact getLastModifyContact(String companyGuid) {
        // Sorting by "modifytime" descending with a page of size one gives the single newest
        // contact of the company, or null when it has none.
        Sort sortnew = new Sort(new Sort.Order(Sort.Direction.DESC, "modifytime"));
        PageRequest newpageRequest = new PageRequest(0, 1, sortnew);
        List<Contact> contacts = contactDao.getLastContactByCompanyGuid(companyGuid, newpageRequest).getContent();
        if(contacts.size()>0)
            return contacts.get(0);
        else
            return  null;
    }

    @Override
    public List<GuidWithData<Boolean>> areContactsInAccountFavorite(String accountGuid, List<String> contactGuids) {
        Account account = accountDao.findOne(accountGuid);
        // The lookup fails fast here rather than returning every guid as not favorite.
        if (account == null) {
            throw new ItemNotFoundException("account not found");
        }
        
        List<String> favContactGuids = contactDao.findGuidByCategorytypeOfAccount(account, CategoryType.FAVORITE);
        // Each input guid is answered once per occurrence: favorites first, then the rest, each
        // group in input order. For input [a, b, c] with only b a favorite, the result is
        // (b,true), (a,false), (c,false). A guid given twice appears twice in the same group,
        // because removeAll drops every occurrence from the other list.
        List<String> notInFavGuids = new ArrayList<>(contactGuids);
        List<String> inFavGuids = new ArrayList<>(contactGuids);
        inFavGuids.retainAll(favContactGuids);
        notInFavGuids.removeAll(inFavGuids);
        
        List<GuidWithData<Boolean>> result = inFavGuids.stream().map(c -> new GuidWithData<>(c, true)).collect(Collectors.toList());
        List<GuidWithData<Boolean>> result1 = notInFavGuids.stream().map(c -> new GuidWithData<>(c, false)).collect(Collectors.toList());
        result.addAll(result1);
        
        return result;
    }
    
    @Override
    public List<String> getContactGuidsOwnedByAccount(String accountGuid) {
        List<String> contactGuids = contactDao.findGuidOwnedByAccount(accountGuid);
        return contactGuids;
    }

}
