/*
 * Enumerates the three CSV binding kinds: single, list and map.
 */
package com.talrelin.yak.msgparser.csv;

public enum CSVBindingType {
	SINGLE,LIST,MAP
	
}
