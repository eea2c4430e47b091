/*
 * Holds one ISO 8583 message as a type and a sorted map from field number to IsoValue, and exposes
 * it as a String-keyed map so that bean binding can fill it through put. Values put before setType
 * are queued in pending and replayed once setType loads that type's field definitions from the
 * default class-path configuration; put then converts each value using those definitions.
 * MessageFactory builds parsed messages through the package constructor and setField. write and
 * writeToBuffer serialize the type, the bitmap and then the fields in ascending field order,
 * optionally behind a decimal length header.
 */
package com.talrelin.yak.msgparser.iso8583;

import com.talrelin.yak.msgparser.iso8583.custom.CusFieldParseInfo;
import com.talrelin.yak.msgparser.iso8583.custom.SubSpaceEncoder;
import com.talrelin.yak.msgparser.iso8583.parse.ConfigParser;
import com.talrelin.yak.msgparser.iso8583.parse.FieldParseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * ISO 8583 报文：消息类型与各字段值。
 * <p>
 * 作为Map时，键是字段号的文本，值是字段值；put按默认解析配置中该类型的字段定义取得类型
 * (文本按字段类型转换，其他值原样保存，如子字段的SubSpace)，供Smooks javabean绑定填充。
 */
public class IsoMessage extends AbstractMap<String, Object> {

	/** 默认的类路径解析配置 */
	public static final String DEFAULT_CONFIG = "j8583.xml";

	/**
	 * Written as 4 zero-padded hex digits, so 0x200 becomes "0200".
	 */
	private int type;

	/**
	 * Null until setType or the package constructor sets it; while it is null, put only queues
	 * values.
	 */
	private Map<Integer, FieldParseInfo> guide;

	/**
	 * The TreeMap keeps fields in ascending number order, which both bitmap building and field
	 * writing rely on.
	 */
	private TreeMap<Integer, IsoValue<?>> fields = new TreeMap<Integer, IsoValue<?>>();

	/** 类型确定前put的字段 */
	private Map<String, Object> pending = new LinkedHashMap<String, Object>();

	public IsoMessage() {
	}

	IsoMessage(int type, Map<Integer, FieldParseInfo> guide) {
		this.type = type;
		this.guide = guide;
	}

	/**
	 * 默认类路径配置的MessageFactory
	 */
	public static MessageFactory createMsgFactory() throws IOException {
		return ConfigParser.createFromClasspathConfig(DEFAULT_CONFIG);
	}

	/**
	 * 设置消息类型，并取得默认配置中该类型的字段定义
	 */
	public void setType(int type) throws IOException {
		this.type = type;
		// Reads the configuration again on every call; the result is null when the type has no
		// parse section.
		guide = createMsgFactory().getParseMap(Integer.valueOf(type));
		Map<String, Object> early = pending;
		// Swapping in a fresh map before the replay matters: if the type has no definitions, put
		// queues into pending again, and modifying the map being iterated would throw
		// ConcurrentModificationException.
		pending = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : early.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public void setField(int index, IsoValue<?> value) {
		fields.put(Integer.valueOf(index), value);
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		// Builds a fresh snapshot each time, so changes made through the returned set do not reach
		// fields.
		Map<String, Object> view = new LinkedHashMap<String, Object>();
		for (Map.Entry<Integer, IsoValue<?>> e : fields.entrySet()) {
			view.put(String.valueOf(e.getKey()), e.getValue().getValue());
		}
		return view.entrySet();
	}

	@SuppressWarnings("unchecked")
	public Object put(String key, Object value) {
		if (guide == null) {
			pending.put(key, value);
			return null;
		}
		// Keys must be decimal field numbers; any other text throws NumberFormatException.
		Integer num = Integer.valueOf(key);
		FieldParseInfo info = guide.get(num);
		if (info == null) {
			throw new IllegalArgumentException("No parse guide for field " + key + " of type " + Integer.toHexString(type));
		}
		IsoType t = info.getType();
		Object v = value;
		// Text amounts become BigDecimal because IsoValue.encode casts AMOUNT values to it.
		if (value instanceof String && t == IsoType.AMOUNT) {
			v = new BigDecimal((String) value);
		}
		CustomField custom = null;
		// A non-text value on a field with sub-field definitions gets a SubSpaceEncoder over those
		// definitions; text values are written as they are.
		if (info instanceof CusFieldParseInfo && !(value instanceof String)) {
			custom = new SubSpaceEncoder(((CusFieldParseInfo) info).submap);
		}
		// Configured-length types take their length from the guide. Other types take it from the
		// type itself or from the encoded text.
		IsoValue<?> old = fields.put(num, t.needsLength() ? new IsoValue(t, v, info.getLength(), custom) : new IsoValue(t, v, custom));
		return old == null ? null : old.getValue();
	}

	/**
	 * 写出报文：lengthBytes位十进制长度头，随后为消息类型、位图、各字段
	 */
	public void write(OutputStream out, int lengthBytes) throws IOException {
		byte[] body = body();
		// With 245 body bytes and lengthBytes 4, the header is "0245"; a 5-digit body length would
		// throw. A value of 0 or less writes no header.
		if (lengthBytes > 0) {
			String len = String.valueOf(body.length);
			if (len.length() > lengthBytes) {
				throw new IOException("Message of " + body.length + " bytes does not fit a " + lengthBytes + "-digit length header");
			}
			out.write(pad(len, lengthBytes).getBytes("US-ASCII"));
		}
		out.write(body);
		out.flush();
	}

	public ByteBuffer writeToBuffer(int lengthBytes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, lengthBytes);
		return ByteBuffer.wrap(out.toByteArray());
	}

	private byte[] body() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(pad(Integer.toHexString(type), 4).getBytes("US-ASCII"));
		// A second bitmap is needed only when the highest field number is above 64. Its presence
		// is signalled by bit 1 of the first bitmap.
		boolean secondary = !fields.isEmpty() && fields.lastKey().intValue() > 64;
		long[] bitmap = new long[2];
		if (secondary) {
			bitmap[0] |= 1L << 63;
		}
		for (Integer i : fields.keySet()) {
			int bit = i.intValue() - 1;
			// Field n sets bit n-1 counted from the most significant end. Field 3 gives 1L<<61,
			// which prints as "2000000000000000"; field 65 gives the top bit of the second word.
			// Field numbers must be between 1 and 128 to fit the two words.
			bitmap[bit / 64] |= 1L << (63 - bit % 64);
		}
		for (int b = 0; b < (secondary ? 2 : 1); b++) {
			out.write(pad(Long.toHexString(bitmap[b]).toUpperCase(), 16).getBytes("US-ASCII"));
		}
		for (Map.Entry<Integer, IsoValue<?>> e : fields.entrySet()) {
			IsoValue<?> v = e.getValue();
			FieldParseInfo info = guide == null ? null : guide.get(e.getKey());
			// Uses the field's configured encoding, or UTF-8 when there is no guide. Any length
			// prefix therefore counts bytes, not characters.
			byte[] data = v.encode().getBytes(info == null ? "UTF-8" : info.getEncoding());
			int prefix = v.getType().getPrefixLength();
			if (prefix > 0) {
				// An LLVAR field of 7 bytes gets the prefix "07".
				out.write(pad(String.valueOf(data.length), prefix).getBytes("US-ASCII"));
			}
			out.write(data);
		}
		return out.toByteArray();
	}

	/**
	 * Left-pads with zeros and never truncates, so longer text passes through unchanged.
	 */
	private static String pad(String s, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = s.length(); i < len; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
}
