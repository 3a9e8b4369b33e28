/*
 * Repository for Backupinfo rows, plus one native PostgreSQL query.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Backupinfo;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The native query reads only a server setting and does not touch Backupinfo.
 */
public interface BackupinfoDao extends JpaRepository<Backupinfo, String> {

    /** Version of the PostgreSQL server, e.g. "15.5 (Debian 15.5-1)". */
    @Query(value = "select current_setting('server_version')", nativeQuery = true)
    String findDatabaseVersion();
}
