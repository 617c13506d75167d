package com.cyroza.dao;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import com.cyroza.dao.example.Person;
import com.cyroza.dao.exception.DaoException;
import com.cyroza.dao.vo.FilterParameter;
import com.cyroza.dao.vo.ResultParameter;

import org.junit.Before;
import org.junit.Test;

public class PagedQueryTest extends DaoTestCase {

	@Before
	public void fivePersons() throws Exception {
		// Ids 1001 to 1005, ages 20 to 24.
		persons("Ann", "Ben", "Cal", "Dan", "Eve");
	}

	/**
	 * Covers BaseDao.query in its HQL and native SQL forms and queryNativeSQL, each returning a
	 * ResultParameter whose total counts all matching rows. Marker filling follows SQLFilter: a
	 * marker with a value becomes a literal.
	 */
	@Test
	public void hqlPageCountsTheTotal() throws Exception {
		// Page 2 of size 2 is the third and fourth rows.
		ResultParameter result = baseDao.query("from Person p order by p.id", page(2, 2));
		assertEquals(Arrays.asList("Cal", "Dan"), names(result.getData()));
		assertEquals(5, result.getTotal());// a full page: counted through hql2Sql
		assertEquals(2, result.getPagePos());
		assertEquals(2, result.getPageSize());

		result = baseDao.query("from Person p order by p.id", page(3, 2));
		assertEquals(Arrays.asList("Eve"), names(result.getData()));
		assertEquals(5, result.getTotal());// a short page: the rows before it and its own

		// A default filter has size 0, so it is not paged.
		assertEquals(5, baseDao.query("from Person p", new FilterParameter()).getTotal());// not paged
	}

	@Test
	public void hqlPageFillsMarkersAndUsesAnHqlCount() throws Exception {
		FilterParameter filter = page(1, 2);
		filter.getParems().put("minAge", 21);
		String hql = "from Person p where 1=1 and p.age >= [minAge] order by p.id";
		// The count HQL is filled from the same parameters: ages 21 to 24 give Ben to Eve, so 4 in
		// total and Ben, Cal on page 1.
		ResultParameter result = baseDao.query(hql, filter, "select count(*) from Person p where 1=1 and p.age >= [minAge]", true);
		assertEquals(Arrays.asList("Ben", "Cal"), names(result.getData()));
		assertEquals(4, result.getTotal());
	}

	@Test(expected = DaoException.class)
	public void updateStatementIsRefused() throws Exception {
		// Only statements starting with select or from are accepted.
		baseDao.query("update Person p set p.age = 1", page(1, 2));
	}

	@Test
	public void sqlPageToMapsAndBeans() throws Exception {
		// Each row becomes a Map keyed by the given names, in column order.
		ResultParameter result = baseDao.query("select id, name from person order by id", page(1, 2), Arrays.asList("id", "name"));
		assertEquals("Ann", ((Map) result.getData().get(0)).get("name"));
		assertEquals(5, result.getTotal());

		FilterParameter filter = page(2, 2);
		filter.getParems().put("minAge", 21);
		// Rows become Person beans; page 2 of Ben to Eve is Dan and Eve.
		result = baseDao.query("select name from person where 1=1 and age >= [minAge] order by id", filter, Arrays.asList("name"), Person.class);
		assertEquals(Arrays.asList("Dan", "Eve"), names(result.getData()));
		assertEquals(4, result.getTotal());

		assertEquals(5, baseDao.query("select name from person", new FilterParameter(), Arrays.asList("name")).getTotal());
	}

	@Test
	public void sqlPageTakesTheCallersCountSql() throws Exception {
		FilterParameter filter = page(1, 2);
		filter.getParems().put("minAge", 22);
		// The total comes from the count SQL alone: ages 22 and up give 3, while the unfiltered
		// page still holds 2.
		ResultParameter result = baseDao.query("select name from person order by id", filter, Arrays.asList("name"),
				"select count(*) from person where 1=1 and age >= [minAge]");
		assertEquals(2, result.getData().size());
		assertEquals(3, result.getTotal());
	}

	@Test
	public void rownumPageKeysRowsByAttributeOrColumnName() throws Exception {
		ResultParameter result = baseDao.queryNativeSQL("select id, name from person order by id", page(2, 2), Arrays.asList("id", "name"));
		assertEquals(2, result.getData().size());
		assertEquals("Cal", ((Map) result.getData().get(0)).get("name"));
		assertEquals(5, result.getTotal());

		result = baseDao.queryNativeSQL("select id, name from person order by id", page(1, 2), null);
		// With no names, keys are the column labels as the database reports them, here upper case.
		assertEquals("Ann", ((Map) result.getData().get(0)).get("NAME"));
		assertEquals(5, result.getTotal());

		result = baseDao.queryNativeSQL("select id, name from person order by id", new FilterParameter(), null);
		assertEquals(5, result.getData().size());// not paged: every row
		assertEquals(5, result.getTotal());
	}
}
