/*
 * Sends each message to its first outbound endpoint, then chains the result through the remaining
 * endpoints in order. The message property named by messagePropertyKeyFilePath is looked up in
 * needReplyList. On a match, the first send is synchronous with replyToAddress set, and the reply
 * bytes are decoded as GB18030 text. Otherwise the first send's result is ignored and the original
 * message moves on. A missing reply goes to jmsResponseTimeOutHandler, and initialise must run
 * before route so that the handler and property key have defaults.
 */
package com.talrelin.yak.router;

import com.talrelin.yak.constants.MessagePropertyKeys;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.MuleSession;
import org.mule.api.config.MuleProperties;
import org.mule.api.endpoint.OutboundEndpoint;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.routing.CouldNotRouteOutboundMessageException;
import org.mule.api.routing.RoutingException;
import org.mule.routing.outbound.FilteringOutboundRouter;
import org.mule.transport.NullPayload;

public class JmsMsgOutboundRouter extends FilteringOutboundRouter{
	
	private Log logger = LogFactory.getLog(JmsMsgOutboundRouter.class);
	
	/** 定义发送报文rootkey在messageproperty的key */
	private String messagePropertyKeyFilePath;
	
	/** 发送实时报文超时处理handler */
	private IJMSResponseTimeOutHandler jmsResponseTimeOutHandler;
	
	/** 回复队列地址 */
	private String replyToAddress;
	
	/** 需要实时等待回复的报文码 */
	private List<String> needReplyList = new ArrayList<String>();

	/**
	 * @return the messagePropertyKeyFilePath
	 */
	public String getMessagePropertyKeyFilePath() {
		return messagePropertyKeyFilePath;
	}

	/**
	 * @param p_messagePropertyKeyFilePath the messagePropertyKeyFilePath to set
	 */
	public void setMessagePropertyKeyFilePath(String p_messagePropertyKeyFilePath) {
		messagePropertyKeyFilePath = p_messagePropertyKeyFilePath;
	}

	/**
	 * @return the jmsResponseTimeOutHandler
	 */
	public IJMSResponseTimeOutHandler getJmsResponseTimeOutHandler() {
		return jmsResponseTimeOutHandler;
	}

	/**
	 * @param jmsResponseTimeOutHandler the jmsResponseTimeOutHandler to set
	 */
	public void setJmsResponseTimeOutHandler(
			IJMSResponseTimeOutHandler jmsResponseTimeOutHandler) {
		this.jmsResponseTimeOutHandler = jmsResponseTimeOutHandler;
	}

	/**
	 * @return the replyToAddress
	 */
	public String getReplyToAddress() {
		return replyToAddress;
	}

	/**
	 * @param replyToAddress the replyToAddress to set
	 */
	public void setReplyToAddress(String replyToAddress) {
		this.replyToAddress = replyToAddress;
	}

	/**
	 * @return the needReplyList
	 */
	public List<String> getNeedReplyList() {
		return needReplyList;
	}

	/**
	 * @param needReplyList the needReplyList to set
	 */
	public void setNeedReplyList(List<String> needReplyList) {
		this.needReplyList = needReplyList;
	}

	/* (non-Javadoc)
	 * @see org.mule.routing.outbound.AbstractOutboundRouter#initialise()
	 */
	@Override
	public void initialise() throws InitialisationException {
		// The superclass is initialised first; the steps below only fill in settings that
		// configuration left unset.
		super.initialise();
		
		// With no configured handler, a reply timeout ends routing with the RoutingException
		// thrown by the default handler.
		if(jmsResponseTimeOutHandler == null){
			logger.debug("如果未配置jmsResponseTimeOutHandler,将使用DefaultJMSResponseTimeOutHandler.");
			this.jmsResponseTimeOutHandler = new DefaultJMSResponseTimeOutHandler();
		}
		
		// With no configured key, message codes are read from the property named by
		// MessagePropertyKeys.DEFAULT_MSG_NO_KEY.
		if(null == this.messagePropertyKeyFilePath){
			this.messagePropertyKeyFilePath = MessagePropertyKeys.DEFAULT_MSG_NO_KEY;
		}
	}

	/*
	 * 发送报文，如果需要实时等待回复则等待回复后再将回复报文发送到下一目的地
	 * @see org.mule.routing.outbound.AbstractMessageRouter#route(org.mule.api.MuleMessage, 
	 * org.mule.api.MuleSession)
	 */
	public MuleMessage route(MuleMessage message, MuleSession session)
			throws RoutingException {
		// Ends up holding the decoded reply, the timeout handler's result or the original message,
		// and that is what the remaining endpoints receive.
		MuleMessage returnMessage;
		try  {
			
			// Only codes listed in needReplyList wait for a reply; for example, with needReplyList
			// ["1001"], a message whose code property is "1001" takes this branch, and any other
			// code takes the else branch.
			if(this.needReplyList.contains(message.getProperty(messagePropertyKeyFilePath))){
				if(logger.isDebugEnabled()){
					logger.debug("需要实时等待回应");
				}
				//设置回复地址
				message.setReplyTo(this.getReplyToAddress());
				//设置同步发送
				message.setProperty(MuleProperties.MULE_REMOTE_SYNC_PROPERTY, true);
				//发送
				MuleMessage replymsg = session.sendEvent(message,
						(OutboundEndpoint) this.getEndpoints().get(0));
				// A null result from the synchronous send is treated as a timeout.
				if(null == replymsg){
					logger.warn("等待返回报文超时");
					// The handler's result stands in for the reply; a null result skips the
					// remaining endpoints.
					returnMessage = this.jmsResponseTimeOutHandler.handler(message, session, (OutboundEndpoint) this.getEndpoints().get(0));
				}else{
					//将返回报文转换成String
					String msg = new String((byte[])replymsg.getPayload(),"GB18030");
					// The decoded text becomes the payload of a new message built from the reply,
					// so later endpoints receive text rather than bytes.
					returnMessage = new DefaultMuleMessage(msg, replymsg);
					if(logger.isDebugEnabled()){
						logger.debug("收到响应报文"+msg);
					}
				}
			}else{
				if(logger.isDebugEnabled()){
					logger.debug("不需要实时等待回应");
				}
				
				//设置非同步发送
				message.setProperty(MuleProperties.MULE_REMOTE_SYNC_PROPERTY, false);
				//设置回复地址为null
				message.setReplyTo(null);
				//发送
				session.sendEvent(message, (OutboundEndpoint) this.getEndpoints().get(0));
				//不需再处理返回
				returnMessage = message;
			}
			
		} catch (MuleException e) {
			// Send and decoding failures are both wrapped in a RoutingException naming the first
			// endpoint, and no later endpoint is tried.
			logger.error("路由失败",e);
			throw new RoutingException(message, ((OutboundEndpoint) this.getEndpoints().get(0)),
					e);
		}catch (UnsupportedEncodingException e) {
			logger.error("字符串转换失败",e);
			throw new RoutingException(message, ((OutboundEndpoint) this.getEndpoints().get(0)),
					e);
		}
		
		//将拿到的回复再发给下一目的地
		if(null != returnMessage){
			// Endpoint 0 is always the first hop; the remaining endpoints receive either the reply
			// or the original message through routeToOtherEndpoints.
			returnMessage = routeToOtherEndpoints(returnMessage, session);
		}
		//返回路由结果
		return returnMessage;
		
	}
	
	
	/*
	 * 路由过程：依次发送到第一个之后的各个endpoint
	 */
	public MuleMessage routeToOtherEndpoints(MuleMessage message, MuleSession session) throws RoutingException
    {

		// Stays null when the last endpoint is dispatched asynchronously, so the caller then gets
		// null.
		MuleMessage resultToReturn = null;
		// With a single endpoint there is nothing to chain, and the input message is returned
		// unchanged.
		if (1 == this.endpoints.size())
		{
			return message;
		}

		

        int endpointsCount = this.endpoints.size();
        if (logger.isDebugEnabled())
        {
            logger.debug("About to chain " + endpointsCount + " endpoints.");
        }
        OutboundEndpoint endpoint = null;
        try
        {

            MuleMessage intermediaryResult = message;

			// 循环发送
			for (int i = 1; i < endpointsCount; i++) {

				endpoint = getEndpoint(i, intermediaryResult);
				// For example, with three endpoints: index 0 was used by route, index 1 is sent to
				// and its result passed on, and index 2 is the last one.
				boolean lastEndpointInChain = (i == endpointsCount - 1);
				if (logger.isDebugEnabled()) {
					logger
							.debug("Sending Chained message '"
									+ i
									+ "': "
									+ (intermediaryResult == null ? "null"
											: intermediaryResult.toString()));
				}
				//设置同步发送
				intermediaryResult.setProperty(MuleProperties.MULE_REMOTE_SYNC_PROPERTY, true);
				if (!lastEndpointInChain) {
					MuleMessage localResult = send(session,
							intermediaryResult, endpoint);
					// Only a real result, meaning non-null and not NullPayload, inherits
					// correlation data and reply-to from the message that produced it.
					if ((localResult != null && localResult.getPayload() != NullPayload
							.getInstance())) {
						if (intermediaryResult != null)
							processIntermediaryResult(localResult,
									intermediaryResult);
					}

					intermediaryResult = localResult;
					if (logger.isDebugEnabled()) {
						logger
								.debug("Received Chain result '"
										+ i
										+ "': "
										+ (intermediaryResult != null ? intermediaryResult
												.toString()
												: "null"));
					}
					// A missing or empty result ends the chain early and is returned, so later
					// endpoints, including the last, are never called.
					if (intermediaryResult == null
							|| intermediaryResult.getPayload() == NullPayload
									.getInstance()) {
						resultToReturn = intermediaryResult;
						logger
								.warn("Chaining router cannot process any further endpoints. There was no result returned from endpoint invocation: "
										+ endpoint);
						// if we break here, the last endpoint won't get invoked
						return resultToReturn;
					}
				} else {
					// The last endpoint's reply is returned only when that endpoint is
					// synchronous; otherwise the message is dispatched and null is returned.
					if (endpoint.isSynchronous()) {
						resultToReturn = send(session, intermediaryResult,
								endpoint);
						if (logger.isDebugEnabled()) {
							logger
									.debug("Received final Chain result '"
											+ i
											+ "': "
											+ (resultToReturn == null ? "null"
													: resultToReturn.toString()));
						}
					} else {
						// reset result for when we're doing async last endpoint
						resultToReturn = null;
						dispatch(session, intermediaryResult, endpoint);
					}
				}
			}
            return resultToReturn;
        }
        catch (MuleException e)
        {
            // A failure anywhere in the chain is reported against the endpoint most recently
            // looked up.
            throw new CouldNotRouteOutboundMessageException(message, endpoint, e);
        }
    
}
	
	/**
	 * Keeps a chained result in the same correlation group as its source and carries the reply-to
	 * address forward; after route, that address is replyToAddress or null.
	 */
	protected void processIntermediaryResult(MuleMessage localResult, MuleMessage intermediaryResult)
    {
        localResult.setCorrelationId(intermediaryResult.getCorrelationId());
        localResult.setCorrelationSequence(intermediaryResult.getCorrelationSequence());
        localResult.setCorrelationGroupSize(intermediaryResult.getCorrelationGroupSize());
        localResult.setReplyTo(intermediaryResult.getReplyTo());
    }
}
