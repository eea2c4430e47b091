/*
 * Stand-in for the JAF framework's ITransactionAttributeSource: the transaction attribute of a request.
 */
package com.talrelin.jaf.core.invoker.transation;

import com.talrelin.jaf.core.interfaces.IServiceRequest;

import org.springframework.transaction.interceptor.TransactionAttribute;

public interface ITransactionAttributeSource {

    TransactionAttribute getTransactionAttribute(IServiceRequest p_request);
}
