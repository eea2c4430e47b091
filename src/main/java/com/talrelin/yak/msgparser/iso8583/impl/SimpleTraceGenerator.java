/*
 * Hands out trace numbers in memory, wrapping from 999999 back to 1; both methods are
 * synchronized.
 */
package com.talrelin.yak.msgparser.iso8583.impl;

import com.talrelin.yak.msgparser.iso8583.TraceNumberGenerator;

/**
 * 内存中的跟踪流水号生成器：1 到 999999 循环递增
 */
public class SimpleTraceGenerator implements TraceNumberGenerator {

	private int value;

	public SimpleTraceGenerator(int first) {
		value = first - 1;
	}

	public synchronized int nextTrace() {
		// 999999 % 999999 is 0, so the next number after 999999 is 1.
		value = value % 999999 + 1;
		return value;
	}

	public synchronized int getLastTrace() {
		return value;
	}
}
