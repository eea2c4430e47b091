/*
 * Encodes and decodes variable-length text fields that carry their own length prefix. The prefix
 * is getLength() chars long and is either zero-padded decimal digits or big-endian binary
 * characters, chosen by getLengthType(). parseField reads the prefix and then exactly that many
 * characters through FieldParserSupport.lengthParser, inside an element named after the field,
 * while encodeField writes the prefix computed from the value's length followed by the value.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;
import com.talrelin.yak.msgparser.textmsg.config.VarcharField;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * 变长字符型字段解析器
 * 
 * <p>
 * 解析变成字符型,需要从字节码流钟获得字段长度,then 按照此长度截取字符串.
 * </p>
 * 
 */
public class VarcharFieldParser implements FieldParser<String> {

	static Log log = LogFactory.getLog(VarcharFieldParser.class);

	/**
	 * 输出变长字段值(非覆盖模式)
	 * 
	 * <p>
	 * 忽略配置的其他属性,在字段值前写出长度:lengthType为1时是左补0至length位的十进制数字,
	 * 为0时是length位的二进制长度.
	 * </p>
	 */
	public String encodeField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, String value) throws SAXException {
		VarcharField field = (VarcharField) fieldType;
		String outstr = value;
		if (VarcharField.VARCHAR_FIELD_TYPE_STRING == field.getLengthType()) {
			// In the decimal case prefix and value go out together: "hello" with length 3 becomes
			// "005hello", and that combined string is returned.
			outstr = StringUtils.leftPad(String.valueOf(outstr.length()), field.getLength(), '0') + outstr;
		} else if (VarcharField.VARCHAR_FIELD_TYPE_INT == field.getLengthType()) {
			// In the binary case the prefix is sent as a separate characters call, and the
			// returned string holds only the value.
			FieldParserSupport.writeFieldLengthHex(contentHandler,
					outstr.length(), field.getLength());
		}
		contentHandler.characters(outstr.toCharArray(), 0, outstr.length());
		return outstr;
	}

	/**
	 * 解析变长字段
	 * 
	 * <p>
	 * 1. 根据配置计算获得变成字段长度<br>
	 * 2. 按照此长度,读取变成字段<br>
	 * 3. 没有截取到期望长度时,会记录WARN信息.<br>
	 * 4. 不做trim，非字符部分字符串，请实现自己的数据解析器。<br>
	 * </p>
	 * 
	 */
	public void parseField(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, Reader reader) throws SAXException,
			IOException {
		VarcharField field = (VarcharField) fieldType;
		contentHandler.startElement("", field.getName(), "", EMPTY_ATTRIBS);
		// Any other length type reads nothing from the stream and leaves the element empty.
		if (VarcharField.VARCHAR_FIELD_TYPE_STRING == field.getLengthType()) {
			int defLength = field.getLength();
			String strLength = FieldParserSupport.readFieldLengthStr(reader,
					field, defLength);
			// The decimal prefix is parsed with Integer.valueOf, so non-digit text throws
			// NumberFormatException before any value character is read.
			FieldParserSupport.lengthParser(contentHandler, reader, field,
					Integer.valueOf(strLength));
		} else if (VarcharField.VARCHAR_FIELD_TYPE_INT == field.getLengthType()) {
			int defLength = field.getLength();
			int all = FieldParserSupport.readFieldLengthHex(reader, defLength);
			FieldParserSupport.lengthParser(contentHandler, reader, field, all);
		}
		contentHandler.endElement("", field.getName(), "");
	}
}
