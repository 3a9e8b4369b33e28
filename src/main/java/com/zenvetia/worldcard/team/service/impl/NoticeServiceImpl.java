/*
 * Creates unread notices for accounts, either for one named receiver or fanned out to the admins
 * or all users of a company. The fan-out methods differ only in the adminsOnly flag and in which
 * account is excluded. Every path builds its rows through newNotice, which stamps a fresh guid and
 * the current time. Fan-out saves all its notices in one batch, while a single notice for an
 * unknown receiver is dropped with a warning instead of failing.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.NoticeDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Notice;
import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.service.NoticeService;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.List;
import java.util.stream.Collectors;

@Service
@Transactional
public class NoticeServiceImpl implements NoticeService {

    private static final Logger LOG = LoggerFactory.getLogger(NoticeServiceImpl.class);

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private NoticeDao noticeDao;

    @Override
    public void addNewNoticeToAllAdmins(NotifyCategory category, NotifyType type, String content, String excludedAccountGuid, String companyGuid) {
        // excludedAccountGuid leaves out one account: for example, naming one of three admins
        // produces two notices.
        fanOut(category, type, content, excludedAccountGuid, companyGuid, true);
    }

    @Override
    public void addNewNoticeToAllUsers(NotifyCategory category, NotifyType type, String content, String excludedAccountGuid, String companyGuid) {
        fanOut(category, type, content, excludedAccountGuid, companyGuid, false);
    }

    @Override
    public void addNewNotice(NotifyCategory category, NotifyType type, String content, String receiverAccountGuid, String companyGuid) {
        // A null guid skips the lookup and takes the same drop path as an unknown account.
        Account receiver = receiverAccountGuid == null ? null : accountDao.findOne(receiverAccountGuid);
        if (receiver == null) {
            LOG.warn("addNewNotice {}: receiver {} not found, notice dropped", type, receiverAccountGuid);
            return;
        }
        // Without a companyGuid, the notice takes the receiver's own company.
        noticeDao.save(newNotice(category, type, content, receiver.getGuid(),
                companyGuid == null ? receiver.getCompanyGuid() : companyGuid));
    }

    @Override
    public void addSystemNoticeToAdmin(NotifyCategory category, NotifyType type, String content, String companyGuid) {
        // Same as addNewNoticeToAllAdmins, with nobody excluded.
        fanOut(category, type, content, null, companyGuid, true);
    }

    /** One notice per live (not resigned, not deleted) account of the company. */
    private void fanOut(NotifyCategory category, NotifyType type, String content, String excludedAccountGuid,
                        String companyGuid, boolean adminsOnly) {
        // Example: a company with an ADMIN, a RESIGNED ADMIN and one non-admin gives one notice
        // when adminsOnly is true, and two when it is false.
        List<Notice> notices = accountDao.findAllbyCompany(companyGuid).stream()
                .filter(a -> a.getStatus() != UserStatus.DELETED && a.getStatus() != UserStatus.RESIGNED)
                .filter(a -> !adminsOnly || a.getRole() == UserRole.ADMIN)
                .filter(a -> excludedAccountGuid == null || !excludedAccountGuid.equals(a.getGuid()))
                .map(a -> newNotice(category, type, content, a.getGuid(), companyGuid))
                .collect(Collectors.toList());
        // The batch is saved in one call even when the filters leave nothing.
        noticeDao.save(notices);
        LOG.debug("notice {} sent to {} account(s) of company {}", type, notices.size(), companyGuid);
    }

    private Notice newNotice(NotifyCategory category, NotifyType type, String content, String receiverGuid, String companyGuid) {
        Notice notice = new Notice();
        notice.setGuid(UUIDGenerator.getRandomUUID());
        notice.setReceiverGuid(receiverGuid);
        notice.setCompanyGuid(companyGuid);
        notice.setCategory(category);
        notice.setType(type);
        notice.setContent(content);
        // The creation time and the read flag are set here, so every notice starts unread and
        // carries its creation time.
        notice.setCreateTime(DateTime.now());
        notice.setRead(false);
        return notice;
    }
}
