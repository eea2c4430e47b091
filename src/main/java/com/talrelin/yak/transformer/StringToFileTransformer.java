/*
 * Writes a String or byte-array payload to a file and returns the message unchanged. The path
 * comes from a message property whose key initialise defaults when unset. If the message lacks
 * that property, the FileNameGenerator builds a path under rootDir and the path is recorded on the
 * message. Strings are written with the configured encoding if one is set, else with the output
 * encoding passed to transform, and byte arrays are written as they are in both cases.
 */
package com.talrelin.yak.transformer;

import com.talrelin.yak.constants.MessagePropertyKeys;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageAwareTransformer;
import org.mule.util.FileUtils;

public class StringToFileTransformer extends AbstractMessageAwareTransformer
	implements Initialisable
{
	/** logger,system used only */
    private static final Log logger = LogFactory.getLog(StringToFileTransformer.class);

    /**
     * When non-null, this overrides the per-call output encoding for String payloads; it has no
     * effect on byte arrays.
     */
    private String encoding = null;
    /**
     * Name of the message property that holds the file path; initialise defaults it when null.
     */
    private String messagePropertyKeyFilePath;
    /**
     * Used only when the message carries no file-path property.
     */
    private FileNameGenerator fileNameGenerator;
    /**
     * Base directory passed to the generator; it is ignored when a path is already on the message.
     */
    private String rootDir;
    /**
     * @return the encoding
     */
    public String getEncoding()
    {
        return this.encoding;
    }
    /**
     * @param p_encoding the encoding to set
     */
    public void setEncoding(String p_encoding)
    {
        this.encoding = p_encoding;
    }
    /**
     * @return the messagePropertyKeyFilePath
     */
    public String getMessagePropertyKeyFilePath()
    {
        return this.messagePropertyKeyFilePath;
    }
    /**
     * @param p_messagePropertyKeyFilePath the messagePropertyKeyFilePath to set
     */
    public void setMessagePropertyKeyFilePath(String p_messagePropertyKeyFilePath)
    {
        this.messagePropertyKeyFilePath = p_messagePropertyKeyFilePath;
    }
    /**
     * @return the fileNameGenerator
     */
    public FileNameGenerator getFileNameGenerator()
    {
        return this.fileNameGenerator;
    }
    /**
     * @param p_fileNameGenerator the fileNameGenerator to set
     */
    public void setFileNameGenerator(FileNameGenerator p_fileNameGenerator)
    {
        this.fileNameGenerator = p_fileNameGenerator;
    }
    /**
     * @return the rootDir
     */
    public String getRootDir()
    {
        return this.rootDir;
    }
    /**
     * @param p_rootDir the rootDir to set
     */
    public void setRootDir(String p_rootDir)
    {
        this.rootDir = p_rootDir;
    }
    
    /* (non-Javadoc)
	 * @see org.mule.api.lifecycle.Initialisable#initialise()
	 */
	public void initialise() throws InitialisationException
	{
		super.initialise();
		// Only null is replaced, so an empty key set explicitly is kept.
		if(null == this.messagePropertyKeyFilePath)
		{
			this.messagePropertyKeyFilePath = MessagePropertyKeys.DEFAULT_MSG_NO_KEY;
		}

	}

	public Object transform(MuleMessage p_message, String p_outputEncoding)
	    throws TransformerException
	{
	    if (logger.isDebugEnabled())
	    {
	        logger
	            .debug("transform(MuleMessage, String) - start"); //$NON-NLS-1$
	    }
	    
	    // An existing path on the message takes priority over generating a new one.
	    String filePath = p_message.getStringProperty(this.messagePropertyKeyFilePath, null);
	    if(null == filePath)
	    {
	    	filePath = this.fileNameGenerator.generateFileName(p_message, this.rootDir);
	    	// Storing the generated path lets later steps locate the written file under the same
	    	// key.
	    	p_message.setStringProperty(this.messagePropertyKeyFilePath, filePath);
	    }
	    
	    File file = new File(filePath);
	    // Creates missing parent directories so the write does not fail for a new location.
	    file.getParentFile().mkdirs();
	    
	    try
	    {
	        Object o = p_message.getPayload();
	        // The two branches differ only in which charset String payloads are written with.
	        if(null != this.encoding)
	        {
	            if(o instanceof String)
	            {
	                FileUtils.writeStringToFile(file, (String)p_message.getPayload(), this.encoding);
	            }
	            else if(o instanceof byte[])
	            {
	                // Bytes are written unchanged, so the encoding plays no part.
	                FileUtils.writeByteArrayToFile(file, (byte[])o);
	            }
	            else
	            {
	                // Payload types other than String and byte[] are rejected with their class
	                // named in the message.
	                throw new TransformerException(this, new IllegalStateException(
	                    o.getClass() + " is not support,we support String and byte[]"));
	            }
	        }
	        else
	        {
                if(o instanceof String)
                {
                    // Falls back to the encoding Mule supplies for this call.
                    FileUtils.writeStringToFile(file, (String)p_message.getPayload(), p_outputEncoding);
                }
                else if(o instanceof byte[])
                {
                    FileUtils.writeByteArrayToFile(file, (byte[])o);
                }
                else
                {
                    throw new TransformerException(this, new IllegalStateException(
                        o.getClass() + " is not support,we support String and byte[]"));
                }
                
	        }
	    }
	    catch (IOException e)
	    {
	    	logger.error("transform(MuleMessage, String)", e); //$NON-NLS-1$
	        // I/O failures are logged and rethrown wrapped in a TransformerException.
	        throw new TransformerException(this,e);
	    }
	    if (logger.isDebugEnabled())
	    {
	        logger.debug("将报文保存到:" + filePath); //$NON-NLS-1$
	    }
	    // Returns the message itself, so the flow continues with the original payload.
	    return p_message;
	}
}
