package com.cyroza.dao;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.List;

import com.cyroza.dao.example.Person;
import com.cyroza.dao.exception.DaoException;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

public class SessionTest extends DaoTestCase {

	/**
	 * Checks how BaseDao and DaoFactory bind sessions, run and roll back transactions, manage the
	 * session cache and hand out connections. boundRows reads on the bound session's own
	 * connection, so it sees flushed but uncommitted work; rows() uses a separate connection and
	 * sees only committed work.
	 */
	@Test
	public void contextWiresDaoFactoryAndBaseDao() throws Exception {
		assertSame(sessionFactory, baseDao.getSessionFactory());
		// DaoFactory found the factory by its bean name and bound the session under it
		assertTrue(baseDao.getCurrSession().isOpen());
	}

	@Test
	public void commitKeepsAndRollbackDropsWhatTheTransactionSaved() throws Exception {
		baseDao.beginTransaction();
		baseDao.save(new Person("Ann", 30));
		// The commit makes Ann visible to the separate connection.
		baseDao.commitTransaction();
		assertEquals(1, rows());

		// DaoFactory's static begin and rollback act on the same bound session.
		DaoFactory.beginTransaction();
		baseDao.save(new Person("Ben", 31));
		baseDao.flush();
		DaoFactory.rollbackTransaction();
		// Ben was flushed and then rolled back.
		assertEquals(1, boundRows());
	}

	@Test
	public void boundTransactionCommitsOrRollsBack() throws Exception {
		// The session bound by setup is released first, so bindTransaction binds its own.
		baseDao.unbindSession();
		SessionFactory factory = DaoFactory.bindTransaction();
		Session session = baseDao.getCurrSession();
		baseDao.save(new Person("Ann", 30));
		DaoFactory.commitTransaction(factory);
		DaoFactory.unbindTransaction(factory);
		// The test closes the session itself after unbinding.
		session.close();
		assertEquals(1, rows());

		factory = DaoFactory.bindTransaction();
		session = baseDao.getCurrSession();
		baseDao.save(new Person("Ben", 31));
		baseDao.flush();
		DaoFactory.rollbackTransaction(factory);
		// This is checked while the session is still bound, since boundRows needs it.
		assertEquals(1, boundRows());
		DaoFactory.unbindTransaction(factory);
		session.close();
	}

	@Test
	public void failedCommitRollsBackAndRethrows() throws Exception {
		DaoFactory.beginTransaction();
		baseDao.save(new Person("Ann", 30));
		baseDao.updateSQL("insert into person (id, name) values (?, ?)", new String[] {"1", "Ben"}, false);
		// 300 characters, so the commit's flush fails.
		baseDao.save(new Person(new String(new char[300]).replace('\0', 'x'), 31));// longer than the column
		try {
			baseDao.commitTransaction();
			fail("commit should fail");
		} catch (DaoException expected) {
		}
		// Nothing stays: the save of Ann and the insert run on the bound connection were both
		// rolled back.
		assertEquals(0, boundRows());
	}

	@Test
	public void cacheEvictsClearsAndFlushes() throws Exception {
		persons("Ann", "Ben");
		Session session = baseDao.getCurrSession();
		List all = baseDao.findAll(Person.class);
		// evitic detaches one entity, evitc a whole collection.
		baseDao.evitic(all.get(0));
		assertFalse(session.contains(all.get(0)));
		assertTrue(session.contains(all.get(1)));
		baseDao.evitc(all);
		assertFalse(session.contains(all.get(1)));

		Person ann = (Person) baseDao.getById(Person.class, 1001L);
		baseDao.clearCache();
		assertFalse(session.contains(ann));

		Person ben = (Person) baseDao.getById(Person.class, 1002L);
		ben.setName("Bea");
		// Flush alone writes the change to a managed entity, with no update call.
		baseDao.flush();
		assertEquals("Bea", nameOf(1002));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void connectionsOfTheBoundSessionAndNewOnes() throws Exception {
		Session session = baseDao.getCurrSession();
		assertFalse(baseDao.getCurrentConnection().isClosed());
		Connection fresh = baseDao.getNewConnection();
		baseDao.closeConnection(null, null, fresh);
		assertTrue(fresh.isClosed());

		// Afterwards the session is closed, no connection is given, and getCurrSession throws.
		baseDao.unbindSession();
		assertFalse(session.isOpen());
		assertNull(baseDao.getCurrentConnection());
		try {
			baseDao.getCurrSession();
			fail("no session is bound");
		} catch (DaoException expected) {
		}
	}
}
