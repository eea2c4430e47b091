/*
 * Default timeout handling for synchronous replies: it never returns a message, and each call
 * throws a RoutingException built from the message and endpoint.
 */
package com.talrelin.yak.router;

import org.mule.api.MuleMessage;
import org.mule.api.MuleSession;
import org.mule.api.endpoint.ImmutableEndpoint;
import org.mule.api.routing.RoutingException;

public class DefaultJMSResponseTimeOutHandler implements
		IJMSResponseTimeOutHandler {
	public MuleMessage handler(MuleMessage message, MuleSession session,
			ImmutableEndpoint endpoint) throws RoutingException {
		throw new RoutingException(message, endpoint);
	}
}
