/*
 * Carries one page of query results back to the caller with the total count and the page number
 * and size; nothing is computed here.
 */
package com.cyroza.dao.vo;

import java.util.List;

/**
 * 分页查询结果：当前页的数据、总记录数、当前页和每页行数
 */
public class ResultParameter {

	/**
	 * Entities or Maps, depending on the query form, as the tests show.
	 */
	private List data;

	/**
	 * In the tests, the count of all matching rows, not just this page.
	 */
	private int total;

	private int pagePos;

	private int pageSize;

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPagePos() {
		return pagePos;
	}

	public void setPagePos(int pagePos) {
		this.pagePos = pagePos;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
