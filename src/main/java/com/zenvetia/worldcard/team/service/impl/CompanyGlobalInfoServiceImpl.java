/*
 * Stores key/value settings per company and reads them back with typed defaults. Reads go through
 * getPropertiesByKey, which switches to a key-only lookup when the company guid is blank. The
 * string getter adds a default on top of that lookup, and the int getter builds on the string one.
 * Writes either add a new row or change the value of a row found by its own guid.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.GlobalinfocompanyDao;
import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Blank company guid: a read matches the row of any company (SystemController's "is the system
 * initialised" check calls getLicenseMode(""), and SubscriptionServiceImpl reads the service ID
 * of "" for server-level requests; both mean "this server", which holds one company outside the
 * cloud types). A write stores a server-level row under the empty guid.
 */
@Service
@Transactional
public class CompanyGlobalInfoServiceImpl implements CompanyGlobalInfoService {

    @Autowired
    private GlobalinfocompanyDao globalinfocompanyDao;

    @Override
    @Transactional(readOnly = true)
    public Globalinfocompany getPropertiesByKey(String key, String companyGuid) {
        if (StringUtils.isBlank(companyGuid)) {
            // Ordering by company guid makes the choice among several companies' rows repeatable:
            // the row with the lowest guid wins.
            return globalinfocompanyDao.findFirstByConfigkeyOrderByCompanyGuidAsc(key);
        }
        return globalinfocompanyDao.findFirstByConfigkeyAndCompanyGuid(key, companyGuid);
    }

    @Override
    public void createNewProperties(String key, String value, String companyGuid) {
        Globalinfocompany info = new Globalinfocompany();
        info.setGuid(UUIDGenerator.getRandomUUID());
        info.setConfigKey(key);
        info.setConfigValue(value);
        // Null, empty and whitespace-only guids are all normalised to the empty string.
        info.setCompanyGuid(StringUtils.isBlank(companyGuid) ? "" : companyGuid);
        globalinfocompanyDao.save(info);
    }

    @Override
    public void updatePropertyValue(String guid, String value) {
        Globalinfocompany info = globalinfocompanyDao.findOne(guid);
        // An unknown guid is ignored silently and nothing is created.
        if (info != null) {
            info.setConfigValue(value);
            globalinfocompanyDao.save(info);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public String getStringByKeyWithDefault(String key, String defaultValue, String companyGuid) {
        Globalinfocompany info = getPropertiesByKey(key, companyGuid);
        // A row whose value is null counts as missing.
        return info == null || info.getConfigValue() == null ? defaultValue : info.getConfigValue();
    }

    @Override
    @Transactional(readOnly = true)
    public int getValueByKeyWithDefault(String key, int defaultValue, String companyGuid) {
        String value = getStringByKeyWithDefault(key, null, companyGuid);
        try {
            // Surrounding spaces are trimmed, so ' 42 ' gives 42. Anything unparseable, such as
            // 'abc', '1.5' or a number beyond int range, yields defaultValue.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
