/*
 * JMS dispatcher that currently adds nothing to the Mule JmsMessageDispatcher it extends.
 */
package com.talrelin.yak.transport.jms;

import org.mule.api.endpoint.OutboundEndpoint;
import org.mule.transport.jms.JmsMessageDispatcher;

/**
 * Yak的JMS消息发送器，由YakJmsMessageDispatcherFactory创建。
 */
public class YakJmsMessageDispatcher extends JmsMessageDispatcher {

    public YakJmsMessageDispatcher(OutboundEndpoint endpoint) {
        super(endpoint);
    }

}
