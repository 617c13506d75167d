/*
 * Keeps one Hibernate session and its transaction on the current thread through Spring's
 * TransactionSynchronizationManager. Each static method looks up the "sessionFactory" bean from a
 * BeanFactory that Spring hands to an instance and that is kept in a static field. The binding is
 * keyed by that session factory, and the commit and rollback methods find the session only through
 * it. So the calls must come in order: bindSession or bindTransaction first, then beginTransaction
 * if needed, then commit or rollback, then unbindSession. The no-argument commit wraps failures in
 * DaoException, while the no-argument rollback and unbindSession print errors and return normally.
 */
package com.cyroza.dao;

import com.cyroza.dao.exception.DaoException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class DaoFactory implements BeanFactoryAware {

    public static Logger logger = Logger.getLogger(DaoFactory.class);
    
    /**
     * Static, so every instance and each static method share the factory from the latest
     * setBeanFactory call. Until Spring calls that setter it is null, and every static method
     * fails with NullPointerException at getBean.
     */
    private static BeanFactory beanFactory = null;

	/**
	 * Spring calls this because the class implements BeanFactoryAware, and it is the only place
	 * that fills the static field.
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		DaoFactory.beanFactory = beanFactory;
    }
	
	/**
	 * @描述:   获得或者创建hibernate的session,并绑定到当前线程
	 * @方法名: bindSession 
	 * @返回类型: void
	 */
	public static void bindSession() {
		logger.debug("\n\n");
        logger.debug("=================================================================");
        logger.debug("〓〓〓〓〓〓〓〓〓〓〓 开始获得或者创建hibernate session绑定到当前线程！ 〓〓〓〓〓〓〓〓〓〓〓");
        logger.debug("-----------------------------------------------------------------");
        // The cast fails with ClassCastException if the bean named "sessionFactory" is not a
        // Hibernate SessionFactory.
        SessionFactory sessionFactory = (SessionFactory)beanFactory.getBean("sessionFactory");
        logger.debug("◆◆◆绑定session时sessionfactory:"+sessionFactory);
        // With allowCreate true, this returns the session already tied to this thread for the
        // factory, or opens a new one.
        Session session = SessionFactoryUtils.getSession(sessionFactory, true);
        logger.debug("◆◆◆绑定session时session:"+session);
        SessionHolder sessionHolder = new SessionHolder(session);
        logger.debug("◆◆◆绑定session时sessionholder:"+sessionHolder);
        // Spring's bindResource throws IllegalStateException when something is already bound for
        // this factory on this thread, so calling this twice without unbindSession fails.
        TransactionSynchronizationManager.bindResource(sessionFactory, sessionHolder);
        logger.debug("▲▲▲▲▲▲▲▲▲▲ 获得或者创建hibernate session绑定到当前线程成功！ ▲▲▲▲▲▲▲▲▲▲");
	}
	
	/**
	 * @描述:   开始当前线程session的事务，没有session时新建一个
	 * @方法名: beginTransaction 
	 * @返回类型: void
	 */
	public static void beginTransaction() {
		SessionFactory sessionFactory = (SessionFactory)beanFactory.getBean("sessionFactory");
		logger.debug("◆◆◆开始事务时sessionfactory:"+sessionFactory);
		// When bindSession ran first, this returns the bound session. Otherwise it opens a fresh
		// one, and commitTransaction cannot reach that one because it looks only at the bound
		// holder.
		Session session = SessionFactoryUtils.getSession(sessionFactory, true);
		logger.debug("◆◆◆开始事务时session:"+session);
		Transaction transaction = session.beginTransaction();
		logger.debug("◆◆◆开始事务时transaction:"+transaction);
        logger.debug("▲▲▲▲▲▲▲▲▲▲ 开始绑定到当前线程的session的事务！ ▲▲▲▲▲▲▲▲▲▲");
	}
	
	/**
	 * @描述:   提交绑定到当前线程的session的事务
	 * @方法名: commitTransaction 
	 * @返回类型: void
	 * @throws DaoException 提交失败时,事务已回滚
	 */
	public static void commitTransaction() throws DaoException {
		SessionFactory sessionFactory = (SessionFactory)beanFactory.getBean("sessionFactory");
		logger.debug("◆◆◆提交事务时sessionfactory:"+sessionFactory);
		try {
			// Passing true is what makes the inner method try to commit and roll back on failure.
			commitTransaction(sessionFactory,true);
		} catch (Exception e) {
			// Any failure, checked or not, reaches the caller as a checked DaoException that keeps
			// the cause.
			throw new DaoException("提交事务失败!", e);
		}
		logger.debug("▲▲▲▲▲▲▲▲▲▲ 提交绑定到当前线程的session的事务！ ▲▲▲▲▲▲▲▲▲▲");
	}
	/**
	 * @描述:   提交绑定到指定sessionFactory的session的事务
	 * @方法名: commitTransaction
	 * @返回类型: void
	 * @param sessionFactory
	 * @throws Exception 
	 */
	public static void commitTransaction(SessionFactory sessionFactory) throws Exception{
		commitTransaction(sessionFactory,true);
	}
	/**
	 * @描述:   提交绑定到指定sessionFactory的session的事务，出错时回滚并抛出异常
	 * @方法名: commitTransaction
	 * @返回类型: void
	 * @param sessionFactory
	 * @param isException 为true时才提交事务，出错时回滚
	 * @throws Exception 
	 */
	public static void commitTransaction(SessionFactory sessionFactory, boolean isException) throws Exception{
		logger.debug("事务提交开始============");
		Transaction transaction = null;
		Session session = null;
		try {			
			// Returns null when nothing is bound for this factory, and then the method ends
			// normally without committing anything.
			SessionHolder sessionHolder = (SessionHolder)TransactionSynchronizationManager.getResource(sessionFactory);
			logger.debug("◆◆◆提交事务时sessionholder:"+sessionHolder);
			if (sessionHolder != null) {
				session = sessionHolder.getSession();
				logger.debug("◆◆◆提交事务时session:"+session);
				// With false, the method only looks up the holder and commits nothing.
				if(isException){
					transaction = session.getTransaction();
					logger.debug("◆◆◆提交事务时transaction:"+transaction+",isActive()=="+transaction.isActive());
					// Reads auto-commit from the JDBC connection under the session, because the
					// commit below runs only when the connection is not in auto-commit mode.
					boolean autoCommit=session.connection().getAutoCommit();
					logger.debug("====================>>>>>>>"+autoCommit);
					
					// A transaction that is not active, or a connection in auto-commit mode, is
					// left as it is with no error.
					if(transaction!=null && transaction.isActive() && !autoCommit){
						transaction.commit();
						transaction = null;
					}
				}
				
			}
		} catch (Exception e) {
			// Rolls back only when the caller asked for a commit, then rethrows the original
			// exception unchanged.
			if(isException){
				logger.debug("事务回滚============");
				logger.debug("◆◆◆提交事务时回滚transaction:"+transaction);
				transaction.rollback();
			}
			e.printStackTrace();
			throw e;
		}
		logger.debug("事务提交结束============");
	}

	
	/**
	 * @描述:   回滚绑定到当前线程的session的事务
	 * @方法名: rollbackTransaction 
	 * @返回类型: void
	 */
	public static void rollbackTransaction() {
		SessionFactory sessionFactory = (SessionFactory)beanFactory.getBean("sessionFactory");
		logger.debug("◆◆◆回滚事务时sessionfactory:"+sessionFactory);
		try {
			// Failures are printed and swallowed, so a caller of this overload cannot tell whether
			// the rollback happened.
			rollbackTransaction(sessionFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.debug("▲▲▲▲▲▲▲▲▲▲ 回滚绑定到当前线程的session的事务！ ▲▲▲▲▲▲▲▲▲▲");
	}
	/**
	 * @描述:   回滚绑定到指定sessionFactory的session的事务
	 * @方法名: rollbackTransaction
	 * @返回类型: void
	 * @param sessionFactory
	 * @throws Exception 
	 */
	public static void rollbackTransaction(SessionFactory sessionFactory) throws Exception{
		Transaction transaction = null;
		Session session = null;
		try {
			SessionHolder sessionHolder = (SessionHolder)TransactionSynchronizationManager.getResource(sessionFactory);
			logger.debug("◆◆◆回滚事务时sessionholder:"+sessionHolder);
			// With no holder bound there is nothing to roll back, and the method returns quietly.
			if(sessionHolder != null){
				session = sessionHolder.getSession();
				logger.debug("◆◆◆回滚事务时session:"+session);
				transaction = session.getTransaction();
				logger.debug("◆◆◆回滚事务时回滚transaction:"+transaction+",isActive()=="+transaction.isActive());
				logger.debug("◆◆◆回滚事务rollback前后清除缓存中的数据....clear...flush....");
				transaction.rollback();
				logger.debug("事务回滚成功============");		
			}
		} catch (Exception e) {
			logger.debug("事务回滚失败============");	
			e.printStackTrace();
			// After logging, the same exception is rethrown to the caller.
			throw e;
		}
	}
	
	/**
	 * @描述:   解除当前线程session的绑定并关闭session
	 * @方法名: unbindSession 
	 * @返回类型: void
	 */
	public static void unbindSession() {
		SessionFactory sessionFactory = (SessionFactory)beanFactory.getBean("sessionFactory");
		logger.debug("◆◆◆解除绑定session时sessionfactory:"+sessionFactory);
        try {
            // With a session bound, this returns that session, else it throws and opens none; the
            // binding is removed before closing it so the thread never holds a closed session.
            // Errors are printed, not rethrown.
            Session session = SessionFactoryUtils.getSession(sessionFactory, false);
            logger.debug("◆◆◆解除绑定session时session:"+session);
            unbindTransaction(sessionFactory);
            session.close();
            logger.debug("◆◆◆解除绑定session时关闭session:"+session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.debug("---------------------------------------------");
        logger.debug("〓〓〓〓〓〓〓〓〓〓〓 解除当前线程的session绑定！ 〓〓〓〓〓〓〓〓〓〓〓");
        logger.debug("=============================================");
		logger.debug("\n\n");
	}
	
	/**
	 * @描述:   获得或者创建session并开始事务，然后绑定到当前线程
	 * @方法名: bindTransaction 
	 * @返回类型: SessionFactory
	 * @throws Exception
	 */
	public static SessionFactory bindTransaction() throws Exception{
		// Does what bindSession and beginTransaction do together. It returns the factory so the
		// caller can pass it to the commit, rollback and unbind overloads that take a
		// SessionFactory.
		SessionFactory sessionFactory = (SessionFactory)beanFactory.getBean("sessionFactory");
		Session session = SessionFactoryUtils.getSession(sessionFactory, true);
		session.beginTransaction();
		SessionHolder sessionHolder = new SessionHolder(session);
		// The transaction is begun before the session is bound. As in bindSession, an existing
		// binding for this factory makes this throw.
		TransactionSynchronizationManager.bindResource(sessionFactory, sessionHolder);
		return sessionFactory;
	}
	
	/**
	 * @描述:   解除sessionFactory在当前线程上绑定的资源
	 * @方法名: unbindTransaction 
	 * @返回类型: void
	 * @param sessionFactory
	 * @throws Exception
	 */
	public static void unbindTransaction(SessionFactory sessionFactory) throws Exception{
		// Spring's unbindResource throws IllegalStateException when nothing is bound. In
		// unbindSession that is caught, so the session is then not closed.
		TransactionSynchronizationManager.unbindResource(sessionFactory);
	}

}
