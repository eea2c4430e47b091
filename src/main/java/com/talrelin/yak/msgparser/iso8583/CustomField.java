/*
 * Decodes a field from bytes or string to T; encodes T to string.
 */
package com.talrelin.yak.msgparser.iso8583;

public interface CustomField<T> {

	T decodeField(byte[] value);
	
	T decodeField(String value);
	
	String encodeField(T value);
}
