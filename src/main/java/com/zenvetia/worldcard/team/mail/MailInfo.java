/*
 * Immutable pair of a mail subject and its HTML body, produced by MailInfoBuilder.createMailInfo.
 */
package com.zenvetia.worldcard.team.mail;

/**
 * A ready-to-send mail: subject and HTML body.
 */
public class MailInfo {

    private final String mailSubject;
    private final String stringMailBody;

    public MailInfo(String mailSubject, String stringMailBody) {
        this.mailSubject = mailSubject;
        this.stringMailBody = stringMailBody;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public String getStringMailBody() {
        return stringMailBody;
    }

    @Override
    public String toString() {
        // Includes the full body, so logging this object prints the whole mail text.
        return "MailInfo{mailSubject='" + mailSubject + "', stringMailBody='" + stringMailBody + "'}";
    }
}
