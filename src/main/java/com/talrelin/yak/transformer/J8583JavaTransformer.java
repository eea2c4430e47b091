/*
 * Converts between ISO 8583 messages and a map-based standard form in either direction, using a
 * Smooks configuration chosen by domain, message number and direction. The text after the first
 * '2' in tradDirection decides the direction. If it is "xml", the byte payload is parsed into an
 * IsoMessage by a MessageFactory built from j8583configPath, and Smooks maps it to a HashMap.
 * Otherwise a HashMap payload is mapped by Smooks to an IsoMessage. initialise requires msgNoKey,
 * tradDirection and domain to be non-empty, and any failure during transform surfaces as a
 * YakTransformerException.
 */
package com.talrelin.yak.transformer;

import com.talrelin.yak.exception.YakTransformerException;
import com.talrelin.yak.i18n.YakMessages;
import org.milyn.Smooks;
import com.talrelin.yak.msgparser.iso8583.IsoMessage;
import com.talrelin.yak.msgparser.iso8583.MessageFactory;
import com.talrelin.yak.msgparser.iso8583.impl.SimpleTraceGenerator;
import com.talrelin.yak.msgparser.iso8583.parse.ConfigParser;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.milyn.container.ExecutionContext;
import org.milyn.payload.JavaResult;
import org.milyn.payload.JavaSource;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageAwareTransformer;

public class J8583JavaTransformer extends AbstractMessageAwareTransformer
{
    /**
     * Key of the message property holding the message number that goes into the config file name.
     */
    private String msgNoKey;

    /**
     * For example, "j85832xml" selects the forward path because the text after its first '2' is
     * "xml"; with no '2' at all, indexOf gives -1 and the whole value is compared.
     */
    private String tradDirection;//交易方向

    private String domain;//交易系统

    /**
     * Classpath folder of the Smooks configs; initialise does not check it.
     */
    private String smookconfigpath;//smook配置读取路径

    /**
     * Read only on the forward path, to build the MessageFactory.
     */
    private String j8583configPath;//8583交易读取路径

    @Override
    public void initialise() throws InitialisationException
    {
        super.initialise();
        if (this.msgNoKey == null || "".equals(this.msgNoKey))
        {
            throw new InitialisationException(YakMessages.fileNameGeneratorNotSet(), this);
        }
        if (this.tradDirection == null || "".equals(this.tradDirection))
        {
            throw new InitialisationException(YakMessages.fileNameGeneratorNotSet(), this);
        }
        if (this.domain == null || "".equals(this.domain))
        {
            throw new InitialisationException(YakMessages.fileNameGeneratorNotSet(), this);
        }
    }

    public Object transform(MuleMessage message, String outputEncoding) throws TransformerException
    {
        Smooks smooks = null;
        try
        {
            // indexOf("2") + 1 starts just after the first '2', so "j85832xml" gives "xml" and any
            // other suffix takes the reverse branch.
            String returnType = this.tradDirection.substring(this.tradDirection.indexOf("2") + 1);//判断是标准流向还是反向流向标准
            // smooks转化配置文件路径
            String msgNo = String.valueOf(message.getProperty(this.msgNoKey));
            // Keeps the message number from adding path separators or '..' to the config resource
            // name.
            if (!isPlainName(msgNo))
            {
                // This is thrown inside the try, so it is reported as a YakTransformerException
                // like any other failure.
                throw new IllegalArgumentException("Invalid message number: " + msgNo);
            }
            // For example, folder "smooks", domain "ABC", number "2202" and direction "j85832xml"
            // give classpath:/smooks/ABC_2202_j85832xml.xml.
            String confPath = "classpath:/" + this.smookconfigpath + "/" + this.domain + "_" + msgNo
                + "_" + this.tradDirection + ".xml";
            if (returnType.equals("xml"))
            {//正向
                //初始化8583定义类
                MessageFactory mfact = ConfigParser.createFromClasspathConfig(this.j8583configPath);
                mfact.setAssignDate(true);
                // The trace number generator is seeded with the current millisecond time modulo
                // 100000, a value from 0 to 99999.
                mfact.setTraceNumberGenerator(new SimpleTraceGenerator((int) (System.currentTimeMillis() % 100000)));

                byte[] j8583byte = message.getPayloadAsBytes();
                IsoMessage m = mfact.parseMessage(j8583byte, 3); //把交易读存入IsoMessage类中方便于smooks转化

                smooks = new Smooks(confPath);
                ExecutionContext executionContext = smooks.createExecutionContext();
                // The parsed IsoMessage is exposed to the Smooks config under the name "testMsg".
                JavaSource source = new JavaSource("testMsg", m);
                JavaResult result = new JavaResult();
                smooks.filterSource(executionContext, source, result);
                // The standard form is read from the result bean named "MSG", which the config
                // must create.
                HashMap stanxmlMap = (HashMap) result.getBean("MSG");//标准XML报文以hashmap形式存放

                return stanxmlMap;
            }
            else
            {
                //逆向
                HashMap stanxmlMap = (HashMap) message.getPayload();
                smooks = new Smooks(confPath);
                ExecutionContext executionContext = smooks.createExecutionContext();
                JavaSource source = new JavaSource("testMsg", stanxmlMap);//把标准报文源转化为JAVASOURCE
                JavaResult result = new JavaResult();
                smooks.filterSource(executionContext, source, result);
                IsoMessage msg = (IsoMessage) result.getBean("MSG");
                // The encoded buffer feeds only the debug log below; the IsoMessage itself, not
                // its bytes, is returned.
                ByteBuffer bytes = msg.writeToBuffer(3);
                if (logger.isDebugEnabled())
                {
                    // Decodes the bytes with the platform default charset.
                    logger.debug(new String(bytes.array()));
                }

                return msg;
            }

        }
        catch (Exception e)
        {
            // Catches every exception, including the casts and the message-number check, and wraps
            // it with its message text.
            logger.error(e, e);
            throw new YakTransformerException(YakMessages.msgTransformError(e.getMessage()), e);
        }
        finally
        {
            // Closing here releases the per-call Smooks instance on both paths, whether or not the
            // call succeeded.
            if (smooks != null)
            {
                smooks.close();
            }
        }
    }

    /**
     * Accepts only names free of '/', '\\' and '..'.
     */
    private static boolean isPlainName(String name)
    {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..");
    }

    public String getMsgNoKey()
    {
        return msgNoKey;
    }

    public void setMsgNoKey(String msgNoKey)
    {
        this.msgNoKey = msgNoKey;
    }

    public String getTradDirection()
    {
        return tradDirection;
    }

    public void setTradDirection(String tradDirection)
    {
        this.tradDirection = tradDirection;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getJ8583configPath()
    {
        return j8583configPath;
    }

    public void setJ8583configPath(String path)
    {
        j8583configPath = path;
    }

    public String getSmookconfigpath()
    {
        return smookconfigpath;
    }

    public void setSmookconfigpath(String smookconfigpath)
    {
        this.smookconfigpath = smookconfigpath;
    }
}
