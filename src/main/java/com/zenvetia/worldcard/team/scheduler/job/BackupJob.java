/*
 * Quartz job that backs up the PostgreSQL database of the only company with pg_dump into a folder
 * under a configured storage path. executeInternal first checks that there is exactly one company,
 * that the target directory exists on a supported file system, and that no contact image migration
 * is in progress. Any failed check throws before the database is touched. It then turns on the
 * shared read-only flag, announces maintenance to all users, writes an INIT control file, runs
 * pg_dump, and rewrites the control file as FINISHED with sizes. The public static references let
 * other code watch a run in progress.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zenvetia.worldcard.team.Utils.FileSystemUtil;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.auth.ReadOnlyStatusManager;
import com.zenvetia.worldcard.team.backup.BackupControlFile;
import com.zenvetia.worldcard.team.backup.BackupFileManager;
import com.zenvetia.worldcard.team.dto.BackupStoragInfosLess;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.enums.BackupFailedType;
import com.zenvetia.worldcard.team.enums.BackupRunningStaus;
import com.zenvetia.worldcard.team.enums.BackupStatus;
import com.zenvetia.worldcard.team.enums.ContactImageTransferStatus;
import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import com.zenvetia.worldcard.team.enums.ReadOnlyType;
import com.zenvetia.worldcard.team.enums.ServerType;
import com.zenvetia.worldcard.team.exception.BackupRuntimException;
import com.zenvetia.worldcard.team.exception.ImageDataMigrationJobRunningException;
import com.zenvetia.worldcard.team.exception.InvalidBackupPathException;
import com.zenvetia.worldcard.team.exception.UnsupportFileSystemTypeException;
import com.zenvetia.worldcard.team.notice.content.BackupFailedContent;
import com.zenvetia.worldcard.team.notice.content.SystemMaintenanceContent;
import com.zenvetia.worldcard.team.restore.DatabaseConnectionInfo;
import com.zenvetia.worldcard.team.restore.DatabaseJdbcUtils;
import com.zenvetia.worldcard.team.restore.PostgreSqlJdbcUtils;
import com.zenvetia.worldcard.team.service.BackupInfoService;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.NoticeService;
import com.zenvetia.worldcard.team.service.RegistryService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/*
@desc 備份資料庫Job
 */
@Component
@DisallowConcurrentExecution
public class BackupJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(BackupJob.class);

    /**
     * Quartz group shared by every key built in createBackupJobQuartzJobKey.
     */
    public static final String DEFAULT_QUARTZ_GROUP_NAME = "BACKUP_JOB_GROUP";

    /**
     * Key under which the scheduler must store a BackupStoragInfosLess in the job data map;
     * executeInternal reads the storage path from it.
     */
    public static final String BACKUP_JOB_BACKUPSTORAGINFOSLESS_PARAM_NAME = "backupStoragInfosLess";

    /**
     * Run state shared across threads. In this class it moves from STOPPED to RUNNING, then to
     * FINISHED or FAILED.
     */
    public static final AtomicReference<BackupRunningStaus> BACKUP_RUNNING_STATUS = new AtomicReference<>(BackupRunningStaus.STOPPED);

    /**
     * Holds the .sql target while pg_dump runs. It is set in executePgdumpProcess and reset to
     * null in the backup finally block.
     */
    public static final AtomicReference<Path> BACKUP_FILE_PATH = new AtomicReference<>(null);

    @Autowired
    private Environment env;

    @Autowired
    private BackupInfoService backupInfoService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private NoticeService noticeService;

    @Autowired
    private RegistryService registryService;

    @Autowired
    private ContactPrivateService contactPrivateService;

    @Autowired
    private GlobalInfoService globalInfoService;

    /**
     * Directory holding pg_dump; used only when the server type is neither Synology nor QNAP.
     */
    @Value("${backup.pgdump.path:/usr/local/AppCentral/ZenvetiaWCT/app/pgsql/bin}")
    private String pgdumpPath;

    /**
     * Port for the pg_dump connection URL in that same default case; Synology and QNAP use a fixed
     * 5433.
     */
    @Value("${backup.pgdump.port:5432}")
    private String pgdumpPort;

    /**
     * @return the JobKey
     */
    public static final JobKey createBackupJobQuartzJobKey() {
        // The key is built from the class name and a fixed group, so every call yields an equal
        // key for the one backup job.
        return new JobKey(BackupJob.class.getName(), DEFAULT_QUARTZ_GROUP_NAME);
    }

    /**
     * The Quartz trigger repeat interval not need multiple concurrent job
     *
     * @param context
     * @throws JobExecutionException
     */
    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        LOG.debug("Backup job verify.....................");

        boolean backupStorageInfoVerifySuccess = false;
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();

        // If the map has no entry under this key, the cast yields null and getStoragePath below
        // throws a NullPointerException.
        BackupStoragInfosLess backupStoragInfosLess = (BackupStoragInfosLess) dataMap.get(BACKUP_JOB_BACKUPSTORAGINFOSLESS_PARAM_NAME);

        String storagePath = backupStoragInfosLess.getStoragePath();
        Company company = null;

        try {

            // Exactly one company is required; zero or several abort before any notice or backup.
            List<Company> companys = companyService.FindAllCompany();

            if (companys.size() == 0) {
                throw new InvalidBackupPathException("no company for  backup");
            } else if (companys.size() > 1) {
                throw new InvalidBackupPathException("multi company no support backup");
            } else {
                company = companys.get(0);
            }

            Path backupPath = Paths.get(storagePath);

            // A path that is missing, or that names a regular file, fails here. Admins are
            // notified, then the exception leaves executeInternal.
            final boolean backupPathExists = Files.isDirectory(backupPath);
            LOG.debug("backupPathExists : {}", backupPathExists);
            if (backupPathExists == false) {
                String backupFailedContent = GlobalUtils.getJsonString(new BackupFailedContent(BackupFailedType.INVALID_PATH, null));
                noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.BACKUP_FAILED, backupFailedContent, null, company.getGuid());
                throw new InvalidBackupPathException("The backup destination path does not exists.");
            }

            // FileSystemUtil decides which file systems are accepted. A rejected one is reported
            // to admins as UNSUPPORT_FILE_SYSTEM.
            final boolean supportFileSystem = FileSystemUtil.verifySupportFileSystem(backupPath);
            if (supportFileSystem == false) {
                String backupFailedContent = GlobalUtils.getJsonString(new BackupFailedContent(BackupFailedType.UNSUPPORT_FILE_SYSTEM, null));
                noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.BACKUP_FAILED, backupFailedContent, null, company.getGuid());
                throw new UnsupportFileSystemTypeException("Backup path file system will be EXT4 or NTFS.");
            }

            Globalinfo globalInfo = globalInfoService.getPropertiesByKey("CONTACT_IMAGE_TRANSFER_STATUS");

            // Enum.valueOf throws if the stored value matches no constant, which also ends the job
            // before backup.
            ContactImageTransferStatus status = ContactImageTransferStatus.valueOf(globalInfo.getConfigValue());
            if (ContactImageTransferStatus.IN_PROGRESS.equals(status)) {
                throw new ImageDataMigrationJobRunningException("The image data migration job already running.....");
            }

        } finally {
            // Runs whether the checks pass or throw, so the read-only flag is cleared to NONE
            // before the backup phase can set it again.
            ReadOnlyStatusManager.changeTheReadOnlyStatus(false, ReadOnlyType.NONE);
        }

        // Reached only when no exception escaped the checks above, so the following branch always
        // runs.
        backupStorageInfoVerifySuccess = true;

        if (backupStorageInfoVerifySuccess) {
            LOG.debug("Backup jp start.......................");
            // 將資料庫設定為唯讀狀態
            ReadOnlyStatusManager.changeTheReadOnlyStatus(true, ReadOnlyType.BACKUP);
            // Other threads can read RUNNING from here until the catch or success path replaces
            // it.
            BACKUP_RUNNING_STATUS.set(BackupRunningStaus.RUNNING);

            // The notice carries a true maintenance flag and a millisecond timestamp; the finally
            // block sends the matching false notice.
            String systemMaintenanceContent = GlobalUtils.getJsonString(new SystemMaintenanceContent(true, DateTime.now().toString("yyyy-MM-dd HH:mm:ss.SSS")));
            noticeService.addNewNoticeToAllUsers(NotifyCategory.SYSTEM, NotifyType.SYSTEM_MAINTENANCE, systemMaintenanceContent, null, company.getGuid());

            BackupFileManager backupFileManager = null;
            BackupControlFile controlFile = null;
            // Captured before pg_dump starts. The same instant is stored in the control file and
            // as the last backup time.
            DateTime backupTime = DateTime.now();

            try {

                String databaseName = "";
                String username = "";
                String password = "";
                String databaseType = "";
                String rootUrlFormat = "";
                String serverIpAddress = "";
                String serverPort = "";

                // Picks the property prefix by server type. Each case uses the same URL format,
                // and a missing property comes back from Environment as null.
                ServerType serverType = registryService.GetServerType();

                if (ServerType.SYNOLOGY_NAS.equals(serverType)) {

                    databaseName = env.getProperty("dataSource.synology_nas.databaseName");
                    username = env.getProperty("dataSource.synology_nas.username");
                    password = env.getProperty("dataSource.synology_nas.password");
                    databaseType = env.getProperty("dataSource.synology_nas.type");
                    rootUrlFormat = "%s%s:%s/";
                    serverIpAddress = env.getProperty("dataSource.synology_nas.ip");
                    serverPort = env.getProperty("dataSource.synology_nas.port");

                } else if (ServerType.QNAP_NAS.equals(serverType)) {

                    databaseName = env.getProperty("dataSource.qnap_nas.databaseName");
                    username = env.getProperty("dataSource.qnap_nas.username");
                    password = env.getProperty("dataSource.qnap_nas.password");
                    databaseType = env.getProperty("dataSource.qnap_nas.type");
                    rootUrlFormat = "%s%s:%s/";
                    serverIpAddress = env.getProperty("dataSource.qnap_nas.ip");
                    serverPort = env.getProperty("dataSource.qnap_nas.port");

                } else {
                    databaseName = env.getProperty("dataSource.nas.databaseName");
                    username = env.getProperty("dataSource.nas.username");
                    password = env.getProperty("dataSource.nas.password");
                    databaseType = env.getProperty("dataSource.nas.type");
                    rootUrlFormat = "%s%s:%s/";
                    serverIpAddress = env.getProperty("dataSource.nas.ip");
                    serverPort = env.getProperty("dataSource.nas.port");
                }

                LOG.debug("BackupJob rootUrlFormat= {} ,serverIpAddress ={} , serverPort= {} ", rootUrlFormat, serverIpAddress, serverPort);
                DatabaseConnectionInfo databaseConnectionInfo = new DatabaseConnectionInfo(rootUrlFormat, serverIpAddress, serverPort, username, password);

                // This connection is used only after the dump, to query the database size; pg_dump
                // gets its own URL in executePgdumpProcess.
                DatabaseJdbcUtils jdbcDatabaseUtils = new PostgreSqlJdbcUtils(databaseConnectionInfo);

                String currentPostgresqlVersion = backupInfoService.getCurrentPostgreSqlVersion();

                backupFileManager = new BackupFileManager(storagePath);

                controlFile = null;

                // Removes folders left by earlier runs that never reached FINISHED, before this
                // run creates its own folder.
                cleanIncorrectControlFileStatus(backupFileManager.getBackupFilesRoot());

                // controlFile was set to null just above, so this is always true and a fresh
                // control file is created on every run.
                final boolean controlFileNotFound = (controlFile == null);
                LOG.debug("controlFileNotFound : {} ", controlFileNotFound);
                // NOT FOUND CONTROLER FILE
                if (controlFileNotFound) {
                    backupFileManager.createDirectorys();
                    controlFile = new BackupControlFile();
                    controlFile.setPostgreSqlVersion(currentPostgresqlVersion);
                    controlFile.setBackupStatus(BackupStatus.INIT);
                    controlFile.setDatabaseType(databaseType);
                    controlFile.setApiVersion("8.0.0.2");

                    // The control file is written as INIT before the dump starts. If the job dies
                    // partway, the next run's cleanIncorrectControlFileStatus finds a status
                    // other than FINISHED and deletes the whole folder.
                    backupFileManager.writeControlFileJsonObject(controlFile);
                }

                // The time is set only in memory after the INIT write, so it reaches disk only
                // with the FINISHED write below.
                controlFile.setBackupTime(backupTime);

                LOG.debug("---------------executePgdumpProcess-------------");
                // Throws IOException if pg_dump writes anything to stderr, and
                // BackupRuntimException if the .sql file is missing afterwards.
                this.executePgdumpProcess(username, password, databaseName, backupFileManager.getBackupFilesFolder());

                try {

                    final Path backupFiles = backupFileManager.getBackupFilesFolder();
                    try (Stream<Path> walkFilesStream = Files.walk(backupFiles)) {
                        // Adds up the lengths of every regular file under the backup folder, at
                        // any depth. For example, files of 100 and 250 bytes give 350.
                        long size = walkFilesStream
                                .filter(backupFile -> Files.isDirectory(backupFile) == false)
                                .mapToLong(backupFile -> backupFile.toFile().length())
                                .sum();

                        controlFile.setBackupSizeBytes(size);

                        controlFile.setBackupStatus(BackupStatus.FINISHED);

                        long databaseSize = jdbcDatabaseUtils.queryDatabaseSize(databaseName);

                        controlFile.setBackupDatabaseSize(databaseSize);

                        // This second write, now with FINISHED, is what marks the folder as
                        // complete. Only FINISHED folders survive
                        // cleanIncorrectControlFileStatus on later runs.
                        backupFileManager.writeControlFileJsonObject(controlFile);

                        // Recorded only after the FINISHED control file has been written.
                        backupInfoService.setLastBackupTime(backupTime);

                    } catch (IOException e) {
                        throw new BackupRuntimException("Fail to calculate the size of backup folder...", e);
                    }

                    BACKUP_RUNNING_STATUS.set(BackupRunningStaus.FINISHED);

                    // An empty string clears the error message left by an earlier failed run.
                    backupInfoService.updateLastBackupErrorMessage("");
                    // Old folders are pruned only after a successful backup, so a failed run never
                    // removes the previous good copy.
                    removeOldBackupFolderQuiet(backupFileManager);

                } catch (Exception ex) {
                    LOG.error("Can not access target file", ex);
                    // Every exception after pg_dump, including the wrapped size error, leaves here
                    // as BackupRuntimException, so it is reported as INVALID_PATH below.
                    throw new BackupRuntimException("Can not access target file", ex);
                }

            } catch (Exception ex) {
                LOG.error("Backup failed...", ex);
                BACKUP_RUNNING_STATUS.set(BackupRunningStaus.FAILED);
                String exceptionMessage = "";
                String failedTypeContent = "";

                // backup runtime errors are reported as an invalid path
                if (ex instanceof BackupRuntimException) {

                    failedTypeContent = GlobalUtils.getJsonString(new BackupFailedContent(BackupFailedType.INVALID_PATH, null));
                } else {
                    // This branch takes errors from before or during pg_dump, such as stderr text
                    // in an IOException. The root cause message is passed to admins as
                    // UNKNOW_TYPE.
                    exceptionMessage = ExceptionUtils.getRootCauseMessage(ex);
                    failedTypeContent = GlobalUtils.getJsonString(new BackupFailedContent(BackupFailedType.UNKNOW_TYPE, exceptionMessage));
                }

                backupInfoService.updateLastBackupErrorMessage(failedTypeContent);
                // The exception is not rethrown, so executeInternal returns normally after a
                // failed backup.
                noticeService.addNewNoticeToAllAdmins(NotifyCategory.SYSTEM, NotifyType.BACKUP_FAILED, failedTypeContent, null, company.getGuid());

                // After a 5 second pause, the folder of this run is deleted, but only if the
                // BackupFileManager was already created; a delete error is ignored.
                sleep(5000L);
                if (backupFileManager != null) {
                    final Path currentBackupFileFolder = backupFileManager.getBackupFilesFolder();
                    try {
                        LOG.debug("backup failed, clean all files..... currentBackupFileFolder : {}", currentBackupFileFolder.toString());
                        FileSystemUtil.deleteDirectory(currentBackupFileFolder);
                    } catch (IOException e) {
                    }
                }
            } finally {
                // 備份完成，將資料庫恢復為可寫狀態
                ReadOnlyStatusManager.changeTheReadOnlyStatus(false, ReadOnlyType.NONE);

                // Sent on success and failure alike, ending the maintenance period announced
                // before the backup began.
                systemMaintenanceContent = GlobalUtils.getJsonString(new SystemMaintenanceContent(false, DateTime.now().toString("yyyy-MM-dd HH:mm:ss.SSS")));
                noticeService.addNewNoticeToAllUsers(NotifyCategory.SYSTEM, NotifyType.SYSTEM_MAINTENANCE, systemMaintenanceContent, null, company.getGuid());
                // Clears the path that was published while pg_dump ran, so readers see null once
                // the run ends.
                BACKUP_FILE_PATH.set(null);
                sleep(5000L);

            }
        }
    }

    /**
     * Deletes every subfolder of the backup root whose wct_backup.json exists and has a status
     * other than FINISHED, including a null status. Folders without a control file, or whose file
     * cannot be read or holds no complete JSON (empty or cut short), are kept. IO and parse errors
     * are logged, never thrown.
     */
    private void cleanIncorrectControlFileStatus(final Path backupFilePathRoot) {
        // An IOException from listing the root is logged as a warning, and nothing is deleted.
        try {
            LOG.debug("check backup folder status......");
            List<Path> incorrectBackupFolders = new ArrayList<Path>();
            // Only direct children of the root are checked. Matching folders are collected first
            // and deleted after the listing stream is closed.
            try (final Stream<Path> pathStream = Files.list(backupFilePathRoot)) {
                incorrectBackupFolders = pathStream.filter(p -> Files.isDirectory(p))
                        .filter(p -> {
                            // The Joda converters let Gson parse the DateTime backup time stored
                            // in the control file.
                            Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

                            Path controlFilePath = p.resolve("wct_backup.json");
                            LOG.debug("controlFilePath: {} ", controlFilePath);
                            if (controlFilePath != null) {

                                if (Files.exists(controlFilePath)) {
                                    LOG.debug("exists , read controler file.....");
                                    try (FileReader reader = new FileReader(controlFilePath.toFile())) {

                                        BackupControlFile controlFile = gson.fromJson(reader, BackupControlFile.class);
                                        BackupStatus backupStatus = controlFile == null ? null : controlFile.getBackupStatus();

                                        LOG.debug("controlFile : {}", controlFile);
                                        // A file that holds only "null" parses to a null object
                                        // and is kept. A readable file with a null status is
                                        // treated as not FINISHED and deleted.
                                        if (controlFile != null && BackupStatus.FINISHED.equals(backupStatus) == false) {
                                            return true;
                                        }
                                    } catch (IOException | JsonParseException readException) {
                                        LOG.warn("read json failed...", readException);
                                    }
                                }
                            }

                            return false;
                        })
                        .collect(Collectors.toList());
            }

            for (Path incorrectBackupFolder : incorrectBackupFolders) {

                try {
                    // A failed delete is logged and the loop goes on to the next folder.
                    FileSystemUtil.deleteDirectory(incorrectBackupFolder);
                } catch (IOException ex) {
                    LOG.warn("delete failed", ex);
                }
            }

        } catch (IOException e) {
            LOG.warn("warn to clean old backup files......", e);
        }

    }

    /**
     * 不拋出例外，刪除舊的備份紀錄管控檔及檔案
     *
     * @param backupFileManager
     */
    private void removeOldBackupFolderQuiet(final BackupFileManager backupFileManager) {
        try {
            LOG.debug("remove all old backup folders......");
            final Path backupRoot = backupFileManager.getBackupFilesRoot();
            List<String> files = new ArrayList<String>();
            // If the listing fails, the list stays empty and nothing is deleted.
            try (final Stream<Path> pathStream = Files.list(backupRoot)) {
                // Folders are sorted by Path.compareTo, and all but the last in that order are
                // deleted. For example, with a, b and c, folders a and b are removed and c is
                // kept.
                files = pathStream.filter((p) -> Files.isDirectory(p)).sorted().map((p) -> {
                    return p.toString();
                }).collect(Collectors.toList());
            } catch (IOException e) {
            }

            final int allFolderCount = files.size();
            LOG.debug("files : {}", files);
            LOG.debug("allFolderCount : {}", allFolderCount);
            // With zero folders the loop below does not run either, since its bound is -1.
            if (allFolderCount == 1) {
                return;
            }

            for (int i = 0; i < allFolderCount - 1; i++) {
                Path deletedPath = Paths.get(files.get(i));
                LOG.debug("deletedPath : {} ", deletedPath);

                // The first delete error jumps to the outer catch and stops pruning, so the
                // remaining folders stay.
                FileSystemUtil.deleteDirectory(deletedPath);
            }

        } catch (IOException e) {
        }

    }

    private void sleep(long ms) {
        try {
            // An interrupt ends the pause early, and the interrupt is not passed on.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 執行postgresql資料庫備份
     *
     * @param username
     * @param password
     * @param databaseName
     * @param backupPath
     * @throws IOException
     */
    private void executePgdumpProcess(String username, String password, String databaseName, Path backupPath) throws IOException {

        LOG.debug("dump all database tables..........");

        String dbNameParam = "";
        String pgbinfilePath = "";

        // The QNAP pg_dump path is built from the parent of the Tomcat base directory. If
        // catalina.base is unset, pgbinfilePath stays empty and the command becomes "/pg_dump".
        String tomcatRoot = System.getProperty("catalina.base");
        if (tomcatRoot != null) {

            Path tomcatRootPath = Paths.get(tomcatRoot);
            Path pgbin = Paths.get(tomcatRootPath.getParent().toString(), "pgsql", "bin");

            pgbinfilePath = pgbin.toString();

        }

        String pgdumpCommand = "";

        /**
         * support Synology , QNAP use pgbinfilePath replace
         */
        switch (registryService.GetServerType()) {
            case SYNOLOGY_NAS:
                // Synology uses a fixed package directory and port 5433, and ignores both
                // pgbinfilePath and the configured path.
                pgdumpCommand = String.format("%s/pg_dump", "/var/packages/WorldCardTeam/target/app/pgsql/bin");
                dbNameParam = String.format("--dbname=postgresql://%s@127.0.0.1:5433/%s", username, databaseName);
                break;
            case QNAP_NAS:
                pgdumpCommand = String.format("%s/pg_dump", pgbinfilePath);
                dbNameParam = String.format("--dbname=postgresql://%s@127.0.0.1:5433/%s", username, databaseName);
                break;
            default:
                //応用工具的指令
                pgdumpCommand = String.format("%s/pg_dump", pgdumpPath);
                dbNameParam = String.format("--dbname=postgresql://%s@127.0.0.1:%s/%s", username, pgdumpPort, databaseName);
                break;

        }

        // The dump always goes to wct_backup.sql inside this run's folder, and that path is
        // published through BACKUP_FILE_PATH before pg_dump starts.
        Path backupSqlFile = backupPath.resolve("wct_backup.sql");
        BACKUP_FILE_PATH.set(backupSqlFile);
        String backupFileDest = backupSqlFile.toString();

        LOG.debug("pgdumpCommand : {} ", pgdumpCommand);
        LOG.debug("dbNameParam : {} ", dbNameParam);
        LOG.debug("backupFileDest : {} ", backupFileDest);

        // --exclude-table-data keeps the definitions of the three qrtz tables but leaves out their
        // rows, and the pattern matches those tables in any schema.
        ProcessBuilder postgreSqlDumpProcessBuilder = new ProcessBuilder(pgdumpCommand, "--exclude-table-data", "*.qrtz_scheduler_state", "--exclude-table-data", "*.qrtz_locks", "--exclude-table-data", "*.qrtz_fired_triggers", dbNameParam, "-f", backupFileDest);

        postgreSqlDumpProcessBuilder.redirectErrorStream();
        // The password goes to pg_dump through its environment, not its (publicly listed) arguments
        postgreSqlDumpProcessBuilder.environment().put("PGPASSWORD", password);
        Process p = postgreSqlDumpProcessBuilder.start();
        // Standard output is read to its end and thrown away; the loop only waits for pg_dump to
        // close the stream.
        try (final InputStream is = p.getInputStream(); final InputStreamReader isr = new InputStreamReader(is); final BufferedReader br = new BufferedReader(isr)) {
            String line;
            while (((line = br.readLine()) != null)) {
                ;
            }
            LOG.debug("Line : {}", line);
        }

        final String errorStream;
        try (final InputStream es = p.getErrorStream()) {
            // Any stderr text fails the backup with that text as the message. The exit code is
            // never read; success is judged by stderr and by whether the .sql file exists.
            errorStream = IOUtils.toString(es, Charset.forName("UTF-8"));
        }
        if (errorStream != null && errorStream.length() > 0) {
            throw new IOException(errorStream);
        }

        try {
            // An interrupted wait is ignored, and the file check below still runs.
            p.waitFor();
        } catch (InterruptedException e) {
        }

        final boolean sqlExists = Files.exists(backupSqlFile);
        LOG.debug("backupSqlFile exist : {} ", sqlExists);
        if (sqlExists == false) {
            throw new BackupRuntimException("Can not access target file");
        }
    }

}
