/*
 * Describes how to read one field and decodes it from message bytes, with either a text or a
 * binary length prefix, into an IsoValue.
 */
package com.talrelin.yak.msgparser.iso8583.parse;

import com.talrelin.yak.msgparser.iso8583.CustomField;
import com.talrelin.yak.msgparser.iso8583.IsoType;
import com.talrelin.yak.msgparser.iso8583.IsoValue;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;

/**
 * 一个字段的解析信息：类型、长度、编码
 */
public class FieldParseInfo {

	private IsoType type;

	private int length;

	private String encoding;

	public FieldParseInfo(IsoType t, int len, String encoding) {
		this.type = t;
		// Types that are not configured ignore the given length: DATE4 always has 4 and LLVAR has
		// 0.
		this.length = t.needsLength() ? len : t.getLength();
		// UTF-8 is used when no encoding is configured.
		this.encoding = encoding == null ? "UTF-8" : encoding;
	}

	public IsoType getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * 解析文本格式的字段：变长字段的长度前缀为十进制数字
	 */
	public <T> IsoValue<?> parse(byte[] buf, int pos, CustomField<T> custom) throws ParseException {
		int prefix = type.getPrefixLength();
		int len = length;
		if (prefix > 0) {
			check(buf, pos, prefix);
			try {
				// An LLLVAR prefix of "015" means 15 data bytes follow.
				len = Integer.parseInt(new String(buf, pos, prefix, "US-ASCII"));
			} catch (Exception e) {
				throw new ParseException("Invalid " + type + " length at " + pos, pos);
			}
		}
		return value(buf, pos + prefix, len, custom);
	}

	/**
	 * 解析二进制长度前缀的字段：LLVAR 1字节，LLLVAR、LLLLVAR 2字节
	 */
	public <T> IsoValue<?> parseBinary(byte[] buf, int pos, CustomField<T> custom) throws ParseException {
		// LLVAR takes 1 byte and the longer variable types take 2, read big-endian: 0x01 0x2C
		// gives 300.
		int prefix = type.getPrefixLength() == 0 ? 0 : (type == IsoType.LLVAR ? 1 : 2);
		int len = length;
		if (prefix > 0) {
			check(buf, pos, prefix);
			len = buf[pos] & 0xFF;
			if (prefix == 2) {
				len = (len << 8) | (buf[pos + 1] & 0xFF);
			}
		}
		return value(buf, pos + prefix, len, custom);
	}

	@SuppressWarnings("unchecked")
	private <T> IsoValue<?> value(byte[] buf, int pos, int len, CustomField<T> custom) throws ParseException {
		// Every path checks the bounds before decoding, so short input raises ParseException.
		check(buf, pos, len);
		String text;
		try {
			text = new String(buf, pos, len, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new ParseException("Unsupported encoding " + encoding, pos);
		}
		if (custom != null) {
			// The stored length is the byte count, which callers use to advance past the field.
			return new IsoValue<T>(type, custom.decodeField(text), len, custom);
		}
		if (type == IsoType.AMOUNT) {
			try {
				// Moves the decimal point two places left, so "000000012345" becomes 123.45.
				return new IsoValue<BigDecimal>(type, new BigDecimal(text).movePointLeft(2), len, null);
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid AMOUNT " + text, pos);
			}
		}
		return new IsoValue<String>(type, text, len, null);
	}

	private static void check(byte[] buf, int pos, int len) throws ParseException {
		if (pos + len > buf.length) {
			throw new ParseException("Message too short: field at " + pos + " needs " + len + " bytes", pos);
		}
	}
}
