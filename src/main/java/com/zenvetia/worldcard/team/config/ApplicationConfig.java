/*
 * Spring configuration that supplies the database name and four PathManager beans from properties,
 * and holds the shared DateTime formats. reConfigureGlobalInfo is a plain method, not a bean; it
 * is called on the injected configuration instance and writes the current time as DB_BUILD_TIME
 * through GlobalInfoService. It inserts the row when it is missing and otherwise updates it by
 * guid.
 */
package com.zenvetia.worldcard.team.config;

import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.GlobalInfoService;

import java.nio.file.Paths;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class ApplicationConfig {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationConfig.class);

    /**
     * Text form of DateTime values kept in JSON (TimeUtil.PrintTime writes it, GlobalUtils parses
     * it back): ISO-8601 with milliseconds and offset, "yyyy-MM-dd'T'HH:mm:ss.SSSZZ".
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = ISODateTimeFormat.dateTime();

    /** Format of the global DB_BUILD_TIME value, as SystemController reads it. */
    private static final DateTimeFormatter DB_BUILD_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    @Autowired
    private Environment env;

    @Autowired
    private GlobalInfoService globalInfoService;

    /** The application's database, the one SystemController's RemoveServer drops and creates again. */
    @Bean(name = "databaseName")
    public String databaseName() {
        // getRequiredProperty throws IllegalStateException when the property is absent, so the
        // context fails at startup rather than later.
        return env.getRequiredProperty("dataSource.nas.databaseName");
    }

    @Bean
    public PathManager exportPathManager(@Value("${path.export}") String path) {
        return new PathManager(Paths.get(path));
    }

    @Bean
    public PathManager cardPathManager(@Value("${path.card}") String path) {
        return new PathManager(Paths.get(path));
    }

    @Bean
    public PathManager accountPathManager(@Value("${path.account}") String path) {
        return new PathManager(Paths.get(path));
    }

    @Bean
    public PathManager temporaryPathManager(@Value("${path.temporary}") String path) {
        return new PathManager(Paths.get(path));
    }

    /**
     * Called after the database was dropped, created again and migrated by Flyway. The migrations
     * seed the global rows; here the database build time is set to now, so clients see a new
     * database (GetDBBuildTime).
     */
    public void reConfigureGlobalInfo() {
        // Printed before the lookup, so the insert path and the update path store the same text.
        String buildTime = DB_BUILD_TIME_FORMATTER.print(DateTime.now());
        Globalinfo dbBuildTime = globalInfoService.getPropertiesByKey("DB_BUILD_TIME");
        // No row means insert; an existing row is updated through its guid, so repeated calls
        // update rather than insert again.
        if (dbBuildTime == null) {
            globalInfoService.createNewProperties("DB_BUILD_TIME", buildTime);
        } else {
            globalInfoService.updatePropertyValue(dbBuildTime.getGuid(), buildTime);
        }
        LOG.info("Global info reconfigured, DB_BUILD_TIME={}", buildTime);
    }
}
