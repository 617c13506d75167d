/*
 * Checks BaseDao's entity writes, reads, HQL searches, named queries and bulk HQL updates against
 * rows committed by the base class helpers. Each test reads the results back on a separate JDBC
 * connection, so it flushes the session first.
 */
package com.cyroza.dao;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import com.cyroza.dao.example.Person;
import com.cyroza.dao.exception.DaoException;

import org.junit.Test;

public class EntityTest extends DaoTestCase {

	@Test
	public void saveFormsInsertAndSaveOrUpdateUpdates() throws Exception {
		persons("Ann", "Ben");
		assertNotNull(baseDao.insert(new Person("Cal", 30)));
		baseDao.save(new Person("Dan", 31));
		baseDao.saveAll(Arrays.asList(new Person("Eve", 32), new Person("Fay", 33)));
		Person ann = new Person("Amy", 20);
		ann.setId(1001L);
		// Ann has id 1001 set, so saveOrUpdate overwrites her row.
		baseDao.saveOrUpdate(ann);
		// No id, so this one is inserted.
		baseDao.saveOrUpdate(new Person("Gus", 34));
		Person ben = new Person("Bob", 21);
		ben.setId(1002L);
		baseDao.saveOrUpdateAll(Arrays.asList(ben, new Person("Hal", 35)));
		baseDao.flush();
		// Ann and Ben plus Cal, Dan, Eve, Fay, Gus and Hal make 8.
		assertEquals(8, rows());
		assertEquals("Amy", nameOf(1001));
		assertEquals("Bob", nameOf(1002));
	}

	@Test
	public void readById() throws Exception {
		persons("Ann", "Ben");
		assertEquals("Ann", ((Person) baseDao.getById(Person.class, 1001L)).getName());
		// No row has id 1, so getById returns null.
		assertNull(baseDao.getById(Person.class, 1L));
		assertEquals("Ben", ((Person) baseDao.load(Person.class, 1002L)).getName());
		assertEquals(Arrays.asList("Ann", "Ben"), names(baseDao.findAll(Person.class)));
	}

	@Test
	public void updateAndDelete() throws Exception {
		persons("Ann", "Ben", "Cal");
		Person ann = (Person) baseDao.getById(Person.class, 1001L);
		// Ann is detached before the change, so only update() writes it.
		baseDao.evitic(ann);
		ann.setName("Amy");
		baseDao.update(ann);
		baseDao.delete(baseDao.getById(Person.class, 1002L));
		baseDao.flush();
		assertEquals("Amy", nameOf(1001));
		assertEquals(2, rows());

		// delete also takes the whole list.
		baseDao.delete(baseDao.findAll(Person.class));
		baseDao.flush();
		assertEquals(0, rows());
	}

	@Test
	public void searchForms() throws Exception {
		persons("Ann", "Ben", "Cal");
		assertEquals(3, baseDao.search("from Person").size());
		HashMap args = new HashMap();
		args.put("names", Arrays.asList("Ann", "Cal"));
		// The list is bound to the named parameter of the in clause.
		assertEquals(Arrays.asList("Ann", "Cal"), names(baseDao.search("from Person p where p.name in (:names) order by p.id", args)));
		assertEquals(Arrays.asList("Ben"), names(baseDao.search("from Person p where p.name = :name", "name", "Ben")));
		// Of Ann, Ben and Cal only Ben comes back, so the two numbers skip one row and return one.
		assertEquals(Arrays.asList("Ben"), names(baseDao.search(1, 1, "from Person p order by p.id", null)));
	}

	@Test(expected = DaoException.class)
	public void badHqlGivesDaoException() throws Exception {
		// An unknown entity surfaces as DaoException.
		baseDao.search("from NoSuchEntity");
	}

	@Test
	public void findAndNamedQueries() throws Exception {
		persons("Ann", "Ben", "Abe");
		assertEquals(3, baseDao.find("from Person").size());
		// find binds positional ? parameters, either one value or an array.
		assertEquals(Arrays.asList("Ben"), names(baseDao.find("from Person p where p.name = ?", "Ben")));
		assertEquals(2, baseDao.find("from Person p where p.name = ? or p.name = ?", new Object[] {"Ann", "Abe"}).size());
		assertEquals(3, baseDao.findByNamedQuery("allPersons").size());
		// The named query takes one pattern; "A%" matches Ann and Abe, in that order.
		assertEquals(Arrays.asList("Ann", "Abe"), names(baseDao.findByNamedQuery("personsByName", "A%")));
		assertEquals(Arrays.asList("Ben"), names(baseDao.findByNamedQuery("personsByName", new Object[] {"B%"})));
	}

	@Test
	public void batchUpdateCountsRows() throws Exception {
		persons("Ann", "Ben", "Cal");
		HashMap args = new HashMap();
		args.put("name", "Zed");
		args.put("age", 21);
		// Ages are 20, 21 and 22, so two rows reach 21 and the count is 2.
		assertEquals(Integer.valueOf(2), baseDao.batchUpdate("update Person p set p.name = :name where p.age >= :age", args));
		assertEquals("Zed", nameOf(1003));
	}
}
