/*
 * Defines each field type's length rule: configured by the parse configuration, fixed by the type,
 * or given by a decimal prefix of 2 to 4 digits.
 */
package com.talrelin.yak.msgparser.iso8583;

/**
 * ISO 8583 字段类型：定长(NUMERIC、ALPHA、日期、时间、金额)与变长(LLVAR、LLLVAR、LLLLVAR)
 */
public enum IsoType {

	/** 数字，左补0，长度由解析配置给出 */
	NUMERIC(true, 0, 0),
	/** 字符，右补空格，长度由解析配置给出 */
	ALPHA(true, 0, 0),
	/** 2位长度前缀的变长字段 */
	LLVAR(false, 0, 2),
	/** 3位长度前缀的变长字段 */
	LLLVAR(false, 0, 3),
	/** 4位长度前缀的变长字段 */
	LLLLVAR(false, 0, 4),
	/** 日期时间 MMddHHmmss */
	DATE10(false, 10, 0),
	/** 日期 MMdd */
	DATE4(false, 4, 0),
	/** 时间 HHmmss */
	TIME(false, 6, 0),
	/** 金额：12位数字，后两位为小数 */
	AMOUNT(false, 12, 0);

	/**
	 * True only for NUMERIC and ALPHA, whose length comes from the parse configuration.
	 */
	private final boolean needsLength;

	/**
	 * Fixed data length; 0 for configured-length and variable types.
	 */
	private final int length;

	/**
	 * Number of prefix digits; non-zero only for the three variable types.
	 */
	private final int prefixLength;

	private IsoType(boolean needsLength, int length, int prefixLength) {
		this.needsLength = needsLength;
		this.length = length;
		this.prefixLength = prefixLength;
	}

	/**
	 * 长度是否需要由解析配置给出
	 */
	public boolean needsLength() {
		return needsLength;
	}

	/**
	 * 本类型自身的固定长度(需要配置长度的类型与变长类型为0)
	 */
	public int getLength() {
		return length;
	}

	/**
	 * 变长字段长度前缀的位数(定长类型为0)
	 */
	public int getPrefixLength() {
		return prefixLength;
	}
}
