/*
 * Drives the cloud maintenance endpoints through MockMvc and checks that only local callers are
 * served. MockMvc's requests come from the loopback address unless FROM_ELSEWHERE replaces it. The
 * single test runs in a fixed order: it seeds a company, an admin and a login token, pauses and
 * resumes all Quartz trigger groups, and finally removes the server. The seeded rows give each
 * later assertion something to see disappear.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.scheduler.ScheduleManager;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * J9: cloud maintenance from this machine (MockMvc's 127.0.0.1): pause and resume all scheduling, and RemoveServer,
 * which drops and recreates this test's own database on the server named by cloud.database.host (localhost).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
@AutoConfigureMockMvc
@TestPropertySource(properties = "Servertype=Linux_Server_Cloud")
public class CloudMaintenanceHttpTest {

    // Replaces the remote address MockMvc reports with one that is not loopback, which these
    // endpoints must refuse with 403.
    private static final RequestPostProcessor FROM_ELSEWHERE = request -> {
        request.setRemoteAddr("203.0.113.7");
        return request;
    };

    @Autowired
    private MockMvc mvc;

    @Autowired
    private TestSeed seed;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CompanyDao companyDao;

    @Autowired
    private ScheduleManager scheduleManager;

    @Test
    public void maintenanceFromThisMachineOnly() throws Exception {
        Scheduler scheduler = scheduleManager.getScheduler();
        // The token is created only so that logintoken holds a row. The zero count after pausing
        // then shows that pausing also removes login tokens.
        seed.token(seed.account(seed.company(), UserRole.ADMIN));

        mvc.perform(post("/system/pause_all_scheduler").with(FROM_ELSEWHERE)).andExpect(status().isForbidden());
        // A refused pause must leave every trigger group running, which is why this is checked
        // before the local pause.
        assertTrue(scheduler.getPausedTriggerGroups().isEmpty());
        mvc.perform(post("/system/pause_all_scheduler")).andExpect(status().isOk());
        assertFalse(scheduler.getPausedTriggerGroups().isEmpty());
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT count(*) FROM logintoken", Integer.class));
        mvc.perform(post("/system/resume_all_scheduler").with(FROM_ELSEWHERE)).andExpect(status().isForbidden());
        mvc.perform(post("/system/resume_all_scheduler")).andExpect(status().isOk());
        assertTrue(scheduler.getPausedTriggerGroups().isEmpty());

        mvc.perform(post("/system/RemoveServer").with(FROM_ELSEWHERE)).andExpect(status().isForbidden());
        assertTrue(companyDao.count() > 0);
        mvc.perform(post("/system/RemoveServer")).andExpect(status().isOk());
        // a fresh database, migrated again, with scheduling running
        assertEquals(0, companyDao.count());
        assertEquals("POSTGRESQL",
                jdbc.queryForObject("SELECT configvalue FROM globalinfo WHERE configkey = ?", String.class, "DATABASE_TYPE"));
        assertTrue(scheduler.getPausedTriggerGroups().isEmpty());
    }
}
