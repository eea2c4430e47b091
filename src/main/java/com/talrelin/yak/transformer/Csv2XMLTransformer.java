/*
 * Converts a CSV string payload to XML text with a Smooks configuration chosen per message. The
 * message-number property named by msgNoKey selects the classpath resource
 * /transconfig/<msgNo>_csv2xml.xml. The number is checked for path separators and '..' before it
 * is placed in the path. Each call creates its own Smooks instance and closes it.
 */
package com.talrelin.yak.transformer;

import com.talrelin.yak.i18n.YakMessages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.milyn.Smooks;
import org.milyn.container.ExecutionContext;
import org.milyn.payload.StringSource;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageAwareTransformer;
import org.xml.sax.SAXException;

/**
 * CSV报文转XML报文
 */

public class Csv2XMLTransformer extends AbstractMessageAwareTransformer {

    /**
     * Key of the message property holding the message number; initialise rejects null or empty
     * values.
     */
    private String msgNoKey;

    @Override
    public void initialise() throws InitialisationException {
        super.initialise();
        if (this.msgNoKey == null || this.msgNoKey.equals("")) {
            throw new InitialisationException(YakMessages.fileNameGeneratorNotSet(), this);
        }
    }

    @Override
    public Object transform(MuleMessage message, String outputEncoding) throws TransformerException {
        // smooks转化配置文件路径
        String msgNo = String.valueOf(message.getProperty(msgNoKey));
        // A missing property becomes the text "null" through String.valueOf and passes this check;
        // "../x" is rejected, while "2202" gives /transconfig/2202_csv2xml.xml.
        if (!isPlainName(msgNo)) {
            throw new TransformerException(this, new IllegalArgumentException("Invalid message number: " + msgNo));
        }
        String confPath = "/transconfig/" + msgNo + "_csv2xml.xml";
        Smooks smooks = null;
        try {
            // A new Smooks instance is loaded from the config path for every message, and the
            // finally block closes it on success or failure.
            smooks = new Smooks(confPath);
            ExecutionContext executionContext = smooks.createExecutionContext();
            StringWriter writer = new StringWriter();
            // The payload must be a String; other types fail the cast.
            String csvInput = (String) message.getPayload();
            // Smooks writes its output into the StringWriter, whose text becomes the new payload.
            smooks.filterSource(executionContext, new StringSource(csvInput), new Result[]{new StreamResult(writer)});

            return writer.toString();
        } catch (FileNotFoundException e) {
            // Each checked failure is logged and rethrown wrapped in a TransformerException.
            logger.error(e, e);
            throw new TransformerException(this, e);
        } catch (IOException e) {
            logger.error(e, e);
            throw new TransformerException(this, e);
        } catch (SAXException e) {
            logger.error(e, e);
            throw new TransformerException(this, e);
        } finally {
            if (smooks != null) {

                smooks.close();
            }
        }
    }

    /**
     * Rejects any name containing '/', '\\' or '..' so the message number cannot lead outside the
     * config directory.
     */
    private static boolean isPlainName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..");
    }

    public String getMsgNoKey() {
        return msgNoKey;
    }

    public void setMsgNoKey(String msgNoKey) {
        this.msgNoKey = msgNoKey;
    }
}
