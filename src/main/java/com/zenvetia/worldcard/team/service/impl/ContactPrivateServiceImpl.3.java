package com.zenvetia.worldcard.team.service.impl;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.ListObjectPaginator;
import com.zenvetia.worldcard.team.Utils.TimeUtil;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CategoryDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactSimpleInfoDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.CRMSettingsDto;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactSimpleInfoDto;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.SupportCRM;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.service.AccountPrivateSettingService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.SystemSettingService;
import com.zenvetia.worldcard.team.web.api.vo.ContactForSync;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.zenvetia.worldcard.team.web.api.vo.response.PageResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ContactPrivateServiceImpl implements ContactPrivateService {
    private final static Logger LOG = LoggerFactory.getLogger(ContactPrivateServiceImpl.class);

    @Autowired
    private ContactDao contactDao;

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private CategoryDao categoryDao;

    @Autowired
    private AccountPrivateSettingService accountPrivateSettingService;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private ContactSimpleInfoDao contactSimpleInfoDao;

    @Autowired
    private ContactStatusForAccountDao contactStatusForAccountDao;

    @Autowired
    @Qualifier("accountInfoDtoMapper")
    private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    /**
     * Merges per-account status rows into the sync list. A status that matches a contact by guid
     * updates that contact in place. A status with no match is appended as a new ContactForSync
     * built from the status alone.
     */
    private List<ContactForSync> addlost(List<ContactForSync> contacts, List<Contactstatusforaccount> contactStatusList) {
        // With no status list the input comes back unchanged, including null.
        if (contactStatusList == null) {
            return contacts;
        }

        boolean bfound;
        List<Contactstatusforaccount> lostcontactStatusList = new ArrayList<>();
        for (Contactstatusforaccount constC : contactStatusList) {
            bfound = false;

            if (contacts != null) {
                int nCount = contacts.size();
                // The search runs from the end and stops at the first hit, so if a guid repeats,
                // only its last occurrence is updated.
                for (int i = nCount - 1; i >= 0; i--) {
                    ContactForSync curC = contacts.get(i);
                    if (Objects.equals(constC.getContact().getGuid(), curC.getGuid())) {
                        bfound = true;
                        // modify
                        curC.setModifyTime(TimeUtil.GetAfter(curC.getModifyTime(), constC.getStatusupdatetime()));
                        curC.setDeleted(constC.getIsdeletedfromaccount());
                        // This must stay after setDeleted, because it copies the deleted flag that
                        // was just set.
                        curC.setDeletedFromShare(curC.getIsDeleted());
                        break;
                    }
                }
            }

            if (!bfound) {
                lostcontactStatusList.add(constC);
            }

        }

        if (lostcontactStatusList.size() > 0) {
            LOG.debug("addlost contacts = {},lostcontactStatusList = {}", contacts, lostcontactStatusList);

            List<ContactForSync> lostcontactList = lostcontactStatusList.stream().map(cons -> new ContactForSync(cons)).collect(Collectors.toList());
            LOG.debug("addlost contacts = {},lostcontactList = {}", contacts, lostcontactList);
            // With a null or empty input, the result is only the contacts built from unmatched
            // statuses. With a non-empty input, the unmatched ones are appended after the existing
            // entries in a new list.
            if (contacts == null || contacts.size() == 0) {
                contacts = lostcontactList;
            } else {
                if (lostcontactList != null) {
                    List<ContactForSync> newList = Stream.concat(contacts.stream(),
                            lostcontactList.stream()).collect(Collectors.toList());
                    return newList;
                }
            }

        }

        return contacts;
    }

    //==================================Get Contact Information======================================
    @Override
    public ContactInfoForResponse getContactResponseInfoByGuid(String contactGuid) {
        // An unknown guid raises ItemNotFoundException carrying the guid rather than returning
        // null.
        Contact contact = contactDao.findOne(contactGuid);
        if (contact == null) {
            String eString = String.format("Contact not found. (Guid: %s)", contactGuid);
            throw new ItemNotFoundException(eString);
        }

        return new ContactInfoForResponse(contact);
    }

    @Override
    public List<String> getContactGuidsByCategory(String categoryGuid) {
        return contactDao.findGuidByCategory_IncludeDeleted(categoryGuid);
    }

    @Override
    public List<String> getContactGuidsAllInPrivateByAccount(String accountGuid, boolean includeDeleted) {
        // An unknown account or an account without an ALL category yields an empty list, not an
        // exception.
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

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsByCategory(String categoryGuid, PageInfo<ContactField> pageInfo) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();

        // The account's name display order is read first because the sort property depends on it.
        PageRequest pageRequest = new PageRequest(pageInfo.getPageIndex(), pageInfo.getNumberPerPage(), GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType));

        Category category = categoryDao.findOne(categoryGuid);
        if (category == null) {
            throw new ItemNotFoundException("Category is not found.");
        }

        // This uses the database page, so totals come from the query rather than from an in-memory
        // list.
        Page<Contactsimpleinfo> infoPage = contactSimpleInfoDao.findPageByCategory(categoryGuid, pageRequest);

        // Passing the category owner makes each row carry that account's status and CRM data.
        return transToContactSimpleInfoDtoPage(infoPage, category.getOwneraccount(), nameDisplayOrderSettingType);
    }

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

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsUncorrectedByAccount(String accountGuid, PageInfo<ContactField> pageInfo) {
        // As with the guid list, a missing account or ALL category returns an empty PageResult.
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
     * Without an account, rows get only the plain simple info. With one, each row also gets that
     * account's status and CRM settings. Totals always come from infoPage, not from the converted
     * list.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> transToContactSimpleInfoDtoPage(Page<Contactsimpleinfo> infoPage, Account account, NameDisplayOrderSettingType nameDisplayOrderSettingType) {

        List<ContactSimpleInfoDto> simpleInfos = new ArrayList<>();

        if (account == null) {
            simpleInfos = infoPage.getContent().stream()
                    .map(s -> new ContactSimpleInfoDto(s, nameDisplayOrderSettingType, s.getContact())).collect(Collectors.toList());

        } else {

            // The catch covers the mapper, the CRM lookups and the per-row stream, so
            // ItemNotFoundException from any of them drops the whole page back to plain DTOs.
            try {

                AccountInfo accountInfo = accountInfoDtoMapper.transformToDto(account);

                SupportCRM supportCRM = systemSettingService.getSystemCRM(accountInfo);
                CRMSettingsDto crmSettingsDto = accountPrivateSettingService.getUserCRMSettings(account.getGuid());


                simpleInfos = infoPage.getContent().stream()
                        .map(s -> {
                            // This is one status query per row, issued while the stream runs.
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

        PageResult<ContactSimpleInfoDto> dtoPage = new PageResult<>(
                simpleInfos, infoPage.getTotalElements(), infoPage.getTotalPages());

        return dtoPage;
    }

    @Override
    public ContactSimpleInfoDto getSimpleContactDtoByGuid(String contactGuid, String accountGuid) {
        // A missing contact gives an empty ContactSimpleInfoDto rather than null.
        List<ContactSimpleInfoDto> dtos = getSimpleContactDtosByGuids(Arrays.asList(contactGuid), accountGuid);
        if (CollectionUtils.isEmpty(dtos)) {
            return new ContactSimpleInfoDto();
        }
        return dtos.get(0);
    }

    private List<ContactSimpleInfoDto> getSimpleContactDtosByGuids(List<String> contactGuids, String accountGuid) {
        // With a null accountGuid, the current user's name order applies. Otherwise the given
        // account's setting is used.
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountGuid == null ? accountPrivateSettingService.getNameDisplayOrderSetting()
                : accountPrivateSettingService.getNameDisplayOrderSettingByAccount(accountGuid);
        List<Contactsimpleinfo> contacts = contactSimpleInfoDao.findByContactGuids(contactGuids);
        if (CollectionUtils.isEmpty(contacts)) {
            return new ArrayList<>();
        }
        // No contact is passed here, so these DTOs are built only from the simple-info row.
        List<ContactSimpleInfoDto> infoDtos = contacts.stream().map(c -> new ContactSimpleInfoDto(c, nameDisplayOrderSettingType, null)).collect(Collectors.toList());
        return infoDtos;
    }

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactDtoPageByGuids(List<String> contactGuids, PageInfo<ContactField> pageInfo) {
        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        PageRequest pageRequest = new PageRequest(pageInfo.getPageIndex(), pageInfo.getNumberPerPage(), GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType));
        Page<Contactsimpleinfo> infoPage = contactSimpleInfoDao.findPageByContactGuidList(contactGuids, pageRequest);
        // A null account means no status or CRM data is attached to these rows.
        return transToContactSimpleInfoDtoPage(infoPage, null, nameDisplayOrderSettingType);
    }

    @Override
    public PageResult<ContactSimpleInfoDto> getUnCorrectContactofAll(PageInfo<ContactField> pageInfo,
                                                                     IntervalFilter intervalFilter, String companyGuid) {
        LOG.debug("getSimpleContactsByAll ");

        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType); //sort

        // The DAO returns every matching guid already sorted. Paging happens in memory afterwards,
        // so the sort applies across all pages. intervalFilter must be non-null.
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidByAllUnCorrectUndeleted(sort, intervalFilter.getTimeStart(), intervalFilter.getTimeEnd(), companyGuid);
        LOG.debug("getSimpleContactsByAll allSimpleInfoGuids={} ", allSimpleInfoGuids);

        PageResult<ContactSimpleInfoDto> contactsimpleinfos =
                transListToContactSimpleInfoDtoPage(allSimpleInfoGuids,
                        pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
        LOG.debug("getSimpleContactsByAll contactsimpleinfos ={}", contactsimpleinfos);


        return contactsimpleinfos;
    }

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
     * Pages a presorted guid list in memory and loads only the page's rows. For example, 45 guids
     * with pageSize 20 gives totalCount 45 and 3 total pages.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> transListToContactSimpleInfoDtoPage(List<String> simpleInfoGuids, int pageSize, Integer pageIndex, NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        LOG.debug("transListToContactSimpleInfoDtoPage  start");
        // An empty list returns an empty PageResult before any paging or query.
        int totalCount = simpleInfoGuids.size();
        if (totalCount == 0) {
            return new PageResult<>();
        }
        List<String> simpleInfoGuidsInPage = ListObjectPaginator.getPageResult(simpleInfoGuids, pageIndex, pageSize);

        LOG.debug("transListToContactSimpleInfoDtoPage  1");
        // Guids with no stored row drop out here, so a page can be shorter than pageSize while
        // totalCount still counts them.
        List<Contactsimpleinfo> simpleInfosInPage = contactSimpleInfoDao.findByGuidIn(simpleInfoGuidsInPage);
        LOG.debug("transListToContactSimpleInfoDtoPage  2");

        // findByGuidIn does not keep the list order, so rows are re-sorted by their position in
        // the page's guid list. For example, page guids [b, a] with rows returned as a, b become
        // b, a.
        Collections.sort(simpleInfosInPage,
                Comparator.comparing(item -> simpleInfoGuidsInPage.indexOf(item.getGuid())));
        LOG.debug("transListToContactSimpleInfoDtoPage  3");
        List<ContactSimpleInfoDto> simpleInfoDtos = simpleInfosInPage.stream()
                .filter(Objects::nonNull)
                .map(cs -> (
                        new ContactSimpleInfoDto(cs, nameDisplayOrderSettingType, cs.getContact())
                )).collect(Collectors.toList());
        LOG.debug("transListToContactSimpleInfoDtoPage  4");
        // totalCount is the size of the whole list, not of this page.
        PageResult<ContactSimpleInfoDto> result = new PageResult<>(simpleInfoDtos, totalCount, ListObjectPaginator.calculateTotalPagesCeil(totalCount, pageSize));
        LOG.debug("transListToContactSimpleInfoDtoPage  5");
        return result;
    }

    /**
     * Output order follows what findByContactIn returns for the page's contacts. Totals are based
     * on the full contact list.
     */
    @Override
    public PageResult<ContactSimpleInfoDto> transContactListToContactSimpleInfoDtoPage(List<Contact> contacts, int pageSize, Integer pageIndex, NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        LOG.debug("transContactListToContactSimpleInfoDtoPage  start");
        int totalCount = contacts.size();
        if (totalCount == 0) {
            return new PageResult<>();
        }
        List<Contact> contactInPage = ListObjectPaginator.getPageResult(contacts, pageIndex, pageSize);

        LOG.debug("transListToContactSimpleInfoDtoPage  1");
        List<Contactsimpleinfo> simpleInfosInPage = contactSimpleInfoDao.findByContactIn(contactInPage);
        LOG.debug("transListToContactSimpleInfoDtoPage  2");

        Collections.sort(contactInPage,
                Comparator.comparing(item -> contactInPage.indexOf(item.getGuid())));
        LOG.debug("transListToContactSimpleInfoDtoPage  3");
        List<ContactSimpleInfoDto> simpleInfoDtos = simpleInfosInPage.stream()
                .filter(Objects::nonNull)
                .map(cs -> (
                        new ContactSimpleInfoDto(cs, nameDisplayOrderSettingType, cs.getContact())
                )).collect(Collectors.toList());
        LOG.debug("transListToContactSimpleInfoDtoPage  4");
        PageResult<ContactSimpleInfoDto> result = new PageResult<>(simpleInfoDtos, totalCount, ListObjectPaginator.calculateTotalPagesCeil(totalCount, pageSize));
        LOG.debug("transListToContactSimpleInfoDtoPage  5");
        return result;
    }

    @Override
    public PageResult<ContactSimpleInfoDto> getSimpleContactsOwnedByAccount(String accountGuid, PageInfo<ContactField> pageInfo,
                                                                            IntervalFilter intervalFilter) {
        LOG.debug("getSimpleContactsOwnedByAccount accountGuid = {} ", accountGuid);

        NameDisplayOrderSettingType nameDisplayOrderSettingType = accountPrivateSettingService.getNameDisplayOrderSetting();
        Sort sort = GlobalUtils.getSortProperty(pageInfo, nameDisplayOrderSettingType); //sort

        // Guids are fetched already sorted for the whole result, then paged in memory like the
        // other list-based queries.
        List<String> allSimpleInfoGuids =
                contactSimpleInfoDao.findGuidOwnedByAccount(accountGuid, sort,
                        intervalFilter.getTimeStart(), intervalFilter.getTimeEnd());
        LOG.debug("getSimpleContactsOwnedByAccount allSimpleInfoGuids = {} ", allSimpleInfoGuids);
        return transListToContactSimpleInfoDtoPage(allSimpleInfoGuids, pageInfo.getNumberPerPage(), pageInfo.getPageIndex(), nameDisplayOrderSettingType);
    }


}
