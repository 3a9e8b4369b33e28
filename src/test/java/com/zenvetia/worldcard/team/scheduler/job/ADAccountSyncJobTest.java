/*
 * Runs the daily directory sync job against an UnboundID in-memory LDAP server that holds two
 * person entries, and checks how each kind of local AD account is updated. An account found by
 * objectGUID or by userPrincipalName takes its mail, principal name and GUID from the entry. An
 * account missing from a reachable server is resigned. Accounts on an unreachable server, and an
 * admin who is the only account of its company, stay active. The server is shut down in finally so
 * its port is freed.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.scheduler.JobRuns;
import com.zenvetia.worldcard.team.scheduler.ScheduleManager;
import com.zenvetia.worldcard.team.support.TestSeed;

import java.net.ServerSocket;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** ADAccountSyncJob, fired through the database scheduler against an UnboundID in-memory directory. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
public class ADAccountSyncJobTest {

    // The entries and the accounts share this base DN, and the directory root dc=corp,dc=test is
    // its parent.
    private static final String BASE_DN = "ou=people,dc=corp,dc=test";
    // a GUID and the objectGUID bytes AD stores for it (first three fields little-endian)
    private static final String ANN_GUID = "d7b6c2b5-9bb1-4e79-8a4c-6f3d0b9f2a10";
    private static final String ANN_BYTES = "b5c2b6d7b19b794e8a4c6f3d0b9f2a10";
    private static final String BOB_GUID = "01020304-0506-0708-090a-0b0c0d0e0f10";
    private static final String BOB_BYTES = "0403020106050807090a0b0c0d0e0f10";

    @Autowired
    private ScheduleManager scheduleManager;

    @Autowired
    private TestSeed seed;

    @Autowired
    private AccountDao accountDao;

    // Turns a seeded account into an AD account bound to the given server and base DN, stores the
    // GUID and principal name the sync matches against, and saves it.
    private Account adAccount(Company company, UserRole role, String server, String guid, String upn) {
        Account account = seed.account(company, role);
        account.setAccounttype(AccountType.AD);
        account.setActivedirectoryserver(server);
        account.setActivedirectorybasedn(BASE_DN);
        account.setActivedirectoryguid(guid);
        account.setActivedirectoryaccountmail(upn);
        return accountDao.save(account);
    }

    // objectGUID is stored as raw bytes parsed from hex, so the job's conversion from bytes to a
    // text GUID is exercised.
    private static Entry person(String cn, String guidHex, String mail, String upn) {
        return new Entry("cn=" + cn + "," + BASE_DN, new Attribute("objectClass", "person"), new Attribute("cn", cn),
                new Attribute("objectGUID", DatatypeConverter.parseHexBinary(guidHex)),
                new Attribute("mail", mail), new Attribute("userPrincipalName", upn));
    }

    @Test
    public void syncUpdatesChangedEntriesAndResignsAccountsWhoseEntryIsGone() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=test");
        // With no schema set, the in-memory server accepts attributes that are not in its standard
        // schema, such as objectGUID and userPrincipalName.
        config.setSchema(null);
        // Port 0 lets the server choose a free port, which is read back through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.startListening();
        int closedPort;
        // The port is released before use, so nothing listens on it and a connection to it fails,
        // which gives the unreachable-server case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            directory.add(new Entry("dc=corp,dc=test", new Attribute("objectClass", "domain"), new Attribute("dc", "corp")));
            directory.add(new Entry(BASE_DN, new Attribute("objectClass", "organizationalUnit"), new Attribute("ou", "people")));
            directory.add(person("ann", ANN_BYTES, "ann.new@corp.test", "ann.renamed@corp.test"));
            directory.add(person("bob", BOB_BYTES, "bob@corp.test", "bob@corp.test"));

            String server = "127.0.0.1:" + directory.getListenPort();
            Company company = seed.company();
            // Gives the main company an admin besides its AD users, unlike the company created for
            // lastAdmin below.
            seed.account(company, UserRole.ADMIN);
            // found by GUID, mail and userPrincipalName changed
            Account ann = adAccount(company, UserRole.NORMAL_USER, server, ANN_GUID, "ann@corp.test");
            // found by userPrincipalName, GUID reissued
            Account bob = adAccount(company, UserRole.NORMAL_USER, server, UUID.randomUUID().toString(), "bob@corp.test");
            // No entry on the reachable server carries this account's GUID or principal name, so
            // this is the account expected to be resigned.
            Account gone = adAccount(company, UserRole.NORMAL_USER, server, UUID.randomUUID().toString(), "cy@corp.test");
            // This account is bound to the closed port, so a server that cannot be reached must
            // not resign the accounts on it.
            Account unreachable = adAccount(company, UserRole.NORMAL_USER, "127.0.0.1:" + closedPort, UUID.randomUUID().toString(), "dee@corp.test");
            // An admin in a company of its own, with no directory entry, which must still stay
            // active.
            Account lastAdmin = adAccount(seed.company(), UserRole.ADMIN, server, UUID.randomUUID().toString(), "eve@corp.test");

            // The sync is registered as a recurring job in the shared group, so it is fired by its
            // key and not started once.
            assertNull(JobRuns.trigger(scheduleManager.getScheduler(), new JobKey("DailySyncADAccountJob", "wct_scheculer_group")));

            ann = accountDao.findOne(ann.getGuid());
            assertEquals("ann.new@corp.test", ann.getEmail());
            assertEquals("ann.renamed@corp.test", ann.getActivedirectoryaccountmail());
            assertEquals(UserStatus.ACTIVE, ann.getStatus());
            bob = accountDao.findOne(bob.getGuid());
            // The random GUID of the bob account is replaced by the one from the entry that
            // matched on principal name.
            assertEquals(BOB_GUID, bob.getActivedirectoryguid());
            assertEquals("bob@corp.test", bob.getEmail());
            gone = accountDao.findOne(gone.getGuid());
            assertEquals(UserStatus.RESIGNED, gone.getStatus());
            assertNotNull(gone.getResignDate());
            assertEquals(UserStatus.ACTIVE, accountDao.findOne(unreachable.getGuid()).getStatus());
            assertEquals(UserStatus.ACTIVE, accountDao.findOne(lastAdmin.getGuid()).getStatus());
        } finally {
            directory.shutDown(true);
        }
    }
}
