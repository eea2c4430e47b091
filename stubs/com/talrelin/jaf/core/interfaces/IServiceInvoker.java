/*
 * Stand-in for the JAF framework's IServiceInvoker: one link of an invoker chain.
 */
package com.talrelin.jaf.core.interfaces;

public interface IServiceInvoker {

    IServiceResponse invoke(IServiceRequest p_request);
}
