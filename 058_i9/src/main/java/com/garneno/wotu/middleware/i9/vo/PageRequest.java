/*
 * Paging query with a text filter. Unless set, deleteFlag and pageIndex are 0, pageSize is 100 and
 * filter is null.
 */
package com.garneno.wotu.middleware.i9.vo;

import java.io.Serializable;

public class PageRequest implements Serializable {

	private String filter;

	private Integer deleteFlag = 0;

	private Integer pageIndex = 0;

	/**
	 * The fields are boxed, so a setter can replace any default with null.
	 */
	private Integer pageSize = 100;

	public void setFilter(final String filter) {
		this.filter = filter;
	}

	public void setDeleteFlag(final Integer deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setPageIndex(final Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(final Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getFilter() {
		return filter;
	}

	public Integer getDeleteFlag() {
		return deleteFlag;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}
}
