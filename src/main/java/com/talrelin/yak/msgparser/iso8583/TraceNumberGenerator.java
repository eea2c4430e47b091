package com.talrelin.yak.msgparser.iso8583;

/**
 * 跟踪流水号生成器
 */
public interface TraceNumberGenerator {
	/**
	 * 生成跟踪流水号
	 * 
	 * @return 新的跟踪流水号
	 */
	int nextTrace();

	/**
	 * 获取先前产生的跟踪流水号
	 * 
	 * @return 先前产生的跟踪流水号
	 */
	int getLastTrace();
}
