/*
 * Extends ContactInfoForRequest, so one object carries the contact's inherited text content
 * together with the data a creation needs. That data is the client-side guid and times, the
 * creator and owner accounts, categories, the accounts to share with, and any earlier CRM export.
 * It only holds values; checks such as the required clientCreatedTime happen where it is consumed.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.ContactInfoForRequest;
import com.zenvetia.worldcard.team.enums.CrmTargetType;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Request to create a contact: the contact text content plus creation data. clientCreatedTime is
 * required; exportedCrm* describe a CRM record the contact was already exported to, if any.
 */
public class ContactCreationVo extends ContactInfoForRequest {

	/**
	 * A guid supplied by the client; nothing in this class checks it against existing contacts.
	 */
	private String clientCreatedContactGuid;
	/**
	 * Both times are Joda DateTime values. A null clientCreatedTime means the client sent none,
	 * which breaks the requirement in the class comment.
	 */
	private DateTime clientCreatedTime;
	private DateTime displayModifyTime;
	private String creatorAccountGuid;
	private String ownerAccountGuid;
	/**
	 * Set independently of ownerAccountGuid; this class does not require the two to match.
	 */
	private String belongingCategoriesOwnerAccountGuid;
	private List<ItemBasicVo> belongingCategories;
	/**
	 * Held as an array rather than a list, which is why toString prints it with Arrays.toString.
	 * The setter keeps the caller's array without copying it.
	 */
	private String[] shareToAccountGuids;
	/**
	 * exportedCrmTargetType, exportedCrmRecordID and exportedCrmAccount describe one CRM record
	 * together. This class does not enforce that all three are set, or left null, as a group.
	 */
	private CrmTargetType exportedCrmTargetType;
	private String exportedCrmRecordID;
	private String exportedCrmAccount;

	public String getClientCreatedContactGuid() {
		return clientCreatedContactGuid;
	}

	public void setClientCreatedContactGuid(String clientCreatedContactGuid) {
		this.clientCreatedContactGuid = clientCreatedContactGuid;
	}

	public DateTime getClientCreatedTime() {
		return clientCreatedTime;
	}

	public void setClientCreatedTime(DateTime clientCreatedTime) {
		this.clientCreatedTime = clientCreatedTime;
	}

	/**
	 * These accessors use a lowercase d after get and set. java.beans introspection still derives
	 * the property name displayModifyTime from them.
	 */
	public DateTime getdisplayModifyTime() {
		return displayModifyTime;
	}

	public void setdisplayModifyTime(DateTime displayModifyTime) {
		this.displayModifyTime = displayModifyTime;
	}

	public String getCreatorAccountGuid() {
		return creatorAccountGuid;
	}

	public void setCreatorAccountGuid(String creatorAccountGuid) {
		this.creatorAccountGuid = creatorAccountGuid;
	}

	public String getOwnerAccountGuid() {
		return ownerAccountGuid;
	}

	public void setOwnerAccountGuid(String ownerAccountGuid) {
		this.ownerAccountGuid = ownerAccountGuid;
	}

	public String getBelongingCategoriesOwnerAccountGuid() {
		return belongingCategoriesOwnerAccountGuid;
	}

	public void setBelongingCategoriesOwnerAccountGuid(String belongingCategoriesOwnerAccountGuid) {
		this.belongingCategoriesOwnerAccountGuid = belongingCategoriesOwnerAccountGuid;
	}

	public List<ItemBasicVo> getBelongingCategories() {
		return belongingCategories;
	}

	public void setBelongingCategories(List<ItemBasicVo> belongingCategories) {
		this.belongingCategories = belongingCategories;
	}

	public String[] getShareToAccountGuids() {
		return shareToAccountGuids;
	}

	public void setShareToAccountGuids(String[] shareToAccountGuids) {
		this.shareToAccountGuids = shareToAccountGuids;
	}

	public CrmTargetType getExportedCrmTargetType() {
		return exportedCrmTargetType;
	}

	public void setExportedCrmTargetType(CrmTargetType exportedCrmTargetType) {
		this.exportedCrmTargetType = exportedCrmTargetType;
	}

	public String getExportedCrmRecordID() {
		return exportedCrmRecordID;
	}

	public void setExportedCrmRecordID(String exportedCrmRecordID) {
		this.exportedCrmRecordID = exportedCrmRecordID;
	}

	public String getExportedCrmAccount() {
		return exportedCrmAccount;
	}

	public void setExportedCrmAccount(String exportedCrmAccount) {
		this.exportedCrmAccount = exportedCrmAccount;
	}

	@Override
	public String toString() {
		// Prints only this class's own fields, not the inherited contact content.
		// shareToAccountGuids goes through Arrays.toString because an array's own toString shows
		// only its type and identity hash.
		return "ContactCreationVo [clientCreatedContactGuid=" + clientCreatedContactGuid + ", clientCreatedTime="
				+ clientCreatedTime + ", displayModifyTime=" + displayModifyTime + ", creatorAccountGuid="
				+ creatorAccountGuid + ", ownerAccountGuid=" + ownerAccountGuid
				+ ", belongingCategoriesOwnerAccountGuid=" + belongingCategoriesOwnerAccountGuid
				+ ", belongingCategories=" + belongingCategories + ", shareToAccountGuids="
				+ Arrays.toString(shareToAccountGuids) + ", exportedCrmTargetType=" + exportedCrmTargetType
				+ ", exportedCrmRecordID=" + exportedCrmRecordID + ", exportedCrmAccount=" + exportedCrmAccount + "]";
	}
}
