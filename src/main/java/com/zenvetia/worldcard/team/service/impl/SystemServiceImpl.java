/*
 * Answers whether the simplified UI is switched on by reading one global setting through
 * GlobalInfoService, inside a read-only transaction.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.service.SystemService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class SystemServiceImpl implements SystemService {

    /** Global setting; "true" (any case) switches the clients to the simplified UI. */
    static final String SIMPLIFY_UI_KEY = "SIMPLIFY_UI";

    @Autowired
    private GlobalInfoService globalInfoService;

    @Override
    public boolean GetSimplifyUI() {
        Globalinfo info = globalInfoService.getPropertiesByKey(SIMPLIFY_UI_KEY);
        // A missing row gives false. Otherwise Boolean.parseBoolean gives true only for "true" in
        // any case. For example, "TRUE" gives true, while "yes", "1", "" or null all give false.
        return info != null && Boolean.parseBoolean(info.getConfigValue());
    }
}
