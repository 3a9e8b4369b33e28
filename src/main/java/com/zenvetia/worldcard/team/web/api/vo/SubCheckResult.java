/*
 * Gson sets issueStatus from the enum constant name in the JSON; a name matching no constant
 * leaves it null.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.IssueStatus;

/**
 * The data of a /api/sub/check answer.
 */
public class SubCheckResult {

	private IssueStatus issueStatus;

	public IssueStatus getIssueStatus() {
		return issueStatus;
	}

	@Override
	public String toString() {
		return "SubCheckResult [issueStatus=" + issueStatus + "]";
	}
}
