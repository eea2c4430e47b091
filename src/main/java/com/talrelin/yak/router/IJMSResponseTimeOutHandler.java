/*
 * Contract for what a synchronous send yields when no reply arrives; the returned message, or a
 * thrown RoutingException, takes the reply's place.
 */
package com.talrelin.yak.router;

import org.mule.api.MuleMessage;
import org.mule.api.MuleSession;
import org.mule.api.endpoint.ImmutableEndpoint;
import org.mule.api.routing.RoutingException;

public interface IJMSResponseTimeOutHandler {
	public MuleMessage handler(MuleMessage message, MuleSession session,
			ImmutableEndpoint endpoint) throws RoutingException;
}
