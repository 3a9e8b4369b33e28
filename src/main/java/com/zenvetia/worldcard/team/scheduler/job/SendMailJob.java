/*
 * Sends one mail described by job data. It reads the recipient, user name, language code, company
 * guid, activation URL and email type from the merged data map. It picks a MailInfoBuilder by
 * email type and builds the subject and body. It then loads the company's SMTP setting as a JSON
 * string and sends the body as HTML. Every failure, bad job data included, is caught and logged,
 * so the scheduler never sees an exception from this job.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.enums.EmailType;
import com.zenvetia.worldcard.team.enums.LanguageCode;
import com.zenvetia.worldcard.team.mail.MailInfo;
import com.zenvetia.worldcard.team.mail.MailInfoBuilder;
import com.zenvetia.worldcard.team.mail.SystemInitialMailInfoBuilder;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * One-shot job that SystemController.CreateSendMailJob schedules after the system is initialised.
 * Builds the mail named by EMAIL_TYPE in the job data and sends it to SEND_EMAIL through the SMTP
 * settings (SMTP_MAIL_SETTING) of SEND_COMPANYGUID. A failed send is logged; the job is not
 * retried.
 */
@Component
public class SendMailJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SendMailJob.class);

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Quartz merges the trigger's data over the job detail's data, so a key set on the trigger
        // wins.
        JobDataMap dataMap = context.getMergedJobDataMap();
        String email = dataMap.getString("SEND_EMAIL");
        String userName = dataMap.getString("SEND_USERNAME");
        String languageCode = dataMap.getString("SEND_LANGUAGECODE");
        String companyGuid = dataMap.getString("SEND_COMPANYGUID");
        String activeUrl = dataMap.getString("ACTIVE_URL");
        String emailType = dataMap.getString("EMAIL_TYPE");
        LOG.debug("SendMailJob start, emailType={}, email={}, companyGuid={}", emailType, email, companyGuid);

        try {
            MailInfoBuilder mailInfoBuilder;
            // valueOf throws on a null or unknown name, and the catch below logs that as a failed
            // send. Only SYSTEI_INITIAL has a builder, and any other type is logged and returns
            // without sending.
            switch (EmailType.valueOf(emailType)) {
                case SYSTEI_INITIAL:
                    // LanguageCode.valueOf fails the same way on a missing or unknown code before
                    // any mail is built.
                    mailInfoBuilder = new SystemInitialMailInfoBuilder(userName, activeUrl, LanguageCode.valueOf(languageCode));
                    break;
                default:
                    LOG.error("SendMailJob unsupported email type {}", emailType);
                    return;
            }
            MailInfo mailInfo = mailInfoBuilder.createMailInfo();
            LOG.debug("Check mail info : \n {}", mailInfo);

            // The setting is looked up per company, using the company guid from the job data, and
            // is handed to sendMail unparsed.
            String mailSettingJson = GlobalUtils.getProperty(companyGlobalInfoService, "SMTP_MAIL_SETTING", companyGuid);
            // The content type is fixed to HTML in UTF-8, so the builder's body must be HTML.
            GlobalUtils.sendMail(email, mailInfo.getMailSubject(), mailInfo.getStringMailBody(), "text/html;charset=utf-8", mailSettingJson);
            LOG.debug("SendMailJob mail sent to {}", email);
        } catch (Exception ex) {
            // The exception is passed as the last argument, so SLF4J logs its stack trace after
            // the message.
            LOG.error("SendMailJob fail to send mail to {}", email, ex);
        }
    }
}
