/*
 * Holds a paged query's marker parameters, its 1-based page number and its page size, and derives
 * from them whether to page and the 0-based first row.
 */
package com.cyroza.dao.vo;

import java.util.HashMap;

/**
 * 分页查询条件：模板参数、当前页和每页行数
 */
public class FilterParameter {

	/**
	 * 模板参数,键为语句中[属性名]的属性名,值为替换的值
	 */
	private HashMap parems = new HashMap();

	/**
	 * 当前页,从1开始
	 */
	private int pagePos = 1;

	/**
	 * 每页行数,大于0时为分页查询
	 */
	private int pageSize = 0;

	public HashMap getParems() {
		return parems;
	}

	/**
	 * getParems hands out this same map, so callers fill it in place, as the tests do.
	 */
	public void setParems(HashMap parems) {
		this.parems = parems;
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

	/**
	 * 是否分页查询
	 * @return 设置了每页行数时为true
	 */
	public boolean isPageQuery() {
		return pageSize > 0;
	}

	/**
	 * 当前页第一行的行号,从0开始
	 * @return (当前页-1)*每页行数
	 */
	public int getMinRowNumber() {
		// E.g. page 2 of size 2 gives 2, the third row; unpaged (size 0) gives 0.
		return (pagePos - 1) * pageSize;
	}
}
