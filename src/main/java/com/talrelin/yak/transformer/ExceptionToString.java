package com.talrelin.yak.transformer;

import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractTransformer;

/**
 * Turns an Exception payload into its message text, which may be null.
 */
public class ExceptionToString extends AbstractTransformer
{
    /**
     * Default constructor defines the inputs and output types for this
     * transformer
     */
    public ExceptionToString()
    {
        super();
        registerSourceType(Exception.class);
        setReturnClass(String.class);
    }

    /**
     * Performs the actual transformation.
     * 
     * @param src the object that should be transformed
     * @param encoding encoding that maybe transformation specific
     * @return the transformed object
     * @throws org.mule.api.transformer.TransformerException 
     */
    public Object doTransform(Object src, String encoding) throws TransformerException
    {
        ((Exception) src).printStackTrace();
        
        // The stack trace goes to standard error before only the message is returned.
        return ((Exception) src).getMessage();
    }
}
