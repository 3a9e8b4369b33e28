/*
 * Receives a personal e-card update and splits it for the caller: generateMycardInfo packs the
 * text content into a MycardInfo, while the component list and the two Base64 images are read
 * separately through their getters. Values are handed over by reference, so the MycardInfo shares
 * its lists with this request.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.ContactIMInfo;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactdateInfo;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContacturlInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.dto.MycardInfo;
import com.zenvetia.worldcard.team.enums.UpdateComponent;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Request to update a personal e-card: which components change (null means all), the card content
 * and the new logo and front images as Base64.
 */
public class MycardUpdateVo {

	private UpdateComponent[] updateComponents;
	/**
	 * Each list may be null or empty; generateMycardInfo passes either on unchanged, so what null
	 * means is left to whoever reads the MycardInfo.
	 */
	private List<ContactnameInfo> names;
	private List<ContactemailInfo> emails;
	private List<ContactaddressInfo> addresses;
	private List<ContactphoneInfo> phones;
	private List<ContactjobinfoInfo> jobinfos;
	private List<ContacturlInfo> urls;
	private List<ContactIMInfo> ims;
	private List<ContactdateInfo> dates;
	private DateTime birthday;
	private String nickname;
	private String note;
	/**
	 * The two Base64 strings are kept as received; decoding and checking them happen outside this
	 * class.
	 */
	private String logoImageBase64;
	private String frontImageBase64;

	/**
	 * The card content of this request as a new MycardInfo.
	 */
	public MycardInfo generateMycardInfo() {
		// A new MycardInfo on every call, so setting its scalar fields later leaves this request
		// untouched; the lists are still shared.
		MycardInfo mycardInfo = new MycardInfo();
		mycardInfo.setNames(names);
		mycardInfo.setEmails(emails);
		mycardInfo.setAddresses(addresses);
		mycardInfo.setPhones(phones);
		mycardInfo.setJobinfos(jobinfos);
		mycardInfo.setUrls(urls);
		// The accessors on both classes keep the upper-case IM spelling, so callers must use
		// getIMs and setIMs.
		mycardInfo.setIMs(ims);
		mycardInfo.setDates(dates);
		mycardInfo.setBirthday(birthday);
		mycardInfo.setNickname(nickname);
		// updateComponents and the two images are not copied into the MycardInfo; a caller that
		// needs them reads them from this object.
		mycardInfo.setNote(note);
		return mycardInfo;
	}

	public UpdateComponent[] getUpdateComponents() {
		return updateComponents;
	}

	public void setUpdateComponents(UpdateComponent[] updateComponents) {
		this.updateComponents = updateComponents;
	}

	public List<ContactnameInfo> getNames() {
		return names;
	}

	public void setNames(List<ContactnameInfo> names) {
		this.names = names;
	}

	public List<ContactemailInfo> getEmails() {
		return emails;
	}

	public void setEmails(List<ContactemailInfo> emails) {
		this.emails = emails;
	}

	public List<ContactaddressInfo> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<ContactaddressInfo> addresses) {
		this.addresses = addresses;
	}

	public List<ContactphoneInfo> getPhones() {
		return phones;
	}

	public void setPhones(List<ContactphoneInfo> phones) {
		this.phones = phones;
	}

	public List<ContactjobinfoInfo> getJobinfos() {
		return jobinfos;
	}

	public void setJobinfos(List<ContactjobinfoInfo> jobinfos) {
		this.jobinfos = jobinfos;
	}

	public List<ContacturlInfo> getUrls() {
		return urls;
	}

	public void setUrls(List<ContacturlInfo> urls) {
		this.urls = urls;
	}

	public List<ContactIMInfo> getIMs() {
		return ims;
	}

	public void setIMs(List<ContactIMInfo> ims) {
		this.ims = ims;
	}

	public List<ContactdateInfo> getDates() {
		return dates;
	}

	public void setDates(List<ContactdateInfo> dates) {
		this.dates = dates;
	}

	public DateTime getBirthday() {
		return birthday;
	}

	public void setBirthday(DateTime birthday) {
		this.birthday = birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLogoImageBase64() {
		return logoImageBase64;
	}

	public void setLogoImageBase64(String logoImageBase64) {
		this.logoImageBase64 = logoImageBase64;
	}

	public String getFrontImageBase64() {
		return frontImageBase64;
	}

	public void setFrontImageBase64(String frontImageBase64) {
		this.frontImageBase64 = frontImageBase64;
	}
}
