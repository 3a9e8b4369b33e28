/*
 * Template method: createMailInfo asks the subclass for the subject, then the body, and bundles
 * the two.
 */
package com.zenvetia.worldcard.team.mail;

/**
 * Builds one kind of mail. Each subclass picks the subject and body for its language and fills in
 * its values.
 */
public abstract class MailInfoBuilder {

    /**
     * Arguments are evaluated left to right, so the subject is built before the body; both are
     * built anew on every call.
     */
    public MailInfo createMailInfo() {
        return new MailInfo(createMailSubject(), createMailBody());
    }

    protected abstract String createMailSubject();

    /**
     * @return the HTML body; values put into it must be HTML-escaped
     */
    protected abstract String createMailBody();
}
