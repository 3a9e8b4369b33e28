/*
 * Each operation opens its own connection through openMaintenanceConnection, runs one statement
 * and closes everything with try-with-resources, so nothing outlives a call except the
 * DatabaseConnectionInfo. Working from the maintenance database rather than the target is what
 * lets a database be dropped, because PostgreSQL refuses to drop the database a session is
 * connected to. cleanDatabaseSessions belongs before deleteDatabase, because a drop fails while
 * other sessions use the database.
 */
package com.zenvetia.worldcard.team.restore;

import com.zenvetia.worldcard.team.exception.DatabaseUtilsRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DatabaseJdbcUtils for PostgreSQL, over plain JDBC to the server's maintenance database
 * "postgres". The connecting user must own the database to drop it and have CREATEDB to create it.
 */
public class PostgreSqlJdbcUtils implements DatabaseJdbcUtils {

    private static final Logger LOG = LoggerFactory.getLogger(PostgreSqlJdbcUtils.class);

    private static final String JDBC_PREFIX = "jdbc:postgresql://";
    private static final String MAINTENANCE_DATABASE = "postgres";

    private final DatabaseConnectionInfo connectionInfo;

    public PostgreSqlJdbcUtils(DatabaseConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public long queryDatabaseSize(String databaseName) {
        try (Connection connection = openMaintenanceConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT pg_database_size(?)")) {
            statement.setString(1, databaseName);
            try (ResultSet resultSet = statement.executeQuery()) {
                // pg_database_size yields exactly one row. An unknown name makes the server raise
                // an error, wrapped below, while a null name yields SQL NULL, which getLong
                // returns as 0.
                resultSet.next();
                return resultSet.getLong(1);
            }
        } catch (SQLException ex) {
            throw new DatabaseUtilsRuntimeException("Fail to query the size of database " + databaseName, ex);
        }
    }

    @Override
    public void cleanDatabaseSessions(String databaseName) {
        // pid <> pg_backend_pid() spares this method's own session, which matters only when
        // databaseName is the maintenance database itself.
        String sql = "SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname = ? AND pid <> pg_backend_pid()";
        try (Connection connection = openMaintenanceConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, databaseName);
            int terminated = 0;
            try (ResultSet resultSet = statement.executeQuery()) {
                // One row comes back per session targeted, whatever pg_terminate_backend answered,
                // so the logged count is of attempts.
                while (resultSet.next()) {
                    terminated++;
                }
            }
            LOG.debug("Terminated {} sessions of database {}", terminated, databaseName);
        } catch (SQLException ex) {
            throw new DatabaseUtilsRuntimeException("Fail to clean the sessions of database " + databaseName, ex);
        }
    }

    @Override
    public void deleteDatabase(String databaseName) {
        executeUpdate("DROP DATABASE IF EXISTS " + quoteIdentifier(databaseName), "drop database " + databaseName);
    }

    @Override
    public void createDatabase(String databaseName) {
        executeUpdate("CREATE DATABASE " + quoteIdentifier(databaseName), "create database " + databaseName);
    }

    /** DROP/CREATE DATABASE take no parameters, so the name is sent as a quoted identifier. */
    private void executeUpdate(String sql, String action) {
        // New connections start in auto-commit mode, which these commands need, because PostgreSQL
        // rejects CREATE and DROP DATABASE inside a transaction block.
        try (Connection connection = openMaintenanceConnection();
             Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
            LOG.debug("Done: {}", action);
        } catch (SQLException ex) {
            throw new DatabaseUtilsRuntimeException("Fail to " + action, ex);
        }
    }

    private Connection openMaintenanceConnection() throws SQLException {
        String rootUrl = String.format(connectionInfo.getRootUrlFormat(), JDBC_PREFIX,
                connectionInfo.getServerIp(), connectionInfo.getServerPort());
        return DriverManager.getConnection(rootUrl + MAINTENANCE_DATABASE,
                connectionInfo.getUsername(), connectionInfo.getPassword());
    }

    private static String quoteIdentifier(String identifier) {
        // Checked before any connection opens, so a bad name surfaces as an unwrapped
        // IllegalArgumentException; PostgreSQL cannot hold a NUL character in a name.
        if (identifier == null || identifier.isEmpty() || identifier.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("Invalid database name");
        }
        // Inner quotes are doubled, so my"db becomes "my""db". Quoting also keeps case, so MyDb is
        // created as MyDb rather than folded to mydb.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
