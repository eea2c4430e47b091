/*
 * Stand-in for the JAF framework's NullInvokerException: an interceptor has no next invoker.
 */
package com.talrelin.jaf.core.invoker.aop.interceptor;

public class NullInvokerException extends RuntimeException {

    public NullInvokerException(String p_message) {
        super(p_message);
    }
}
