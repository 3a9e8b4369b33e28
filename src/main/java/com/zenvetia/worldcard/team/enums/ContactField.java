/*
 * Contact fields: name, company, department, job title and creation time.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactField {
    NAME,
    COMPANY,
    DEPARTMENT,
    JOBTITLE,
    CREATED_TIME
}
