/*
 * Stores server-wide key/value settings that belong to no company. Lookups go by key and return
 * the first match or null. Writes either add a row with a fresh guid or change the value of a row
 * found by its guid.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.GlobalinfoDao;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class GlobalInfoServiceImpl implements GlobalInfoService {

    @Autowired
    private GlobalinfoDao globalinfoDao;

    @Override
    @Transactional(readOnly = true)
    public Globalinfo getPropertiesByKey(String key) {
        return globalinfoDao.findFirstByConfigkey(key);
    }

    @Override
    public void createNewProperties(String key, String value) {
        Globalinfo info = new Globalinfo();
        info.setGuid(UUIDGenerator.getRandomUUID());
        info.setConfigKey(key);
        info.setConfigValue(value);
        globalinfoDao.save(info);
    }

    @Override
    public void updatePropertyValue(String guid, String value) {
        Globalinfo info = globalinfoDao.findOne(guid);
        // An unknown guid changes nothing and raises no error.
        if (info != null) {
            info.setConfigValue(value);
            globalinfoDao.save(info);
        }
    }
}
