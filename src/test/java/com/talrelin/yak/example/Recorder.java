/*
 * Keeps the payload of each message this Mule component receives in a static queue for tests to
 * poll, and returns the incoming message itself as the reply.
 */
package com.talrelin.yak.example;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

/**
 * The example's MDB target (user code): keeps what it receives.
 */
public class Recorder implements Callable {

    public static final BlockingQueue<Object> RECEIVED = new LinkedBlockingQueue<Object>();

    public Object onCall(MuleEventContext p_eventContext) throws Exception {
        RECEIVED.add(p_eventContext.getMessage().getPayload());
        return p_eventContext.getMessage();
    }
}
