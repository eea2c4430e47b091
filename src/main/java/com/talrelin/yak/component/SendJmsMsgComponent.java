/*
 * Mule component that sends the transformed message to a configured outbound endpoint and returns
 * an XML reply string. The MSGNO message property picks the mode. Numbers listed in needReplyList
 * are sent remote-synchronously with a reply destination, and the response payload is decoded as
 * GBK text. All other messages are sent without waiting. Apart from a received response, the
 * returned document is built locally and carries the MSGNO and an out2 marker in its head.
 */
package com.talrelin.yak.component;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.RegistryContext;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.config.MuleProperties;
import org.mule.api.endpoint.EndpointFactory;
import org.mule.api.endpoint.OutboundEndpoint;
import org.mule.api.lifecycle.Callable;

/**
 * <p>Title: </p>
 * <p>Description: 报文通过JMS队列同步到对方系统</p>
 *
 */
public class SendJmsMsgComponent implements Callable {

  private Log log = LogFactory.getLog(SendJmsMsgComponent.class);

  /**
   * MSGNO values whose messages wait for a response; an empty list makes every message one-way.
   */
  private List<String> needReplyList = new ArrayList<String>();

  /**
   * Reply destination, set on the message only in the synchronous branch.
   */
  private String replyTo;

  /**
   * Endpoint name or address, looked up through the registry's endpoint factory on each call.
   */
  private String outboundEndpoint;

  public String getOutboundEndpoint() {
    return outboundEndpoint;
  }

  public void setOutboundEndpoint(String outboundEndpoint) {
    this.outboundEndpoint = outboundEndpoint;
  }

  public String getReplyTo() {
    return replyTo;
  }

  public void setReplyTo(String replyTo) {
    this.replyTo = replyTo;
  }

  public List<String> getNeedReplyList() {
    return needReplyList;
  }

  public void setNeedReplyList(List<String> needReplyList) {
    this.needReplyList = needReplyList;
  }

  public Object onCall(MuleEventContext eventContext) throws Exception {

    log.debug("\u51c6\u5907\u53d1\u9001JMS\u62a5\u6587........");

    //等待doc转换为文本
    eventContext.transformMessage();

    // The endpoint is resolved from the static registry on every call, not cached.
    EndpointFactory endpointFactory = RegistryContext.getRegistry().lookupEndpointFactory();
    OutboundEndpoint endpoint =  endpointFactory.getOutboundEndpoint
      (getOutboundEndpoint());

    // contains uses equals, so the property must equal a listed String exactly; a missing MSGNO is
    // null and matches only if the list holds null.
    if (needReplyList.contains(eventContext.getMessage().getProperty("MSGNO"))) {
      log.debug("\u9700\u8981\u5b9e\u65f6\u7b49\u5f85\u56de\u5e94");
      //发送&等待回应
      eventContext.getMessage().setReplyTo(getReplyTo());
      //设置remote sync
      eventContext.getMessage().setProperty(MuleProperties.MULE_REMOTE_SYNC_PROPERTY, true);
      MuleMessage result = eventContext.sendEvent(eventContext.getMessage(),
                                                  endpoint);

      // A null result is treated as a timed-out synchronous send and answered with a generated
      // document rather than an exception.
      if (null == result) {
        log.debug("\u7b49\u5f85\u4eba\u884c\u8fd4\u56de\u62a5\u6587\u8d85\u65f6");
        return "<MSG><HEAD><MSGNO>" + eventContext.getMessage().getProperty("MSGNO") + "</MSGNO><DES>out2</DES></HEAD><BODY>\u7b49\u5f85\u4eba\u884c\u8fd4\u56de\u62a5\u6587\u8d85\u65f6</BODY></MSG>";

      }
      // The response payload must be a byte array; any other type throws ClassCastException out of
      // onCall.
      String msg = new String((byte[]) result.getPayload(), "GBK");
      log.debug("\u6536\u5230\u54cd\u5e94\u62a5\u6587" + msg);

      return msg;

    }
    else {
      log.debug("\u4e0d\u9700\u8981\u7b49\u5f85\u56de\u5e94");
      eventContext.getMessage().setProperty(MuleProperties.MULE_REMOTE_SYNC_PROPERTY, false);
      // The send result is ignored; the reply below is built locally.
      eventContext.sendEvent(eventContext.getMessage(), endpoint);
      return "<MSG><HEAD><MSGNO>" + eventContext.getMessage().getProperty("MSGNO") + "</MSGNO><DES>out2</DES></HEAD><BODY>\u65e0\u9700\u7b49\u5f85\u8fd4\u56de\u62a5\u6587</BODY></MSG>";
    }

  }

}
