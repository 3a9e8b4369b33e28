package com.zenvetia.worldcard.team.service.impl;
import com.zenvetia.worldcard.team.Utils.TimeUtil;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.ContactDao;
import com.zenvetia.worldcard.team.dao.ContactStatusForAccountDao;
import com.zenvetia.worldcard.team.dto.ContactForSyncList;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Category;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.CategoryType;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.web.api.vo.ContactForSync;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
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
    private ContactStatusForAccountDao contactStatusForAccountDao;



    /**
     * Builds one page of contacts changed for an account, plus that account's contact status rows,
     * and sets the cursor for the next call. If the account or its ALL category is missing, the
     * result is returned before a cursor is set. Any exception is logged and the result built so
     * far is returned.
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
            // Only the first category of type ALL is used. If there is none, an empty result is
            // returned below.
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

            // This is the cursor default before any branch overrides it. The early returns above
            // leave it unset.
            contactForSyncList.setlastRecordTime(TimeUtil.GetZeroTime());
            LOG.debug("getModifyContactsByAccount Category all= {}",cateAll);

            if (isFirstTimeSync)
            {
                LOG.debug("isFirstTimeSync = true");
                // Both requests always ask for page 0 of MaxCount rows. Paging is done by the time
                // cursor, not the page index. MaxCount below 1 makes Spring Data's PageRequest
                // throw, which the outer catch absorbs.
                Sort sort = new Sort(new Sort.Order(Sort.Direction.ASC, "modifytime"));
                PageRequest pageRequest = new PageRequest(0, MaxCount, sort);
                Sort sortstatus = new Sort(new Sort.Order(Sort.Direction.ASC, "statusupdatetime"));
                PageRequest pageRequestStatus = new PageRequest(0, MaxCount, sortstatus);

                if (!isGetDeleted)
                {
                    LOG.debug("isGetDeleted 1 = false");
                    DateTime StartTime = null;
                    // A fresh seek starts from LastRecTime. A continued seek resumes from
                    // DataSeekTime.
                    if(!IsContinueSeek )
                    {
                        StartTime = LastRecTime;
                    }
                    else
                    {
                        StartTime = DataSeekTime;
                    }
                    LOG.debug("IsContinueSeek1 = {} StartTime ={} LastRecTime ={} DataSeekTime ={}",IsContinueSeek,StartTime,LastRecTime,DataSeekTime);
                    contacts = contactDao.findSeekByCategorybyOrderModifyTimeLimitCountWithoutDeleted(cateAll.getGuid(),StartTime,pageRequest).map(contact -> _lambda$getContactsModifiedByAccount$12((Contact) contact)).getContent();
                    LOG.debug("contacts 1 size={}",contacts.size());
                    // The contact page size picks the branch. 0, or 1 row whose modify time equals
                    // StartTime, means no newer contact was found, so status rows alone set the
                    // cursor. Any other size moves the cursor to the last contact's modify time.
                    switch (contacts.size())
                    {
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
                                // Exactly 300 status rows counts as a full page, so more may
                                // remain. isNeedContinue is true and the cursor moves to the last
                                // status update time. Any other non-zero count ends the sync at
                                // that time.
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
                            // A single contact stamped exactly at StartTime is handled as if the
                            // page were empty, so the cursor does not stay stuck on that one time.
                            // isEqual compares instants only, so the time zone does not matter.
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
                                contactForSyncList.setisNeedContinue(true);
                                contactForSyncList.setlastRecordTime(contacts.get(contacts.size() - 1).getModifyTime());

                                // Status rows are read only up to the contact cursor, so both
                                // lists cover the same time span. If that status page is full, the
                                // cursor is pulled back to the last status time so no status rows
                                // are skipped.
                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if (contactStatusList.size() == 300) {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                                }

                                LOG.debug("last record time ={}",contactForSyncList.getlastRecordTime());
                                break;
                            }
                        }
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
                    // A null DataSeekTime or getDeleteFromTime throws here, and the outer catch
                    // returns the partial result. isBefore is strict, so once the seek time
                    // reaches getDeleteFromTime, the branch below is taken.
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
                        Page<ContactForSync> Page1 = contactDao.findByCategorybyOrderModifyTimeLimitCountBeforeTime(cateAll.getGuid(),DataSeekTime,getDeleteFromTime,pageRequest).map(contact -> _lambda$getContactsModifiedByAccount$13((Contact) contact));
                        // This copies the page content into its own ArrayList before it is handed
                        // on.
                        List<ContactForSync> contact1 =  new ArrayList<ContactForSync>( Page1.getContent());
                        LOG.debug("contact1 size={}",contact1.size());
                        switch (contact1.size())
                        {
                            case 300:
                            {

                                contactForSyncList.setisNeedContinue(true);
                                contactForSyncList.setlastRecordTime(contact1.get(contact1.size() - 1).getModifyTime());

                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTimeWithoutDeleted(StartTime, contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if (contactStatusList.size() == 300) {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size() - 1).getStatusupdatetime());
                                }

                                break;
                            }
                            default:
                            {
                                // When the contact page is not full, status rows are read up to
                                // getDeleteFromTime and isNeedContinue is always true. The cursor
                                // jumps to getDeleteFromTime unless the status page is full. For
                                // example, StartTime 10:00, getDeleteFromTime 12:00 and 5 status
                                // rows give cursor 12:00.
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

                        contacts =  contact1;
                    }
                    else
                    {
                        LOG.debug("DataSeekTime = isafter");
                        DateTime StartTime = null;
                        if(!IsContinueSeek)
                        {
                            StartTime = LastRecTime;
                        }
                        else
                            StartTime = DataSeekTime;

                        LOG.debug("IsContinueSeek = {} StartTime ={} LastRecTime ={} DataSeekTime ={}",IsContinueSeek,StartTime,LastRecTime,DataSeekTime);
                        Page<ContactForSync> Page1 = contactDao.findSeekByCategorybyOrderModifyTimeLimitCount(cateAll.getGuid(),StartTime,pageRequest).map(contact -> _lambda$getContactsModifiedByAccount$14((Contact) contact));
                        List<ContactForSync> contact1 =  new ArrayList<ContactForSync>( Page1.getContent());
                        LOG.debug("contact1 size={}",contact1.size());

                        switch (contact1.size())
                        {
                            case 0:
                            {
                                contactStatusList = contactStatusForAccountDao.findAfterSeekTime(StartTime,curAccount,pageRequestStatus).getContent();
                                LOG.debug("curAccount ,contcontactStatusListacts size={}",curAccount.getDisplayName(),contactStatusList.size());
                                switch(contactStatusList.size())
                                {
                                    case 0:
                                        contactForSyncList.setisNeedContinue(false);
                                        // With no contacts and no status rows, the cursor stays at
                                        // StartTime. The non-deleted branch instead falls back to
                                        // DataSeekTime.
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
                                if (contact1.get(0).getModifyTime().isEqual(StartTime)) {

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
                                    contactForSyncList.setlastRecordTime(contact1.get(contact1.size() - 1).getModifyTime());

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
                                contactForSyncList.setlastRecordTime(contact1.get(contact1.size()-1).getModifyTime());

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
                                contactForSyncList.setlastRecordTime(contact1.get(contact1.size()-1).getModifyTime());

                                contactStatusList = contactStatusForAccountDao.findBetweenSeekTime(StartTime,contactForSyncList.getlastRecordTime(),curAccount, pageRequestStatus).getContent();
                                if(contactStatusList.size() == 300)
                                {

                                    contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                                }
                                break;
                            }
                        }

                        contacts =  contact1;
                    }
                }
                LOG.debug("acnt = {} isNeedContinue {} lastRecordTime {}",curAccount.getDisplayName(),contactForSyncList.getisNeedContinue(),contactForSyncList.getlastRecordTime());
                // These loops only write debug logs. They do not change the result.
                for (ContactForSync conC :contacts)
                {
                    LOG.debug("acnt ={} contact info ={}",curAccount.getDisplayName(),conC);
                }
                for (Contactstatusforaccount conC :contactStatusList)
                {
                    LOG.debug("acnt ={} Contactstatus info ={}",curAccount.getDisplayName(),conC);
                }
                LOG.debug("getModifyContactsByAccount 16");
                // contactStatusList has been assigned on every first-sync path by this point, so
                // it is never null here.
                contacts =addlost(contacts,contactStatusList);

                contactForSyncList.setContactList(contacts);
                LOG.debug("contacts size={}",contacts.size());


                // The first-sync result is returned without calling sort(). Only the later-sync
                // path sorts.
                return  contactForSyncList;
            }
            else
            {
                LOG.debug(  "getModifyContactsByAccount notfirst 0" +  TimeUtil.PrintCurrentUTCTime());
                Sort sort = new Sort(new Sort.Order(Sort.Direction.ASC, "modifytime"));
                PageRequest pageRequest = new PageRequest(0, MaxCount, sort);
                Sort sortstatus = new Sort(new Sort.Order(Sort.Direction.ASC, "statusupdatetime"));
                PageRequest pageRequestStatus = new PageRequest(0, MaxCount, sortstatus);

                DateTime startTime = null ;
                if (!IsContinueSeek )
                {
                    startTime = LastRecTime;
                    contacts =contactDao.findByCategorybyOrderModifyTimeLimitAfterSetTime(cateAll.getGuid(),LastRecTime,pageRequest).map(contact ->_lambda$getContactsModifiedByAccount$15((Contact) contact)).getContent();
                }
                else
                {
                    startTime = DataSeekTime;
                    contacts =contactDao.findByCategorybyOrderModifyTimeLimitAfterSeekTime(cateAll.getGuid(),DataSeekTime,pageRequest).map(contact -> _lambda$getContactsModifiedByAccount$16((Contact) contact)).getContent();
                }


                LOG.debug( "getModifyContactsByAccount notfirst 1 contactsCoount={} {} ",contacts.size(), TimeUtil.PrintCurrentUTCTime()) ;

                // bLast: no contact was modified after the start time
                boolean bLast = true;
                // This treats an empty page, or a page where every contact has modify time equal
                // to startTime, as having no newer contact. Joda equals also compares chronology,
                // so the same instant in another zone counts as newer here.
                if(contacts.size() == 0)
                {
                    bLast = true;
                }
                else if (contacts.size() == 1)
                {
                    if (contacts.get(0).getModifyTime().equals(startTime))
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
                        if ( !contactForSync.getModifyTime().equals(startTime))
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


                // Newer contacts exist, so continue from the last contact's modify time. Status
                // rows are limited to the span from the start time to that cursor.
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



                    // On this path a full page is measured against MaxCount rather than 300.
                    if(contactStatusList.size() == MaxCount)
                    {
                        LOG.debug("getModifyContactsByAccount notfirst 11");
                        contactForSyncList.setisNeedContinue(true);
                        contactForSyncList.setlastRecordTime(contactStatusList.get(contactStatusList.size()-1).getStatusupdatetime());
                    }

                }
                else
                {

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
                    // No newer contacts: status rows alone decide whether another call is needed.
                    // With none, the cursor stays at the start time, as set in the else branch
                    // below.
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


                // Every branch above assigns contactStatusList, so it is non-null here.
                contacts =addlost(contacts,contactStatusList);

                LOG.debug(  "getModifyContactsByAccount notfirst 12" +  TimeUtil.PrintCurrentUTCTime());
                LOG.debug("getModifyContactsByAccount EXIST");
                LOG.debug("contact info in first size={}",contacts.size());
                for (ContactForSync conC :contacts)
                {
                    LOG.debug("contact info ={}",conC);
                }
                contactForSyncList.setContactList(contacts);
                // Sorting happens after the status rows are merged in, so merged entries are
                // ordered as well.
                contactForSyncList.sort();

                return contactForSyncList;
            }
        }
        catch (Exception ee)
        {
            // Catching every exception keeps the method from throwing. With class-level
            // @Transactional, an exception caught here does not reach Spring, so it does not
            // trigger a rollback.
            LOG.error("get modifyContactInfo exception ={}",ee);
        }

        return contactForSyncList;
    }


}
