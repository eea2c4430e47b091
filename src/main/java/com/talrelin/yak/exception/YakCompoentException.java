/*
 * Checked exception for component failures; it does not implement YakException, so
 * YakExceptionUtil's cause search passes over it.
 */
package com.talrelin.yak.exception;

/**
 * @description: Mule component 自定义异常
 */
public class YakCompoentException extends Exception {

	public YakCompoentException() {
		super();
	}

	public YakCompoentException(String msg) {
		super(msg);
	}

	public YakCompoentException(String msg, Throwable e) {
		super(msg, e);
	}
}
