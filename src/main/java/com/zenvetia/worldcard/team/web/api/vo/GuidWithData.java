/*
 * Pairs a guid with a value of any type; both are stored as given, nulls included, and toString
 * relies on the value's own toString.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * A guid paired with a value computed for it.
 */
public class GuidWithData<T> {

	private String guid;
	private T data;

	public GuidWithData(String guid, T data) {
		this.guid = guid;
		this.data = data;
	}

	public String getGuid() {
		return guid;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "GuidWithData [guid=" + guid + ", data=" + data + "]";
	}
}
