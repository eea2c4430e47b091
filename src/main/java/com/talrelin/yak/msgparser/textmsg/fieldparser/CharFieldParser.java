/*
 * Encodes and decodes plain text fields described by CharField, choosing between
 * delimiter-terminated and fixed-length layout. A delimiter counts only if it is non-null and not
 * blank after trimming; otherwise the configured length governs. parseField wraps the field's text
 * in an element named after the field, while encodeField writes only raw characters to the handler
 * and returns them.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.CharField;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class CharFieldParser implements FieldParser<String>{
    
    static Log log = LogFactory.getLog(CharFieldParser.class);

    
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
    public String encodeField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, String value) throws SAXException{
        CharField field = (CharField) fieldType;
        
        String outstr = value;
        
        // Trimming means a delimiter made only of spaces, such as " ", is treated as absent, and
        // the field falls back to fixed length.
        if (null != field.getDelimiter() && !"".equals(field.getDelimiter().trim())){
            outstr += field.getDelimiter();
        } else {
            // A length mismatch is only logged; the value is written as given, neither padded nor
            // cut, so length 5 with value "abc" writes three characters.
            if(field.getLength() != value.length()){
                StringBuffer sb = new StringBuffer();
                sb.append("该字段未达到期望的长度。");
                sb.append("字段配置信息:");
                sb.append(field);
                sb.append(",实际长度为:"+value.length());
                log.warn(sb);  
            }    
        }
        contentHandler.characters(outstr.toCharArray(), 0, outstr.length());
        
        return outstr;
    }

    public void parseField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Reader reader)
            throws SAXException, IOException {
        CharField field = (CharField) fieldType;

        contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);

        if (null != field.getDelimiter() && !"".equals(field.getDelimiter().trim())){
            // Only the first character of the delimiter is passed, so a delimiter "||" ends the
            // field at the first '|'.
            FieldParserSupport.delimiterParser(contentHandler, reader, field.getDelimiter().charAt(0));
        } 
        else
            FieldParserSupport.lengthParser(contentHandler, reader, field, field.getLength());

        contentHandler.endElement("", field.getName(), "");

    }
}
