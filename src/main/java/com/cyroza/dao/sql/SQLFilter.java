/*
 * Fills each bracketed marker in a select or from statement from a parameter map, and cuts out the
 * condition of each marker that has no value. One matcher walks a StringBuilder that is edited in
 * place, and the scan position moves past each replacement or back to each cut.
 */
package com.cyroza.dao.sql;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查询语句(SQL或HQL)的模板参数匹配,模板符为[属性名]。
 * 有值的模板符换成该值：数值照写,其它加单引号,值中的单引号转义为两个;
 * 没有值(没有、null或"")的模板符连同它的条件一起去掉：从它前面的and/or到下一个and/or、order by、group by或语句结尾,
 * 所以可选条件要写在一个固定条件之后,如 where 1=1 and name = [name]。
 */
public class SQLFilter {

	private static final Pattern MARKER = Pattern.compile("\\[([^\\[\\]]+)\\]");

	private static final Pattern CONDITION_START = Pattern.compile("\\b(and|or)\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern CONDITION_END = Pattern.compile("\\b(and|or|order\\s+by|group\\s+by)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * 用参数替换查询语句中的模板符
	 * @param ql 查询语句
	 * @param params 模板参数,键为属性名
	 * @return 匹配后的语句;不是查询语句(select或from开头)时返回null
	 */
	public String matching(String ql, HashMap params) {
		// Only the first word decides, in any case; an empty statement gives an empty word and so
		// null.
		String firstWord = ql.trim().split("\\s+")[0].toLowerCase();
		if (!"select".equals(firstWord) && !"from".equals(firstWord))
			return null;

		StringBuilder sql = new StringBuilder(ql);
		Matcher marker = MARKER.matcher(sql);
		int pos = 0;
		// find(pos) resets the matcher, so each search sees the text as already edited.
		while (marker.find(pos)) {
			int markerStart = marker.start();
			int markerEnd = marker.end();
			Object value = params == null ? null : params.get(marker.group(1));
			// Only null or an empty String count as no value; a Number 0 is still written.
			if (value != null && !"".equals(value)) {
				String literal = value instanceof Number ? value.toString()
						: "'" + value.toString().replace("'", "''") + "'";//转义单引号
				sql.replace(markerStart, markerEnd, literal);
				// Resuming after the literal keeps brackets inside a value, as in 'O''Hara [age]',
				// from being read as markers.
				pos = markerStart + literal.length();
			} else {//去掉没有值的条件
				int start = markerStart;
				// The last and/or before the marker starts the cut; with none, the cut starts at
				// the marker itself.
				Matcher before = CONDITION_START.matcher(sql).region(0, markerStart);
				while (before.find())
					start = before.start();
				Matcher after = CONDITION_END.matcher(sql);
				// E.g. "where 1=1 AND name = [name] group by age" loses "AND name = [name] " and
				// keeps "group by age".
				int end = after.find(markerEnd) ? after.start() : sql.length();
				sql.delete(start, end);
				pos = start;
			}
		}
		return sql.toString();
	}
}
