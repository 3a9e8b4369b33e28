package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDuplicate;
import com.zenvetia.worldcard.team.dto.ContactStatusForAccountDto;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactemail;
import com.zenvetia.worldcard.team.entity.Contactjobinfo;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ListSetBehavior;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.WctSystemExceptionType;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.MaxCountExceededContactOwningException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.ContactPublicService;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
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
	private ContactPublicService contactPublicService;

	@Autowired
	private ContactDao contactDao;

	@Autowired
	private AccountDao accountDao;

	@Autowired
	private CategoryDao categoryDao;

	@Autowired
	private AccountPrivateSettingService accountPrivateSettingService;

	@Autowired
	private ContactSimpleInfoDao contactSimpleInfoDao;

	@Autowired
	private ContactStatusForAccountDao contactStatusForAccountDao;

	@Override
	public ContactStatusForAccountDto getContactStatusForAccount(String contactGuid, String accountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		// Any missing contact, account or status gives the same null, so callers cannot tell which
		// one was absent.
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
		// Duplicates are removed first so repeated input still compares equal sizes: ["a","a","b"]
		// expects 2 contacts.
		if (contacts.size() != distinctContactGuids.size()) {
			throw new ItemNotFoundException("Some contact guids can not be found.");
		}
	}

	@Override
	public void verifyContactGuidsOfCategory(List<String> contactGuids, String categoryGuid) {
		Category category = categoryDao.findOne(categoryGuid);
		List<String> contactGuidsOfCategory = category.getContacts().stream().map(contact -> contact.getGuid()).collect(Collectors.toList());
		// Holds for any repeats in the input, and an empty contactGuids always passes.
		if (!contactGuidsOfCategory.containsAll(contactGuids)) {
			throw new RequestArgumentNotValidException("Some contacts are not belonging to specified category.");
		}
	}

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

	@Override
	public Long getContactNumOwnedByAccount(String accountGuid, IntervalFilter intervalFilter) {
		Account ownerAccount = accountDao.findOne(accountGuid);
		if (ownerAccount == null) {
			// An unknown account counts as owning nothing instead of raising an error.
			return 0L;
		}
		// intervalFilter must be non-null; its start and end bound the count.
		return contactDao.countByOwneraccountAndIsdeleted(ownerAccount.getGuid(), false, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
	}

	@Override
	public Contact getFirstContactOwnedByAccount(String accountGuid) {
		return contactDao.findFirstByIsdeletedAndOwneraccountGuid(false, accountGuid);
	}

	@Override
	public Long getcontactNumUncorrectedByAccount(String accountGuid) {
		Account account = accountDao.findOne(accountGuid);
		if (account == null) {
			return 0L;
		}
		// Counts go through the account's ALL category; without one the count is 0.
		Category categoryAll = categoryDao.findFirstByOwneraccountAndCategorytype(account, CategoryType.ALL);
		if (categoryAll == null) {
			return 0L;
		}
		return contactDao.countUncorrectedByCategory(categoryAll.getGuid());
	}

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

	@Override
	public Long getContactNumByCategory(String categoryGuid) {
		Long contactNum = contactDao.countByCategoryByNativeQuery(categoryGuid);
		return contactNum;
	}

	@Override
	public Long getContactNumByCategoryAndContactOwner(String categoryGuid, String contactOwnerGuid) {
		Long contactNum = contactDao.countByCategoryAndOwner(categoryGuid, contactOwnerGuid);
		return contactNum;
	}

	@Override
	public Long getContactNumByCategoryAndContactOwnerAndUnCorrect(String categoryGuid, String contactOwnerGuid) {
		Long contactNum = contactDao.countByCategoryAndOwnerAndUnCorrect(categoryGuid, contactOwnerGuid);
		return contactNum;
	}

	@Override
	public Long getContactNumByCategoryAndContactOwnerAndAccountCanView(String categoryGuid,
			String contactOwnerGuid, String canViewAccountGuid) {
		Long contactNum = contactDao.countByCategoryAndOwnerAndAccountCanView(categoryGuid, contactOwnerGuid,
				canViewAccountGuid);
		return contactNum;
	}

	@Override
	public Long getContactNumUncategoryUnCorrectByContactOwner(String contactOwnerGuid) {
		Account contactOwner = accountDao.findOne(contactOwnerGuid);
		if (contactOwner == null) {
			return 0L;
		}
		Category allCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
		// Requires the owner to have an ALL category; allCategory is dereferenced without a check.
		Long contactNum = contactDao.countUncategoryUnCorrectByOwner(contactOwnerGuid, allCategory.getGuid());
		return contactNum;
	}

	@Override
	public Long getContactNumUncategoryByContactOwner(String contactOwnerGuid) {
		Account contactOwner = accountDao.findOne(contactOwnerGuid);
		if (contactOwner == null) {
			return 0L;
		}
		Category allCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
		// Requires the owner to have an ALL category; allCategory is dereferenced without a check.
		Long contactNum = contactDao.countUncategoryByOwner(contactOwnerGuid, allCategory.getGuid());
		return contactNum;
	}

	@Override
	public Long getContactNumUnCorrectByAccount(String accountGuid) {
		// Covers the whole history, from the earliest time up to now.
		Long contactNum = contactDao.countByOwneraccountAndIsdeletedAndIsUnCorrect(accountGuid, false, GlobalUtils.getEarliestTime(), new DateTime());
		return contactNum;
	}

	@Override
	public Long getContactNumUncategoryByContactOwnerAndAccountCanView(String contactOwnerGuid,
			String canViewAccountGuid) {
		Account contactOwner = accountDao.findOne(contactOwnerGuid);
		if (contactOwner == null) {
			return 0L;
		}
		Category allCategory = categoryDao.findFirstByOwneraccountAndCategorytype(contactOwner, CategoryType.ALL);
		// Requires the owner to have an ALL category; allCategory is dereferenced without a check.
		Long contactNum = contactDao.countUncategoryByOwnerAndAccountCanView(contactOwnerGuid, allCategory.getGuid(),
				canViewAccountGuid);
		return contactNum;
	}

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
		// The limit is checked before anything on the contact changes, so a rejected transfer
		// leaves the contact untouched.
		if (doesContactCountOwningReachLimit(accountGuid)) {
			throw new MaxCountExceededContactOwningException(WctSystemExceptionType.MAX_CONTACT_NUMBER_OWNING_REACHED.toString());
		}
		contact.setOwnerAccount(newOwner);
		// Records the time of the change in epoch milliseconds.
		contact.setModifytimeforsearch(new DateTime().getMillis());
		contactDao.save(contact);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void setContactToNewOwnerAndShareToOriginOwner(String contactGuid, String accountGuid) {
		Contact contact = contactDao.findOne(contactGuid);
		if (contact == null) {
			throw new ItemNotFoundException("Contact is not found.");
		}
		// The origin owner must be read before the owner is reassigned below; read afterwards it
		// would return the new owner and the contact would be shared back to the wrong account.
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

		// Runs in the same transaction as the save above, and rollbackFor = Exception.class means
		// a failure here also undoes the change of owner.
		contactPublicService.shareContactToAccounts(contactGuid, Arrays.asList(originOwnerGuid), ListSetBehavior.ADD, null);
	}

	@Override
	public List<ContactSimpleInfoDuplicate> getContactSimpleInfoDuplicates(List<String> contactGuids) {
		// Null or empty input gives a new empty list without a lookup.
		if(CollectionUtils.isEmpty(contactGuids)) {
			return new ArrayList<>();
		}

		List<Contactsimpleinfo> contactsimpleinfos = contactSimpleInfoDao.findByContactGuids(contactGuids);
		// The display order is read once and applied to every returned item.
		NameDisplayOrderSettingType nameDisplayOrderSettingType =
				accountPrivateSettingService.getNameDisplayOrderSetting();

		List<ContactSimpleInfoDuplicate> contactSimpleInfoDtos = contactsimpleinfos.stream().map(
				s -> new ContactSimpleInfoDuplicate(s, nameDisplayOrderSettingType, s.getContact()
		)).collect(Collectors.toList());

		return contactSimpleInfoDtos;
	}

	/**
	 * Groups the account's contacts (those in its ALL category) into duplicate sets; returns an
	 * empty list for an unknown account or one with no ALL category.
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
		// Holds the candidates still unmatched; it only shrinks, so each contact is compared with
		// a candidate at most once.
		List<Contact> needscannedContacts = new ArrayList<>(contacts);
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			// The contact is removed first so it never matches itself; for a contact already
			// placed in a group this is a no-op.
			needscannedContacts.remove(contact);
			// No candidates remain and none can be added back, so no later contact can find a
			// match.
			if (needscannedContacts.isEmpty()) {
				break;
			}
			List<Contact> dup = getDuplicateContacts(contact, needscannedContacts);
			if (!dup.isEmpty()) {
				List<String> dupGroup = dup.stream().map(c -> c.getGuid()).collect(Collectors.toList());

				// join an existing group that already holds this contact, if any
				List<ContactSimpleInfoDuplicate> someoneList = null;
				// Chains join one group, because a matched contact is still visited by the outer
				// loop. With A~B and B~C but not A~C: A yields the new group {A,B} and B leaves
				// the candidates; then B finds C and, being in that group, adds C, giving {A,B,C}.
				for (List<ContactSimpleInfoDuplicate> list : dupContacts) {
					if (list.stream().anyMatch( c -> contact.getGuid().equals(c.getContactGuid()))) {
						someoneList = list;
						break;
					}
				}
				if (someoneList == null) {
					dupGroup.add(contact.getGuid());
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
				// Matched contacts stop being candidates, so no contact lands in two groups.
				needscannedContacts.removeAll(dup);
			}
		}

		return dupContacts;
	}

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
		// First and last name are joined with no separator, so first "Ann" + last "a" equals first
		// "Anna" + last "". A null part is appended as the text "null".
		String surname = "!" + name.getFirstName() + name.getLastName();
		return surname;
	}

	private String convertContactcompany(Contactjobinfo jobinfo) {
		String company = "^" + jobinfo.getCompanyName();
		return company;
	}

	private String convertContactemail(Contactemail email) {
		return "#" + email.getEmailValue();
	}

	/**
	 * Builds one marked string of all names, companies and e-mails, used as a quick substring
	 * prefilter. A substring hit is not exact ("^Acme" is found inside "^Acme Corp"), so each
	 * prefilter is followed by an exact confirmEqual* check.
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

	/**
	 * True only if some name of c1 equals some name of c2 in converted form; false when either
	 * side has no names.
	 */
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

	private boolean confirmEqualCompany(Contact c1, Contact c2) {
		List<Contactjobinfo> job1 = c1.getContactjobinfos();
		List<Contactjobinfo> job2 = c2.getContactjobinfos();
		if(!CollectionUtils.isEmpty(job1) && !CollectionUtils.isEmpty(job2)) {
			for (Contactjobinfo j1 : job1) {
				String j1String = convertContactcompany(j1);
				for (Contactjobinfo j2 : job2) {
					if (j1String.equals(convertContactcompany(j2))) {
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
	 * True when any company or any e-mail matches exactly. A candidate with neither companies nor
	 * e-mails is never a duplicate, even with an equal name.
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
	 * Duplicate rule: if only one side has names, never a duplicate. If both have names, at least
	 * one name pair must match exactly. In either remaining case, step 2 must also find a company
	 * or e-mail match, so a name alone is never enough.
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

}
