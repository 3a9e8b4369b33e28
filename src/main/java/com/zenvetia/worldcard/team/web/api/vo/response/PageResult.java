/*
 * Describes one page of a paged result: its content list plus the element and page counts of the
 * whole result.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of results: the page content, the element count of the whole result and the page
 * count. The no-arg constructor is the empty page.
 */
public class PageResult<T> {

	private List<T> content;
	private long totalElements;
	private long totalPages;

	public PageResult() {
		// The empty page gets a new mutable ArrayList and both counts at 0, so getContent never
		// returns null for it.
		this(new ArrayList<T>(), 0L, 0L);
	}

	public PageResult(List<T> content, long totalElements, long totalPages) {
		this.content = content;
		this.totalElements = totalElements;
		this.totalPages = totalPages;
	}

	public List<T> getContent() {
		return content;
	}

	public long getTotalElements() {
		return totalElements;
	}

	public long getTotalPages() {
		return totalPages;
	}

	@Override
	public String toString() {
		// contentSize guards against a null list passed to the full constructor; the content
		// itself is printed through the list's own toString.
		return "PageResult [totalElements=" + totalElements + ", totalPages=" + totalPages
				+ ", contentSize=" + (content == null ? 0 : content.size()) + ", content=" + content + "]";
	}
}
