/*
 * Maps a Mule interceptor invocation to the Spring transaction attribute that should apply to it.
 */
package com.talrelin.yak.transaction.interceptor;

import org.mule.api.interceptor.Invocation;
import org.springframework.transaction.interceptor.TransactionAttribute;

public interface TransactionAttributeSource {

	TransactionAttribute getTransactionAttribute(Invocation invocation);
}
