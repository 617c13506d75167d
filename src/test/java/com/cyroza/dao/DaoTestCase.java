package com.cyroza.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import com.cyroza.dao.example.Person;
import com.cyroza.dao.vo.FilterParameter;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Loads the example's context once; each test starts on an empty person table with a session bound.
 */
public abstract class DaoTestCase {

	protected static ClassPathXmlApplicationContext context;
	protected static SessionFactory sessionFactory;
	protected static BaseDao baseDao;

	@BeforeClass
	public static void loadContext() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
			sessionFactory = (SessionFactory) context.getBean("sessionFactory");
			baseDao = (BaseDao) context.getBean("baseDao");
		}
	}

	@Before
	public void bindSession() throws SQLException {
		jdbc("delete from person");
		baseDao.bindSession();
	}

	@After
	public void unbindSession() {
		if (TransactionSynchronizationManager.hasResource(sessionFactory))
			baseDao.unbindSession();
	}

	/**
	 * Runs a statement on a connection of its own, outside the bound session.
	 * @return the first column of the first row of a query, else null
	 */
	protected static Object jdbc(String sql, Object... params) throws SQLException {
		Connection conn = ((DataSource) context.getBean("dataSource")).getConnection();
		try {
			PreparedStatement pstm = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				pstm.setObject(i + 1, params[i]);
			if (!pstm.execute())
				return null;
			ResultSet rs = pstm.getResultSet();
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			conn.close();
		}
	}

	protected static int rows() throws SQLException {
		return ((Number) jdbc("select count(*) from person")).intValue();
	}

	/**
	 * Counts the rows as the bound session's own connection sees them, its uncommitted work included.
	 */
	protected static int boundRows() throws Exception {
		ResultSet rs = baseDao.getCurrentConnection().createStatement().executeQuery("select count(*) from person");
		rs.next();
		return rs.getInt(1);
	}

	protected static Object nameOf(long id) throws SQLException {
		return jdbc("select name from person where id = ?", id);
	}

	/**
	 * Commits one person a name, with ids 1001, 1002 ... and ages 20, 21 ...
	 */
	protected static void persons(String... names) throws SQLException {
		for (int i = 0; i < names.length; i++)
			jdbc("insert into person (id, name, age) values (?, ?, ?)", 1001 + i, names[i], 20 + i);
	}

	protected static List<String> names(List people) {
		List<String> names = new ArrayList<String>();
		for (Object person : people)
			names.add(((Person) person).getName());
		return names;
	}

	protected static FilterParameter page(int pagePos, int pageSize) {
		FilterParameter filter = new FilterParameter();
		filter.setPagePos(pagePos);
		filter.setPageSize(pageSize);
		return filter;
	}
}
