/*
 * Declares company lookup, creation and deletion by company guid; createCompany takes the guid
 * from the caller and returns the new Company.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.entity.Company;

import java.util.List;

public interface CompanyService {

    /** Every company; an empty list when there is none. */
    List<Company> FindAllCompany();

    /** Null when the company does not exist. */
    Company findOne(String companyGuid);

    Company createCompany(String companyGuid, String name, String tel);

    void DeleteCompany(String companyGuid);
}
