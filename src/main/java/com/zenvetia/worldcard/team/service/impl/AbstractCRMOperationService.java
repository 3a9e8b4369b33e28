package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.CrmexportinfoDao;
import com.zenvetia.worldcard.team.entity.Crmexportinfo;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.service.CRMOperationService;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Shared part of the CRM beans: the export record of (account, contact, CRM target), one row per
 * triple, replaced by a later export.
 */
@Transactional
public abstract class AbstractCRMOperationService implements CRMOperationService {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractCRMOperationService.class);

    @Autowired
    private CrmexportinfoDao crmexportinfoDao;

    protected abstract CrmTargetType getCrmTargetType();

    @Override
    public void setExportCrmInfo(String accountGuid, String contactGuid, String crmRecordId, String crmAccount, DateTime exportTime) {
        CrmTargetType crmType = getCrmTargetType();
        Crmexportinfo info = crmexportinfoDao.findFirstByAccountguidAndContactguidAndCrmtype(accountGuid, contactGuid, crmType);
        if (info == null) {
            info = new Crmexportinfo();
            info.setGuid(UUIDGenerator.getRandomUUID());
            info.setAccountGuid(accountGuid);
            info.setContactGuid(contactGuid);
            info.setCrmType(crmType);
        }
        info.setCrmRecordId(crmRecordId);
        info.setCrmAccount(crmAccount);
        info.setExportTime(exportTime == null ? DateTime.now() : exportTime);
        crmexportinfoDao.save(info);
        LOG.debug("setExportCrmInfo {} account={} contact={} record={}", crmType, accountGuid, contactGuid, crmRecordId);
    }
}
