/*
 * Mutable bean that callers fill field by field and then serialize as the Graph request body.
 * Office365ContactOrigin extends it with the read-only id and lastModifiedDateTime, so a server
 * reply is parsed into the subclass and keeps every field here. Getters and setters store and
 * return the caller's objects as they are, lists included, so a list changed after it is set also
 * changes the body. Gson writes each field under its Java name, so renaming a field changes the
 * Graph property it sets.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.contact;

import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365EmailAddress;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365Phone;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365PhysicalAddress;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365Website;

import java.time.LocalDate;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Request body of a Microsoft Graph contact insert (POST) and update (PATCH). Field names are the
 * Graph contact property names. The update is serialized with nulls kept, so this class holds
 * only writable contact properties: every null field here clears that value on the server.
 */
public class Office365ContactForUpdate {

	/**
	 * Name parts and the other String fields go to the Graph property of the same name.
	 */
	private String givenName;
	private String middleName;
	private String surname;
	private String displayName;
	/**
	 * The text Graph files and sorts the contact under.
	 */
	private String fileAs;
	private String title;
	/**
	 * Name suffix, such as Jr.
	 */
	private String generation;
	/**
	 * Phonetic readings of the names (the Graph yomi properties); yomiCompanyName below does the
	 * same for the company.
	 */
	private String yomiGivenName;
	private String yomiSurname;
	private String nickName;
	/**
	 * Free-text notes; toString leaves them out.
	 */
	private String personalNotes;
	/**
	 * A Joda DateTime, while weddingAnniversary is a java.time.LocalDate. Gson has no built-in
	 * adapter for either type, so the Gson that writes this body must register one for each to
	 * produce date text.
	 */
	private DateTime birthday;
	private LocalDate weddingAnniversary;
	private String companyName;
	private String jobTitle;
	private String department;
	private String yomiCompanyName;
	/**
	 * The four lists hold Graph's multi-value properties; a null list clears that property on the
	 * server, like any other null here.
	 */
	private List<Office365EmailAddress> emailAddresses;
	private List<Office365Phone> phones;
	private List<Office365PhysicalAddress> postalAddresses;
	private List<Office365Website> websites;

	/**
	 * Every field starts null, so an instance sent unchanged as an update would clear every
	 * writable property.
	 */
	public Office365ContactForUpdate() {
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFileAs() {
		return fileAs;
	}

	public void setFileAs(String fileAs) {
		this.fileAs = fileAs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGeneration() {
		return generation;
	}

	public void setGeneration(String generation) {
		this.generation = generation;
	}

	public String getYomiGivenName() {
		return yomiGivenName;
	}

	public void setYomiGivenName(String yomiGivenName) {
		this.yomiGivenName = yomiGivenName;
	}

	public String getYomiSurname() {
		return yomiSurname;
	}

	public void setYomiSurname(String yomiSurname) {
		this.yomiSurname = yomiSurname;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPersonalNotes() {
		return personalNotes;
	}

	public void setPersonalNotes(String personalNotes) {
		this.personalNotes = personalNotes;
	}

	public DateTime getBirthday() {
		return birthday;
	}

	public void setBirthday(DateTime birthday) {
		this.birthday = birthday;
	}

	public LocalDate getWeddingAnniversary() {
		return weddingAnniversary;
	}

	public void setWeddingAnniversary(LocalDate weddingAnniversary) {
		this.weddingAnniversary = weddingAnniversary;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getYomiCompanyName() {
		return yomiCompanyName;
	}

	public void setYomiCompanyName(String yomiCompanyName) {
		this.yomiCompanyName = yomiCompanyName;
	}

	public List<Office365EmailAddress> getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(List<Office365EmailAddress> emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	/**
	 * The list set by setPhones itself, so callers can append to it.
	 */
	public List<Office365Phone> getPhones() {
		return phones;
	}

	public void setPhones(List<Office365Phone> phones) {
		this.phones = phones;
	}

	public List<Office365PhysicalAddress> getPostalAddresses() {
		return postalAddresses;
	}

	public void setPostalAddresses(List<Office365PhysicalAddress> postalAddresses) {
		this.postalAddresses = postalAddresses;
	}

	public List<Office365Website> getWebsites() {
		return websites;
	}

	public void setWebsites(List<Office365Website> websites) {
		this.websites = websites;
	}

	@Override
	public String toString() {
		// Leaves out fileAs, title, generation, the yomi fields and personalNotes, so printed
		// output does not show them.
		return "Office365ContactForUpdate [givenName=" + givenName + ", middleName=" + middleName
				+ ", surname=" + surname + ", displayName=" + displayName + ", nickName=" + nickName
				+ ", birthday=" + birthday + ", weddingAnniversary=" + weddingAnniversary
				+ ", companyName=" + companyName + ", jobTitle=" + jobTitle + ", department=" + department
				+ ", emailAddresses=" + emailAddresses + ", phones=" + phones
				+ ", postalAddresses=" + postalAddresses + ", websites=" + websites + "]";
	}
}
