/*
 * Walks every company's AD accounts one by one. For each eligible account, sync opens its own
 * directory connection and looks the entry up through find. It then either writes changed values
 * back through AccountService or passes the account to resign, which saves it through AccountDao.
 * A failure is logged and the walk moves on to the next account. guidBytes and guidString convert
 * between the stored GUID text and the directory's 16 raw bytes.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CompanyService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang3.StringUtils;

import org.joda.time.DateTime;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Every 30 minutes: syncs each company's Active Directory accounts with their directory. An account's
 * entry is searched on ldap://{activedirectoryserver} under its base DN, by its stored objectGUID
 * (kept in the usual dashed GUID form), else by its AD account mail (userPrincipalName). A changed
 * objectGUID, mail or userPrincipalName is written back. An ACTIVE or INACTIVE account whose entry is
 * gone is set to RESIGNED, as setAccountsStatusToResigned does (its notice needs a logged-in user,
 * so none is sent), unless it is the company's last admin. The project keeps no bind account for the
 * directory, so the search binds anonymously; an unreachable server leaves its accounts untouched.
 */
@Component
@DisallowConcurrentExecution
public class ADAccountSyncJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(ADAccountSyncJob.class);

    @Autowired
    private CompanyService companyService;

    @Autowired
    private AccountService accountService;

    @Autowired
    private AccountDao accountDao;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        for (Company company : companyService.FindAllCompany()) {
            for (Account account : accountDao.findByAccounttype(AccountType.AD, company.getGuid())) {
                // Checked once per account, so an interrupt lets the account in progress finish.
                if (isInterrupted()) {
                    return;
                }
                if (SecurityUtils.validUser(account.getStatus())) {
                    try {
                        sync(account);
                    } catch (NamingException | IllegalArgumentException e) {
                        LOG.warn("AD sync of account {} on {} failed: {}", account.getGuid(), account.getActivedirectoryserver(), e.toString());
                    }
                }
            }
        }
    }

    private void sync(Account account) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + account.getActivedirectoryserver());
        // Makes objectGUID arrive as byte[] rather than text, which the casts below rely on.
        env.put("java.naming.ldap.attributes.binary", "objectGUID");
        // In milliseconds: a server that does not answer fails the connect after 10 seconds with a
        // NamingException, which is logged.
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        DirContext ctx = new InitialDirContext(env);
        try {
            SearchResult entry = null;
            // The GUID is tried first because it stays the same when names or mail change. The
            // mail is the fallback when no GUID is stored or the stored one no longer matches.
            if (StringUtils.isNotEmpty(account.getActivedirectoryguid())) {
                entry = find(ctx, account.getActivedirectorybasedn(), "objectGUID", guidBytes(account.getActivedirectoryguid()));
            }
            if (entry == null && StringUtils.isNotEmpty(account.getActivedirectoryaccountmail())) {
                entry = find(ctx, account.getActivedirectorybasedn(), "userPrincipalName", account.getActivedirectoryaccountmail());
            }
            if (entry == null) {
                resign(account);
                return;
            }
            Attribute guid = entry.getAttributes().get("objectGUID");
            Attribute mail = entry.getAttributes().get("mail");
            Attribute upn = entry.getAttributes().get("userPrincipalName");
            // String.valueOf turns a null stored GUID into the text null, which no GUID matches,
            // so a missing GUID is filled in from the entry.
            if (guid != null && !guidString((byte[]) guid.get()).equalsIgnoreCase(String.valueOf(account.getActivedirectoryguid()))) {
                accountService.UpdateAccountADGuid(account.getGuid(), guidString((byte[]) guid.get()));
            }
            // equalsIgnoreCase(null) is false, so an account without an email takes the entry's
            // mail.
            if (mail != null && !mail.get().toString().equalsIgnoreCase(account.getEmail())) {
                accountService.UpdateAccountEmail(account.getGuid(), mail.get().toString());
            }
            if (upn != null && !upn.get().toString().equalsIgnoreCase(String.valueOf(account.getActivedirectoryaccountmail()))) {
                accountService.changeActiveDirectoryAccountMail(account.getGuid(), upn.get().toString());
            }
        } finally {
            // Runs on every path, resign and failed updates included, so each connection is
            // released before the next account.
            ctx.close();
        }
    }

    /**
     * The value goes in as a filter argument, which JNDI escapes, writing a byte[] as escaped hex
     * bytes, so a raw GUID can be matched without building filter text. Only the first match is
     * returned, or null when there is none.
     */
    private static SearchResult find(DirContext ctx, String baseDn, String attribute, Object value) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[] {"objectGUID", "mail", "userPrincipalName"});
        NamingEnumeration<SearchResult> results = ctx.search(baseDn, "(" + attribute + "={0})", new Object[] {value}, controls);
        try {
            return results.hasMore() ? results.next() : null;
        } finally {
            results.close();
        }
    }

    private void resign(Account account) {
        // When countByRole returns 1, an ADMIN account is logged and left unchanged; at 2 or more
        // it is resigned like any other account.
        if (UserRole.ADMIN.equals(account.getRole()) && accountDao.countByRole(UserRole.ADMIN, account.getCompanyGuid()) <= 1L) {
            LOG.warn("AD entry of account {} is gone, but it is the company's last admin; not resigned", account.getGuid());
            return;
        }
        LOG.info("AD entry of account {} is gone; set to resigned", account.getGuid());
        account.setStatus(UserStatus.RESIGNED);
        account.setResignDate(new DateTime());
        accountDao.save(account);
    }

    /** AD's objectGUID bytes: the first three GUID fields little-endian, the last eight bytes as written. */
    private static byte[] guidBytes(String guid) {
        // Example: 00112233-4455-6677-8899-aabbccddeeff becomes the bytes 33 22 11 00 55 44 77 66
        // 88 99 aa bb cc dd ee ff.
        UUID uuid = UUID.fromString(guid);
        long high = uuid.getMostSignificantBits();
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (high >>> 32)).putShort((short) (high >>> 16)).putShort((short) high)
                .order(ByteOrder.BIG_ENDIAN).putLong(uuid.getLeastSignificantBits()).array();
    }

    private static String guidString(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The masks stop sign extension: a field such as 0x8000 read as a short is negative and
        // would fill the upper bits with ones. The bytes above read back as
        // 00112233-4455-6677-8899-aabbccddeeff.
        long high = ((buffer.getInt() & 0xffffffffL) << 32) | ((buffer.getShort() & 0xffffL) << 16) | (buffer.getShort() & 0xffffL);
        return new UUID(high, buffer.order(ByteOrder.BIG_ENDIAN).getLong()).toString();
    }
}
