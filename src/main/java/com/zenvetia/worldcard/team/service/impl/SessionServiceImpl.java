/*
 * Looks up a stored session by its item key inside a read-only transaction.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.dao.SessionDao;
import com.zenvetia.worldcard.team.entity.Session;
import com.zenvetia.worldcard.team.service.SessionService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class SessionServiceImpl implements SessionService {

    @Autowired
    private SessionDao sessionDao;

    @Override
    public Session getSessionByKey(String key) {
        // A null or empty key returns null without querying. Any other key returns whatever
        // findFirstByItemkey finds, which is null when no row matches.
        return key == null || key.isEmpty() ? null : sessionDao.findFirstByItemkey(key);
    }
}
