/*
 * Kind of a contact web address: main, home, business, personal, blog, other.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactUrlType {
    MAIN,
    HOME,
    BUSINESS,
    PERSONAL,
    BLOG,
    OTHER
}
