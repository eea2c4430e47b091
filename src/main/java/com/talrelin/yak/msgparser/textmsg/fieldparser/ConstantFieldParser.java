/*
 * Encodes and decodes fields whose text is expected to equal the fixed content of a ConstantField.
 * In both directions a difference from that content only produces a warning, and the message is
 * not rejected. A non-blank delimiter selects delimiter-terminated layout; otherwise the width is
 * taken from the content itself. parseField emits an element named after the field, and
 * encodeField writes raw characters and returns them.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.ConstantField;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ConstantFieldParser implements FieldParser<String>{
    Log log = LogFactory.getLog(ConstantFieldParser.class);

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
        ConstantField constantField = (ConstantField) fieldType;
        
        String outstr = value;
 
        // The comparison is made against the value alone, before the delimiter is appended.
        if (null != constantField.getDelimiter() && !"".equals(constantField.getDelimiter().trim())){
            String content = constantField.getContent();
            if(content!=null){
                if(!content.equals(outstr))
                    log.warn("该字段与固定文本内容不一致。固定文本内容为：" + content + "，实际内容为："+outstr+"");
            }
            outstr += constantField.getDelimiter();
        }else{
            String content = constantField.getContent();
            if(content!=null){
                if(!content.equals(outstr))
                    log.warn("该字段与固定文本内容不一致。固定文本内容为：" + content + "，实际内容为："+outstr+"");
            }
        }
        // The caller's value is written, not the configured content, even after a mismatch
        // warning.
        contentHandler.characters(outstr.toCharArray(), 0, outstr.length());
        
        return outstr;
    }

    public void parseField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Reader reader)
            throws SAXException, IOException {
        ConstantField field = (ConstantField) fieldType;

        contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);

        if (null != field.getDelimiter() && !"".equals(field.getDelimiter().trim())){
            // The text returned by delimiterParser, read using only the delimiter's first
            // character, is what gets compared with the content.
            String instr = FieldParserSupport.delimiterParser(contentHandler, reader, field.getDelimiter().charAt(0));
            String content = field.getContent();
            if(content!=null){
                if(!content.equals(instr))
                    log.warn("该字段与固定文本内容不一致。固定文本内容为：" + content + "，实际内容为："+instr+"");
            }
        }
        else{
            // Without a delimiter the width is content.length(), so content "ABC" reads three
            // characters. If content is null, nothing is read and the element is opened and closed
            // with no text.
            String content = field.getContent();
            if(content!=null){
                String instr = FieldParserSupport.lengthParser(contentHandler, reader, field, content.length());
                if(!content.equals(instr))
                    log.warn("该字段与固定文本内容不一致。固定文本内容为：" + content + "，实际内容为："+instr+"");
            }
        }
        contentHandler.endElement("", field.getName(), "");
    }
}
