/*
 * Deletes the recorded login failures of one FailureType for an email in a single DAO call and
 * logs how many rows were removed.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.dao.LoginfailedinfoDao;
import com.zenvetia.worldcard.team.enums.FailureType;
import com.zenvetia.worldcard.team.service.LoginfailedlinfoService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LoginfailedlinfoServiceImpl implements LoginfailedlinfoService {

    private static final Logger LOG = LoggerFactory.getLogger(LoginfailedlinfoServiceImpl.class);

    @Autowired
    private LoginfailedinfoDao loginfailedinfoDao;

    @Override
    public void resetAccountLimit(String email, FailureType type) {
        // A null email returns without touching the table, so no delete runs with a null
        // criterion.
        if (email == null) {
            return;
        }
        int removed = loginfailedinfoDao.deleteByEmailAndType(email, type);
        LOG.debug("resetAccountLimit {} {}: {} row(s)", email, type, removed);
    }
}
