/*
 * Tests SQLFilter.matching on its own: non-queries give null, markers without a value lose their
 * condition, and values become escaped literals.
 */
package com.cyroza.dao.sql;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class SQLFilterTest {

	private final SQLFilter filter = new SQLFilter();

	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty map.
	 */
	private final HashMap params = new HashMap();

	@Test
	public void onlyQueriesAreMatched() {
		assertNull(filter.matching("update person set name = [name]", params));
		// Leading space and upper case do not matter.
		assertNull(filter.matching(" DELETE from person", params));
		assertNull(filter.matching("insert into person (name) values ([name])", params));
		assertEquals("select 1 from dual", filter.matching("select 1 from dual", params));
	}

	@Test
	public void conditionWithoutValueIsDropped() {
		params.put("age", 20);
		// The empty string counts as no value, the same as a missing key.
		params.put("empty", "");
		assertEquals("from Person p where 1=1 and p.age = 20 order by p.id",
				filter.matching("from Person p where 1=1 and p.name = [name] and p.age = [age] or p.x = [empty] order by p.id", params));
		assertEquals("select * from person where 1=1 group by age",
				filter.matching("select * from person where 1=1 AND name = [name] group by age", params));
		// Cutting through to the end leaves the space before "and".
		assertEquals("select * from person where 1=1 ", filter.matching("select * from person where 1=1 and name = [name]", params));
	}

	@Test
	public void valuesBecomeLiterals() {
		// "[age]" inside this value must stay as it is.
		params.put("name", "O'Hara [age]");
		params.put("age", 30);
		params.put("text", "30");
		assertEquals("select * from person where name = 'O''Hara [age]' and age = 30 and note = '30'",
				filter.matching("select * from person where name = [name] and age = [age] and note = [text]", params));
	}
}
