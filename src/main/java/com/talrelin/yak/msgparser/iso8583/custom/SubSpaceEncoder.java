/*
 * Converts a composite field between its flat wire form and a SubSpace of sub-fields, guided by a
 * map from sub-field number to parse settings. Decoding walks the sub-field numbers in ascending
 * order and parses each at a running offset. The wire layout must therefore list every configured
 * sub-field in that order. Encoding writes the held values in the same ascending order and puts a
 * decimal length prefix before each variable-length value.
 */
package com.talrelin.yak.msgparser.iso8583.custom;

import com.talrelin.yak.msgparser.iso8583.CustomField;
import com.talrelin.yak.msgparser.iso8583.IsoType;
import com.talrelin.yak.msgparser.iso8583.IsoValue;
import com.talrelin.yak.msgparser.iso8583.parse.FieldParseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubSpaceEncoder implements CustomField<SubSpace> {

	private Map<Integer,FieldParseInfo> submap;
	Log logger = LogFactory.getLog(SubSpaceEncoder.class);
	
	
	public SubSpaceEncoder() {
		super();
	}
	
	public SubSpaceEncoder(Map<Integer,FieldParseInfo> submap) {
		this.submap = submap;
	}

	public SubSpace decodeField(byte[] value) {
		// Inputs shorter than three bytes give null rather than an empty SubSpace.
		if (value==null || value.length<3)  return null;
		Map<Integer,IsoValue<?>> map = new HashMap<Integer,IsoValue<?>>();
		SubSpace subSpace = new SubSpace(map);
		try {
			ArrayList<Integer> index = new ArrayList<Integer>();
			index.addAll(submap.keySet());
			Collections.sort(index);
			int pos = 0;
			for(int i=0;i<index.size();i++){
				FieldParseInfo info = submap.get(index.get(i));
				IsoValue<?> val = info.parse(value, pos,null);
				map.put(index.get(i), val);
				// The position advances past the value and its length prefix: 2 digits for LLVAR,
				// 3 for LLLVAR, 4 for LLLLVAR; e.g. an LLVAR of length 5 advances 7.
				pos+=val.getLength()+val.getType().getPrefixLength();
			}
		
				
		}catch (Exception e) {
			logger.error(e,e);
			// Any failure while parsing is logged and rethrown as IllegalArgumentException, so a
			// partly filled SubSpace is not returned.
			throw new IllegalArgumentException("Sub-fields cannot be decoded: " + e, e);
		}
		
		return subSpace;
	}

	public SubSpace decodeField(String value) {
		if (value==null || value.length()<3)  return null;
		Map<Integer,IsoValue<?>> map = new HashMap<Integer,IsoValue<?>>();
		SubSpace subSpace = new SubSpace(map);
		try {
			ArrayList<Integer> index = new ArrayList<Integer>();
			index.addAll(submap.keySet());
			Collections.sort(index);
			int pos = 0;
			for(int i=0;i<index.size();i++){
				FieldParseInfo info = submap.get(index.get(i));
				// Same walk as the byte version, over the string's bytes in the platform default
				// charset.
				IsoValue<?> val = info.parse(value.getBytes(), pos,null);
				map.put(index.get(i), val);
				pos+=val.getLength()+val.getType().getPrefixLength();
			}
		
				
		}catch (Exception e) {
			logger.error(e,e);
			throw new IllegalArgumentException("Sub-fields cannot be decoded: " + e, e);
		}
		
		return subSpace;
	}
	@SuppressWarnings("unchecked")
	public String encodeField(SubSpace value) {
		if (value==null || value.getMap()==null)  return null;
		StringBuffer sb = new StringBuffer();
		ArrayList<Integer> index = new ArrayList<Integer>();
		index.addAll(value.getMap().keySet());
		Collections.sort(index);
		for(int i=0; i<index.size(); i++){
			IsoValue v = value.getMap().get(index.get(i));
			IsoType type = v.getType();
			if(type == IsoType.LLLLVAR||type == IsoType.LLLVAR || type == IsoType.LLVAR){
				// Prefix digits count the characters of the value's string form: an LLLVAR of 123
				// characters writes "123", an LLLLVAR of 45 writes "0045" and an LLVAR of 7 writes
				// "07".
				int length = v.getValue().toString().length();
				if(type == IsoType.LLLLVAR) {
					sb.append(length/1000);
					sb.append((length%1000)/100);
				}
				if(type == IsoType.LLLVAR) sb.append(length/100);
				if(length>=10) {
					sb.append((length%100)/10);
				}else {
					sb.append(0);
				}
				sb.append(length%10);
			}
			// Fixed-length types get no prefix; their string form is appended as it is.
			sb.append(v.getValue());
		}
		return sb.toString();
	}

}
