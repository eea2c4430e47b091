/*
 * Receives JMS messages, wraps each one in a Mule message and sends it synchronously to the
 * endpoint path that a subclass returns from getYakServicePath. A MuleException, or an exception
 * payload in the reply, is only logged and not rethrown to the caller.
 */
package com.talrelin.yak.mdb;

import javax.ejb.MessageDrivenBean;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;

public abstract class AbstractYakMDBBean implements MessageDrivenBean,
		MessageListener {
	private static final long serialVersionUID = -403242541274051018L;

	private static final Log logger = LogFactory
			.getLog(AbstractYakMDBBean.class);

	public void onMessage(Message msg) {
		try {
			MuleClient client = new MuleClient();
			MuleMessage muleMsg = new DefaultMuleMessage(msg);
			MuleMessage result = client.send(getYakServicePath(), muleMsg);
			if (result != null && result.getExceptionPayload() != null) {
				logger.error("处理报文失败:" + result.getExceptionPayload().getMessage(), result.getExceptionPayload()
						.getException());
			}
		} catch (MuleException e) {
			logger.error("处理报文失败:" + e.getMessage(), e);
		}

	}

	/**
	 * Subclasses supply the Mule endpoint that each message is sent to.
	 */
	public abstract String getYakServicePath();
}
