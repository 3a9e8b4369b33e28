/*
 * Builds the initialization mail from an administrator name and a language, escaping the name
 * before it goes into the HTML body. The constructor settles which name to use once. The subject
 * and body methods only branch on the language.
 */
package com.zenvetia.worldcard.team.mail;

import com.zenvetia.worldcard.team.enums.LanguageCode;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * The mail for EmailType.SYSTEI_INITIAL: tells the administrator that the system was initialised
 * and names the administrator account. SystemController passes the administrator name as
 * SEND_USERNAME in one flow and as ACTIVE_URL in the others, so the name is whichever of the two
 * is not empty. Chinese (traditional and simplified) have their own text; every other language
 * gets English.
 */
public class SystemInitialMailInfoBuilder extends MailInfoBuilder {

    private final String adminName;
    private final LanguageCode languageCode;

    public SystemInitialMailInfoBuilder(String userName, String activeUrl, LanguageCode languageCode) {
        // The user name wins whenever it is non-empty. For example, (null, "admin") gives "admin",
        // and (null, null) gives "" through defaultString, never null.
        this.adminName = StringUtils.isNotEmpty(userName) ? userName : StringUtils.defaultString(activeUrl);
        this.languageCode = languageCode;
    }

    @Override
    protected String createMailSubject() {
        if (languageCode == LanguageCode.zh_tw) {
            // Comparing with == is enough for enum constants, and a null languageCode falls
            // through to the English text.
            return "WorldCard Team 系統已完成初始化";
        } else if (languageCode == LanguageCode.zh_cn) {
            return "WorldCard Team 系统已完成初始化";
        }
        return "WorldCard Team system initialized";
    }

    @Override
    protected String createMailBody() {
        // The name is escaped once and reused, so "a<b" appears as "a&lt;b" in both the greeting
        // and the text.
        String name = HtmlUtils.htmlEscape(adminName);
        String greeting;
        String text;
        if (languageCode == LanguageCode.zh_tw) {
            greeting = name + " 您好：";
            text = "WorldCard Team 系統已完成初始化，您的管理員帳號為 " + name + "。";
        } else if (languageCode == LanguageCode.zh_cn) {
            greeting = name + " 您好：";
            text = "WorldCard Team 系统已完成初始化，您的管理员帐号为 " + name + "。";
        } else {
            greeting = "Dear " + name + ",";
            text = "The WorldCard Team system has been initialized. Your administrator account is " + name + ".";
        }
        return "<html><body>"
                + "<p>" + greeting + "</p>"
                + "<p>" + text + "</p>"
                + "</body></html>";
    }
}
