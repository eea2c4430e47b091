/*
 * Stand-in for the JAF framework's IInterceptor: marks an invoker that wraps the next one.
 */
package com.talrelin.jaf.core.invoker.aop;

public interface IInterceptor {
}
