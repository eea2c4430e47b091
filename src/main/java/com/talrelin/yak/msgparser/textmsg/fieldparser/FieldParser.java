/*
 * Defines the contract each field type's codec follows: parseField reads one field from a
 * character stream and reports it to a SAX ContentHandler, while encodeField writes a value of
 * type T as message text to the handler and returns a string. Parser.getParser creates instances
 * from a configured class name.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * description:字段解析器<br>
 */
public interface FieldParser<T> {

    /**
     * One shared empty attribute set that implementations pass to startElement, since field
     * elements carry no attributes.
     */
    public final static Attributes EMPTY_ATTRIBS = new AttributesImpl();

    /**
     * description:按照字段配置信息从文字流中解析字段，并输出到contentHandler<br>
     * @param messageConfig
     * @param parserConfig
     * @param contentHandler
     * @param fieldType
     * @param reader
     */
    void parseField(TextMessageConfig messageConfig,ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Reader reader) throws SAXException, IOException;
    
    /**
     * description:<br>
     * 用于编码XStream树形结构的消息到文字流<br>
     * @param messageConfig
     * @param parserConfig
     * @param contentHandler
     * @param fieldType
     * @param value
     * @return
     */
    String encodeField(TextMessageConfig messageConfig,ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, T value) throws SAXException, IOException;
}
