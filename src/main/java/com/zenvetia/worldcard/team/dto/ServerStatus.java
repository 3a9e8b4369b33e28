/*
 * Holds the subscription picture one account gets from the server: issue and subscription status,
 * expiry date, the account's own subscription status and a read-only flag. It is a plain bean with
 * no logic besides toString, so unset fields read as null and isReadOnly reads as false.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.IssueStatus;
import com.zenvetia.worldcard.team.enums.SubscriptionStatus;
import org.joda.time.DateTime;

/**
 * Subscription state of the server as one account sees it.
 */
public class ServerStatus {

    private IssueStatus issueStatus;
    private SubscriptionStatus subscriptionStatus;
    private DateTime expiredDate;
    private AccountSubscriptionStatus accountSubscriptionStatus;
    private boolean isReadOnly;

    public IssueStatus getIssueStatus() {
        return issueStatus;
    }

    public void setIssueStatuss(IssueStatus issueStatus) {
        this.issueStatus = issueStatus;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public DateTime getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(DateTime expiredDate) {
        this.expiredDate = expiredDate;
    }

    public AccountSubscriptionStatus getAccountSubscriptionStatus() {
        return accountSubscriptionStatus;
    }

    public void setAccountSubscriptionStatus(AccountSubscriptionStatus accountSubscriptionStatus) {
        this.accountSubscriptionStatus = accountSubscriptionStatus;
    }

    /**
     * Named getIsReadOnly rather than isReadOnly, so bean-based serializers see a property called
     * isReadOnly, matching the field name.
     */
    public boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order; null fields appear as the text null, and
        // expiredDate uses Joda's own toString.
        return "ServerStatus{issueStatus=" + issueStatus + ", subscriptionStatus=" + subscriptionStatus
                + ", expiredDate=" + expiredDate + ", accountSubscriptionStatus=" + accountSubscriptionStatus
                + ", isReadOnly=" + isReadOnly + "}";
    }
}
