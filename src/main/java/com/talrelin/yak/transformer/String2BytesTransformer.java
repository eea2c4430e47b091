/*
 * Encodes a String payload to bytes, using the configured encoding when one is set and otherwise
 * the output encoding Mule passes in.
 */
package com.talrelin.yak.transformer;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageAwareTransformer;

public class String2BytesTransformer extends AbstractMessageAwareTransformer implements Initialisable
{
	/** logger,system used only */
    private static final Log logger = LogFactory.getLog(String2BytesTransformer.class);
    /**
     * Optional; null or empty falls back to the per-call output encoding.
     */
    private String encoding;
    
    public Object transform(MuleMessage p_message, String p_outputEncoding)
	throws TransformerException
	{
		String encoding = this.encoding;
		if(null == encoding || "".equals(encoding))
		{
			encoding = p_outputEncoding;
		}
		// The payload must be a String; other types fail the cast.
		String reportFile = (String)p_message.getPayload();
		try
		{
			return reportFile.getBytes(encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			logger.error(e,e);
			// An unknown charset name is logged and rethrown as a TransformerException.
			throw new TransformerException(this,e);
		}
	}

	public String getEncoding()
	{
		return this.encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

}
