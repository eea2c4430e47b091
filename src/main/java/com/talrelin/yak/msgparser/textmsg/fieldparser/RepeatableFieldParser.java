package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.RepeatableField;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class RepeatableFieldParser implements FieldParser<String> {

	Log log = LogFactory.getLog(RepeatableFieldParser.class);

	public String encodeField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, String value) {
		RepeatableField field = (RepeatableField) fieldType;

		value.toString();

		return null;
	}

	public void parseField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, Reader reader) throws SAXException,
			IOException {
		RepeatableField field = (RepeatableField) fieldType;
		contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);
		int count = 0;
		if (1 == field.getRepeatCountDescribeType()) {
			int defLength = field.getRepeatCountLength();
			String strLength = FieldParserSupport.readFieldLengthStr(reader,
					field, defLength);
			count = Integer.valueOf(strLength);
		} else if (0 == field.getRepeatCountDescribeType()) {
			int defLength = field.getRepeatCountLength();
			count = FieldParserSupport.readFieldLengthHex(reader, defLength);
		}
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				FieldGroupParser fileGroupParser = new FieldGroupParser();
				fileGroupParser
						.parseField(messageConfig, parserConfig, contentHandler,
								field.getFieldGroup(), reader);
			}
		}

		contentHandler.endElement("", field.getName(), "");
	}

}
