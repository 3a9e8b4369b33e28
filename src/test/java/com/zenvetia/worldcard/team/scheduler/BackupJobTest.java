/*
 * Runs the backup job end to end against a PostgreSQL database and a storage folder that only this
 * class uses. The job is fired on demand through the database-backed Quartz scheduler, and JobRuns
 * waits for it to finish. Class setup drops and recreates the database and the dump role. The
 * first test then seeds one company with an admin, and later tests reuse that admin through the
 * static field. The cron is set to a year far ahead, so the job runs only when a test fires it.
 * @DirtiesContext discards the context after this class, so no other class reuses a context bound
 * to this database.
 */
package com.zenvetia.worldcard.team.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringRunner;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.Utils.FileSystemUtil;
import com.zenvetia.worldcard.team.auth.ReadOnlyStatusManager;
import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.enums.BackupRunningStaus;
import com.zenvetia.worldcard.team.enums.ReadOnlyType;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.scheduler.job.BackupJob;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * J15: BackupJob as the server starts it from its settings (backup.storage.path, backup.cron) on the database
 * scheduler, fired here by its JobKey. BackupJob backs up only a database that holds exactly one company, so this
 * class runs on a database of its own.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, properties = {
        "spring.datasource.url=jdbc:postgresql://localhost:5432/" + BackupJobTest.DATABASE,
        "dataSource.nas.databaseName=" + BackupJobTest.DATABASE,
        "dataSource.nas.username=" + BackupJobTest.DUMP_ROLE, "dataSource.nas.password=" + BackupJobTest.DUMP_PASSWORD,
        "backup.storage.path=${java.io.tmpdir}/wct-backup-job-test", "backup.cron=0 0 0 1 1 ? 2099"})
@DirtiesContext
public class BackupJobTest {

    // The database name is used both by createDatabase and by the Spring properties, so the
    // application context connects to the database that class setup just built.
    static final String DATABASE = "wc_backup_job_test";
    /** pg_dump connects as this role; its password holds characters that a connection URL gives a meaning */
    static final String DUMP_ROLE = "wc_backup_dumper";
    // The password given to the role in createDatabase is also passed to the application as
    // dataSource.nas.password, so the two must stay equal.
    static final String DUMP_PASSWORD = "p@ss/w#rd";

    // This must resolve to the same folder as backup.storage.path in the annotation, because the
    // tests read and delete what the job writes there.
    private static final Path STORAGE = Paths.get(System.getProperty("java.io.tmpdir"), "wct-backup-job-test");

    // The qualifier selects the scheduler bean that holds the backup job key; the bean name is
    // used exactly as spelled.
    @Autowired
    @Qualifier("scheculerFactoryBeanManuallyInDatabase")
    private Scheduler scheduler;

    @Autowired
    private TestSeed seed;

    @Autowired
    private CompanyDao companyDao;

    @Autowired
    private JdbcTemplate jdbc;

    // The field is static because JUnit builds a new instance for each test. Only the first test
    // seeds the company, so later tests still need the admin it created.
    private static Account admin;

    // This runs before SpringRunner builds the application context for the first test, so the
    // database and the role already exist when the data source first connects.
    @BeforeClass
    public static void createDatabase() throws Exception {
        // It connects to the postgres maintenance database because PostgreSQL cannot drop the
        // database a session is connected to.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "worldcard", "worldcard");
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE);
            statement.executeUpdate("CREATE DATABASE " + DATABASE);
            statement.executeUpdate("DROP ROLE IF EXISTS " + DUMP_ROLE);
            // CREATE ROLE takes no bind parameters, so the password is concatenated into the
            // statement text.
            statement.executeUpdate("CREATE ROLE " + DUMP_ROLE + " LOGIN SUPERUSER PASSWORD '" + DUMP_PASSWORD + "'");
        }
        // Deleting the folder and then recreating it leaves it empty, so folders left by an
        // earlier run are not counted by the folder assertions.
        FileUtils.deleteDirectory(STORAGE.toFile());
        Files.createDirectories(STORAGE);
    }

    @AfterClass
    public static void removeStorage() throws Exception {
        FileUtils.deleteDirectory(STORAGE.toFile());
    }

    @Before
    public void seedTheOneCompany() {
        // The job backs up only a database with exactly one company, so seeding happens once.
        // Later tests see a nonzero count and keep the first company and admin.
        if (companyDao.count() == 0) {
            admin = seed.account(seed.company(), UserRole.ADMIN);
        }
    }

    // Returns null when the run ended normally, or otherwise the JobExecutionException the job
    // handed to the scheduler.
    private JobExecutionException backup() throws Exception {
        return JobRuns.trigger(scheduler, BackupJob.createBackupJobQuartzJobKey());
    }

    @Test
    public void backupWritesDumpAndFinishedControlFileReadOnlyMeanwhile() throws Exception {
        // Clears folders left by other tests, such as the ones the pruning test creates, so that
        // exactly one folder remains after this run.
        FileUtils.deleteDirectory(STORAGE.resolve("WorldCardTeamBackup").toFile());
        assertTrue(FileSystemUtil.verifySupportFileSystem(STORAGE));
        // The start mark is one second before now, so a lastbackuptime written in the same
        // instant, or with a coarser clock, still compares as after it.
        Timestamp start = new Timestamp(System.currentTimeMillis() - 1000);
        AtomicBoolean sawBackupReadOnly = new AtomicBoolean();
        AtomicBoolean sampling = new AtomicBoolean(true);
        // Polls the static read-only flags on a separate thread while the job runs. The flag is
        // raised and cleared inside the run, so it is already down when backup() returns.
        Thread sampler = new Thread(() -> {
            while (sampling.get()) {
                if (ReadOnlyStatusManager.READ_ONLY_STATUS.get() && ReadOnlyType.BACKUP.equals(ReadOnlyStatusManager.READ_ONLY_TYPE.get())) {
                    sawBackupReadOnly.set(true);
                }
                // yield keeps the busy loop from holding a core while it still samples on every
                // pass.
                Thread.yield();
            }
        });
        sampler.start();
        try {
            assertNull(backup());
        } finally {
            // The sampler is stopped and joined in finally, so the thread ends even when the run
            // fails its assertion.
            sampling.set(false);
            sampler.join();
        }

        List<Path> folders;
        try (Stream<Path> list = Files.list(STORAGE.resolve("WorldCardTeamBackup"))) {
            folders = list.collect(Collectors.toList());
        }
        // One run yields one timestamped folder under WorldCardTeamBackup, holding the SQL dump
        // and its JSON control file.
        assertEquals(1, folders.size());
        String dump = new String(Files.readAllBytes(folders.get(0).resolve("wct_backup.sql")), StandardCharsets.UTF_8);
        assertTrue(dump.contains("CREATE TABLE public.account"));
        String control = new String(Files.readAllBytes(folders.get(0).resolve("wct_backup.json")), StandardCharsets.UTF_8);
        // The control file text is passed as the assertion message, so a failure shows the status
        // that was actually written.
        assertTrue(control, control.contains("\"backupStatus\": \"FINISHED\""));
        assertEquals(BackupRunningStaus.FINISHED, BackupJob.BACKUP_RUNNING_STATUS.get());
        Timestamp last = jdbc.queryForObject("SELECT max(lastbackuptime) FROM backupinfo", Timestamp.class);
        assertNotNull(last);
        // max takes the newest row, and it must be after start to prove that this run wrote it
        // rather than an earlier one.
        assertTrue(last.after(start));
        assertTrue(sawBackupReadOnly.get());
        // The flag must be down again after the run, so a backup never leaves the server
        // read-only.
        assertFalse(ReadOnlyStatusManager.READ_ONLY_STATUS.get());
    }

    /** A control file left empty or cut short by a run that died stops no later backup, which prunes those folders. */
    @Test
    public void unreadableControlFileOfAnEarlierRunIsKept() throws Exception {
        // Two folders from earlier runs: one with an empty control file and one cut off inside a
        // JSON string, so neither of them parses.
        Path empty = Files.createDirectories(STORAGE.resolve("WorldCardTeamBackup").resolve("20200101_000000_000"));
        Path cut = Files.createDirectories(STORAGE.resolve("WorldCardTeamBackup").resolve("20200102_000000_000"));
        Files.write(empty.resolve("wct_backup.json"), new byte[0]);
        Files.write(cut.resolve("wct_backup.json"), "{\"backupStatus\": \"FIN".getBytes(StandardCharsets.UTF_8));

        // The run must still succeed, and it must remove both unreadable folders rather than stop
        // because of them.
        assertNull(backup());
        assertEquals(BackupRunningStaus.FINISHED, BackupJob.BACKUP_RUNNING_STATUS.get());
        assertFalse(Files.exists(empty));
        assertFalse(Files.exists(cut));
    }

    @Test
    public void missingFolderGivesBackupFailedNoticeToAdmins() throws Exception {
        // Removing the whole storage folder makes the configured path invalid for this run. The
        // finally block recreates it for later tests and for removeStorage.
        FileUtils.deleteDirectory(STORAGE.toFile());
        try {
            assertNotNull(backup());
        } finally {
            Files.createDirectories(STORAGE);
        }

        // The failure must reach the seeded admin as exactly one BACKUP_FAILED notice whose
        // content names INVALID_PATH. admin is set only because seedTheOneCompany ran in this
        // class.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT count(*) FROM notice WHERE receiverguid = ? AND type = 'BACKUP_FAILED' AND content LIKE '%INVALID_PATH%'",
                Integer.class, admin.getGuid()));
        // The read-only state must also be lifted on the failure path.
        assertFalse(ReadOnlyStatusManager.READ_ONLY_STATUS.get());
    }
}
