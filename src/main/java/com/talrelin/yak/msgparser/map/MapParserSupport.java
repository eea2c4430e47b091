package com.talrelin.yak.msgparser.map;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.Parser;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;
import com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser;
import com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParserSupport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Helper methods for parsing map.
 * 
 */
public class MapParserSupport
{
    
    /**
     * The Logger.
     */
    private static Log log = LogFactory.getLog( MapParserSupport.class );

    /**
     * Parse the field types.
     * 
     * @param messageConfig
     *            target message config.
     * @param parserConfig
     *            target parser config.
     * @param contentHandler
     *            content Handler, will be used for firing event.
     * @param fieldTypes
     *            The field type to parse.
     * @param map
     *            The map holding the field values, keyed by field name.
     * @throws SAXException
     *             if have error when fire the event.
     * @throws IOException
     *             if have error when encoding a field.
     */
    public static void parseFieldTypes( TextMessageConfig messageConfig, ParserConfig parserConfig,
                                        ContentHandler contentHandler, List<FieldType> fieldTypes,
                                        Map<String, Object> map )
        throws SAXException, IOException
    {
        // 2.1 遍历 field type
        for ( FieldType fieldType : fieldTypes )
        {
            // 2.2 逐个解析 field type
            parseFieldType( messageConfig, parserConfig, contentHandler, fieldType, map );
        }// end for
    }

    /**
     * Parse the single field type.
     * 
     * @param messageConfig
     *            target message config.
     * @param parserConfig
     *            target parser config.
     * @param contentHandler
     *            content Handler, will be used for firing event.
     * @param fieldType
     *            The field type to parse.
     * @param map
     *            The map holding the field values, keyed by field name.
     * @throws SAXException
     *             if have error when fire the event.
     * @throws IOException
     *             if have error when encoding the field.
     */
    public static void parseFieldType( TextMessageConfig messageConfig, ParserConfig parserConfig,
                                       ContentHandler contentHandler, FieldType fieldType, Map<String, Object> map )
        throws SAXException, IOException
    {
        // Picks the key used to look up this field's parser in the parser map. A blank or null
        // parser name falls back to the field type's own runtime class name, so such a parser must
        // be registered under that fully qualified class name.
        String parserName;
        if ( null == fieldType.getParserName() || "".equals( fieldType.getParserName().trim() ) )
            parserName = fieldType.getClass().getName();
        else
            parserName = fieldType.getParserName();

        // The lookup is by the resolved name alone. A name absent from the map is logged with the
        // name that was tried and refused.
        Parser parser = parserConfig.getParserMap().get( parserName );
        if ( null == parser )
        {
            log.error( "指定的Field Parser名称,没有正确配置:parserName=" + parserName );
            throw new SAXException( "指定的Field Parser名称,没有正确配置:parserName=" + parserName );
        }
        FieldParser fieldParser = parser.getParser();
        
        // The value comes from the map by field name. A missing key and a key mapped to null both
        // give null here.
        Object obj = map.get( fieldType.getName() );
        if(obj==null){
            // A null value is only logged; it is still handed to encodeField below, so the field
            // parser decides what a null value produces.
            log.error( "指定的字段"+fieldType.getName()+"没有对应的值。" );
        }
        fieldParser.encodeField( messageConfig, parserConfig, contentHandler, fieldType, obj );
    }

}
