/*
 * A paging request, generic over the type naming the sort field so each list can use its own field
 * type. The int fields default to 0 and ascendingOrder to false, so an unset request asks for page
 * 0, a page size of 0 and descending order.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * Paging and ordering of a list request: zero-based page index, page size, the field to order by
 * and the direction.
 */
public class PageInfo<T> {

	private int pageIndex;
	private int numberPerPage;
	private T fieldOrderBy;
	private boolean ascendingOrder;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getNumberPerPage() {
		return numberPerPage;
	}

	public void setNumberPerPage(int numberPerPage) {
		this.numberPerPage = numberPerPage;
	}

	public T getFieldOrderBy() {
		return fieldOrderBy;
	}

	public void setFieldOrderBy(T fieldOrderBy) {
		this.fieldOrderBy = fieldOrderBy;
	}

	public boolean isAscendingOrder() {
		return ascendingOrder;
	}

	public void setAscendingOrder(boolean ascendingOrder) {
		this.ascendingOrder = ascendingOrder;
	}

	@Override
	public String toString() {
		return "PageInfo [pageIndex=" + pageIndex + ", numberPerPage=" + numberPerPage + ", fieldOrderBy="
				+ fieldOrderBy + ", ascendingOrder=" + ascendingOrder + "]";
	}
}
