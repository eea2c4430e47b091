/*
 * Unchecked wrapper for a failed RSA encrypt or decrypt step, keeping the cause.
 */
package com.talrelin.yak.exception;

/**
 * @description: 加密、解密失败
 */
public class EncryptException extends RuntimeException {

	public EncryptException(String msg, Throwable e) {
		super(msg, e);
	}
}
