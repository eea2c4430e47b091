/*
 * Sends messages through the JMS routes of the shared Mule context with a MSGNO property and
 * checks the replies. Listed numbers wait for the responder or time out, unlisted ones return at
 * once, and the router hands back GBK bytes. It also checks the connector's factories and drives
 * ExampleMDB by hand.
 */
package com.talrelin.yak.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrelin.yak.YakMule;
import com.talrelin.yak.example.ExampleMDB;
import com.talrelin.yak.example.Recorder;
import com.talrelin.yak.transport.jms.CountingRedeliveryHandlerFactory;
import com.talrelin.yak.transport.jms.YakJmsMessageDispatcher;
import com.talrelin.yak.transport.jms.YakJmsMessageDispatcherFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;
import org.mule.api.MuleContext;
import org.mule.api.MuleMessage;
import org.mule.api.endpoint.OutboundEndpoint;
import org.mule.api.routing.RoutingException;
import org.mule.module.client.MuleClient;
import org.mule.transport.jms.JmsConnector;

public class JmsTest {

    private static MuleMessage send(String p_url, String p_payload, String p_msgNo) throws Exception {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("MSGNO", p_msgNo);
        return new MuleClient(YakMule.context()).send(p_url, p_payload, props);
    }

    @Test
    public void sendJmsMsgWaitsForTheReplyOfListedMessages() throws Exception {
        // 1001 is a number that waits for a reply, and the responder answers with reply: followed
        // by the request.
        assertEquals("reply:报文", send("vm://jms.send", "报文", "1001").getPayloadAsString());
    }

    @Test
    public void sendJmsMsgAnswersTimeoutWithoutResponder() throws Exception {
        // With no responder the wait for 1001 times out, and the answer is an XML envelope echoing
        // MSGNO with DES out2 and a fixed body.
        String answer = send("vm://jms.send.nobody", "x", "1001").getPayloadAsString();
        assertEquals("<MSG><HEAD><MSGNO>1001</MSGNO><DES>out2</DES></HEAD><BODY>\u7b49\u5f85\u4eba\u884c\u8fd4\u56de\u62a5\u6587\u8d85\u65f6</BODY></MSG>", answer);
    }

    @Test
    public void sendJmsMsgDoesNotWaitForUnlistedMessages() throws Exception {
        long start = System.currentTimeMillis();
        // 2002 is not waited on, so the reply must come back within one second, in the same
        // envelope with a different body.
        String answer = send("vm://jms.send.nobody", "x", "2002").getPayloadAsString();
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals("<MSG><HEAD><MSGNO>2002</MSGNO><DES>out2</DES></HEAD><BODY>\u65e0\u9700\u7b49\u5f85\u8fd4\u56de\u62a5\u6587</BODY></MSG>", answer);
    }

    @Test
    public void routerChainsTheReplyThroughTheOtherEndpoints() throws Exception {
        assertArrayEquals("reply:路由".getBytes("GBK"), (byte[]) send("vm://jms.router", "路由", "1001").getPayload());
        // Without waiting, the router passes the request straight through, encoded in GBK.
        assertArrayEquals("直接".getBytes("GBK"), (byte[]) send("vm://jms.router.nobody", "直接", "2002").getPayload());
    }

    @Test
    public void routerTimeoutGoesToTheDefaultHandler() throws Exception {
        MuleMessage reply = send("vm://jms.router.nobody", "x", "1001");
        Throwable e = reply.getExceptionPayload().getException();
        // The RoutingException sits inside Mule's exception payload, so the cause chain is walked
        // until it is found.
        while (e != null && !(e instanceof RoutingException)) {
            e = e.getCause();
        }
        assertNotNull(e);
    }

    @Test
    public void jmsConnectorUsesTheYakFactories() throws Exception {
        MuleContext mule = YakMule.context();
        JmsConnector connector = (JmsConnector) mule.getRegistry().lookupConnector("jmsConnector");
        assertTrue(connector.getRedeliveryHandlerFactory() instanceof CountingRedeliveryHandlerFactory);
        assertTrue(connector.getDispatcherFactory() instanceof YakJmsMessageDispatcherFactory);
        OutboundEndpoint endpoint = mule.getRegistry().lookupEndpointFactory().getOutboundEndpoint("responderEndpoint");
        assertTrue(connector.getDispatcherFactory().create(endpoint) instanceof YakJmsMessageDispatcher);
    }

    @Test
    public void mdbForwardsAJmsMessageToItsService() throws Exception {
        YakMule.context();
        // create=false joins the broker already running in this JVM through ActiveMQ's vm
        // transport instead of starting a new one, which is why the context is obtained first.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?create=false");
        javax.jms.Connection conn = factory.createConnection();
        try {
            Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            ActiveMQTextMessage msg = (ActiveMQTextMessage) session.createTextMessage("mdb-1");
            // The queue is static and shared between tests, so it is emptied before the message is
            // sent.
            Recorder.RECEIVED.clear();
            // onMessage is called without a container, and the test expects the Recorder queue to
            // hold the same JMS text within five seconds.
            new ExampleMDB().onMessage(msg);
            assertEquals("mdb-1", ((TextMessage) Recorder.RECEIVED.poll(5, TimeUnit.SECONDS)).getText());
        } finally {
            conn.close();
        }
    }
}
