/*
 * Immutable set of connection settings handed to PostgreSqlJdbcUtils, which fills the format from
 * these getters on every connection it opens. The port is kept as text because it is only
 * substituted into the URL.
 */
package com.zenvetia.worldcard.team.restore;

/**
 * Where and how to reach the database server. rootUrlFormat is a String.format pattern taking the
 * JDBC prefix, the server IP and the port (e.g. "%s%s:%s/" gives "jdbc:postgresql://host:5432/"),
 * to which a database name is appended.
 */
public class DatabaseConnectionInfo {

    /**
     * Its slots are filled in the order prefix, IP, port; String.format ignores extra arguments,
     * but a fourth slot makes it throw.
     */
    private final String rootUrlFormat;
    private final String serverIp;
    private final String serverPort;
    private final String username;
    private final String password;

    public DatabaseConnectionInfo(String rootUrlFormat, String serverIp, String serverPort, String username, String password) {
        this.rootUrlFormat = rootUrlFormat;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.username = username;
        this.password = password;
    }

    public String getRootUrlFormat() {
        return rootUrlFormat;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
