/*
 * Reads the logged-in account from Spring Security's context and tests the status values that
 * decide whether an account may be used. The three valid* checks are independent predicates, and
 * each accepts null.
 */
package com.zenvetia.worldcard.team.Utils;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.enums.AccountLockedIssue;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.exception.AuthenticationFailedException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * The account of the current request, as the token filter put it in the security context.
     * Throws AuthenticationFailedException when nobody is logged in (no authentication, or an
     * anonymous one).
     */
    public static AccountInfo getCurrentLoginUser() {
        // The security context is held per thread by default, so call this on the thread that
        // handles the request; another thread sees no authentication.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An anonymous authentication carries a principal that is not an AccountInfo, so it fails
        // the same instanceof test as a missing authentication.
        if (authentication == null || !(authentication.getPrincipal() instanceof AccountInfo)) {
            throw new AuthenticationFailedException("No account is logged in.");
        }
        return (AccountInfo) authentication.getPrincipal();
    }

    /** ACTIVE and INACTIVE accounts are in use; UNVERTIFY, RESIGNED, DELETED and null are not. */
    public static boolean validUser(UserStatus status) {
        return UserStatus.ACTIVE.equals(status) || UserStatus.INACTIVE.equals(status);
    }

    /** True when the account has no lock issue (NO_ISSUE, or none recorded). */
    public static boolean validLock(AccountLockedIssue issue) {
        return issue == null || AccountLockedIssue.NO_ISSUE.equals(issue);
    }

    /** True unless the account's subscription is TEMPLATE_INVALIDATE. */
    public static boolean validSubscribUser(AccountSubscriptionStatus status) {
        // Null and IN_SUBSCRIPTION give true; every other status gives false.
        return status == null || AccountSubscriptionStatus.IN_SUBSCRIPTION.equals(status);
    }
}
