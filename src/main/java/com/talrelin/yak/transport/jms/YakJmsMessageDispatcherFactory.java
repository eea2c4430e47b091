/*
 * Plugs a Yak-specific dispatcher into Mule's dispatcher factory mechanism: each create call
 * builds a new YakJmsMessageDispatcher bound to the given outbound endpoint, with no caching or
 * shared state here.
 */
package com.talrelin.yak.transport.jms;

import org.mule.api.MuleException;
import org.mule.api.endpoint.OutboundEndpoint;
import org.mule.api.transport.MessageDispatcher;
import org.mule.transport.AbstractMessageDispatcherFactory;

public class YakJmsMessageDispatcherFactory extends AbstractMessageDispatcherFactory {

    @Override
    public MessageDispatcher create(OutboundEndpoint endpoint) throws MuleException {
        return new YakJmsMessageDispatcher(endpoint);
    }

}
