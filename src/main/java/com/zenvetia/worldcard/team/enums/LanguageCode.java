/*
 * The same thirteen names as LangCode. The mail builders shown here test only zh_tw and zh_cn.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Language of the mails sent by the system. Bound from the request parameter languageCode; the name travels in Quartz job data.
 */
public enum LanguageCode {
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
