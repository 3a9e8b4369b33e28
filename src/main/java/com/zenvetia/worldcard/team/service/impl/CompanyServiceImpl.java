/*
 * Looks up, creates and removes company rows. Creation takes the guid from the caller instead of
 * generating one. Deletion first removes the company's settings through GlobalinfocompanyDao and
 * then the company row itself, inside one transaction.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.dao.CompanyDao;
import com.zenvetia.worldcard.team.dao.GlobalinfocompanyDao;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.service.CompanyService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.List;

@Service
@Transactional
public class CompanyServiceImpl implements CompanyService {

    private static final Logger LOG = LoggerFactory.getLogger(CompanyServiceImpl.class);

    @Autowired
    private CompanyDao companyDao;

    @Autowired
    private GlobalinfocompanyDao globalinfocompanyDao;

    @Override
    @Transactional(readOnly = true)
    public List<Company> FindAllCompany() {
        return companyDao.findAll();
    }

    @Override
    @Transactional(readOnly = true)
    public Company findOne(String companyGuid) {
        // A null guid returns null without reaching the DAO.
        return companyGuid == null ? null : companyDao.findOne(companyGuid);
    }

    @Override
    public Company createCompany(String companyGuid, String name, String tel) {
        Company company = new Company();
        // The guid comes from the caller, and nothing here checks that it is unused.
        company.setGuid(companyGuid);
        company.setName(name);
        company.setTel(tel);
        LOG.debug("createCompany {} ({})", companyGuid, name);
        return companyDao.save(company);
    }

    /**
     * Removes the company and its company settings (the accounts are marked deleted by the
     * caller beforehand).
     */
    @Override
    public void DeleteCompany(String companyGuid) {
        if (companyGuid == null) {
            return;
        }
        // The settings are deleted even when the company row no longer exists, so a repeated call
        // still clears leftover settings.
        globalinfocompanyDao.deleteByCompany(companyGuid);
        // The existence check makes deleting an unknown guid do nothing instead of raising an
        // error.
        if (companyDao.exists(companyGuid)) {
            companyDao.delete(companyGuid);
        }
        LOG.debug("DeleteCompany {}", companyGuid);
    }
}
