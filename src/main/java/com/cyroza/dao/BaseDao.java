/*
 * Wraps Spring's HibernateTemplate and plain JDBC behind one DAO base class, so callers get entity
 * reads and writes, HQL and native queries, and raw SQL updates, each failure logged and rethrown
 * as DaoException. Paged query methods follow one path: SQLFilter.matching merges the filter
 * parameters into the statement text, one page is fetched and detached, and a total is taken
 * either from a count query or from page arithmetic. JDBC helpers either borrow the connection of
 * the Hibernate session bound to the current Spring transaction, flushing that session first, or
 * open a fresh DataSource connection that the method commits, rolls back and closes itself. A
 * ResultSet returned by queryNativeSQL stays open until the caller passes it to closeConnection.
 */
package com.cyroza.dao;

import com.cyroza.dao.exception.DaoException;
import com.cyroza.dao.sql.SQLFilter;
import com.cyroza.dao.sql.SQLPara;
import com.cyroza.dao.vo.FilterParameter;
import com.cyroza.dao.vo.ResultParameter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.hql.classic.QueryTranslatorImpl;
import org.hibernate.transform.Transformers;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Extending HibernateDaoSupport is what supplies getHibernateTemplate() and getSessionFactory(),
 * both backed by the SessionFactory injected into the bean. BeanFactoryAware makes Spring call
 * setBeanFactory once while wiring the bean.
 */
public class BaseDao extends HibernateDaoSupport implements BeanFactoryAware{

	// 	spring 注入的BeanFactory
	protected BeanFactory context;
	/**
	 * One logger is shared by all instances. Debug timing below only reads the clock when debug is
	 * enabled, so with debug off every reported start time stays 0.
	 */
	private static Logger logger = Logger.getLogger(BaseDao.class);

	/**
	 * Spring calls this during bean setup and passes its factory, which is kept in the protected
	 * context field so subclasses can look up other beans.
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {//实现接口
		this.context = beanFactory;
	}

	//=========================================HibernateTemplate的接口包装===========================================================

	/**
	 * 通过实体主键模板和主键获取实体Hibernate对象
	 * @param entityClass  实体Hibernate对象模板
	 * @param id    主键
	 * @return 根据实体主键模板和主键获取实体Hibernate对象
	 * @throws DaoException
	 */
	public Object getById(Class entityClass, Serializable id) throws DaoException {
		// HibernateTemplate.get returns null when no row has this id, so a missing record is a
		// null result, not an exception. Any failure is rethrown with the class name and id in the
		// message.
		if (logger.isDebugEnabled()) logger.debug("获取Hibernate对象:["+ entityClass.getName() + " 主键为:" + id + "]");
		try {
			return getHibernateTemplate().get(entityClass, id);
		} catch (Exception e) {
			logger.error("获取Hibernate对象出错:["+ entityClass.getName() + " 主键为:" + id + "]", e);
			throw new DaoException("获取Hibernate对象出错:["+ entityClass.getName() + " 主键为:" + id + "]", e);
		}
	}
	/**
	 * 通过实体主键模板和主键获取实体Hibernate对象
	 * @param entityClass  实体类模板
	 * @param id 主键
	 * @return 根据实体主键模板和主键获取实体Hibernate对象
	 * @throws DaoException
	 */
	public Object load(Class entityClass, Serializable id) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("获取Hibernate对象:["+ entityClass.getName() + " 主键为:" + id + "]");
		try {
			// Unlike getById, Hibernate's load may hand back an uninitialized proxy, so a missing
			// row can surface only later, when the proxy is first touched, outside this try block.
			return getHibernateTemplate().load(entityClass, id);
		} catch (Exception e) {
			logger.error("获取Hibernate对象出错:["+ entityClass.getName() + " 主键为:" + id + "]", e);
			throw new DaoException("获取Hibernate对象出错:["+ entityClass.getName() + " 主键为:" + id + "]", e);
		}
	}

	/**
	 * 插入实体对象
	 * @param entityObj  实体Hibernate对象
	 * @return 生成的主键
	 * @throws DaoException
	 */
	public Serializable insert(Object entityObj) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("插入Hibernate对象:["+ entityObj.getClass().getName() + "]");
		try {
			// Same call as save below: the template's save inserts the object and returns the
			// identifier Hibernate generated or assigned for it.
			return getHibernateTemplate().save(entityObj);
		} catch (Exception e) {
			logger.error("插入Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
			throw new DaoException("插入Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
		}
	}
	
	/**
	 * 保存实体对象
	 * @param entityObj  实体Hibernate对象
	 * @return 生成的主键
	 * @throws DaoException
	 */
	public Serializable save(Object entityObj) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("保存Hibernate对象:["+ entityObj.getClass().getName() + "]");
		try {
			return getHibernateTemplate().save(entityObj);
		} catch (Exception e) {
			logger.error("保存Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
			throw new DaoException("保存Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
		}
	}
	/**
	 * 批量保存实体对象
	 * @param entities  实体Hibernate对象集合
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public void saveAll(Collection entities)throws DaoException {
		// A null collection is a no-op. Elements are saved one at a time, so a failure partway
		// leaves the earlier ones already saved in the session, and the exception message carries
		// the whole collection's toString.
		if (logger.isDebugEnabled()) logger.debug("批量保存或更新集合里的Hibernate对象:["+ entities + "]");
		Iterator itrEntity;
		try {
			if (entities != null) {
				itrEntity = entities.iterator();
				while (itrEntity.hasNext())
					getHibernateTemplate().save(itrEntity.next());
			}
		} catch (Exception e) {
			logger.error("批量保存或更新集合里的Hibernate对象出错:["+ entities + "]" , e);
			throw new DaoException("批量保存或更新集合里的Hibernate对象出错:["+ entities + "]", e);
		}
	}
	
	/**
	 * 更新实体对象
	 * @param entityObj  实体Hibernate对象
	 * @throws DaoException
	 */
	public void update(Object entityObj) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("更新Hibernate对象:["+ entityObj.getClass().getName() + "]");
		try {
			getHibernateTemplate().update(entityObj);
		} catch (Exception e) {
			logger.error("更新Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
			throw new DaoException("更新Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
		}
	}

	/**
	 * 保存或更新实体对象
	 * @param entity  实体Hibernate对象
	 * @throws DaoException
	 */
	public void saveOrUpdate(Object entity) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("更新或插入Hibernate对象:["+ entity.getClass().getName() + "]");
		try {
			// Hibernate picks insert or update for this object by checking its identifier against
			// the mapped unsaved value.
			getHibernateTemplate().saveOrUpdate(entity);
		} catch (Exception e) {
			logger.error("更新或插入Hibernate对象出错:["+ entity.getClass().getName() + "]" , e);
			throw new DaoException("更新或插入Hibernate对象出错:["+ entity.getClass().getName() + "]" , e);
		}
	}

	/**
	 * 批量保存或更新集合里的Hibernate对象
	 * @param entities 实体Hibernate对象集合
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public void saveOrUpdateAll(Collection entities) throws DaoException {
		try {
			// Unlike the single-object methods, this one neither debug-logs nor error-logs, so a
			// failure is reported only through the thrown DaoException.
			getHibernateTemplate().saveOrUpdateAll(entities);
		} catch (Exception e) {
			throw new DaoException("批量保存或更新集合里的Hibernate对象出错:["+ entities + "]" , e);
		}
	}

	/**
	 * 删除Hibernate对象
	 * @param entityObj 实体Hibernate对象
	 * @throws DaoException
	 */
	public void delete(Object entityObj) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("删除Hibernate对象:["+ entityObj.getClass().getName() + "]");
		try {
			getHibernateTemplate().delete(entityObj);
		} catch (Exception e) {
			logger.error("删除Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
			throw new DaoException("删除Hibernate对象出错:["+ entityObj.getClass().getName() + "]" , e);
		}
	}
	
	/**
	 * 删除Hibernate对象集合
	 * @param entities 实体Hibernate对象集合
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public void delete(Collection entities) throws DaoException {
		if (logger.isDebugEnabled()) logger.debug("删除Hibernate对象集合:["+ entities + "]");
		try {
			// The whole collection is handed to deleteAll in one call. The delete statements run
			// when the session next flushes.
			getHibernateTemplate().deleteAll(entities);
		} catch (Exception e) {
			logger.error("删除Hibernate对象集合出错:["+ entities + "]" , e);
			throw new DaoException("删除Hibernate对象集合出错:["+ entities + "]" , e);
		}
	}

	/**
	 * 根据参数Map,注入命名查询参数
	 * @param qry   数据库查询渠道
	 * @param params 参数Map
	 */
	@SuppressWarnings("unchecked") 
	private void setQueryParam(Query qry,HashMap params) throws HibernateException {
		// Every key must match a named parameter written as :name in the query text, and every
		// entry is bound, so a key the query does not declare makes Hibernate throw.
		Iterator it = params.keySet().iterator();
		while (it.hasNext()){
			String name = (String) it.next();

			Object value = params.get(name);
			// Collection values go to setParameterList so that a clause like "in (:ids)" expands
			// to one bind per element, e.g. ids=[1,2,3] becomes three placeholders.
			if(value instanceof Collection)//增加处理集合参数
			{
				qry.setParameterList(name, (Collection)value);
				// Skips the setParameter below so a collection is not bound a second time as a
				// single value.
				continue;
			}

			qry.setParameter(name, value);
		}

	}

	/**
	 * 不分页执行一个hql
	 * @param hql  查询的Hql字符串
	 * @return 根据查询的Hql字符串返回的集合
	 * @throws DaoException
	 */
	public List search(String hql) throws DaoException {
		// Passing -1 for both paging values means the full result list, since both paging checks
		// in the four-argument search need a positive maxRows.
		return search(-1,-1, hql, null);
	}
	/**
	 * 不分页，按命名参数查询
	 * @param hql
	 * @param args
	 * @return
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List search(String hql, HashMap args) throws DaoException {
		return search(-1, -1, hql, args);
	}

	/**
	 * 不分页，按单个命名参数查询
	 * @param hql
	 * @param argName
	 * @param argVal
	 * @return 查询结果集合
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List search(String hql, String argName, String argVal) throws DaoException {
		HashMap mapParam = new HashMap();
		mapParam.put(argName, argVal);
		// For example, search("from X x where x.code = :code", "code", "A1") builds the map
		// {code=A1} and runs the query without paging.
		return search(-1,-1, hql, mapParam);
	}

	/**
	 * 按条件参数分页查询Hql的执行方法
	 * @param  firstRow 游标开始
	 * @param  maxRows 最大总参数
	 * @param  hql Hql字符串
	 * @param  args 命名参数
	 * @return 返回查询的集合
	 */
	public List search(final int firstRow, final int maxRows, final String hql, final HashMap args)
	throws DaoException {
		try {
			// The callback runs inside the session the template manages, and the template's
			// execute returns whatever doInHibernate returns, here the list. The parameters are
			// final because the anonymous class reads them.
			return (List) getHibernateTemplate().execute(new HibernateCallback() {
				@SuppressWarnings("unchecked")
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					long startTime = 0;
					if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
					Query qry = session.createQuery(hql);
					// A null or empty map skips binding, so the HQL must then contain no named
					// parameters.
					if (args != null && args.size() > 0) setQueryParam(qry,args); //注入查询传入的参数.
					// The start row is applied only together with a positive page size: firstRow
					// 20 and maxRows 10 return rows 21 to 30, while firstRow 20 with maxRows -1
					// returns every row from the start.
					if (firstRow >= 0 && maxRows > 0) qry.setFirstResult(firstRow);
					if (maxRows > 0) qry.setMaxResults(maxRows);
					List lstQry = qry.list();
					if (logger.isDebugEnabled()) logger.debug("HQL查询记录{Hql=" + hql + ";参数为:args="+args+";firstRow="+firstRow+";maxRows="+maxRows+"}"
							+ " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
					return lstQry;
				}
			});

		} catch (Exception ex) {
			// The same description goes to the error log and into the DaoException, so the HQL,
			// the arguments and the paging values travel with the cause.
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("HQL查询记录出错:{Hql=" + hql + ";参数为:args="+args+";firstRow="+firstRow+";maxRows="+maxRows+"}");
			logger.error(sbuilder.toString(), ex);
			throw new DaoException(sbuilder.toString(), ex);
		}
	}

	/**
	 * 批量更新或删除记录
	 * @param  Hql Hql字符串
	 * @return 批量更新或删除的记录条数
	 */
	public Integer batchUpdate(final String Hql,final HashMap args) throws DaoException {
		try {
			// Runs an HQL update or delete; the count that executeUpdate returns comes back boxed
			// as an Integer through the template's execute.
			return (Integer) getHibernateTemplate().execute(new HibernateCallback() {
				@SuppressWarnings("unchecked")
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					long startTime = 0;
					if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
					Query qry = session.createQuery(Hql);
					if (args != null && args.size() > 0) setQueryParam(qry,args); //注入查询传入的参数.
					// This debug line is written before executeUpdate runs, so the time it reports
					// covers only creating the query and binding its parameters.
					if (logger.isDebugEnabled()) logger.debug("HQL删除记录{Hql="+Hql+";参数为:args="+args+"}" + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
					return qry.executeUpdate();
				}
			});

		} catch (Exception ex) {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("HQL执行出错:{Hql="+Hql+";参数为:="+args+"}");
			logger.error(sbuilder.toString(), ex);
			throw new DaoException(sbuilder.toString(), ex);
		}
	}

	/**
	 * 将条件列表拼成SQL的IN子句段，所有列表通过“，”分割
	 * @param  inList 拼成SQL的IN子句段
	 * @return 将条件列表拼成SQL的IN子句段的字符串
	 */
	public String makeINSQL(List<String> inList){
		// Builds a quoted IN list for SQL text. A null or empty list yields "('')" so the clause
		// stays valid and matches nothing but an empty string.
		if(inList == null || inList.isEmpty()) return "('')";//初始化为空表达式
		String insql = "(";
		String str = "";
		for(int i = 0; i < inList.size(); i++){
			str = inList.get(i);
			if(str != null) {
				// A comma is added only once a value has been written, so skipped nulls leave no
				// empty slots: ["a", null, "o'k"] gives "('a','o''k')".
				if(insql.length() > 1)//跳过null后只在两值之间加逗号
					insql = insql + "',";
				// Each single quote inside a value is doubled, so o'k is written as 'o''k' and
				// cannot end the literal early.
				insql = insql + "'" + str.replace("'", "''");//转义单引号
			}
		}
		// If every element was null the buffer is still "(", so the result falls back to "('')",
		// the same as for an empty list.
		insql = insql + (insql.length() > 1 ? "')" : "'')");//全为null时同空表达式
		return insql;
	}
	
	/**
	 * 分页查询结果
	 * @param  hql 查询的Hql
	 * @param  filterParams 分页查询条件
	 * @return 返回查询的结果参数对象
	 */
	public ResultParameter query(String hql, FilterParameter filterParams) throws DaoException
	{
		// With an empty countHql, the total for a full page comes from wrapping the translated
		// query in a count, see the else branch of the five-part query method.
		return query(hql, filterParams,"", false);
	}

	/**
	 * 分页查询结果
	 * @param  hql 查询的Hql
	 * @param  filterParams 分页查询条件
	 * @param countHql 查询分页总数的Hql
	 * @param isHQL 是否是Hql,true标识 是，false标识不是
	 * @return 返回查询的结果参数对象
	 */
	public ResultParameter query(String hql, FilterParameter filterParams,String countHql, boolean isHQL)
	throws DaoException
	{
		final ResultParameter rsParam = new ResultParameter();
		String ql = "";
		try {
			long startTime = 0;      //记录间隔时间起始点，仅Debug模式下有效。
			if (logger.isDebugEnabled()) 
				startTime = System.currentTimeMillis();

			int total = -1;//总记录数
			final SQLFilter sqlFilter = new SQLFilter();
			// The filter parameters are merged into the HQL text itself, which is why search is
			// later called with null arguments. A null from matching is treated as a rejected
			// statement.
			ql = sqlFilter.matching(hql, filterParams.getParems());
			if(ql == null)
			{
				// ql is reset to the original HQL before throwing so the error message built in
				// the catch block shows the statement that was passed in.
				ql = hql;
				throw new DaoException("SQLFilter 参数匹配只适合SELECT的语句!不适合DELETE、UPDATE操作!");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("HQL:" + hql);
				logger.debug("参数匹配后HQL: " + ql);
			}

			int firstRow = -1;
			int maxRows = -1;
			// Without paging, firstRow and maxRows stay -1 and search returns every row.
			if(filterParams.isPageQuery()){//
				firstRow = filterParams.getMinRowNumber();//游标开始读取的点
				maxRows = filterParams.getPageSize();//分页参数行数
			}
			List lstData = search(firstRow, maxRows, ql,null);

			// Each returned object is evicted from the session, so later changes the caller makes
			// to returned entities are not written back on a later flush.
			for(Object obj:lstData ){
				evitic(obj);
			}

			rsParam.setData(lstData);//实际查询出的分页集合
			// A count query runs only when the page came back full. A short page must be the last
			// one, so the total is computed: pagePos 3, pageSize 10 and 4 rows give 4 + 2 * 10 =
			// 24.
			if (filterParams.isPageQuery() && lstData.size() >= maxRows) {//分页极限情况
				if(filterParams.isPageQuery()){//
					if(countHql != null && !"".equals(countHql)){//如果被设置了countHql语句
						// The count statement goes through the same filter parameters. With isHQL
						// true it is translated to SQL, because the count runs over JDBC through
						// queryNativeSQL, which only takes SQL.
						countHql = sqlFilter.matching(countHql, filterParams.getParems());
						if(isHQL){
							countHql = hql2Sql(countHql);
						}
						// Passing false borrows the transaction's connection, or a new one if no
						// session is bound, and flushes pending session changes first. The total
						// is read from the first column of the first row.
						ResultSet rs = queryNativeSQL(countHql, null, false);
						if (rs.next()) {
							total = rs.getInt(1);
							if (logger.isDebugEnabled()) logger.debug("分页记录总数为:"+ total + "条!");
						}
						// Only the ResultSet is passed for closing here; the connection argument
						// is null.
						closeConnection(rs, null,null);
					}
					else {//如果没有定制countHql则包装原语句计数
						// The HQL is translated first because only SQL can be nested as a derived
						// table inside the count.
						String tmpSql = hql2Sql(ql);
						if (logger.isDebugEnabled()) {
							logger.debug("HQL转化前:" + ql);
							logger.debug("HQL转化后: " +  tmpSql);
						}
						// For example, "select a from t" becomes "select count(*) as countX from
						// (select a from t) tmp_count", and the total is read back through the
						// countX alias.
						String sql = "select count(*) as countX from ("+ tmpSql + ") tmp_count";
						ResultSet rs = queryNativeSQL(sql, null, false);
						if (rs.next()) {
							total = rs.getInt("countX");
							if (logger.isDebugEnabled()) logger.debug("分页记录总数为:"+ total + "条!");
						}
						closeConnection(rs, null,null);
					}
				}

			} else {
				// Also reached when paging is off: the row count is added to (pagePos - 1) *
				// pageSize, so the result depends on whatever pagePos the filter holds.
				total = lstData.size();
				int curPage = filterParams.getPagePos();
				total +=  (curPage - 1) * filterParams.getPageSize();
			}

			rsParam.setTotal(total);//数据库查询出的分页总数
			// A page position of 0 or less is reported as page 1; the native-SQL query below
			// reports pagePos unchanged.
			rsParam.setPagePos(filterParams.getPagePos() > 0 ? filterParams.getPagePos():1);//当前页
			rsParam.setPageSize(filterParams.getPageSize());//每页分页参数

			if (logger.isDebugEnabled()) logger.debug(ql + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");

		} catch (Exception e) {

			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("分页查询出错:{Hql="+ql+"}");
			logger.error(sbuilder.toString(), e);
			throw new DaoException(sbuilder.toString(), e);
		}
		return rsParam;
	}

	/**
	 * 原生的SQL查询(同SQL本地查询)可以采用模板方式参数匹配,模板符为:[属性名]的方式
	 * @param  oriSql 查询的Sql
	 * @param  filterParams 分页查询条件
	 * @param lstDwColAliasName 该参数为结果集属性映射属性的别名,对应SQL的as 别名
	 * @return 返回查询的结果参数对象
	 */
	public ResultParameter query(String oriSql, FilterParameter filterParams,
			List<String> lstDwColAliasName) throws DaoException
	{
		return query(oriSql, filterParams, lstDwColAliasName, null, "");
	}
	
	/**
	 * 原生的SQL查询(同SQL本地查询)可以采用模板方式参数匹配,模板符为:[属性名]的方式
	 * @param  oriSql 查询的Sql
	 * @param  filterParams 分页查询条件
	 * @param lstDwColAliasName 该参数为结果集属性映射属性的别名,对应SQL的as 别名
	 * @param countSql 查询分页总数的Sql
	 * @return 返回查询的结果参数对象
	 */
	public ResultParameter query(String oriSql, FilterParameter filterParams,
			List<String> lstDwColAliasName, String countSql) throws DaoException
	{
		return query(oriSql, filterParams, lstDwColAliasName, null, countSql);
	}
	
	/**
	 * 原生的SQL查询(同SQL本地查询)可以采用模板方式参数匹配,模板符为:[属性名]的方式
	 * @param  oriSql 查询的Sql
	 * @param  filterParams 分页查询条件
	 * @param lstDwColAliasName 该参数为结果集属性映射属性的别名,对应SQL的as 别名
	 * @param poClass 是数据库实体模型对象,用于映射返回的查询参数
	 * @return 返回查询的结果参数对象
	 */
	public ResultParameter query(String oriSql, FilterParameter filterParams,
			List<String> lstDwColAliasName,Class poClass) throws DaoException
	{
		return query(oriSql, filterParams, lstDwColAliasName, poClass, "");
	}
	
	/**
	 * 原生的SQL查询(同SQL本地查询)可以采用模板方式参数匹配,模板符为:[属性名]的方式
	 * @param  oriSql 查询的Sql
	 * @param  filterParams 分页查询条件
	 * @param lstDwColAliasName 该参数为结果集属性映射属性的别名,对应SQL的as 别名
	 * @param poClass 是数据库实体模型对象,用于映射返回的查询参数
	 * @param countSql 查询分页总数的Sql
	 * @return 返回查询的结果参数对象
	 */
	public ResultParameter query(String oriSql, FilterParameter filterParams,
			List<String> lstDwColAliasName,Class poClass, String countSql) throws DaoException
	{
	    final ResultParameter rsParam = new ResultParameter();
		String newSql = "";
		try {
			long startTime = 0;      //记录间隔时间起始点，仅Debug模式下有效。
			if (logger.isDebugEnabled()) 
				startTime = System.currentTimeMillis();

			int total = -1;//总记录数
			final SQLFilter sqlFilter = new SQLFilter();
			// As in the HQL variant, parameters are merged into the SQL text, and a null from
			// matching becomes a DaoException whose message shows the original SQL.
			newSql = sqlFilter.matching(oriSql, filterParams.getParems());
			if(newSql == null){
				newSql = oriSql;
				throw new DaoException("SQLFilter 参数匹配只适合SELECT的语句!不适合DELETE、UPDATE操作!");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("SQL:" + oriSql);
				logger.debug("参数匹配后SQL: " + newSql);
			}

			int firstRow = -1;
			int maxRows = -1;
			//如果是分页查询,则设置读取范围
			if(filterParams.isPageQuery()){//
				firstRow = filterParams.getMinRowNumber();//游标开始读取的点
				maxRows = filterParams.getPageSize();//分页参数行数
			}
			// Runs as a Hibernate native query on the session bound to the transaction, so this
			// method fails with DaoException when no session is bound.
			List lstData = createSQLQuery(firstRow,maxRows,newSql,lstDwColAliasName,poClass);

			// Rows are evicted as in the HQL path; with a null poClass the rows are maps built by
			// the result transformer.
			for(Object obj:lstData ){
				evitic(obj);
			}

			rsParam.setData(lstData);//实际查询出的分页集合
			// Same total rule as the HQL variant: a full page triggers a count, a short page gives
			// size + (pagePos - 1) * pageSize, e.g. 7 rows on page 2 of size 10 gives 17.
			if (filterParams.isPageQuery() && lstData.size() >= maxRows) {//分页极限情况
				if(filterParams.isPageQuery()){//
					if(countSql != null && !"".equals(countSql)){
						// The count SQL is filtered but not translated, since it is already native
						// SQL, and the total is read from its first column.
						countSql = sqlFilter.matching(countSql, filterParams.getParems());
						ResultSet rs = queryNativeSQL(countSql, null, false);
						if (rs.next()) {
							total = rs.getInt(1);
							if (logger.isDebugEnabled()) logger.debug("分页记录总数为:"+ total + "条!");
						}
						closeConnection(rs, null,null);
					}
					else {//如果没有定制countSql则包装原语句计数
						// Wraps the filtered, unpaged SQL, so the count covers every matching row
						// and not just the current page.
						String sql = "select count(*) as countX from ("+ newSql + ") tmp_count";
						ResultSet rs = queryNativeSQL(sql, null, false);
						if (rs.next()) {
							total = rs.getInt("countX");
							if (logger.isDebugEnabled()) logger.debug("分页记录总数为:"+ total + "条!");
						}
						closeConnection(rs, null,null);
					}
				}

			} else {
				total = lstData.size();
				int curPage = filterParams.getPagePos();
				total +=  (curPage - 1) * filterParams.getPageSize();
			}

			rsParam.setTotal(total);//数据库查询出的分页总数
			// Unlike the HQL variant, the page position is reported exactly as given, with no
			// clamping to 1.
			rsParam.setPagePos(filterParams.getPagePos());//当前页
			rsParam.setPageSize(filterParams.getPageSize());//每页分页参数

			if (logger.isDebugEnabled()) logger.debug(newSql + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");

		} catch (Exception e) {

			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("分页查询出错:{Hql="+newSql+"}");
			logger.error(sbuilder.toString(), e);
			throw new DaoException(sbuilder.toString(), e);
		}
		return rsParam;
	}

	/**
	 * 以Sql方式查询,对于多表关联基本建议采用as AS_名 的别名形式设计数据库查询.
	 * @param  sql 查询的SQL
	 * @param  firstRow 查询起始开始点
	 * @param  maxRows 最大查询的条数
	 * @param lstDwColAliasName 该参数为结果集属性映射属性的别名,对应SQL的as 别名
	 * @param poClass 是数据库实体模型对象,为空时结果为Map
	 * @return 返回查询的集合
	 */
	public List createSQLQuery(int firstRow,int maxRows,String sql,List<String> lstDwColAliasName, Class poClass) throws DaoException
	{
		try {

			long startTime = 0;
			if (logger.isDebugEnabled()) {
				startTime = System.currentTimeMillis();
			}

			// getCurrSession throws DaoException when no transaction-bound session exists, so this
			// query works only inside a Spring-managed transaction.
			SQLQuery sqlQuery = this.getCurrSession().createSQLQuery(sql);
			// Each name is declared as a scalar alias to read from the result. Once any scalar is
			// declared, Hibernate returns only the declared columns.
			if(lstDwColAliasName != null){
				for(String colAliasName:lstDwColAliasName){
					sqlQuery.addScalar(colAliasName);
				}
			}
			// Without a class each row becomes a Map keyed by column alias; with one, aliasToBean
			// creates an instance and sets the properties whose names match the aliases.
			if(poClass == null)
				sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			else
				sqlQuery.setResultTransformer(Transformers.aliasToBean(poClass));
			// Same paging rule as search: the start row is used only together with a positive page
			// size.
			if (firstRow >= 0 && maxRows > 0) sqlQuery.setFirstResult(firstRow);
			if (maxRows > 0) sqlQuery.setMaxResults(maxRows);
			List lstQuery = sqlQuery.list();
			if (logger.isDebugEnabled()) logger.debug("SQL查询记录{Sql="+sql+";firstRow="+firstRow+";maxRows="+maxRows+"}" + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
			return lstQuery;

		} catch (Exception ex) {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("HQL查询记录出错:{Hql="+sql+";firstRow="+firstRow+";maxRows="+maxRows+"}");
			logger.error(sbuilder.toString(), ex);
			throw new DaoException(sbuilder.toString(), ex);
		}
	}

	/**
	 * 清除Session里的所有对象.
	 */
	public void clearCache() throws DaoException{
		// Detaches every object from the session; changes not yet flushed are dropped, not
		// written.
		getHibernateTemplate().clear();
	}

	/**
	 * 从session中清除一个对象
	 * @param entity 实体Hibernate对象
	 * @throws DaoException
	 */
	public void evitic(Object entity) throws DaoException {
		// Detaches one object; later changes to it are no longer tracked or written by a flush.
		getHibernateTemplate().evict(entity);
	}

	/**
	 * 从session中清除集合里面的对象
	 * @param entityCol 实体Hibernate对象集合
	 * @throws DaoException
	 */
	public void evitc(Collection entityCol) throws DaoException {
		// Detaches each element in turn through the same template evict as evitic.
		for (Object obj:entityCol){
			getHibernateTemplate().evict(obj);
		}
	}

	/**
	 * 刷新Session中的对象,执行flush操作与数据库表同步.
	 */
	public void flush() throws DaoException{
		// Writes pending session changes to the database now instead of at commit.
		getHibernateTemplate().flush();
	}



	//============== HibernateTemplate 常用的快捷方法==============
	/**
	 * 根据实体获取所有的实体Hibernate对象
	 * @param entity 实体Hibernate对象
	 * @return 实体Hibernate对象的全部记录
	 */
	@SuppressWarnings("unchecked")
	public List findAll(Class entity) {
		// Builds "FROM " plus the fully qualified class name, so the entity must be mapped under
		// that exact name.
		return this.getHibernateTemplate().find("FROM " + entity.getName());
	}
	
	/**
	 * 采用已经写好的命名查询语句,尤其是带%条件的语句 非常适合
	 * <hibernate-mapping package="com.corp.code.po">
	 * <class name="CityPO" table="tbl_city" >
	 *    <query name="Countries"><![CDATA[
	 *		from CityPO as city
	 *		where city.cityName like 'zhou'||'%'
	 *	   ]]></query>
	 *  </class>
     *</hibernate-mapping>
	 *
	 * @param namedQuery
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List findByNamedQuery(String namedQuery) {
		// Runs a query declared by name in the mapping files; the template returns its full result
		// list.
		return this.getHibernateTemplate().findByNamedQuery(namedQuery);
	}
	
	/**
	 * 根据已经写好的命名查询语句,按条件参数查询,条件参数在命名查询的语句中是?
	 * <hibernate-mapping package="com.corp.code.po">
	 * <class name="CityPO" table="tbl_city" >
	 *    <query name="Countries"><![CDATA[
	 *		from CityPO as city
	 *		where city.cityName like 'zhou'||'%'||?
	 *	   ]]></query>
	 *  </class>
     *</hibernate-mapping>
	 * @param namedQuery
	 * @param parameter 参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List findByNamedQuery(String namedQuery,Object parameter) {
		// The single value binds to the one positional ? in the named query.
		return this.getHibernateTemplate().findByNamedQuery(namedQuery,parameter);
	}
	
	/**
	 * 采用内命名的查询方式,按条件参数查询,条件参数在命名查询的语句中是?
	 * <hibernate-mapping package="com.corp.code.po">
	 * <class name="CityPO" table="tbl_city" >
	 *    <query name="Countries"><![CDATA[
	 *		from CityPO as city
	 *		where city.cityName like 'zhou'||'%'||?
	 *	   ]]></query>
	 *  </class>
     *</hibernate-mapping>
     *
	 * @param namedQuery
	 * @param parameters
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List findByNamedQuery(String namedQuery, Object[] parameters) {
		// Array elements bind to the positional ? placeholders in order, the first element to the
		// first ?.
		return this.getHibernateTemplate().findByNamedQuery(namedQuery,parameters);
	}
	
	/**
	 * 采用查询的hql语句还是一般的正常的hql语句
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List find(String query) {
		// Runs the HQL as written, with no parameters and no paging.
		return this.getHibernateTemplate().find(query);
	}
	
	/**
	 * 采用查询的hql语句 条件参数?
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List find(String query,Object parameter) {
		// The value binds to the single positional ? in the HQL.
		return this.getHibernateTemplate().find(query,parameter);
	}
	
	/**
	 * 采用查询的hql语句 
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List find(String query,Object[] parameter) {
		// Array elements bind to the ? placeholders from left to right.
		return this.getHibernateTemplate().find(query,parameter);
	}
	//=========================================HibernateTemplate的接口包装===========================================================
	
	
	/**
	 * 根据hqL语句转换成SQL语句
	 * @param originalHql
	 * @return
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	private String hql2Sql(String originalHql) throws DaoException {
		// Uses Hibernate's classic translator, cast to the factory implementation, because
		// translation needs the mapping metadata to resolve entity and property names to tables
		// and columns. The empty map means no query substitutions are applied.
		QueryTranslatorImpl queryTranslator = new QueryTranslatorImpl(originalHql,
				originalHql, Collections.EMPTY_MAP,
				(SessionFactoryImplementor) this.getSessionFactory());
		queryTranslator.compile(Collections.EMPTY_MAP, false);
		// The compiled SQL text is what the paged HQL query nests inside its count wrapper.
		return queryTranslator.getSQLString();
	}
	
	public Session getCurrSession() throws DaoException {
		long startTime = 0;
		try
		{
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			// Spring keeps the SessionHolder bound to this factory for the current transaction; no
			// holder means no transaction-bound session.
			SessionHolder sHolder = (SessionHolder) TransactionSynchronizationManager.getResource(this.getSessionFactory());
			if(sHolder == null)
			{
				// This exception is caught by the catch below and wrapped again, so callers see
				// the outer message with this one appended.
				throw new DaoException("当前不在事务中,Session is null!");
			}
			return sHolder.getSession();
		}catch(Exception e){
			logger.error("dbkit core得到数据连接出错！", e);
			throw new DaoException("dbkit core得到数据连接出错！" + e.getMessage(), e);
		}
		finally {
			// Runs on success and on failure alike, so the elapsed time is logged even when no
			// session was found.
			if (logger.isDebugEnabled()) logger.debug(" 得到数据连接:" + "时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
		}
	}
	
	/**
	 * 从当前spring事务中得到数据库连接,不在事务中时返回null
	 * 事务连接，如果在同一个事务处理流程中重复取连接的话，将返回 同一个连接
	 * @return Connection 数据库连接
	 * @throws DaoException
	 */
	public Connection getCurrentConnection( ) throws DaoException{
		Connection conn = null;
		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			// Unlike getCurrSession, a missing holder returns null instead of throwing;
			// queryNativeSQL relies on that to fall back to a fresh connection. Within one
			// transaction, repeated calls return the same session's connection.
			SessionHolder sHolder = (SessionHolder) TransactionSynchronizationManager.getResource(this.getSessionFactory());
			if(sHolder == null)
			{
				return null;
			}
			conn = sHolder.getSession().connection();
			if (logger.isDebugEnabled()) logger.debug(" 得到当前数据连接:[" + conn + "]时间为:"
					+ (System.currentTimeMillis() - startTime ) + "毫秒!");
			return conn;
		}catch(Exception e){
			logger.error("dbkit core得到数据连接出错！", e);
			throw new DaoException("dbkit core得到数据连接出错！" + e.getMessage(), e);
		}
	}
	
	/**
	 * 强制将Vo 同步到数据库表里
	 * @throws DaoException
	 */
	private void flushVo2Db() throws DaoException{
		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			// Flushing needs the transaction's session; without one this throws. The flush pushes
			// pending entity changes so JDBC statements run next on the same connection see them.
			SessionHolder sHolder = (SessionHolder) TransactionSynchronizationManager.getResource(this.getSessionFactory());
			if(sHolder == null)
			{
				throw new DaoException("当前不在事务中,得到Connection is null!");
			}
			sHolder.getSession().flush();
			if (logger.isDebugEnabled()) logger.debug(" 数据同步时间为:"
					+ (System.currentTimeMillis() - startTime ) + "毫秒!");
		}catch(Exception e){
			logger.error("dbkit core数据同步出错！", e);
			throw new DaoException("dbkit core数据同步出错！" + e.getMessage(), e);
		}
	}
	
	/**
	 * 从数据源得到一个新的数据库连接,出错时抛出DaoException
	 * 无事务连接，每次执行该方法总是用得到新的数据库连接
	 * 该方法原则上不使用，除非特殊有业务需要
	 * @return Connection 数据库连接
	 */
	@Deprecated
	public Connection getNewConnection() throws DaoException, SQLException {
		long startTime = 0;
		Connection conn = null;
		try{
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			// Taken straight from the factory's DataSource, outside any Spring transaction, so the
			// caller owns it and must commit and close it.
			conn = SessionFactoryUtils.getDataSource(this.getSessionFactory()).getConnection();
			if (logger.isDebugEnabled()) logger.debug(" 得到新的数据连接:[" + conn + "]时间为:"
					+ (System.currentTimeMillis() - startTime ) + "毫秒!");
		}catch(Exception e){
			logger.error("dbkit core得到数据连接出错！", e);
			throw new DaoException("dbkit core得到数据连接出错！" + e.getMessage(), e);
		}
		return conn;
	}

	/**
	 *关闭结果集、预编译语句和数据库连接,传入null的对象不处理
	 */
	public void closeConnection(ResultSet rs,PreparedStatement pstm,Connection conn) throws DaoException{
		// Closes in the order result set, statement, connection, skipping nulls. Failures closing
		// the first two are only logged, so the connection close is still attempted; only a
		// connection close failure is thrown.
		try{
			if (rs != null)
				rs.close();
		}catch(Exception e){
			logger.error("ResultSet对象关闭失败 ", e);
		}
		try{
			if (pstm != null)
				pstm.close();
		}catch(Exception e){
			logger.error("PreparedStatement对象关闭失败 ", e);
		}
		try{
			if (conn != null)
				conn.close();
		}catch(SQLException sqlE){
			logger.error("BaseDao关闭连接失败!", sqlE);
			throw new DaoException("[BaseDao关闭连接失败!]", sqlE);
		}
	}

	/**
	 * 执行原生态的SQL语句，如果存在操作事务则blnTran设置为true,否则设置为false.
	 * @param sql 操作sql
	 * @param sqlPara sql的参数
	 * @param blnTran 事务管理标识
	 * @return ResultSet 结果集
	 * @throws DaoException
	 */
	public ResultSet queryNativeSQL(String sql,SQLPara sqlPara, boolean blnTran) throws DaoException{
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		StringBuilder strBuilder = new StringBuilder();
		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			// With blnTran true the statement runs on a new connection that this method owns.
			if(blnTran)
				conn = getNewConnection();
			else
			{
				// Uses the transaction's connection; when none is bound, a new connection is
				// opened and blnTran is set so the flush is skipped and the error path closes that
				// connection.
				conn = getCurrentConnection();//获取当前的spring数据连接，同一渠道的连接是唯一的
				if(conn == null)
				{
					logger.debug("当前连接为空,重新获取新的连接");
					conn = getNewConnection();
					blnTran = true;
				}
			}

			if (logger.isDebugEnabled()) logger.debug("queryNativeSQL 数据连接为:"+conn);

			pstm = conn.prepareStatement(sql);
			String paramlog = "";
			if(sqlPara != null)
				paramlog = setParameters(pstm, sqlPara);
			if (logger.isDebugEnabled()) logger.debug("执行SQL:[" + sql + "] 参数为:[" + paramlog
					+ "]");
			strBuilder.append("执行SQL:[" + sql + "] 参数为:[" + paramlog + "]");
			// Only the shared transaction connection needs a flush first, so the query sees
			// entities saved or changed through Hibernate but not yet written.
			if(!blnTran)//原生态的spring操作,同一渠道的无事务的,直接flush vo 更新到数据库
				flushVo2Db();//更新Vo数据到数据库表里的操作是原生态命令执行的一部分
			rs = pstm.executeQuery();
			if (logger.isDebugEnabled()) logger.debug(strBuilder.toString() + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");

		}catch(Exception e){
			// On failure, an owned connection is closed along with the statement; a borrowed
			// connection is left for the transaction to manage.
			if(blnTran) closeConnection(rs, pstm, conn);//出错时关闭数据连接
			else closeConnection(rs, pstm, null);
			throw new DaoException(strBuilder.toString(), e);
		}
		// On success the ResultSet is still open and the caller is responsible for closing it,
		// e.g. through closeConnection as the paged queries do.
		return rs;
	}
	
	/**
	 * 以原生SQL查询语句(同SQL本地查询)的查询方式查询出记录 @paran sql.语句中左属性名采用[]形式. 
	 * @param sql ([]形式的属性名,参见SQLPARA).
	 * @param filterParams 分页参数.
	 * @param AttrNameList 结果与属性名映射,顺序与查询结果字段一致.
	 * @return 结果查询集合封装参数.
	 * @throws DaoException
	 */
	public ResultParameter queryNativeSQL(String sql, FilterParameter filterParams,List AttrNameList) throws DaoException{
		// An empty countSql makes a full page count by wrapping the filtered SQL.
		return queryNativeSQL(sql,filterParams,AttrNameList,"");
	}
	
	/**
	 * 以原生SQL查询语句(同SQL本地查询)的查询方式查询出记录 @paran sql.语句中左属性名采用[]形式. 
	 * @param sql ([]形式的属性名,参见SQLPARA).
	 * @param filterParams 分页参数.
	 * @param AttrNameList 结果与属性名映射,顺序与查询结果字段一致.
	 * @param countSql 查询分页总记录数的sql语句.(空为按正常sql处理).
	 * @return 结果查询集合封装参数.
	 * @throws DaoException
	 */
	public ResultParameter queryNativeSQL(String sql, FilterParameter filterParams,List AttrNameList,String countSql) throws DaoException{
		final ResultParameter rsParam = new ResultParameter();
		String newsql = "";
		try {
			long startTime = 0;      //记录间隔时间起始点，仅Debug模式下有效。
			if (logger.isDebugEnabled()) 
				startTime = System.currentTimeMillis();

			final SQLFilter sqlFilter = new SQLFilter();
			newsql = sqlFilter.matching(sql, filterParams.getParems());


			if (logger.isDebugEnabled()) {
				logger.debug("参数匹配前SQL: " + sql);
				logger.debug("参数匹配后SQL: " + newsql);
			}

			int firstRow = -1;
			int maxRows = -1;
			int counttotal = 0;//总记录数
			List rslist = new ArrayList();

			{//不分页时读取全部记录
				// ROWNUM is one-based, so the zero-based minimum row is shifted by one: min row 20
				// and page size 10 give firstRow 21 and endrow 30.
				firstRow = filterParams.getMinRowNumber()+1;//游标开始读取的点
				maxRows = filterParams.getPageSize();//分页参数行数
				// Without paging the upper bound is Integer.MAX_VALUE, so only the lower bound
				// from getMinRowNumber limits the rows.
				int endrow = filterParams.isPageQuery() ? firstRow + maxRows-1 : Integer.MAX_VALUE;
				StringBuffer resultsql = new StringBuffer();//加上分页SqL
				// The inner select caps rows with ROWNUM and exposes it as rn; the outer select
				// keeps rows with rn at or above firstRow. The outer select * also returns rn, as
				// the last column.
				resultsql.append("select * from( ").append("select v6.*, rownum rn from(").append(newsql).append(" ) v6 where rownum <= "+endrow+" ").append(") where rn >= "+firstRow+" ");
				//分页查询出当前查询的记录
				ResultSet rs = queryNativeSQL(resultsql.toString(), null, false);
				Map rsmap = null;
				// Column names come from the driver's metadata, which is what the attribute names
				// are matched against below.
				ResultSetMetaData rsmd = rs.getMetaData();//得到结果集(rs)的结构信息，比如字段数、字段名等
				int numberOfColumns = rsmd.getColumnCount();//返回此 ResultSet对象中的列数
				String rsColumnName = "";//结果集列名
				String attrName= "";//配置的属性名

				// A column whose name equals an attribute name in upper case is stored under the
				// attribute's spelling: attribute "userName" and column "USERNAME" give the key
				// "userName". Other columns keep the driver's name, and in this branch the rn
				// column is stored too.
				if(AttrNameList != null && !AttrNameList.isEmpty()){//有合法的属性名集合
					while (rs.next()) {//通过循环转换rs.逐条存入map中.rs.getObject(i):返回的是位置从1开始
						// The map is sized to the column count so it holds one entry per column.
						rsmap = new HashMap(numberOfColumns);//以当前字段的数量为map的大小(略大).
						for (int r = 1; r < numberOfColumns+1; r++) {//结果中的所有属性
							rsColumnName = rsmd.getColumnName(r);
							
							for(int i = 0; i< AttrNameList.size(); i++){//转换到对应的属性集合
								attrName = (String)AttrNameList.get(i);
								if(attrName.toUpperCase().equals(rsColumnName)){
									rsColumnName = attrName;
								}
							}
							rsmap.put(rsColumnName, rs.getObject(r));
						}
						counttotal++;
						rslist.add(rsmap);
					}
				}
				else {
					while (rs.next()) {//通过循环转换rs.逐条存入map中.rs.getObject(i):返回的是位置从1开始
						rsmap = new HashMap(numberOfColumns);
						// The loop stops one column early, which leaves out the trailing rn column
						// added by the paging wrapper.
						for (int r = 1; r < numberOfColumns; r++) {//不含最后的rn列
							rsColumnName = rsmd.getColumnName(r);//得到要操作的字段名
							rsmap.put(rsColumnName, rs.getObject(r));
						}
						counttotal++;
						rslist.add(rsmap);
					}
				}
				//-----------------------------------分页查询出当前查询的记录-----------------------------------------------------------------
				
				if (filterParams.isPageQuery() && counttotal >= maxRows) {//分页极限情况
					if(countSql != null && !"".equals(countSql)){
						countSql = sqlFilter.matching(countSql, filterParams.getParems());
						ResultSet countrs = queryNativeSQL(countSql, null, false);
						if (countrs.next()) {
							counttotal = countrs.getInt(1);
							if (logger.isDebugEnabled()) logger.debug("分页记录总数为:"+ counttotal + "条!");
						}
						closeConnection(countrs, null,null);
					}
					else {//如果没有定制countSql则包装原语句计数
						// Counts over the filtered SQL without the ROWNUM wrapper, so it covers
						// every matching row.
						String countsql = "select count(*) as countX from ("+ newsql + ") tmp_count";
						ResultSet countrs = queryNativeSQL(countsql, null, false);
						if (countrs.next()) {
							counttotal = countrs.getInt("countX");
							if (logger.isDebugEnabled()) logger.debug("分页记录总数为:"+ counttotal + "条!");
						}
						closeConnection(countrs, null,null);
					}
				} else {
					int curPage = filterParams.getPagePos();
					counttotal += (curPage-1)*filterParams.getPageSize();
				}
				// The page's ResultSet is closed only after the count, since both were read within
				// this block.
				closeConnection(rs, null,null);
			}
			rsParam.setData(rslist);//实际查询出的分页集合
			rsParam.setTotal(counttotal);//数据库查询出的分页总数
			rsParam.setPagePos(filterParams.getPagePos());//当前页
			rsParam.setPageSize(filterParams.getPageSize());//每页分页参数
			if (logger.isDebugEnabled()) logger.debug(" 查询的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
		} catch (Exception e) {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("分页查询出错:{SQL="+ sql + "}");
			logger.error(sbuilder.toString(), e);
			throw new DaoException(sbuilder.toString(), e);
		}
		return rsParam;
	}
	
	/**
	 * 执行原生态的SQL语句，事务在当前渠道的连接进行.
	 * @param sql 操作sql
	 * @param sqlPara sql的参数
	 * @param blnTran 事务管理标识(不使用,总按当前连接执行)
	 * @return ResultSet 结果集
	 * @throws DaoException
	 */
	public ResultSet queryNativeSQLByCrtConn(String sql,SQLPara sqlPara, boolean blnTran) throws DaoException{
		// The flag is ignored; false is passed, so the statement runs on the transaction's
		// connection when one is bound.
		return queryNativeSQL(sql,sqlPara,false);
	}

	/**
	 * 组装预编译的SQL语句
	 * @param pstm 预编译SQL语句对象
	 * @param sqlPara sql的参数
	 * @return String 以逗号分割的参数日志
	 * @throws SQLException
	 */
	private String setParameters(PreparedStatement pstm,SQLPara sqlPara) throws SQLException
	{
		// A null or empty SQLPara binds nothing and logs an empty parameter string. Value i binds
		// to placeholder i + 1.
		if(sqlPara != null && sqlPara.size() > 0)
		{
			String paramValue;
			StringBuilder params = new StringBuilder();
			for (int i = 0; i < sqlPara.size(); i++) {
				// Binary values are logged through String.valueOf of the object getBinary returns;
				// other types are logged as their string value.
				paramValue = sqlPara.getType(i) == SQLPara.TYPE_BINARY ? String.valueOf(sqlPara.getBinary(i)) : sqlPara.getValue(i);
				if (i > 0)
					params.append(",");
				params.append(paramValue);
				if (sqlPara.getType(i) == SQLPara.TYPE_VARCHAR)//字符串
					pstm.setString(i + 1, paramValue);
				else if (sqlPara.getType(i) == SQLPara.TYPE_INTEGER) {//数值
					// A value with a decimal point is bound as a double, so "12" goes to setInt
					// and "12.5" to setDouble.
					if (sqlPara.getValue(i).indexOf(".") == -1) {
						pstm.setInt(i + 1, Integer.parseInt(paramValue));
					} else {
						pstm.setDouble(i + 1, Double.parseDouble(paramValue));
					}
				}
				else if (sqlPara.getType(i) == SQLPara.TYPE_LONG) {//长整数
					pstm.setLong(i + 1, Long.parseLong(paramValue));
				}
				else if (sqlPara.getType(i) == SQLPara.TYPE_DATETIME)//日期时间(毫秒数)
				{
					// Datetime values are millisecond counts since the epoch, converted to a
					// Timestamp.
					pstm.setTimestamp(i + 1, new Timestamp(Long.parseLong(paramValue)));
				}
				else if (sqlPara.getType(i) == SQLPara.TYPE_BINARY)//二进制
					pstm.setBinaryStream(i + 1, sqlPara.getBinary(i));
			}
			// close is called on the SQLPara after all its values are bound and before the
			// statement executes.
			sqlPara.close();
			return params.toString();
		}
		else {
			return "";
		}
	}

	/**
	 * 在当前渠道的数据库连接上执行原生态的SQL（insert or update）语句
	 *
	 * @param sql SQL语句
	 * @param strParams SQL参数
	 * @param blnTran 是否事务标识(不使用,总按当前连接执行)
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean updateSQLByCrtConn(String sql,String strParams,boolean blnTran) throws DaoException{
		// The flag is ignored; false is passed, so the statement runs on the transaction's
		// connection.
		return updateSQL(sql, strParams, false);
	}
	
	/**
	 * 执行原生态的SQL（insert or update）语句，如果需要在新的数据库连接上进行事务处理则blnTran设置为true。
	 * 
	 * @param sql  SQL语句
	 * @param strParams SQL参数
	 * @param blnTran   是否事务标识
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean updateSQL(String sql,String strParams,boolean blnTran) throws DaoException{
		boolean blnRet = false;
		Connection conn = null;
		PreparedStatement pstm = null;
		StringBuilder strBuilder = new StringBuilder();

		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			// An owned connection turns auto-commit off, so the statement is committed below or
			// rolled back in the catch block, and closed in finally.
			if(blnTran){
				conn = getNewConnection();
				conn.setAutoCommit(false);
			}
			else
				conn = getCurrentConnection();//获取当前的spring数据连接，同一渠道的连接是唯一的

			if (logger.isDebugEnabled()) logger.debug(" batchUpdateSQL 数据连接为:"+conn);

			pstm = conn.prepareStatement(sql);
			// The one string binds to the first placeholder; null means nothing is bound.
			if (strParams != null )
				pstm.setString(1, strParams);

			if (logger.isDebugEnabled()) logger.debug("执行SQL:[" + sql + "] 参数为:[" + strParams + "]");
			strBuilder.append("执行SQL:[" + sql + "] 参数为:[" + strParams + "]" );
			// The flush runs before execute so the statement sees pending Hibernate changes on the
			// same connection.
			if(!blnTran)//原生态的spring操作,同一渠道的无事务的,直接flush vo 更新到数据库
				flushVo2Db();//更新Vo数据到数据库表里的操作是原生态命令执行的一部分

			pstm.execute();

			if(blnTran)
				conn.commit();

			blnRet = true;
			if (logger.isDebugEnabled()) logger.debug(strBuilder.toString() + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
		}catch(Exception e){
			if(blnTran)
			{
				try {
					conn.rollback();
				} catch (Exception ex) {
					logger.error("事务回滚失败 ", ex);
				}
			}
			logger.error(strBuilder.toString(), e);
			throw new DaoException(strBuilder.toString(), e);
		}finally{
			// The statement is closed on every path; the connection only when this method opened
			// it.
			if(blnTran) closeConnection(null, pstm, conn);//关闭数据连接
			else closeConnection(null, pstm, null);
			strBuilder = null;
		}
		return blnRet;
	}
	
	/**
	 * 执行原生态的SQL语句 ，insert or update
	 * 在当前渠道的连接上进行处理
	 *
	 * @param sql 操作Sql
	 * @param strParams 操作参数数组
	 * @param blnTran 事务管理标识(不使用,总按当前连接执行)
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean updateSQLByCrtConn(String sql,String[] strParams,boolean blnTran) throws DaoException{
		return updateSQL(sql, strParams, false);
	}
	
	/**
	 * 执行原生态的SQL语句 ，insert or update
	 * 如果blnTran为true则在新事务处理流程中进行的事务处理
	 *
	 * @param sql 操作Sql
	 * @param strParams 操作参数数组
	 * @param blnTran 事务管理标识
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean updateSQL(String sql,String[] strParams,boolean blnTran) throws DaoException{
		boolean blnRet = false;
		Connection conn = null;
		PreparedStatement pstm = null;
		StringBuilder strBuilder = new StringBuilder();

		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			if(blnTran){
				conn = getNewConnection();
				conn.setAutoCommit(false);
			}
			else
				conn = getCurrentConnection();//获取当前的spring数据连接，同一渠道的连接是唯一的

			if (logger.isDebugEnabled()) logger.debug(" batchUpdateSQL 数据连接为:"+conn);

			pstm = conn.prepareStatement(sql);
			// Strings bind to placeholders in order. The log text is built only when parameters
			// exist, so without them the error message is empty.
			if (strParams != null && strParams.length > 0){
				strBuilder.append("执行SQL:[" + sql + "] 参数为:[");
				for (int i = 0; i < strParams.length; i++) {
					pstm.setString(i + 1, strParams[i]);
					strBuilder.append(strParams[i]);
					if(i < strParams.length -1)
						strBuilder.append(",");
				}
				strBuilder.append("]" );

				if (logger.isDebugEnabled()) logger.debug(strBuilder.toString());
			}
			// As in the single-parameter updateSQL, pending session changes are flushed before the
			// statement runs on the borrowed connection.
			if(!blnTran)//原生态的spring操作,同一渠道的无事务的,直接flush vo 更新到数据库
				flushVo2Db();//更新Vo数据到数据库表里的操作是原生态命令执行的一部分

			pstm.execute();

			if(blnTran)
				conn.commit();

			blnRet = true;
			if (logger.isDebugEnabled()) logger.debug(strBuilder.toString() + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
		}catch(Exception e){
			if(blnTran)
			{
				try {
					conn.rollback();
				} catch (Exception ex) {
					logger.error("事务回滚失败 ", ex);
				}
			}
			logger.error(strBuilder.toString(), e);
			throw new DaoException(strBuilder.toString(), e);
		}finally{
			// Only a connection this method opened is closed here; a borrowed one stays open for
			// its transaction.
			if(blnTran) closeConnection(null, pstm, conn);//关闭数据连接
			else closeConnection(null, pstm, null);
			strBuilder = null;
		}
		return blnRet;
	}

	/**
	 * 在当前渠道的连接上执行批量操作的原生SQL，insert or update
	 *
	 * @param sql 操作Sql
	 * @param lstParams 操作参数数组列表
	 * @param blnTran 事务管理标识(不使用,总按当前连接执行)
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean batchUpdateSQLByCrtConn(String sql,ArrayList<SQLPara> lstParams,boolean blnTran) throws DaoException{
		// The flag is ignored; false is passed, so the batch runs on the transaction's connection.
		return batchUpdateSQL(sql,lstParams,false);
	}
	
	/**
	 * 批量操作的原生SQL，insert or update
	 * 如果blnTran为true则在新的数据库连接上进行事务处理
	 *
	 * @param sql 操作Sql
	 * @param lstParams 操作参数数组列表
	 * @param blnTran 事务管理标识
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean batchUpdateSQL(String sql,ArrayList<SQLPara> lstParams,boolean blnTran) throws DaoException{
		boolean blnRet = false;
		Connection conn = null;
		PreparedStatement pstm = null;
		StringBuilder strBuilder = new StringBuilder();

		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			if(blnTran){
				conn = getNewConnection();
				conn.setAutoCommit(false);
			}
			else
				conn = getCurrentConnection();//获取当前的spring数据连接，同一渠道的连接是唯一的

			if (logger.isDebugEnabled()) logger.debug(" batchUpdateSQL 数据连接为:"+conn);

			pstm = conn.prepareStatement(sql);
			// Each SQLPara is bound and added as one batch entry, and all entries run in one
			// executeBatch. An empty list runs a batch with no entries.
			if (lstParams != null ){
				String paramlog = "";
				for (int index = 0; index < lstParams.size(); index++) {
					paramlog = this.setParameters(pstm, lstParams.get(index));
					if (logger.isDebugEnabled())
						logger.debug("执行SQL:[" + sql + "] 参数为:[" + paramlog + "]");
					// The log accumulates one "execute SQL" entry per batch element, so the error
					// message lists every parameter set.
					strBuilder.append("执行SQL:[" + sql + "] 参数为:[" + paramlog + "]");
					pstm.addBatch();
				}

				if(!blnTran)//原生态的spring操作,同一渠道的无事务的,直接flush vo 更新到数据库
					flushVo2Db();//更新Vo数据到数据库表里的操作是原生态命令执行的一部分

				pstm.executeBatch();
			}
			else{
				if (logger.isDebugEnabled()) logger.debug("执行SQL:[" + sql + "] 参数为:[]" );
				strBuilder.append("执行SQL:[" + sql + "] 参数为:[]" );
				if(!blnTran)//原生态的spring操作,同一渠道的无事务的,直接flush vo 更新到数据库
					flushVo2Db();//更新Vo数据到数据库表里的操作是原生态命令执行的一部分
				pstm.executeUpdate();
			}
			// Only an owned connection is committed here; a borrowed connection's writes commit
			// with its transaction.
			if(blnTran)
				conn.commit();

			blnRet = true;
			if (logger.isDebugEnabled()) logger.debug(strBuilder.toString() + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");
		}catch(Exception e){
			if(blnTran)
			{
				try {
					conn.rollback();
				} catch (Exception ex) {
					logger.error("事务回滚失败 ", ex);
				}
			}
			logger.error(strBuilder.toString(), e);
			throw new DaoException(strBuilder.toString(), e);
		}finally{
			if(blnTran) closeConnection(null, pstm, conn);//关闭数据连接
			else closeConnection(null, pstm, null);
			strBuilder = null;
		}
		return blnRet;
	}


	//--------------------------多条原生态SQL语句的执行,即事务处理操作,如果事务处理,blnTran传入true---------------------------------//
	
	/**
	 * 批量执行原生态的SQL语句 ，insert or update,输入参数必须匹配.
	 * @param lstSql 操作sql列表
	 * @param lstParams 操作参数数组列表
	 * @param blnTran 事务管理标识(不使用,总按当前连接执行)
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean batchUpdateMultiSQLByCrtConn(ArrayList<String> lstSql,ArrayList<SQLPara> lstParams,boolean blnTran) throws DaoException,SQLException{
		// The flag is ignored; false is passed, so the statements run on the transaction's
		// connection.
		return batchUpdateMultiSQL(lstSql,lstParams,false);
	}
	
	/**
	 * 批量执行原生态的SQL语句 ，insert or update,输入参数必须匹配.
	 * 如果blnTran为true则在新事务处理流程中进行的事务处理
	 * @param lstSql 操作sql列表
	 * @param lstParams 操作参数数组列表
	 * @param blnTran 事务管理标识
	 * @return boolean
	 * @throws DaoException
	 */
	public boolean batchUpdateMultiSQL(ArrayList<String> lstSql,ArrayList<SQLPara> lstParams,boolean blnTran) throws DaoException,SQLException{
		boolean blnRet = false;
		Connection conn = null;
		PreparedStatement pstm = null;
		StringBuilder strBuilder = new StringBuilder();
		try{
			long startTime = 0;
			if (logger.isDebugEnabled()) startTime = System.currentTimeMillis();
			if(blnTran){
				conn = getNewConnection();
				conn.setAutoCommit(false);
			}
			else
				conn = getCurrentConnection();//获取当前的spring数据连接，同一渠道的连接是唯一的
			/*
			 * 每次sql根据输入参数到数据库中继续操作；
			 */
			for (int index = 0; index < lstSql.size(); index++){
				String tSql = lstSql.get(index);

				// Closes the previous statement before preparing the next; on the first pass the
				// statement is still null and nothing is closed.
				closeConnection(null, pstm, null);//关闭上一条语句
				pstm = conn.prepareStatement(tSql);

				String paramlog = "";
				// Parameters are matched to statements by index; a statement whose index has no
				// SQLPara runs with no bindings.
				if(lstParams != null && lstParams.size() > index)
					paramlog = this.setParameters(pstm, lstParams.get(index));

				if (logger.isDebugEnabled()) logger.debug("执行SQL:[" + tSql + "] 参数为:[" + paramlog + "]");
				strBuilder.append("执行SQL:[" + tSql + "] 参数为:[" + paramlog + "]" );
				// The session is flushed before each statement on the borrowed connection, not
				// once for the whole list.
				if(!blnTran)//原生态的spring操作,同一渠道的无事务的,直接flush vo 更新到数据库
					flushVo2Db();//更新Vo数据到数据库表里的操作是原生态命令执行的一部分
				pstm.executeUpdate();
			}
			// With an owned connection every statement commits together here, so a failure in any
			// one rolls them all back in the catch block.
			if(blnTran)
			{
				conn.commit();
			}

			blnRet = true;
			if (logger.isDebugEnabled()) logger.debug(strBuilder.toString() + " 的执行时间为:" + (System.currentTimeMillis() - startTime ) + "毫秒!");

		}catch(Exception e){
			if(blnTran)
				conn.rollback();
			logger.error(strBuilder.toString(), e);
			throw new DaoException(strBuilder.toString(), e);
		}finally{
			if(blnTran) closeConnection(null, pstm, conn);//关闭数据连接
			else closeConnection(null, pstm, null);
			strBuilder = null;
		}
		return blnRet;
	}


	/**
	 * This and the next four methods forward to static DaoFactory methods with no added logic.
	 */
	public void bindSession(){
		DaoFactory.bindSession();
	}

	public void unbindSession(){
		DaoFactory.unbindSession();
	}

	public void beginTransaction(){
		DaoFactory.beginTransaction();
	}

	public void commitTransaction() throws DaoException{
		DaoFactory.commitTransaction();
	}

	public void rollbackTransaction(){
		DaoFactory.rollbackTransaction();
	}

	public static void main(String[] args) throws ClassNotFoundException,
	SQLException {
	}
}
