/*
 * Holds the configuration parser bean name as a static string.
 */
package com.talrelin.yak.msgparser.iso8583;

public class IsoMessageConstants {
	public static String ConfigParserBeanName = "ConfigParser";
}
