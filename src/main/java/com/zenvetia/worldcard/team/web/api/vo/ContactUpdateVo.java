/*
 * Carries a contact update request, filled through the no-argument constructor and setters. To the
 * inherited text content it adds the target contact guid, the components to change, category and
 * share choices, and guids of already uploaded temporary files for the three images. It also holds
 * a verification flag and a display modify time. Every getter returns the stored array, list or
 * value itself, with no copying and no validation in this class.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.ContactInfoForRequest;
import com.zenvetia.worldcard.team.enums.UpdateComponent;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Request to update a contact: the contact text content plus which components change, the
 * temporary file guids of new images, categories and shares. displayModifyTime is required when
 * displayed components change.
 */
public class ContactUpdateVo extends ContactInfoForRequest {

	private String contactGuid;
	private UpdateComponent[] updateComponents;
	/**
	 * Set independently of belongingCategories; nothing here checks that the two agree.
	 */
	private String categoryOwnerAccountGuid;
	/**
	 * Each entry carries only a guid and a name.
	 */
	private List<ItemBasicVo> belongingCategories;
	private String frontImageFileGuid;
	private String rearImageFileGuid;
	private String logoImageFileGuid;
	/**
	 * Kept as the array supplied, so a caller modifying it changes this request.
	 */
	private String[] shareToAccountGuids;
	private boolean isVertify;
	/**
	 * Stored and returned as given; no check in this class ties it to updateComponents.
	 */
	private DateTime displayModifyTime;

	public ContactUpdateVo() {
	}

	public String getContactGuid() {
		return contactGuid;
	}

	public void setContactGuid(String contactGuid) {
		this.contactGuid = contactGuid;
	}

	public UpdateComponent[] getUpdateComponents() {
		return updateComponents;
	}

	public void setUpdateComponents(UpdateComponent[] updateComponents) {
		this.updateComponents = updateComponents;
	}

	public String getCategoryOwnerAccountGuid() {
		return categoryOwnerAccountGuid;
	}

	public void setCategoryOwnerAccountGuid(String categoryOwnerAccountGuid) {
		this.categoryOwnerAccountGuid = categoryOwnerAccountGuid;
	}

	public List<ItemBasicVo> getBelongingCategories() {
		return belongingCategories;
	}

	public void setBelongingCategories(List<ItemBasicVo> belongingCategories) {
		this.belongingCategories = belongingCategories;
	}

	public String getFrontImageFileGuid() {
		return frontImageFileGuid;
	}

	public void setFrontImageFileGuid(String frontImageFileGuid) {
		this.frontImageFileGuid = frontImageFileGuid;
	}

	public String getRearImageFileGuid() {
		return rearImageFileGuid;
	}

	public void setRearImageFileGuid(String rearImageFileGuid) {
		this.rearImageFileGuid = rearImageFileGuid;
	}

	public String getLogoImageFileGuid() {
		return logoImageFileGuid;
	}

	public void setLogoImageFileGuid(String logoImageFileGuid) {
		this.logoImageFileGuid = logoImageFileGuid;
	}

	public String[] getShareToAccountGuids() {
		return shareToAccountGuids;
	}

	public void setShareToAccountGuids(String[] shareToAccountGuids) {
		this.shareToAccountGuids = shareToAccountGuids;
	}

	public boolean getIsVertify() {
		return isVertify;
	}

	public void setIsVertify(boolean isVertify) {
		this.isVertify = isVertify;
	}

	public DateTime getdisplayModifyTime() {
		return displayModifyTime;
	}

	public void setdisplayModifyTime(DateTime displayModifyTime) {
		this.displayModifyTime = displayModifyTime;
	}

	/**
	 * Both arrays go through Arrays.toString, so a log line shows their elements instead of an
	 * array identity; a null array prints as null.
	 */
	@Override
	public String toString() {
		return "ContactUpdateVo [contactGuid=" + contactGuid + ", updateComponents="
				+ Arrays.toString(updateComponents) + ", categoryOwnerAccountGuid=" + categoryOwnerAccountGuid
				+ ", belongingCategories=" + belongingCategories + ", frontImageFileGuid=" + frontImageFileGuid
				+ ", rearImageFileGuid=" + rearImageFileGuid + ", logoImageFileGuid=" + logoImageFileGuid
				+ ", shareToAccountGuids=" + Arrays.toString(shareToAccountGuids) + ", isVertify=" + isVertify
				+ ", displayModifyTime=" + displayModifyTime + "]";
	}
}
