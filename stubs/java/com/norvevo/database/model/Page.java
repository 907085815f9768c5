/* Stand-in for the maker's library class com.norvevo.database.model.Page: only the members the passport calls. */
package com.norvevo.database.model;

import java.util.List;

/**
 * One page of a query: the total count over the whole query and the rows of the page.
 */
public class Page {

	private final long count;

	@SuppressWarnings("rawtypes")
	private final List pageObjects;

	@SuppressWarnings("rawtypes")
	public Page(long count, List pageObjects) {
		this.count = count;
		this.pageObjects = pageObjects;
	}

	public long getCount() {
		return count;
	}

	@SuppressWarnings("rawtypes")
	public List getPageObjects() {
		return pageObjects;
	}
}
