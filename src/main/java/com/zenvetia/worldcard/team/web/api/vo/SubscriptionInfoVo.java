/*
 * Holds subscription data for two JSON round trips and answers questions about the periods it
 * carries. Only the setters feed the outgoing body; the two period lists arrive solely through
 * deserialisation, since they have no setters. The check methods draw on allPeriods or
 * subscriptionInfos and order periods by their ends through endsBefore. They read the clock on
 * every call.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.google.gson.annotations.JsonAdapter;
import com.zenvetia.worldcard.team.Utils.LocalDateAdapter;
import com.zenvetia.worldcard.team.enums.SubscriberCreateType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Subscription data exchanged with the subscription server, in two roles:
 * <ul>
 * <li>request body of /api/sub/service_id (written by Gson; only the fields a call sets are sent);</li>
 * <li>the subscription info downloaded from /api/sub/{serviceId} and kept (Base64 JSON) in the
 * company property SUBSCRIBE_INFO, read back by Gson with Joda DateTime adapters only.</li>
 * </ul>
 * The downloaded info carries the periods: subscriptionInfos holds the periods that had not ended
 * when the info was downloaded (current and coming ones), lastExpiredSubscriptionInfos the ended
 * ones, oldest first. The check methods compare the periods with the current time, so a stored
 * info stays meaningful as time passes.
 */
public class SubscriptionInfoVo {

	private String serviceId;
	private String oldServiceId;
	private SubscriberCreateType subscriberCreateType;
	private String companyName;
	private String coutryID;
	private String email;
	private String phone;
	private String contactName;
	private long serviceDays;
	private int accountNum;
	/**
	 * Has its own adapter because the stored info is read by a Gson that has no LocalDate adapter.
	 */
	@JsonAdapter(LocalDateAdapter.class)
	private LocalDate validateDate;
	private DateTime currentDateTime;
	private String macaddress;
	private String wctVersione;
	private String webVersion;
	/**
	 * Both period lists stay null when absent from the JSON; every method below tolerates that.
	 */
	private List<SubscriptionPeriod> subscriptionInfos;
	private List<SubscriptionPeriod> lastExpiredSubscriptionInfos;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setOldServiceId(String oldServiceId) {
		this.oldServiceId = oldServiceId;
	}

	public SubscriberCreateType getSubscriberCreateType() {
		return subscriberCreateType;
	}

	public void setSubscriberCreateType(SubscriberCreateType subscriberCreateType) {
		this.subscriberCreateType = subscriberCreateType;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCoutryID(String coutryID) {
		this.coutryID = coutryID;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setServiceDays(long serviceDays) {
		this.serviceDays = serviceDays;
	}

	public int getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(int accountNum) {
		this.accountNum = accountNum;
	}

	public void setValidateDate(LocalDate validateDate) {
		this.validateDate = validateDate;
	}

	public void setCurrentDateTime(DateTime currentDateTime) {
		this.currentDateTime = currentDateTime;
	}

	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}

	public void setWctVersione(String wctVersione) {
		this.wctVersione = wctVersione;
	}

	public void setWebVersion(String webVersion) {
		this.webVersion = webVersion;
	}

	/**
	 * The ended periods, oldest first; never null.
	 */
	public List<SubscriptionPeriod> getLastExpiredSubscriptionInfos() {
		// An unset list yields a fresh empty list, so adding to that result changes nothing
		// stored.
		return lastExpiredSubscriptionInfos == null ? new ArrayList<SubscriptionPeriod>() : lastExpiredSubscriptionInfos;
	}

	/**
	 * The last of the periods that had not ended at download: the one ending latest (an open end
	 * counts as latest; on a tie the later entry). Null when there is none, in which case the
	 * last expired period is what is left.
	 */
	public SubscriptionPeriod GetLastPeriod() {
		SubscriptionPeriod last = null;
		// Only subscriptionInfos is searched; ended periods are never considered here.
		if (subscriptionInfos != null) {
			for (SubscriptionPeriod period : subscriptionInfos) {
				// Null entries are skipped, and !endsBefore lets an equal or later end replace the
				// candidate. Example with ends T1, open and T2 (T2 after T1): T1 becomes last, the
				// open end replaces it, and T2 does not, since it ends before an open end; the
				// result is the open-ended period.
				if (period != null && (last == null || !endsBefore(period, last))) {
					last = period;
				}
			}
		}
		return last;
	}

	/**
	 * The period the current time lies in, or null when none does. When periods overlap, the one
	 * ending latest.
	 */
	public SubscriptionPeriod checkCurrentPeriod() {
		// Read once, so every period is tested against the same instant.
		DateTime now = DateTime.now();
		SubscriptionPeriod current = null;
		for (SubscriptionPeriod period : allPeriods()) {
			// Of two periods containing now that end at T1 and at a later T2, the T2 one wins.
			// Equal ends keep the later entry, and current periods follow expired ones in
			// allPeriods.
			if (period.contains(now) && (current == null || !endsBefore(period, current))) {
				current = period;
			}
		}
		return current;
	}

	/**
	 * The number of accounts the current period allows, 0 when no period is current.
	 */
	public int checkCurrentAccountCountLimit() {
		SubscriptionPeriod current = checkCurrentPeriod();
		// A result of 0 covers both no current period and a current period allowing zero accounts.
		return current == null ? 0 : current.getAccountNum();
	}

	/**
	 * The number of accounts the last period (see GetLastPeriod) allows, 0 when there is none.
	 * Right after the first download this is the period the initialisation just created.
	 */
	public int checkLastTrialAccountCountLimit() {
		SubscriptionPeriod last = GetLastPeriod();
		return last == null ? 0 : last.getAccountNum();
	}

	/**
	 * The next time the subscription state changes: the earliest period start or end after now.
	 * Null when no such time remains.
	 */
	public DateTime checkLastValidateTime() {
		// Example with now at 12:00 and periods 09:00 to 13:00 and 14:00 to 18:00: 09:00 is past,
		// so 13:00 is the earliest future boundary and is returned; after 18:00 the result is
		// null.
		DateTime now = DateTime.now();
		DateTime next = null;
		for (SubscriptionPeriod period : allPeriods()) {
			// Both ends of every period are tried; earlierFutureTime skips a null end.
			next = earlierFutureTime(next, period.getTimeRangeStart(), now);
			next = earlierFutureTime(next, period.getTimeRangeEnd(), now);
		}
		return next;
	}

	private static DateTime earlierFutureTime(DateTime current, DateTime candidate, DateTime now) {
		// A candidate equal to now is not in the future and is ignored.
		if (candidate == null || !candidate.isAfter(now)) {
			return current;
		}
		return (current == null || candidate.isBefore(current)) ? candidate : current;
	}

	/**
	 * Whether a ends strictly before b; an open end never ends before anything.
	 */
	private static boolean endsBefore(SubscriptionPeriod a, SubscriptionPeriod b) {
		// An open end of a is never before b, even when b is open too, so two open ends count as a
		// tie.
		if (a.getTimeRangeEnd() == null) {
			return false;
		}
		// Here a has an end, so it ends before an open-ended b. Equal ends are not "before", which
		// lets callers using !endsBefore prefer the later of tied entries.
		return b.getTimeRangeEnd() == null || a.getTimeRangeEnd().isBefore(b.getTimeRangeEnd());
	}

	private List<SubscriptionPeriod> allPeriods() {
		// A new list on each call, so removing nulls never alters the stored lists; expired
		// periods come first.
		List<SubscriptionPeriod> periods = new ArrayList<>();
		if (lastExpiredSubscriptionInfos != null) {
			periods.addAll(lastExpiredSubscriptionInfos);
		}
		if (subscriptionInfos != null) {
			periods.addAll(subscriptionInfos);
		}
		// Callers call methods on each period directly, so null entries from the JSON must go
		// here.
		periods.removeIf(p -> p == null);
		return periods;
	}

	@Override
	public String toString() {
		return "SubscriptionInfoVo [serviceId=" + serviceId + ", oldServiceId=" + oldServiceId
				+ ", subscriberCreateType=" + subscriberCreateType + ", companyName=" + companyName
				+ ", coutryID=" + coutryID + ", email=" + email + ", phone=" + phone + ", contactName=" + contactName
				+ ", serviceDays=" + serviceDays + ", accountNum=" + accountNum + ", validateDate=" + validateDate
				+ ", currentDateTime=" + currentDateTime + ", macaddress=" + macaddress + ", wctVersione="
				+ wctVersione + ", webVersion=" + webVersion + ", subscriptionInfos=" + subscriptionInfos
				+ ", lastExpiredSubscriptionInfos=" + lastExpiredSubscriptionInfos + "]";
	}
}
