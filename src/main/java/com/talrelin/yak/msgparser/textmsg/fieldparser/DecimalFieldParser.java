/*
 * Encodes and decodes decimal fields as text, without converting them to a number in either
 * direction. A delimiter that is non-null and not blank after trimming selects
 * delimiter-terminated layout; otherwise the field's length sets a fixed width. encodeField writes
 * and returns the value as given, adding only the delimiter, and parseField wraps the text read in
 * an element named after the field.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.DecimalField;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DecimalFieldParser implements FieldParser<String>{
    Log log = LogFactory.getLog(DecimalFieldParser.class);

    /**
     * 方法描述：<br>
     * @param messageConfig
     * @param parserConfig
     * @param contentHandler
     * @param fieldType
     * @param value
     * @return
     * @see com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser#encodeField(com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig, com.talrelin.yak.msgparser.textmsg.config.ParserConfig, org.xml.sax.ContentHandler, com.talrelin.yak.msgparser.textmsg.config.FieldType, java.lang.Object)
     */
    public String encodeField(TextMessageConfig messageConfig, ParserConfig parserConfig,ContentHandler contentHandler, FieldType fieldType, String value) throws SAXException{
        DecimalField field = (DecimalField) fieldType;
        String outstr = value;
        // Trimming makes a delimiter of only spaces count as absent, which switches to the length
        // check.
        if (null != field.getDelimiter() && !"".equals(field.getDelimiter().trim())){
            outstr += field.getDelimiter();
        } else if(field.getLength() != value.length()){
            StringBuffer sb = new StringBuffer();
            sb.append("该字段未达到期望的长度。");
            sb.append("字段配置信息:");
            sb.append(field);
            sb.append(",实际长度为:"+value.length());
            log.warn(sb);
        }
        // The handler receives exactly the text that is returned, delimiter included.
        contentHandler.characters(outstr.toCharArray(), 0, outstr.length());
        return outstr;
    }
    
    /**
     * 方法描述：<br>
     * @param messageConfig
     * @param parserConfig
     * @param contentHandler
     * @param fieldType
     * @param reader
     * @throws SAXException
     * @throws IOException
     * @see com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser#parseField(com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig, com.talrelin.yak.msgparser.textmsg.config.ParserConfig, org.xml.sax.ContentHandler, com.talrelin.yak.msgparser.textmsg.config.FieldType, java.io.Reader)
     */
    public void parseField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Reader reader)
            throws SAXException, IOException {
        DecimalField field = (DecimalField) fieldType;

        contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);

        if (null != field.getDelimiter() && !"".equals(field.getDelimiter().trim())){
            // Only the first character of the delimiter is used to end the field.
            FieldParserSupport.delimiterParser(contentHandler, reader, field.getDelimiter().charAt(0));
        } 
        else
        {
            // Without a usable delimiter, the field is read at its configured length.
            FieldParserSupport.lengthParser(contentHandler, reader, field, field.getLength());
            if(field.getPrecise()!=0){
                
            }
        }

        contentHandler.endElement("", field.getName(), "");

    }
}
