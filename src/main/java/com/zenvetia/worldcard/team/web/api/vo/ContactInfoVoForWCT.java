/*
 * Adds the account-dependent parts of a contact view on top of ContactInfoVo. The constructor
 * fills only the contact's own content, and the caller completes the view through the five
 * setters. ContactInfoExVo copies exactly these five values from one instance into another.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.dto.AccountInfoLess;
import com.zenvetia.worldcard.team.dto.CategoryInfo;
import com.zenvetia.worldcard.team.entity.Contact;

import java.util.List;

/**
 * Contact view for the WorldCard Team client: the contact view plus creator and editor names, the
 * accounts it is shared to, and the requesting account's categories and favorite flag.
 */
public class ContactInfoVoForWCT extends ContactInfoVo {

	private String creatorName;
	private String editorName;
	/**
	 * Both list setters store the reference they are given, so later changes to that list by the
	 * caller show in this view.
	 */
	private List<AccountInfoLess> beSharedAccounts;
	private List<CategoryInfo> belongCategories;
	private boolean beFavorite;

	public ContactInfoVoForWCT(Contact contact) {
		// The five added fields start as null or false until their setters run.
		super(contact);
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getEditorName() {
		return editorName;
	}

	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}

	public List<AccountInfoLess> getBeSharedAccounts() {
		return beSharedAccounts;
	}

	public void setBeSharedAccounts(List<AccountInfoLess> beSharedAccounts) {
		this.beSharedAccounts = beSharedAccounts;
	}

	public List<CategoryInfo> getBelongCategories() {
		return belongCategories;
	}

	public void setBelongCategories(List<CategoryInfo> belongCategories) {
		this.belongCategories = belongCategories;
	}

	public boolean isBeFavorite() {
		return beFavorite;
	}

	public void setBeFavorite(boolean beFavorite) {
		this.beFavorite = beFavorite;
	}
}
