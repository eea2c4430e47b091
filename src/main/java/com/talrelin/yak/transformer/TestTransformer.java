/*
 * Prints each source object to standard output and passes it on unchanged.
 */
package com.talrelin.yak.transformer;

import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractTransformer;

public class TestTransformer extends AbstractTransformer
{

    /**
     * Returns the same object, so it can sit anywhere in a chain without altering data.
     */
    @Override
    protected Object doTransform(Object src, String encoding) throws TransformerException
    {
        System.out.println("TestTransformer=" + src);
        return src;
    }

}
