/*
 * Reads and writes integer fields as plain text, either ended by a delimiter or of a fixed
 * configured length, and wraps parsed text in an element named after the field.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.IntegerField;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class IntegerFieldParser implements FieldParser<Integer> {

	static Log log = LogFactory.getLog(IntegerFieldParser.class);

	public String encodeField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, Integer value) throws SAXException {
		IntegerField field = (IntegerField) fieldType;
		String outstr = String.valueOf(value);
		// A non-blank delimiter is appended after the digits; a whitespace-only delimiter counts
		// as unset and falls through to the fixed-length path.
		if (null != field.getDelimiter()
				&& !"".equals(field.getDelimiter().trim())) {
			outstr = outstr + field.getDelimiter();
		} else {
			// In fixed-length mode the digits are written unpadded; a mismatch such as 42 against
			// a configured length of 5 is only logged.
			if (field.getLength() != String.valueOf(value).length()) {
				StringBuffer sb = new StringBuffer();
				sb.append("该字段未达到期望的长度。");
				sb.append("字段配置信息:");
				sb.append(field);
				sb.append(",实际长度为:" + String.valueOf(value).length());
				log.warn(sb);
			}
		}
		contentHandler.characters(outstr.toCharArray(), 0, outstr.length());
		return outstr;
	}

	public void parseField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, Reader reader) throws SAXException, IOException {
		IntegerField field = (IntegerField) fieldType;
		// The field's text reaches the handler between startElement and endElement, both using the
		// field name as the local name.
		contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);
		// Only the first character of the delimiter string is used when parsing.
		if (null != field.getDelimiter()
				&& !"".equals(field.getDelimiter().trim())) {
			FieldParserSupport.delimiterParser(contentHandler, reader, field
					.getDelimiter().charAt(0));
		} else {
			FieldParserSupport.lengthParser(contentHandler, reader, field,
					field.getLength());
		}
		contentHandler.endElement("", field.getName(), "");
	}
}
