package com.talrelin.yak.transformer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrelin.yak.Mto;
import com.talrelin.yak.YakMule;
import com.talrelin.yak.exception.YakExceptionUtil;
import com.talrelin.yak.exception.YakTransformerException;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.message.DefaultExceptionPayload;

public class SimpleTransformersTest {

    @Test
    public void string2BytesEncodesWithItsEncoding() throws Exception {
        MuleMessage reply = YakMule.send("vm://string2bytes", "报文");
        // The endpoint is expected to encode with GBK, so the bytes are compared against GBK and
        // not the platform default.
        assertArrayEquals("报文".getBytes("GBK"), (byte[]) reply.getPayload());
    }

    @Test
    public void string2BytesRefusesAnUnknownEncoding() throws Exception {
        // The encoding failure does not reach the caller as a throw; it comes back as the reply's
        // exception payload, with the JDK exception at its root.
        MuleMessage reply = YakMule.send("vm://string2bytes.unknown", "报文");
        assertNotNull(reply.getExceptionPayload());
        assertTrue(reply.getExceptionPayload().getRootException() instanceof java.io.UnsupportedEncodingException);
    }

    @Test
    public void exceptionToStringGivesTheMessage() throws Exception {
        // The payload becomes the exception's message text only.
        assertEquals("bad thing", YakMule.send("vm://exception2string", new IllegalStateException("bad thing")).getPayload());
    }

    @Test
    public void xml2MtoGivesAnMto() throws Exception {
        assertTrue(YakMule.send("vm://xml2mto", "<MSG/>").getPayload() instanceof Mto);
    }

    @Test
    public void testTransformerAndComponentPassThePayloadOn() throws Exception {
        assertEquals("hello", YakMule.send("vm://testtransformer", "hello").getPayloadAsString());
    }

    @Test
    public void yakExceptionIsFoundInACauseChain() {
        YakTransformerException yak = new YakTransformerException("boom", new IllegalStateException());
        RuntimeException outer = new RuntimeException(new TransformerException(yak.getI18nMessage(), yak));
        // The search passes through the RuntimeException and the TransformerException to reach the
        // Yak exception itself.
        assertSame(yak, YakExceptionUtil.findYarkException(new DefaultExceptionPayload(outer)));
        IllegalStateException plain = new IllegalStateException(new RuntimeException());
        // With no Yak exception in the chain, the payload form gives back the exception that was
        // passed in. The Throwable form on the next line gives null for the same chain.
        assertSame(plain, YakExceptionUtil.findYarkException(new DefaultExceptionPayload(plain)));
        assertNull(YakExceptionUtil.findYarkException((Throwable) plain));
        // The message is the text given to the constructor, prefixed with "Message Transform
        // error: ".
        assertEquals("Message Transform error: boom", yak.getMessage());
    }
}
