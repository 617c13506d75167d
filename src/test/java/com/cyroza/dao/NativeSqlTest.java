/*
 * Exercises BaseDao's native SQL paths: single and batch updates, multi-statement batches, IN-list
 * building, typed SQLPara binding, and native queries whose open ResultSet the caller must close.
 * The flag passed last picks between running on the bound connection inside its transaction
 * (false) and committing on a new connection (true), as the visible row counts show.
 */
package com.cyroza.dao;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import com.cyroza.dao.exception.DaoException;
import com.cyroza.dao.sql.SQLPara;

import org.junit.Test;

public class NativeSqlTest extends DaoTestCase {

	private static final String INSERT = "insert into person (id, name) values (?, ?)";

	/**
	 * The id is bound as a long; the name uses add's default type.
	 */
	private static SQLPara person(String id, String name) {
		SQLPara para = new SQLPara();
		para.add(id, SQLPara.TYPE_LONG);
		para.add(name);
		return para;
	}

	/**
	 * Returns an ArrayList, the type the batch methods are called with here.
	 */
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	@Test
	public void updateSqlRunsOnTheBoundConnectionOrCommitsOnANewOne() throws Exception {
		persons("Ann", "Ben", "Cal");
		baseDao.beginTransaction();
		assertTrue(baseDao.updateSQL("delete from person where name = ?", "Ann", false));
		assertTrue(baseDao.updateSQLByCrtConn("delete from person where name = ?", "Ben", false));
		assertTrue(baseDao.updateSQL("update person set name = ? where name = ?", new String[] {"Cid", "Cal"}, false));
		assertTrue(baseDao.updateSQLByCrtConn("update person set age = ? where name = ?", new String[] {"40", "Cid"}, false));
		// Inside the transaction, Ann and Ben are gone and Cal became Cid, so the bound connection
		// sees 1 row.
		assertEquals(1, boundRows());
		baseDao.rollbackTransaction();
		// Rollback undoes all four statements, ByCrtConn ones included.
		assertEquals(3, boundRows());
		assertEquals("Cal", nameOf(1003));

		// With true, each statement commits at once, so the separate connection in rows() sees it.
		assertTrue(baseDao.updateSQL("delete from person where name = ?", "Ann", true));
		assertTrue(baseDao.updateSQL("update person set name = ? where name = ?", new String[] {"Bob", "Ben"}, true));
		assertEquals(2, rows());
		assertEquals("Bob", nameOf(1002));

		// A null String runs the statement with no parameters.
		assertTrue(baseDao.updateSQL("update person set age = null", (String) null, true));// no parameter
		assertNull(jdbc("select max(age) from person"));
		// An empty array also means no parameters.
		assertTrue(baseDao.updateSQL("delete from person", new String[0], true));
		assertEquals(0, rows());
	}

	@Test
	public void batchUpdateSqlRunsEachRowOfParameters() throws Exception {
		// The INSERT runs once for each SQLPara in the list.
		assertTrue(baseDao.batchUpdateSQL(INSERT, list(person("1", "Ann"), person("2", "Ben")), true));
		assertTrue(baseDao.batchUpdateSQLByCrtConn(INSERT, list(person("3", "Cal")), false));
		assertEquals(3, rows());
		// A null list runs the statement once without parameters, emptying the table.
		assertTrue(baseDao.batchUpdateSQL("delete from person", null, false));
		assertEquals(0, rows());
	}

	@Test
	public void multiSqlCommitsAllOrRollsBackAll() throws Exception {
		// The i-th statement is run with the i-th SQLPara: insert id 1, then rename it to Amy.
		ArrayList<String> sqls = list(INSERT, "update person set name = ? where id = ?");
		SQLPara rename = new SQLPara();
		rename.add("Amy");
		rename.add("1", SQLPara.TYPE_LONG);
		assertTrue(baseDao.batchUpdateMultiSQL(sqls, list(person("1", "Ann"), rename), true));
		assertEquals("Amy", nameOf(1));
		assertTrue(baseDao.batchUpdateMultiSQLByCrtConn(list(INSERT), list(person("2", "Ben")), false));
		assertEquals(2, rows());

		try {
			// Both inserts use key 3, so the second fails; the count staying 2 shows the first was
			// undone too.
			baseDao.batchUpdateMultiSQL(list(INSERT, INSERT), list(person("3", "Cal"), person("3", "Cid")), true);
			fail("the second insert repeats the key");
		} catch (DaoException expected) {
		}
		assertEquals(2, rows());
	}

	@Test
	public void makeInSqlQuotesEachValue() {
		// Each value is quoted and its single quotes doubled.
		assertEquals("('a','b''c')", baseDao.makeINSQL(Arrays.asList("a", "b'c")));
		// An empty list still gives a valid "('')".
		assertEquals("('')", baseDao.makeINSQL(new ArrayList<String>()));
	}

	@Test
	public void sqlParaKeepsTypedValuesInOrder() {
		SQLPara para = new SQLPara();
		para.add("a");
		para.add("5", SQLPara.TYPE_INTEGER);
		assertEquals(2, para.size());
		assertEquals("5", para.getValue(1));
		assertEquals(SQLPara.TYPE_INTEGER, para.getType(1));
		assertEquals("共2个参数：paraValue=a,type=0 ;paraValue=5,type=1 ;", para.getParaAsString());
		para.clear();
		para.add("b", SQLPara.TYPE_LONG);
		assertEquals(1, para.size());
		assertEquals("b", para.getValue(0));
		assertEquals(SQLPara.TYPE_LONG, para.getType(0));
	}

	@Test
	public void nativeQueryBindsTypedParameters() throws Exception {
		persons("Ann", "Ben");
		// The first parameter is typed as a datetime built from a millisecond string, the others
		// as text, integer and long.
		String sql = "select name, cast(? as timestamp) from person where name = ? and age = ? and id = ?";
		long now = System.currentTimeMillis();
		SQLPara para = new SQLPara();
		para.add(String.valueOf(now), SQLPara.TYPE_DATETIME);
		para.add("Ben");
		para.add("21", SQLPara.TYPE_INTEGER);
		para.add("1002", SQLPara.TYPE_LONG);
		ResultSet rs = baseDao.queryNativeSQL(sql, para, true);
		assertTrue(rs.next());
		assertEquals("Ben", rs.getString(1));
		// The timestamp round-trips to the same milliseconds.
		assertEquals(now, rs.getTimestamp(2).getTime());
		// The ResultSet comes back open; the caller closes it, its statement and its connection.
		baseDao.closeConnection(rs, (PreparedStatement) rs.getStatement(), rs.getStatement().getConnection());

		para = new SQLPara();
		para.add("1001", SQLPara.TYPE_LONG);
		rs = baseDao.queryNativeSQLByCrtConn("select name from person where id = ?", para, false);
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString(1));
		// Null statement and connection are accepted here.
		baseDao.closeConnection(rs, null, null);
	}

	@Test
	public void binaryParameterIsWrittenAndReadBack() throws Exception {
		jdbc("create table if not exists document (id number(19) primary key, body blob)");
		jdbc("delete from document");
		// The bytes include 0 and 255 to check that the full byte range survives.
		byte[] bytes = {0, 1, 2, (byte) 255, 'x'};
		SQLPara para = new SQLPara();
		para.add("1", SQLPara.TYPE_LONG);
		// The stream is bound as the second parameter, after the long id.
		para.addBinary(new ByteArrayInputStream(bytes));
		assertTrue(baseDao.batchUpdateSQL("insert into document (id, body) values (?, ?)", list(para), false));
		ResultSet rs = baseDao.queryNativeSQL("select body from document", null, false);
		assertTrue(rs.next());
		assertArrayEquals(bytes, rs.getBytes(1));
		baseDao.closeConnection(rs, null, null);
	}
}
