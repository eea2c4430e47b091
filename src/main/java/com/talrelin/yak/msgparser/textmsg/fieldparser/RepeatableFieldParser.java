/*
 * Handles a repeated group: a count prefix followed by that many instances of the field's
 * FieldGroup. encodeField writes the count from the list size and then encodes each map in list
 * order; parseField reads the count and parses the group that many times inside one element named
 * after the field. The count is either zero-padded decimal text or big-endian binary characters,
 * chosen by the field's describe type, and both methods use the same repeat-count length.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.RepeatableField;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class RepeatableFieldParser implements FieldParser<List<Map>> {

	Log log = LogFactory.getLog(RepeatableFieldParser.class);

	public String encodeField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, List<Map> value) throws SAXException,
			IOException {
		RepeatableField field = (RepeatableField) fieldType;
		int defLength = field.getRepeatCountLength();
		if (RepeatableField.REPEAT_COUNT_DESCRIBE_TYPE_STRING == field.getRepeatCountDescribeType()) {
			// leftPad pads to defLength but never truncates: 3 elements with length 4 give "0003",
			// while a size of 12345 with length 4 stays five digits.
			String count = StringUtils.leftPad(String.valueOf(value.size()), defLength, '0');
			contentHandler.characters(count.toCharArray(), 0, count.length());
		} else if (RepeatableField.REPEAT_COUNT_DESCRIBE_TYPE_INT == field.getRepeatCountDescribeType()) {
			// With any other describe type no count prefix is written at all.
			FieldParserSupport.writeFieldLengthHex(contentHandler, value.size(), defLength);
		}
		FieldGroupParser fieldGroupParser = new FieldGroupParser();
		for (Map element : value) {
			fieldGroupParser.encodeField(messageConfig, parserConfig,
					contentHandler, field.getFieldGroup(), element);
		}
		// Output goes only to the handler; the returned value is null.
		return null;
	}

	public void parseField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, Reader reader) throws SAXException,
			IOException {
		RepeatableField field = (RepeatableField) fieldType;
		contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);
		int count = 0;
		if (RepeatableField.REPEAT_COUNT_DESCRIBE_TYPE_STRING == field.getRepeatCountDescribeType()) {
			int defLength = field.getRepeatCountLength();
			String strLength = FieldParserSupport.readFieldLengthStr(reader,
					field, defLength);
			// Integer.valueOf throws NumberFormatException when the prefix is not decimal text.
			count = Integer.valueOf(strLength);
		} else if (RepeatableField.REPEAT_COUNT_DESCRIBE_TYPE_INT == field.getRepeatCountDescribeType()) {
			int defLength = field.getRepeatCountLength();
			count = FieldParserSupport.readFieldLengthHex(reader, defLength);
		}
		// With an unrecognised describe type or a zero count nothing more is read, and an empty
		// element is emitted.
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				FieldGroupParser fieldGroupParser = new FieldGroupParser();
				fieldGroupParser
						.parseField(messageConfig, parserConfig, contentHandler,
								field.getFieldGroup(), reader);
			}
		}

		contentHandler.endElement("", field.getName(), "");
	}

}
