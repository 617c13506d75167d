/*
 * Checked exception of the data layer, which can carry a message and a cause.
 */
package com.cyroza.dao.exception;

/**
 * 数据访问层抛出的异常
 *
 */
public class DaoException extends Exception{
	public DaoException(String errorMsg, Exception excep) {
		super(errorMsg,excep);
	}
	public DaoException(String errorMsg) {
		super(errorMsg);
	}	
}
