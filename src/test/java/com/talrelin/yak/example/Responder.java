package com.talrelin.yak.example;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

/**
 * The example's JMS peer (user code): answers a request with "reply:" and the request.
 */
public class Responder implements Callable {

    /**
     * The answer is "reply:" plus the request text, e.g. "x" gives "reply:x".
     */
    public Object onCall(MuleEventContext p_eventContext) throws Exception {
        return "reply:" + p_eventContext.getMessageAsString();
    }
}
