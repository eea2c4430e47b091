/*
 * Parses raw message bytes into an IsoMessage using per-type field guides keyed by message type.
 * Each field is read at the current offset, and the offset then advances by the field's prefix
 * plus its data length.
 */
package com.talrelin.yak.msgparser.iso8583;

import com.talrelin.yak.msgparser.iso8583.parse.FieldParseInfo;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 按解析配置把报文字节解析为IsoMessage：消息类型(4位十六进制)、位图(16位十六进制，
 * 首位为1时另有16位第二位图)、按位图顺序的各字段
 */
public class MessageFactory {

	private Map<Integer, Map<Integer, FieldParseInfo>> parseMaps = new HashMap<Integer, Map<Integer, FieldParseInfo>>();

	private boolean assignDate;

	private TraceNumberGenerator traceNumberGenerator;

	public void setParseMap(Integer type, Map<Integer, FieldParseInfo> map) {
		parseMaps.put(type, map);
	}

	public Map<Integer, FieldParseInfo> getParseMap(Integer type) {
		return parseMaps.get(type);
	}

	/**
	 * 保存是否填写域7(交易日期时间)的标志；解析报文时不读取它
	 */
	public void setAssignDate(boolean flag) {
		assignDate = flag;
	}

	/**
	 * 保存域11(跟踪流水号)的生成器；解析报文时不使用它
	 */
	public void setTraceNumberGenerator(TraceNumberGenerator value) {
		traceNumberGenerator = value;
	}

	/**
	 * @param headerLength 报文前跳过的字节数
	 */
	public IsoMessage parseMessage(byte[] buf, int headerLength) throws ParseException {
		// The message type starts right after headerLength skipped bytes.
		int pos = headerLength;
		String typeText = text(buf, pos, 4);
		int type;
		try {
			// Parsed as hex, so "0200" gives 512, the key that ConfigParser stores for that type.
			type = Integer.parseInt(typeText, 16);
		} catch (NumberFormatException e) {
			throw new ParseException("Invalid message type " + typeText, pos);
		}
		Map<Integer, FieldParseInfo> guide = parseMaps.get(Integer.valueOf(type));
		if (guide == null) {
			throw new ParseException("No parse guide for message type " + typeText, pos);
		}
		pos += 4;
		// Sized 129 so that field numbers 1 to 128 index it directly.
		boolean[] bits = new boolean[129];
		int bitmaps = 1;
		for (int b = 0; b < bitmaps; b++) {
			String hex = text(buf, pos, 16);
			pos += 16;
			for (int i = 0; i < 16; i++) {
				int nibble = Character.digit(hex.charAt(i), 16);
				if (nibble < 0) {
					throw new ParseException("Invalid bitmap " + hex, pos - 16 + i);
				}
				for (int j = 0; j < 4; j++) {
					// A nibble of 7 in the first hex position sets fields 2, 3 and 4.
					bits[b * 64 + i * 4 + j + 1] = (nibble & (8 >> j)) != 0;
				}
			}
			// Bit 1 of the first bitmap means a second bitmap follows, extending the loop to two
			// rounds.
			if (b == 0 && bits[1]) {
				bitmaps = 2;
			}
		}
		IsoMessage m = new IsoMessage(type, guide);
		// Starts at 2 because bit 1 is the bitmap flag, not a field.
		for (int i = 2; i <= 64 * bitmaps; i++) {
			if (!bits[i]) {
				continue;
			}
			FieldParseInfo info = guide.get(Integer.valueOf(i));
			if (info == null) {
				throw new ParseException("No parse guide for field " + i + " of type " + typeText, pos);
			}
			IsoValue<?> val = info.parse(buf, pos, null);
			m.setField(i, val);
			// The value's length is the decoded byte count, so the offset lands on the next field.
			pos += info.getType().getPrefixLength() + val.getLength();
		}
		return m;
	}

	/**
	 * Checks the bounds before decoding so that a short message gives ParseException instead of an
	 * index error; the bytes are decoded with the platform default charset.
	 */
	private static String text(byte[] buf, int pos, int len) throws ParseException {
		if (pos + len > buf.length) {
			throw new ParseException("Message too short at " + pos, pos);
		}
		return new String(buf, pos, len);
	}
}
