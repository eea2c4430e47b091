/*
 * Holds one field's type, value and length, and renders the field's text through encode, using a
 * custom encoder when one is given.
 */
package com.talrelin.yak.msgparser.iso8583;

import java.math.BigDecimal;

/**
 * ISO 8583 字段值：类型、值、长度，以及自定义字段的编码器
 */
public class IsoValue<T> {

	private IsoType type;

	private T value;

	/**
	 * For parsed fields this is the byte count of the data; for built fields it is the fixed or
	 * encoded length.
	 */
	private int length;

	private CustomField<T> encoder;

	/**
	 * @param length 定长类型为字段长度，变长类型为数据长度
	 */
	public IsoValue(IsoType t, T value, int length, CustomField<T> custom) {
		this.type = t;
		this.value = value;
		this.length = length;
		this.encoder = custom;
	}

	/**
	 * 长度由类型(日期、金额)或值的文本(变长类型)得出
	 */
	public IsoValue(IsoType t, T value, CustomField<T> custom) {
		this(t, value, t.getLength(), custom);
		if (t.getLength() == 0) {
			this.length = encode().length();
		}
	}

	public IsoType getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public T getValue() {
		return value;
	}

	/**
	 * 字段数据的文本(不含变长前缀)：定长类型补齐到长度，自定义字段经编码器编码
	 */
	public String encode() {
		String text = encoder != null ? encoder.encodeField(value) : String.valueOf(value);
		switch (type) {
		case NUMERIC:
			return pad(text, '0', true);
		case ALPHA:
			return pad(text, ' ', false);
		case AMOUNT:
			// Ignores any encoder and requires a BigDecimal value: 12.345 becomes 1235 after
			// moving the point and rounding half up, then "000000001235".
			return pad(((BigDecimal) value).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString(), '0', true);
		default:
			return text;
		}
	}

	private String pad(String text, char c, boolean left) {
		// Text that is too long is cut to its leftmost characters, so NUMERIC length 4 turns
		// "123456" into "1234".
		if (text.length() >= length) {
			return text.substring(0, length);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = text.length(); i < length; i++) {
			sb.append(c);
		}
		return left ? sb + text : text + sb;
	}
}
