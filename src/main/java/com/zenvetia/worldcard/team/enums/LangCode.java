/*
 * Thirteen language names. Binding matches the exact name, so "zh-tw" or "EN" would not match any
 * constant.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Language of the Outlook CSV export. Bound from the request parameter langCode, so the lower-case names are the accepted values.
 */
public enum LangCode {
    en,
    zh_tw,
    zh_cn,
    de,
    fr,
    it,
    es,
    nl,
    pt,
    pl,
    tr,
    ko,
    ja
}
