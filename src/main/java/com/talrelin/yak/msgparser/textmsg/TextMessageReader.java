package com.talrelin.yak.msgparser.textmsg;

import com.talrelin.yak.msgparser.textmsg.config.ConfigFactory;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;
import com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser;
import com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParserSupport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.milyn.cdr.annotation.ConfigParam;
import org.milyn.container.ExecutionContext;
import org.milyn.delivery.VisitorAppender;
import org.milyn.delivery.VisitorConfigMap;
import org.milyn.xml.SmooksXMLReader;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * 读入并解析基于Text的消息。 <B>单线程，不可复用。</B>
 * <p>
 * -----------------------------------------------------------------------------
 * 规则配置：<br>
 * 
 * <pre>
 * &lt;resource-config selector=&quot;text&quot;&gt;
 *     &lt;resource&gt;com.talrelin.yak.msgparser.textmsg.TextMessageReader&lt;/resource&gt;	
 *    &lt;param name=&quot;msgConfigFilePath&quot;&gt;discount_signal_integral_msg_config.xml&lt;/param&gt;
 *    &lt;param name=&quot;parserConfigFilePath&quot;&gt;my-ext-paser.xml&lt;/param&gt;
 * &lt;/resource-config&gt;	
 * </pre>
 * 
 * <br>
 * -----------------------------------------------------------------------------
 * 规则范例：
 * 
 * <pre>
 * &lt;message id = &quot;msgId1&quot; charset = &quot;UTF-8&quot; (from tag:&quot;message&quot;)&gt;
 *      &lt;elem name = &quot;portraitType&quot; (from tag:&quot;name&quot;)&gt;
 * 		        &lt;desc &gt;画像类型&lt;/elem &gt;
 * 	            &lt;fieldparser  mappings = &quot;portraitTypeMapping&quot;&gt;
 * 	            &lt;field order=&quot;3&quot; startIndex=&quot;3&quot; endIndex=&quot;10&quot;/&gt;
 * 		        &lt;/fieldparser&gt;
 * 	   &lt;/elem&gt;
 * &lt;/message&gt;
 * &lt;parserconfig-ext (from tag:&quot;parserconfig-ext&quot;)&gt;
 * 	&lt;fieldparsers (from tag:&quot;fieldparsers&quot;) &gt;
 * 	    &lt;fieldparser name = &quot;simpleSplitMapParser&quot; clazz=&quot;com.talrelin.yak.msgparser.textmsg.fieldparser.impl.SimpleMapSplitFieldparser&quot; /&gt;
 *         &lt;fieldparser name = &quot;simpleSplitParser&quot; clazz=&quot;com.talrelin.yak.msgparser.textmsg.fieldparser.impl.SimpleSplitFieldParser&quot;/&gt;
 *         &lt;fieldparser name = &quot;myMapSplitParser&quot; clazz=&quot;my.MapSplitFieldParser&quot;/&gt;
 * 	&lt;/fieldparsers&gt;
 * 	&lt;fieldparserconfigs (from tag:&quot;fieldparserconfigs&quot;) &gt;
 *         &lt;fieldparser name = &quot;simpleSplitMapParser&quot; &gt;
 * 	          &lt;splitChar &gt;&quot;|&quot;&lt;/splitChar&gt;
 * 		     &lt;mappings (from tag:&quot;mappings&quot;)&gt;
 * 		           &lt;mapping name =&quot;A&quot; 表示个人 /&gt;
 * 		            &lt;mapping name =&quot;B&quot; 表示单位 /&gt;
 * 		           &lt;mapping name =&quot;C&quot; 表示团体 /&gt;
 * 		    &lt;/mappings&gt;
 * 	    &lt;/fieldparser&gt;
 * 	    &lt;fieldparser name = &quot;simpleSplitParser&quot;&gt;
 * 		     &lt;splitChar &gt;&quot;|&quot;&lt;/splitChar&gt;
 * 	    &lt;/fieldparser&gt;
 * 	    &lt;fieldparser name = &quot;myMapSplitParser&quot;&gt;
 * 		     &lt;splitChar &gt;&quot;|&quot;&lt;/splitChar&gt;
 * 	    &lt;/fieldparser&gt;
 * &lt;fieldparserconfigs (from tag:&quot;fieldparserconfigs&quot;) &gt;
 * &lt;/parserconfig-ext&gt;
 * </pre>
 * <p>
 * 
 * <br>
 * -----------------------------------------------------------------------------
 * 与此同时，还支持自定义的非规则转换器{@link CustomField}。<br>
 * 仅需要配置一个bind到真正的对象即可，并且，该bean对象就称为了可以使用的对象，通过binding进行配置使用。
 * <p>
 * -----------------------------------------------------------------------------
 * 规则范例：
 * 
 * <pre>
 *   &lt;groovy phase=&quot;decode&quot; index=&quot;0.1&quot; &gt;
 *      &lt;resource&gt;groovy/bindbeans-enums-global-groovy.xml&lt;/resource&gt;
 *       &lt;data key=&quot;bcMap&quot; type=&quot;String&quot;/&gt;
 *       &lt;data key=&quot;bcStr&quot; type=&quot;String&quot;/&gt;
 *       &lt;data key=&quot;bcArr&quot; type=&quot;String[]&quot;/&gt;
 *       &lt;data key=&quot;bcList&quot; type=&quot;String&quot;/&gt;
 *       &lt;data key=&quot;mj&quot; type=&quot;String&quot;/&gt;
 *       &lt;text&gt;
 *          &lt;![CDATA[bcMap=[\'A\':\'Class A Farmer\',\'B\':\'Class B Farmer\',\'C\':\'Class C Farmer\'];\nbcStr=\'ABCDEFG\';\nbcArr=[\'ABCDEFG\'] as String[];\nbcList=[\'ABCDEFG\'];\nmj=BController.decrease(\'ABCDEFG\',3)]]&gt;
 *       &lt;/text&gt;
 *   &lt;/groovy&gt;
 *   
 *   &lt;field name=&quot;id&quot; fieldType=&quot;mj&quot; index=&quot;0&quot; type=&quot;string&quot; parserClass=&quot;my.demo.StringField&quot;&gt;
 *       &lt;format&gt;
 *          &lt;param name=&quot;length&quot;&gt;6&lt;/param&gt;
 *          &lt;param name=&quot;padchar&quot;&gt;0&lt;/param&gt;
 *       &lt;/format&gt;
 *   &lt;/field&gt;
 *   
 *     &lt;bean id=&quot;mj&quot; class=&quot;my.demo.MjObjectField&quot;&gt;
 *         &lt;value binding=&quot;bcMap&quot;/&gt;
 *        &lt;value binding=&quot;bcStr&quot;/&gt;
 *        &lt;value binding=&quot;bcArr&quot;/&gt;
 *        &lt;value binding=&quot;bcList&quot;/&gt;
 *    &lt;/bean&gt;
 * </pre>
 * 
 * <p>
 * 
 */
public class TextMessageReader implements SmooksXMLReader, VisitorAppender
{

    // - 配置内容
    /**
     * 通讯数据规则的配置文件。例如："/META-INF/xxx_msg_config.xml"
     */
    @ConfigParam( name = "msgConfigFilePath", use = ConfigParam.Use.REQUIRED )
    private String msgConfigFilePath;
    /**
     * 元数据解析器的配置，例如<br>
     * 例如："/META-INF/my-ext-paser.xml"
     */
    @ConfigParam( name = "parserConfigFilePath", use = ConfigParam.Use.OPTIONAL, defaultVal = "META-INF/config/yak-text-message-field-paser.xml" )
    private String parserConfigFilePath;

    /**
     * 取得通讯数据规则的配置文件。例如："/META-INF/xxx_msg_config.xml"
     */
    public String getMsgConfigFilePath()
    {
        return msgConfigFilePath;
    }
    /**
     * 设置通讯数据规则的配置文件。例如："/META-INF/xxx_msg_config.xml"
     */

    public void setMsgConfigFilePath( String p_msgConfigFilePath )
    {
        this.msgConfigFilePath = p_msgConfigFilePath;
    }
    /**
     * 取得元数据解析器的配置。例如："/META-INF/my-ext-paser.xml"
     */

    public String getParserConfigFilePath()
    {
        return parserConfigFilePath;
    }
    /**
     * 设置元数据解析器的配置。例如："/META-INF/my-ext-paser.xml"
     */

    public void setParserConfigFilePath( String p_parserConfigFilePath )
    {
        this.parserConfigFilePath = p_parserConfigFilePath;
    }

    // - 配置内容 end
    private ContentHandler contentHandler;
    private ExecutionContext request;

    /**
     * {@inheritDoc}
     * <p>
     */
    public void addVisitors( VisitorConfigMap p_visitorMap )
    {
        // 本类不处理。统一由内部加载的扩展状元数据解析。
    }

    /**
     * {@inheritDoc}
     * <p>
     */
    public void parse( InputSource p_input )
        throws IOException, SAXException
    {
        // The container must call setContentHandler before parse. Checking first means no SAX
        // event is emitted for a reader that is not wired up.
        if ( contentHandler == null )
        {
            throw new IllegalStateException( "'contentHandler' not set.  Cannot parse Text stream." );
        }

        // The execution context must also be set through setExecutionContext beforehand. parse
        // only requires it to be non-null.
        if ( request == null )
        {
            throw new IllegalStateException( "Smooks container 'request' not set.  Cannot parse Text stream." );
        }

        // 2. 读取消息，配置
        TextMessageConfig messageConfig = (TextMessageConfig) ConfigFactory.getInstance().fromXml( msgConfigFilePath,
                                                                                                   true );
        // Text is read as characters, so the reader must exist before any field parser consumes
        // the stream.
        Reader textStreamReader;

        // 2.1 获得读取流，对缓存数据流
        textStreamReader = p_input.getCharacterStream();
        // A character stream on the InputSource takes precedence. The configured encoding matters
        // only when just a byte stream is supplied.
        if ( textStreamReader == null )
        {
            // Bytes are decoded with the encoding from the message config, so that config must be
            // loaded before this point.
            textStreamReader = new InputStreamReader( p_input.getByteStream(), messageConfig.getEncoding() );
        }

        // 3. 构建根元素
        // 3.1 生产根元素
        this.contentHandler.startDocument();
        // The root element takes its name from the message config, with empty namespace URI and
        // qName. Every field event below is nested inside it, and the endElement call further down
        // must use the same name to keep the document balanced.
        this.contentHandler.startElement( "", messageConfig.getElementName(), "", FieldParser.EMPTY_ATTRIBS );

        // 4. 根据 message 配置解析相应的元数据
        // 4.1 取得 field types
        List<FieldType> fieldTypes = messageConfig.getFieldTypes();

        // 4.2 加载parser的配置文件
        ParserConfig parserConfig = (ParserConfig) ConfigFactory.getInstance()
                                                                .fromXml( parserConfigFilePath, true );

        // 4.3 解析，填充元数据
        FieldParserSupport.parseFieldTypes( messageConfig, parserConfig, this.contentHandler, fieldTypes,
                                            textStreamReader );

        // 4.4 取结尾元素
        this.contentHandler.endElement( "", messageConfig.getElementName(), "" );
        // 4.5 尾端结束
        this.contentHandler.endDocument();
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public void parse( String p_systemId )
        throws IOException, SAXException
    {
        // Only InputSource input is accepted. Parsing by system id always throws.
        throw new UnsupportedOperationException( "Operation not supports by this reader." );
    }

    /**
     * {@inheritDoc}
     * <p>
     */
    public void setExecutionContext( ExecutionContext p_executionContext )
    {
        // Stored for the null check at the start of parse.
        this.request = p_executionContext;
    }

    /**
     * {@inheritDoc}
     * <p>
     */
    public ContentHandler getContentHandler()
    {
        return this.contentHandler;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public DTDHandler getDTDHandler()
    {
        // No DTD handler is kept; setDTDHandler discards its argument, so this always returns
        // null.
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public EntityResolver getEntityResolver()
    {
        // setEntityResolver discards its argument, so this always returns null.
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public ErrorHandler getErrorHandler()
    {
        // setErrorHandler discards its argument, so this always returns null.
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public boolean getFeature( String p_name )
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // Every feature reports false, and setFeature ignores whatever is set.
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public Object getProperty( String p_name )
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // No properties are stored; setProperty ignores its arguments.
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     */
    public void setContentHandler( ContentHandler p_handler )
    {

        // This handler receives every event of parse, from startDocument to endDocument, and must
        // be set before parse is called.
        this.contentHandler = p_handler;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public void setDTDHandler( DTDHandler p_handler )
    {
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public void setEntityResolver( EntityResolver p_resolver )
    {
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public void setErrorHandler( ErrorHandler p_handler )
    {
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public void setFeature( String p_name, boolean p_value )
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
    }

    /**
     * {@inheritDoc}
     * <p>
     * 不支持
     */
    public void setProperty( String p_name, Object p_value )
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
    }

}
