/*
 * Shared helpers the field parsers use to read fields from a character stream and report their
 * text to a SAX ContentHandler. parseFieldTypes and parseFieldType pick a configured FieldParser
 * for each field and hand every one the same reader, so fields are consumed strictly in list order
 * from one stream position. The other methods read a field's text by delimiter or by length, read
 * a length prefix as decimal text or as big-endian binary characters, and write a binary prefix
 * back out.
 */
package com.talrelin.yak.msgparser.textmsg.fieldparser;

import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.Parser;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Field解析器的支持类
 * 
 * <p>
 * 将常用的一些解析器操作,提取到此类中可以重复调用的方法.
 * </p>
 * 
 */
public class FieldParserSupport {

	private static Log log = LogFactory.getLog(FieldParserSupport.class);

	public FieldParserSupport() {
	}

	/**
	 * 解析字段清单
	 * 
	 * <p>
	 * 按照指定的字段配置清单,遍历并解析字段清单
	 * </p>
	 * 
	 * @param messageConfig
	 * 				消息配置上下文
	 * @param parserConfig
	 * 				解析器配置上下文
	 * @param contentHandler
	 * 				内容处理器
	 * @param fieldTypes
	 * 				字段清单列表配置
	 * @param reader
	 * 				文件读取流
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseFieldTypes(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			List<FieldType> fieldTypes, Reader reader) throws SAXException,
			IOException {
		// Each parser advances the shared reader, so the list order must match the order of the
		// fields in the message.
		for (FieldType fieldType : fieldTypes) {
			parseFieldType(messageConfig, parserConfig, contentHandler,
					fieldType, reader);
		}

	}

	/**
	 * 解析单挑字段
	 * 
	 * <p>
	 * 根据指定的解析器配置,解析单条字段
	 * </p>
	 * 
	 * @param messageConfig
	 * 				消息配置上下文
	 * @param parserConfig
	 * 				解析器配置上下文
	 * @param contentHandler
	 * 				内容处理器
	 * @param fieldType
	 * 				字段配置
	 * @param reader
	 * 				文件读取流
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseFieldType(TextMessageConfig messageConfig,
			ParserConfig parserConfig, ContentHandler contentHandler,
			FieldType fieldType, Reader reader) throws SAXException,
			IOException {
		// A null, empty or whitespace-only parser name counts as unset, and the field's runtime
		// class name becomes the lookup key instead.
		String parserName;
		if (null != fieldType.getParserName()
				&& !"".equals(fieldType.getParserName().trim()))
			parserName = fieldType.getParserName();
		else
			parserName = fieldType.getClass().getName();
		Parser parser = parserConfig.getParserMap().get(parserName);
		// An unknown key is logged and then stops the whole parse with a SAXException instead of
		// skipping the field.
		if(null==parser){
			log.error("指定的Field Parser名称,没有正确配置:parserName="+parserName);
			throw new SAXException("指定的Field Parser名称,没有正确配置:parserName="+parserName);
		}
		FieldParser fieldParser = parser.getParser();
		fieldParser.parseField(messageConfig, parserConfig, contentHandler,
				fieldType, reader);
	}
	
	/**
	 * 通用的分隔符解析
	 * 
	 * @param contentHandler
	 * @param reader
	 * @param delimiter
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 */
	public static String delimiterParser(ContentHandler contentHandler,
			Reader reader, char delimiter) throws IOException, SAXException {
		// Reads one character per call so nothing past the delimiter is consumed; the delimiter
		// itself is dropped and is not part of the value.
		char[] tempCharValue = new char[1];
		StringBuffer temp = new StringBuffer();
		boolean findDelimiter = false;
		while (!findDelimiter) {
			int length = reader.read(tempCharValue);
			// End of stream ends the loop with whatever was collected, so a missing final
			// delimiter still yields the partial value, and an already exhausted stream yields an
			// empty string.
			if (-1 == length) {
				log.warn("已到达文件尾。");
				break;
			}
			if (delimiter != tempCharValue[0])
				temp.append(tempCharValue[0]);
			else
				findDelimiter = true;
		}
		char[] charValue = new char[temp.length()];
		temp.getChars(0, temp.length(), charValue, 0);
		// The collected text is sent to the handler in a single characters call and is also
		// returned.
		contentHandler.characters(charValue, 0, charValue.length);
		return new String(charValue);
	}

	public static String lengthParser(ContentHandler contentHandler,
			Reader reader, FieldType field, int defLength)
			throws IOException, SAXException {
		StringBuffer temp = new StringBuffer();
		// The buffer is capped at 4096 chars and floored at 0, so a defLength of 10000 is read in
		// chunks of at most 4096, and a zero or negative defLength skips the loop and emits empty
		// text.
		char[] buffer = new char[Math.max(0, Math.min(defLength, 4096))];
		int length = 0;
		boolean endOfStream = false;
		while (length < defLength) {
			// Each read asks only for the characters still missing, so the stream is never read
			// past the end of this field.
			int count = reader.read(buffer, 0,
					Math.min(buffer.length, defLength - length));
			if (-1 == count) {
				endOfStream = true;
				break;
			}
			temp.append(buffer, 0, count);
			length += count;
		}
		// A short field is logged but still passed on; a different message is logged when end of
		// stream came before any character was read.
		if (length < defLength) {
			if (!(endOfStream && length == 0)) {
				StringBuffer sb = new StringBuffer();
				sb.append("该字段未达到期望的长度。");
				sb.append("字段配置信息:");
				sb.append(field);
				sb.append(",实际长度为:" + length);
				log.warn(sb);
			} else {
				log.warn("已到达文件尾。");
			}
		}
		char[] charValue = new char[temp.length()];
		temp.getChars(0, temp.length(), charValue, 0);
		contentHandler.characters(charValue, 0, charValue.length);
		return new String(charValue);
	}

	/**
	 * 读取某一长度字节码,作为数值表达式.一次读取不足时继续读取,直到读满或到达文件尾.
	 * 
	 * @param reader
	 * @param field
	 * @param defLength
	 * @return
	 * @throws IOException
	 */
	public static String readFieldLengthStr(Reader reader, FieldType field,
			int defLength) throws IOException {
		// Reads are retried until defLength chars are in or the stream ends, and the string is
		// built from the whole defLength-sized array whatever was read.
		char[] charValue = new char[defLength];
		int length = reader.read(charValue);
		while (length > 0 && length < defLength) {
			int count = reader.read(charValue, length, defLength - length);
			if (-1 == count)
				break;
			length += count;
		}
		if (length < defLength) {
			// length is -1 only when the very first read hit end of stream.
			if (length != -1) {
				StringBuffer sb = new StringBuffer();
				sb.append("该字段未达到期望的长度。");
				sb.append("字段配置信息:");
				sb.append(field);
				sb.append(",实际长度为:" + length);
				log.warn(sb);
			} else {
				log.warn("已到达文件尾。");
			}
		}
		return new String(charValue);
	}

	/**
	 * 读取HEX数据长度,最长计算4位长度
	 * 
	 * @param reader
	 * @param defLength
	 * @return
	 * @throws IOException
	 */
	public static int readFieldLengthHex(Reader reader, int defLength)
			throws IOException {
		// Reads up to four chars as big-endian bytes, most significant first: with defLength 2 and
		// chars 0x01, 0x2C the result is (0x01 << 8) + 0x2C = 300.
		int all = 0;
		int eof = 0;
		if (defLength > 4)
			log.warn("长度定义不能大于4位。");
		if (defLength == 4) {
			int ch1 = reader.read();
			// OR-ing every read result into eof makes it negative if any read returned -1, so the
			// single check below catches end of stream at any position.
			eof |= ch1;
			all += (ch1 << 24);
		}
		if (defLength > 2) {
			int ch2 = reader.read();
			eof |= ch2;
			all += (ch2 << 16);
		}
		if (defLength > 1) {
			int ch3 = reader.read();
			eof |= ch3;
			all += (ch3 << 8);
		}
		if (defLength > 0) {
			int ch4 = reader.read();
			eof |= ch4;
			all += (ch4 << 0);
		}
		if (eof < 0)
			throw new EOFException("读取长度时已到达文件尾。");
		return all;
	}

	/**
	 * 写出HEX数据长度:按大端序写入defLength位的末尾,最长计算4位长度,与readFieldLengthHex对应.
	 */
	public static void writeFieldLengthHex(ContentHandler contentHandler,
			int length, int defLength) throws SAXException {
		// The lowest byte goes into the last slot, so length 300 with defLength 2 gives chars
		// 0x01, 0x2C; with defLength above four the leading extra slots stay zero chars.
		char[] chars = new char[defLength];
		for (int i = 1; i <= defLength && i <= 4; i++) {
			chars[defLength - i] = (char) ((length >>> (8 * (i - 1))) & 0xFF);
		}
		contentHandler.characters(chars, 0, chars.length);
	}

}
