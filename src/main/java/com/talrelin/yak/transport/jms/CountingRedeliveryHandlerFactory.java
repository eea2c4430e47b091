/*
 * Hands out one shared CountingRedeliveryHandler, built lazily on the first create call and
 * returned to every later caller. The AtomicReference with compareAndSet means that when several
 * threads race on the first call, only one instance is stored and all of them get that same
 * instance.
 */
package com.talrelin.yak.transport.jms;

import java.util.concurrent.atomic.AtomicReference;

import org.mule.transport.jms.CountingRedeliveryHandler;
import org.mule.transport.jms.RedeliveryHandler;
import org.mule.transport.jms.RedeliveryHandlerFactory;

public class CountingRedeliveryHandlerFactory implements RedeliveryHandlerFactory {

    protected AtomicReference<RedeliveryHandler> handler = new AtomicReference<RedeliveryHandler>(null);
    /* (non-Javadoc)
     * @see org.mule.transport.jms.RedeliveryHandlerFactory#create()
     */
    public RedeliveryHandler create() {
        RedeliveryHandler result;
        if (handler.get() == null){
            CountingRedeliveryHandler newInstance = new CountingRedeliveryHandler();
            // The swap fails if another thread stored its handler after the null check above; this
            // newInstance is then dropped and the stored one is returned instead.
            boolean ok = handler.compareAndSet(null, newInstance);
            if (!ok ){
                result = handler.get();
            }else{
                result = newInstance;
            }
        }else{
            result = handler.get();
        }
        return result;
    }

}
