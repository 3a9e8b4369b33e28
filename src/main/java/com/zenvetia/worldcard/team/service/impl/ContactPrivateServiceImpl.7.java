package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.CollectionUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactAddressDao;
import com.zenvetia.worldcard.team.dao.ContactCustomDataDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactDateDao;
import com.zenvetia.worldcard.team.dao.ContactEmailDao;
import com.zenvetia.worldcard.team.dao.ContactIMDao;
import com.zenvetia.worldcard.team.dao.ContactImageContentDao;
import com.zenvetia.worldcard.team.dao.ContactJobinfoDao;
import com.zenvetia.worldcard.team.dao.ContactNameDao;
import com.zenvetia.worldcard.team.dao.ContactPhoneDao;
import com.zenvetia.worldcard.team.dao.ContactSocialDao;
import com.zenvetia.worldcard.team.dao.ContactUrlDao;
import com.zenvetia.worldcard.team.dao.CustomFieldDao;
import com.zenvetia.worldcard.team.dao.PicklistContentDao;
import com.zenvetia.worldcard.team.dto.ContactIMInfo;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactcustomdataInfo;
import com.zenvetia.worldcard.team.dto.ContactdateInfo;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.dto.ContactsocialInfo;
import com.zenvetia.worldcard.team.dto.ContacturlInfo;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactaddress;
import com.zenvetia.worldcard.team.entity.Contactcustomdata;
import com.zenvetia.worldcard.team.entity.Contactdate;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.entity.Contactim;
import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactphone;
import com.zenvetia.worldcard.team.entity.Contactsocial;
import com.zenvetia.worldcard.team.entity.Contacturl;
import com.zenvetia.worldcard.team.entity.Customfield;
import com.zenvetia.worldcard.team.entity.PicklistContent;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.CustomFieldContactAttribute;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

/**
 * The class-level transaction covers every public method. Methods that override it also roll back
 * on checked exceptions, not only on runtime ones.
 */
@Service
@Transactional
public class ContactPrivateServiceImpl implements ContactPrivateService {

    private static final Logger LOG = LoggerFactory.getLogger(ContactPrivateServiceImpl.class);
    @Autowired
    private ContactDao contactDao;  
    @Autowired
    private CustomFieldDao customFieldDao; 
    @Autowired
    private AccountDao accountDao;  
    @Autowired
    private CategoryDao categoryDao;  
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
    private PicklistContentDao picklistContentDao; 
    
    
    /*
     * Delete the image, if no card associate
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public void delTemplagetImage(List<String> imageGuids) {
    	// The list must not be null. Guids with no stored image are skipped, and images already
    	// linked to a contact are kept.
    	for(String guid : imageGuids) {
    		LOG.debug("delTemplagetImage 1");
    		Contactimagewithcontent contactimagewithcontent = contactImageContentDao.findOne(guid);
    		if(contactimagewithcontent != null && contactimagewithcontent.getContact() == null) {
    			contactImageContentDao.delete(guid);
    		}
    		LOG.debug("createContactImage 2");
    	}
    }
    
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
    public String createContactImage(byte[] imageContent) {  	
    	// Null content is only logged here, and the image is still built from it.
    	if(imageContent != null)
    		LOG.debug("createContactImage 1 imageContentlength ={}", imageContent.length);
    	else
    		LOG.debug("createContactImage 1 imageContent=null");
        Contactimagewithcontent image = new Contactimagewithcontent();
        LOG.debug("createContactImage 2");
		// The guid is set before save, so the returned value is the one generated here.
		image.setGuid(UUIDGenerator.getRandomUUID());
        image.setSha1(DigestUtils.sha1Hex(imageContent));
        image.setContentData(imageContent);
        LOG.debug("createContactImage 3");
        contactImageContentDao.save(image);
        LOG.debug("createContactImage 4");
        return image.getGuid();
    }

    /**
     * Returns an empty list without touching the DB when the input is null or empty. Otherwise it
     * returns the list that save returns.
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
        // The order follows the input list and starts at zero, so three infos get 0, 1 and 2. The
        // helpers below number their lists the same way.
        int fieldOrder = 0;
        for (Contactname name : names){
            name.setFieldOrder(fieldOrder++);
        }
        return contactNameDao.save(names);
    }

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
    
    private List<Contactcustomdata> generateContactCustomdatasAndSaveToDB(List<ContactcustomdataInfo> customdatainfos, Contact contact) {
        List<Contactcustomdata> customdatas = new ArrayList<>();
        if(CollectionUtils.isEmpty(customdatainfos))
        	return customdatas;
        // Any rejected entry throws before save, so this method saves none of the batch.
        customdatas = customdatainfos.stream()
                .map(info -> {
                	String customFieldSettingGuid = info.getCustomfieldSettingGuid();                	
                	// This runs one query per entry.
                	Customfield fieldSetting = customFieldDao.findOne(customFieldSettingGuid);
                	CustomFieldContactAttribute fieldType = info.getFieldType();
                	// The checks run in this order so a null type is rejected before equals is
                	// called on it. A setting guid with no stored setting skips the type match
                	// check. Email and URL text longer than 128 characters is rejected, and other
                	// types get no length check here.
                	if (fieldType == null) {
                        throw new RequestArgumentNotValidException("Input custom field type is null.");
                	}else if ((fieldSetting != null) && !(fieldSetting.getCustomfieldcontactattribute().equals(fieldType))) {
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
        // Custom data gets no field order, unlike the other child lists.
        return contactCustomDataDao.save(customdatas);
    }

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
     * Builds the full-text search string for a contact from its loaded child lists. Every value is
     * followed by one space, and StringBuilder appends a null field as the text "null". Type
     * labels of addresses, phones, IMs, emails, URLs and socials go into the caller's
     * noNeedSearchString, which keeps them out of the returned search text.
     */
    private String generateContactSearchContent(Contact newContact, StringBuilder noNeedSearchString){
        StringBuilder totalContent = new StringBuilder();
        List<Contactname> contactNames = newContact.getContactnames();
        LOG.debug("[generateContactSearchContent] contactNames: {}", contactNames);
        if (!CollectionUtil.collectionEmpty(contactNames)){
            contactNames.stream().forEach(contactName -> {
                // Writes both name orders. For last "Li" and first "Wei" this gives "Li Wei
                // LiWeiLi", which contains "LiWei" and "WeiLi" as unspaced substrings.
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
                // The type must be non-null, since toString is called on it. The same holds for
                // the phone, IM, email, URL and social types below.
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
            ims.stream().forEach(f -> {
            	totalContent.append(f.getImValue()).append(" ");
            	noNeedSearchString.append(f.getImType().toString()).append(" ");
            });
        }
        List<Contactemail> emails = newContact.getContactemails();
        if (!CollectionUtils.isEmpty(emails)){
            emails.stream().forEach(f -> {
            	totalContent.append(f.getEmailValue()).append(" ");
            	noNeedSearchString.append(f.getEmailType().toString()).append(" ");
            });
        }
        List<Contacturl> urls = newContact.getContacturls();
        if (!CollectionUtils.isEmpty(urls)){
            urls.stream().forEach(f -> {
            	totalContent.append(f.getUrlValue()).append(" ");
            	noNeedSearchString.append(f.getUrlType().toString()).append(" ");
            });
        }
        List<Contactsocial> socials = newContact.getContactsocials();
        if (!CollectionUtils.isEmpty(socials)){
            socials.stream().forEach(f -> {
            	totalContent.append(f.getSocialValue()).append(" ");
            	noNeedSearchString.append(f.getSocialType().toString()).append(" ");
            });
        }
        List<Contactcustomdata> customs = newContact.getContactcustomdata();
        if (!CollectionUtils.isEmpty(customs)){
            customs.stream().forEach(f -> {
            	// The field type must be non-null here, because equals is called on it.
            	if(f.getFieldtype().equals(CustomFieldContactAttribute.PICKLIST)) {
            		// picklist values hold the guid of the chosen picklist entry
            		String guid = f.getTextvalue();
                	// This is one query per picklist value. A guid with no matching entry adds
                	// nothing to the search text.
                	PicklistContent content = picklistContentDao.findOne(guid);
                	if(content != null)
                		totalContent.append(content.getContent()).append(" ");
            	}else {
            		ContactcustomdataInfo info = new ContactcustomdataInfo(f);
            		totalContent.append(info.getTextValue()).append(" ");
            	}
            	
            });
        }
        // These three are appended even when null, so the string always ends with them and a
        // trailing space.
        totalContent.append(newContact.getNote()).append(" ");
        totalContent.append(newContact.getUniformNumber()).append(" ");
        totalContent.append(newContact.getNickname()).append(" ");
        return totalContent.toString();
    }
    
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	@Override
	public void removeContactsFromCategory(List<String> contactGuids, String categoryGuid,
			String categoryOwnerAccountGuid) {
		// Null or empty input returns before any lookup.
		if (CollectionUtils.isEmpty(contactGuids)) {
			return;
		}
		// Guids that match no contact are left out of the result, so they are skipped without
		// error.
		List<Contact> contacts = contactDao.findByGuidIn(contactGuids);
		Category category = categoryDao.findOne(categoryGuid);
		Account categoryOwner = accountDao.findOne(categoryOwnerAccountGuid);
		contacts.forEach(contact -> {
			// Removes the one category from each contact, acting as the category owner. No time is
			// passed.
			updateCategoriesOfContact(contact, Arrays.asList(category), categoryOwner, ListSetBehavior.REMOVE, null);
		});
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	@Override
	public void toggleFavoriteContacts(List<String> contactGuids, String accountGuid, boolean toggleFavorite) {
		// Empty input, no matching contacts or an unknown account all return without any change.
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
			// A favorite is added only when the account has none on the contact, and removed only
			// when it has one, so repeat calls change nothing. Removal drops every favorite
			// category the account owns on the contact, while adding uses only the first one
			// found.
			if (toggleFavorite && currentFavoriteCategories.isEmpty()) {
				updateCategoriesOfContact(contact, Arrays.asList(favoriteCategory), account, ListSetBehavior.ADD, null);
			} else if (!toggleFavorite && !currentFavoriteCategories.isEmpty()) {
				updateCategoriesOfContact(contact, currentFavoriteCategories, account, ListSetBehavior.REMOVE, null);
			}
		});
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
	@Override
	public void updateCategoriesOfContact(String contactGuid, List<String> categoryGuids, String contactReceiverAccountGuid, ListSetBehavior behavior, DateTime passedTime) {
		Contact contact = contactDao.findOne(contactGuid);
		// An unknown contact or receiver returns silently.
		if (contact == null) {
			return;
		}
	    Account contactReceiver = accountDao.findOne(contactReceiverAccountGuid);
        if (contactReceiver == null) {
            return;
        }
        // Null or empty guids become an empty list and skip the category query. That empty list is
        // still passed on together with the behavior.
        List<Category> categories = CollectionUtils.isEmpty(categoryGuids) ? new ArrayList<>()
                : categoryDao.findByGuidList(categoryGuids);
        updateCategoriesOfContact(contact, categories, contactReceiver, behavior, passedTime);
	}

	/**
	 * Returns the contact's categories that the given account owns and that have the given type,
	 * both matched with equals. A null contact or a null category list gives an empty mutable
	 * list.
	 */
	private List<Category> getCategoriesOfContactByAccountAndType(Contact contact, Account account, CategoryType type) {
		if (contact != null && contact.getCategoriesOwnMe() != null) {
			List<Category> categories = contact.getCategoriesOwnMe().stream().filter(
					cate -> (cate.getCategoryType().equals(type) && cate.getOwneraccount().equals(account)))
					.collect(Collectors.toList());
			return categories;
		}
		return new ArrayList<>();
	}

}
