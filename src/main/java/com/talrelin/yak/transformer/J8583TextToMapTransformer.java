/*
 * Splits a byte payload into brace-delimited blocks and sorts them by the character after '{'.
 * Blocks tagged '1', '2', '3', 'R' and '5' become string message properties decoded with charSet,
 * and a block tagged '4' replaces the payload as raw bytes. readUntilBlockEnds produces the
 * blocks, transform classifies them, and the message is returned with a fixed "msgNoKey" property
 * added.
 */
package com.talrelin.yak.transformer;

import com.talrelin.yak.exception.YakTransformerException;
import com.talrelin.yak.i18n.YakMessages;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageAwareTransformer;

public class J8583TextToMapTransformer extends AbstractMessageAwareTransformer
{
    /**
     * Charset name used to decode header and tail blocks; an unknown name raises
     * UnsupportedEncodingException, which is rethrown as a YakTransformerException.
     */
    private String charSet;

    public Object transform(MuleMessage message, String outputEncoding) throws TransformerException
    {

        try
        {
            byte[] j8583byte = message.getPayloadAsBytes();
            // An empty payload makes this return null, so the loop throws and the call ends in a
            // YakTransformerException.
            List<byte[]> list = readUntilBlockEnds(j8583byte);
            for (byte[] b : list)
            {
                // Each block starts with '{' and its second byte is the tag; a block whose tag
                // matches none of these cases is dropped.
                if (isBlockStart((char) b[0]) && (char) b[1] == '1')
                {
                    message.setProperty("BASEHEAD", new String(b, charSet));
                }
                else if (isBlockStart((char) b[0]) && (char) b[1] == '2')
                {
                    message.setProperty("SINAPPHEAD", new String(b, charSet));
                }
                else if (isBlockStart((char) b[0]) && (char) b[1] == '3')
                {
                    message.setProperty("BATCHAPPHEAD", new String(b, charSet));
                }
                else if (isBlockStart((char) b[0]) && (char) b[1] == 'R')
                {
                    message.setProperty("BATCHRECORDHEAD", new String(b, charSet));
                }
                else if (isBlockStart((char) b[0]) && (char) b[1] == '4')
                {
                    // Tag '4' is the body: the payload becomes its raw bytes with the enclosing
                    // braces included.
                    message.setPayload(b);
                }
                else if (isBlockStart((char) b[0]) && (char) b[1] == '5')
                {
                    message.setProperty("TAIL", new String(b, charSet));
                }
            }

            // Sets the fixed value "2202" whatever the blocks contained.
            message.setProperty("msgNoKey", "2202");
            return message;

        }
        catch (UnsupportedEncodingException e)
        {
            logger.error(e, e);
            throw new YakTransformerException(YakMessages.msgTransformError(e.getMessage()), e);
        }
        catch (Exception e)
        {
            logger.error(e, e);
            throw new YakTransformerException(YakMessages.msgTransformError(e.getMessage()), e);
        }

    }

    /**
     * Reads the bytes once, remembering where the latest '{' began and counting bytes since the
     * last '}'; each '}' copies from that start through itself. For example, "{1ab}{4xy}" yields
     * "{1ab}" and "{4xy}", braces kept. Nesting is not tracked, so an inner '{' moves the start
     * point.
     */
    public List<byte[]> readUntilBlockEnds(byte[] b)
    {
        byte[] outb;

        if ((b == null) || (b.length == 0)) return null;
        ByteBuffer buffer = ByteBuffer.wrap(b);
        List<byte[]> list = new ArrayList<byte[]>();
        int startPos = 0;
        int counts = 0;
        int posbyte = 1;
        for (int i = 0; i < b.length; i++)
        {
            // Each byte is read as one character, so only single-byte brace values match.
            char c = (char) buffer.get();
            if (isBlockStart(c))
            {
                startPos = i;
                counts++;
            }
            else if (isBlockEnd(c))
            {
                outb = new byte[posbyte + 1];
                System.arraycopy(b, startPos, outb, 0, posbyte + 1);
                list.add(outb);
                posbyte = 1;
                counts--;
            }
            else
            {
                posbyte++;
            }
        }
        // Unbalanced braces are only logged; the blocks found so far are still returned.
        if (counts != 0)
        {
            logger.error("unbalanced '{' and '}' inside block (starts=" + counts + ")");
        }

        return list;
    }

    private boolean isBlockEnd(char c)
    {

        return c == '}';
    }

    private boolean isBlockStart(char c)
    {

        return c == '{';
    }

    public String getCharSet()
    {
        return charSet;
    }

    public void setCharSet(String charSet)
    {
        this.charSet = charSet;
    }

}
