/*
 * Builds the account-verification mail from a user name, an activation URL and a language. Both
 * values are null-checked and HTML-escaped before they go into the body. The URL appears twice
 * there: once as the link target and once as visible text.
 */
package com.zenvetia.worldcard.team.mail;

import com.zenvetia.worldcard.team.enums.LanguageCode;
import org.springframework.web.util.HtmlUtils;

/**
 * The mail that asks a user who applied for an account to verify it by opening the activation link.
 * Chinese (traditional and simplified) have their own text; every other language gets English.
 */
public class TSMCApplyAccountVertifyMailInfoBuilder extends MailInfoBuilder {

    private final String userName;
    private final String activeUrl;
    private final LanguageCode languageCode;

    public TSMCApplyAccountVertifyMailInfoBuilder(String userName, String activeUrl, LanguageCode languageCode) {
        this.userName = userName;
        this.activeUrl = activeUrl;
        this.languageCode = languageCode;
    }

    @Override
    protected String createMailSubject() {
        if (languageCode == LanguageCode.zh_tw) {
            return "WorldCard Team 帳號驗證";
        } else if (languageCode == LanguageCode.zh_cn) {
            return "WorldCard Team 帐号验证";
        }
        return "WorldCard Team account verification";
    }

    @Override
    protected String createMailBody() {
        // Unlike SystemInitialMailInfoBuilder, there is no fallback between the two values. A null
        // name leaves the English greeting as "Dear ,".
        String name = HtmlUtils.htmlEscape(userName == null ? "" : userName);
        // Escaping turns & in a query string into &amp;, which browsers read back as & inside the
        // href attribute.
        String url = HtmlUtils.htmlEscape(activeUrl == null ? "" : activeUrl);
        String greeting;
        String text;
        String linkText;
        if (languageCode == LanguageCode.zh_tw) {
            greeting = name + " 您好：";
            // The five-minute limit is only stated in the text; nothing in this class enforces it.
            text = "您已申請 WorldCard Team 帳號。請在 5 分鐘內點選下方連結以啟用帳號。";
            linkText = "啟用帳號";
        } else if (languageCode == LanguageCode.zh_cn) {
            greeting = name + " 您好：";
            text = "您已申请 WorldCard Team 帐号。请在 5 分钟内点击下方链接以激活帐号。";
            linkText = "激活帐号";
        } else {
            greeting = "Dear " + name + ",";
            text = "You applied for a WorldCard Team account. Please open the link below within 5 minutes to activate it.";
            linkText = "Activate account";
        }
        return "<html><body>"
                + "<p>" + greeting + "</p>"
                + "<p>" + text + "</p>"
                + "<p><a href=\"" + url + "\">" + linkText + "</a></p>"
                + "<p>" + url + "</p>"
                + "</body></html>";
    }
}
