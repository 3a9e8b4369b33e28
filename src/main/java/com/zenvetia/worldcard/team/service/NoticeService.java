package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;

/**
 * Notices are stored per receiver; content is the JSON the caller passes. No method reads the
 * logged-in user, so jobs may call them.
 */
public interface NoticeService {

    /** One notice for every admin of the company, except excludedAccountGuid (nullable). */
    void addNewNoticeToAllAdmins(NotifyCategory category, NotifyType type, String content, String excludedAccountGuid, String companyGuid);

    /** One notice for every user of the company, except excludedAccountGuid (nullable). */
    void addNewNoticeToAllUsers(NotifyCategory category, NotifyType type, String content, String excludedAccountGuid, String companyGuid);

    /** One notice for the receiver; a null companyGuid means the receiver's company. */
    void addNewNotice(NotifyCategory category, NotifyType type, String content, String receiverAccountGuid, String companyGuid);

    /** A system notice for every admin of the company. */
    void addSystemNoticeToAdmin(NotifyCategory category, NotifyType type, String content, String companyGuid);
}
