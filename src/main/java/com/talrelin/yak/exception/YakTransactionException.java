/*
 * Checked transaction exception that also carries the YakException marker type.
 */
package com.talrelin.yak.exception;

/**
 * @description: 事务处理异常
 */
public class YakTransactionException extends Exception implements YakException {

	public YakTransactionException(String msg, Throwable e) {
		super(msg, e);
	}
}
