/*
 * Checks a cloud server's tenant-administration endpoints over real HTTP: listing accounts and
 * tokens, counting how many companies are still allowed, and deleting a company by service id. It
 * first seeds one company with a subscription service id, an admin account and a login token.
 * Requests carry no Authorization header; the token is seeded only so that its row can be found in
 * GetTokens. The database may hold companies from other tests, so expected counts are computed
 * from companyDao.count() rather than fixed.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.support.TestSeed;

/** J8: tenant administration on a cloud server (the private-server refusal is in SystemInfoHttpTest). */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = "Servertype=Google_Linux_Server_Cloud")
public class CloudTenantAdminHttpTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestSeed seed;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CompanyDao companyDao;

    @Autowired
    private AccountDao accountDao;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Test
    public void tenantAdministration() {
        Company company = seed.company();
        // Prefixing the company guid makes the service id unique per run, so DeleteCompany matches
        // only this company.
        String serviceId = "svc-" + company.getGuid();
        companyGlobalInfoService.createNewProperties("SUBSCRIBE_SERVICEID", serviceId, company.getGuid());
        Account account = seed.account(company, UserRole.ADMIN);
        String token = seed.token(account);

        JsonNode accounts = rest.getForObject("/system/GetAccounts", JsonNode.class).get("data");
        assertTrue(accounts.toString(), accounts.findValuesAsText("email").contains(account.getEmail()));
        // The token row's guid is looked up by token value because that guid is what GetTokens is
        // checked to contain.
        String tokenGuid = jdbc.queryForObject("SELECT guid FROM logintoken WHERE token = ?", String.class, token);
        assertTrue(rest.getForObject("/system/GetTokens", JsonNode.class).get("data").toString().contains(tokenGuid));

        // without MAX_COMPANY_COUNT one company is allowed; with it, its value
        assertEquals(1 - companyDao.count(), rest.getForObject("/system/getAvailableCompanyCount", JsonNode.class).get("data").asLong());
        // The row's guid is the md5 of the key, and the finally block deletes by key. For example,
        // with three companies present the expected value is 50 - 3 = 47.
        jdbc.update("INSERT INTO globalinfo (guid, configkey, configvalue) VALUES (md5(?), ?, ?)", "MAX_COMPANY_COUNT", "MAX_COMPANY_COUNT", "50");
        try {
            assertEquals(50 - companyDao.count(), rest.getForObject("/system/getAvailableCompanyCount", JsonNode.class).get("data").asLong());
        } finally {
            jdbc.update("DELETE FROM globalinfo WHERE configkey = ?", "MAX_COMPANY_COUNT");
        }

        // DeleteCompany is called without a body; the company is found by the serviceID query
        // parameter alone.
        assertEquals(404, rest.postForEntity("/system/DeleteCompany?serviceID=no-such-service", null, JsonNode.class).getStatusCodeValue());
        assertTrue(companyDao.exists(company.getGuid()));
        JsonNode deleted = rest.postForObject("/system/DeleteCompany?serviceID=" + serviceId, null, JsonNode.class);
        assertEquals(company.getGuid(), deleted.get("data").asText());
        assertFalse(companyDao.exists(company.getGuid()));
        // The account row outlives its company's deletion with status DELETED, since findOne still
        // returns it.
        assertEquals(UserStatus.DELETED, accountDao.findOne(account.getGuid()).getStatus());
    }
}
