/*
 * Exercises the PostgreSqlJdbcUtils lifecycle against a real local PostgreSQL server: create a
 * scratch database, read its size, end its open sessions, and drop it. It then checks that the
 * dropped database can no longer be queried. Connection settings are read from the
 * application.properties resource on the classpath rather than from a Spring context.
 */
package com.zenvetia.worldcard.team.restore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvetia.worldcard.team.exception.DatabaseUtilsRuntimeException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

/**
 * PostgreSqlJdbcUtils against the local server, connected as BackupJob and RemoveServer connect
 * (application.properties' dataSource.nas.*), on a scratch database of its own.
 */
public class PostgreSqlJdbcUtilsTest {

    /**
     * A fixed name, so a run that stopped before dropping leaves this database behind for the next
     * run to remove.
     */
    private static final String SCRATCH = "wc_utiltests_scratch";

    @Test
    public void createSizeCleanSessionsAndDrop() throws Exception {
        Properties props = new Properties();
        // getResourceAsStream returns null if the resource is missing, and Properties.load then
        // fails with NullPointerException before any database work.
        try (InputStream in = getClass().getResourceAsStream("/application.properties")) {
            props.load(in);
        }
        String ip = props.getProperty("dataSource.nas.ip");
        String port = props.getProperty("dataSource.nas.port");
        String user = props.getProperty("dataSource.nas.username");
        String password = props.getProperty("dataSource.nas.password");
        // The format string and the four settings are passed as given; the utilities build their
        // connections from this one info object.
        DatabaseJdbcUtils utils = new PostgreSqlJdbcUtils(new DatabaseConnectionInfo("%s%s:%s/", ip, port, user, password));

        // Dropped first so a database left by an earlier interrupted run does not make the create
        // fail.
        utils.deleteDatabase(SCRATCH);
        utils.createDatabase(SCRATCH);
        // A newly created database already has a nonzero size, so any positive value proves it
        // exists and can be queried.
        assertTrue(utils.queryDatabaseSize(SCRATCH) > 0);

        // RemoveServer's order: end the sessions still on the database, then drop it.
        Connection session = DriverManager.getConnection("jdbc:postgresql://" + ip + ":" + port + "/" + SCRATCH, user, password);
        try {
            utils.cleanDatabaseSessions(SCRATCH);
            // The two-second validity probe fails because the server ended the session; a
            // still-open session here would also block the drop that follows.
            assertFalse(session.isValid(2));
            utils.deleteDatabase(SCRATCH);
        } finally {
            // Closed in finally even though it was ended on the server, so the JDBC connection
            // object is released when an assertion fails.
            session.close();
        }
        try {
            // Only DatabaseUtilsRuntimeException counts as proof of the drop; a normal return
            // reaches fail, and any other exception propagates and fails the test.
            utils.queryDatabaseSize(SCRATCH);
            fail("database still there");
        } catch (DatabaseUtilsRuntimeException expected) {
            // dropped
        }
    }
}
