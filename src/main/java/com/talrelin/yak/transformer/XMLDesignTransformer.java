/*
 * Replaces the message payload with a signed version of its XML text, with the signing done by
 * SignUtil, and returns the same message.
 */
package com.talrelin.yak.transformer;

import com.talrelin.yak.security.ca.SignUtil;

import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageAwareTransformer;

/**
 * 对XML报文进行签名
 */
public class XMLDesignTransformer extends AbstractMessageAwareTransformer
{

    public Object transform(MuleMessage message, String outputEncoding) throws TransformerException
    {
        try
        {
            //取XML
            String msgXml = message.getPayloadAsString();
            //进行签名
            String signmsg = SignUtil.signXML(msgXml);
            message.setPayload(signmsg);
            return message;
        }
        catch (Exception e)
        {
            // Any failure in reading or signing is logged and rethrown as a TransformerException.
            logger.error("Design XML error", e);
            throw new TransformerException(this, e);
        }
    }

}
