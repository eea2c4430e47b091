package com.talrelin.yak.exception;

import org.mule.api.ExceptionPayload;

/**
 * @description: 异常工具类
 */
public class YakExceptionUtil {
	
	/**
	 * 从异常中找到 Yark中的异常
	 * @param ep
	 * @return Throwable 
	 */
	public static Throwable findYarkException(ExceptionPayload ep) {

		// Returns null for a null payload; when no YakException is in the chain, the outermost
		// exception is returned.
		if (null == ep) {
			return null;
		}
		Throwable tmpException = ep.getException();

		Throwable yarkException = YakExceptionUtil
				.findYarkException(tmpException);

		// 如果没有指定异常的统一接口，就是用最外面包装好的。
		if (yarkException == null) {
			return tmpException;
		}
		return yarkException;
	}

	/**
	 * 从一个Exception 中递归的找到Yark 中的异常，找不到时返回null
	 * 
	 * @param e
	 * @return
	 */
	public static Throwable findYarkException(Throwable e) {
		// Walks the cause chain and returns the first YakException, or null when none is found. A
		// cyclic cause chain would recurse without end.
		if (null == e) {
			return null;
		}

		if (e instanceof YakException) {
			// 就是Yark异常，返回。
			return e;
		} else {

			return findYarkException(e.getCause());
		}
	}
}
