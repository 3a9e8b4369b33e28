/*
 * Generic Gson target for one page of a Graph list. T is the item type; erasure hides it at
 * runtime, so the parser needs the full generic type, such as a TypeToken.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Microsoft Graph collection page: {"value": [...], "@odata.nextLink": ..., "@odata.deltaLink": ...}.
 * nextLink is set while more pages follow; a delta query's last page carries deltaLink instead.
 */
public class Office365PagingListResponse<T> {

	private List<T> value;
	@SerializedName("@odata.nextLink")
	private String nextLink;
	@SerializedName("@odata.deltaLink")
	private String deltaLink;

	public List<T> getValue() {
		return value;
	}

	public String getNextLink() {
		return nextLink;
	}

	public String getDeltaLink() {
		return deltaLink;
	}

	@Override
	public String toString() {
		return "Office365PagingListResponse [value=" + value + ", nextLink=" + nextLink + ", deltaLink=" + deltaLink + "]";
	}
}
