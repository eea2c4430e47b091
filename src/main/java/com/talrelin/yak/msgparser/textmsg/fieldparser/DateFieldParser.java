/*
 * Converts date fields between text and Date values using the patterns in DateField. encodeField
 * formats a Date with the field's format, or with Date.toString when none is set, and appends the
 * delimiter. parseField picks the first layout that applies: delimiter-terminated text passed
 * through as read, fixed-width text parsed by format and reformatted, or a plain fixed length. The
 * parsed result is wrapped in an element named after the field.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.DateField;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DateFieldParser implements FieldParser<Date>{
    Log log = LogFactory.getLog(DateFieldParser.class);

    /**
     * Output pattern that parseField uses when the field sets no outformat. It is public and not
     * final, so reassigning it changes every later parse.
     */
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * 方法描述：<br>
     * @param messageConfig
     * @param parserConfig
     * @param contentHandler
     * @param fieldType
     * @param value
     * @return
     * @throws SAXException
     * @see com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser#encodeField(com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig, com.talrelin.yak.msgparser.textmsg.config.ParserConfig, org.xml.sax.ContentHandler, com.talrelin.yak.msgparser.textmsg.config.FieldType, java.lang.Object)
     */
    public String encodeField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Date value) throws SAXException{
        DateField field = (DateField) fieldType;

        String outstr = value.toString();
        if(field.getFormat()!=null){
            SimpleDateFormat inFormat = new SimpleDateFormat(field.getFormat());
            outstr = inFormat.format(value);
        }
        
        // Any non-null delimiter is appended here, including a blank one, whereas parseField
        // ignores a blank delimiter.
        if (null != field.getDelimiter())
            outstr += field.getDelimiter();
        
        contentHandler.characters(outstr.toCharArray(), 0, outstr.length());
        
        return outstr;
    }

    public void parseField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Reader reader)
            throws SAXException, IOException {
        DateField field = (DateField) fieldType;

        contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);

        if (null != field.getDelimiter() && !"".equals(field.getDelimiter().trim())){
            FieldParserSupport.delimiterParser(contentHandler, reader, field.getDelimiter().charAt(0));
        } 
        else if (field.getFormat()!=null) {
            try {
                // The width read equals the pattern length, so format "yyyyMMdd" reads eight
                // characters; the pattern must be fixed width for this to line up with the data.
                String strValue = FieldParserSupport.readFieldLengthStr(reader, field, field.getFormat().length());
                SimpleDateFormat inFormat = new SimpleDateFormat(field.getFormat());
                Date date = inFormat.parse(strValue);
                SimpleDateFormat outFormat = null;
                if(field.getOutformat()!=null){
                    outFormat = new SimpleDateFormat(field.getOutformat());
                }else{
                    outFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
                }
                String str = outFormat.format(date);
                char[] formatchar = new char[str.length()];
                str.getChars(0, str.length(), formatchar, 0);
                // Only the reformatted text reaches the handler, not the characters read from the
                // stream.
                contentHandler.characters(formatchar, 0, formatchar.length);
            } catch (ParseException e) {
                // On a parse failure the error is logged and no text is emitted, but the element
                // is still closed below, leaving it empty.
                log.error(e, e);
            }
        }
        else if(field.getLength() != 0){
            // With no delimiter, no format and a length of zero, nothing is read and the element
            // stays empty.
            FieldParserSupport.lengthParser(contentHandler, reader, field, field.getLength());
        }
        contentHandler.endElement("", field.getName(), "");
    }
}
