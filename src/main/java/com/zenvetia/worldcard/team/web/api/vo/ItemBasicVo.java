/*
 * A guid and name pair: the no-argument constructor and setters let it be bound from requests such
 * as ContactUpdateVo's category list, and the two-argument constructor builds it directly.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * A guid and display name of an item such as a category.
 */
public class ItemBasicVo {

	private String guid;
	private String name;

	public ItemBasicVo() {
	}

	public ItemBasicVo(String guid, String name) {
		this.guid = guid;
		this.name = name;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "ItemBasicVo [guid=" + guid + ", name=" + name + "]";
	}
}
