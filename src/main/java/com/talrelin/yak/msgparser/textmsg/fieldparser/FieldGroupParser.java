/*
 * Handles a group of fields bracketed by optional begin and end flags, and passes each member
 * field to the shared field-list routines. parseField opens an element named after the group,
 * skips input up to the begin flag, parses the member fields from the same reader, then consumes
 * the end flag's width before closing the element. encodeField writes the begin flag, has
 * MapParserSupport encode the members from the value map, then writes the end flag.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.map.MapParserSupport;
import com.talrelin.yak.msgparser.textmsg.config.FieldGroup;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * description:字段组解析器<br>
 */
public class FieldGroupParser implements FieldParser<Map>{
    
    Log log = LogFactory.getLog(FieldGroupParser.class);

    /**
     * @param messageConfig
     * @param parserConfig
     * @param contentHandler
     * @param fieldType
     * @param value
     * @return
     * @see com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser#encodeField(com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig, com.talrelin.yak.msgparser.textmsg.config.ParserConfig, org.xml.sax.ContentHandler, com.talrelin.yak.msgparser.textmsg.config.FieldType, java.lang.Object)
     */
    public String encodeField(TextMessageConfig messageConfig, ParserConfig parserConfig,
            ContentHandler contentHandler, FieldType fieldType, Map value) throws SAXException,
            IOException {
        FieldGroup field = (FieldGroup) fieldType;
        
        if(field.getGroupBeginFlag()!=null)
            contentHandler.characters(field.getGroupBeginFlag().toCharArray(), 0, field.getGroupBeginFlag().length());
        
        List<FieldType> fieldTypes = field.getFieldTypes();
        // Member values come from the map passed in; the flags are written as raw characters
        // around them, with no element events.
        MapParserSupport.parseFieldTypes(messageConfig, parserConfig, contentHandler, fieldTypes, value);
        
        if(field.getGroupEndFlag()!=null)
            contentHandler.characters(field.getGroupEndFlag().toCharArray(), 0, field.getGroupEndFlag().length());
        // Returns null rather than the encoded text, so callers get no string for a group.
        return null;
    }

    /**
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
        FieldGroup field = (FieldGroup) fieldType;
        contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);
        
        String strbegin = field.getGroupBeginFlag();
        String strend = field.getGroupEndFlag();
        
        // Without a begin flag nothing is skipped, and member parsing starts at the current reader
        // position.
        if(strbegin!=null){
            char[] tempCharValue = new char[1];

            StringBuffer temp = new StringBuffer();
            boolean findBeginFlag = false;
            while(!findBeginFlag)
            {
                // The buffer keeps every character read so far and is searched again after each
                // one, so all text before the flag is discarded; for flag "{" and input "ab{x" it
                // reads a, b and {, leaving x next.
                if(temp.toString().indexOf(strbegin)==-1){
                    int length = reader.read(tempCharValue);
                    if(length!=-1){
                        temp.append(tempCharValue[0]);
                    }else{
                        // At end of input the loop stops with a warning, and member parsing still
                        // runs on the exhausted reader.
                        log.warn("已到达文件尾。");
                        break;
                    }
                }else{
                    findBeginFlag = true;
                }
            }
        }
        
        
        List<FieldType> fieldTypes = field.getFieldTypes();
        // Members read from the same reader, so the stream position just after the begin flag is
        // where the first member starts.
        FieldParserSupport.parseFieldTypes(messageConfig, parserConfig, contentHandler, fieldTypes, reader);
        
        if(strend!=null){
            // The end flag is read over by its length, not compared with the flag; a short or
            // missing flag is logged.
            FieldParserSupport.readFieldLengthStr(reader, field, strend.length());
        }

        contentHandler.endElement("", field.getName(), "");
    }
    
    

}
