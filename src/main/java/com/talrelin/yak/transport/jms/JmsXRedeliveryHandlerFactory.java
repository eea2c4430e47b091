/*
 * Supplies a new JmsXRedeliveryHandler on every create call, so no handler instance or state is
 * shared between callers.
 */
package com.talrelin.yak.transport.jms;

import org.mule.transport.jms.JmsXRedeliveryHandler;
import org.mule.transport.jms.RedeliveryHandler;
import org.mule.transport.jms.RedeliveryHandlerFactory;

public class JmsXRedeliveryHandlerFactory implements RedeliveryHandlerFactory {

    public RedeliveryHandler create() {
        return new JmsXRedeliveryHandler();
    }

}
