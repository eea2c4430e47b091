/*
 * Parse settings for a composite field, which is decoded through a custom decoder chosen at parse
 * time. Both parse methods replace the decoder they are given. They use either a class named by
 * classname, built through its no-argument constructor, or a SubSpaceEncoder over submap. They
 * then hand off to the base parser.
 */
package com.talrelin.yak.msgparser.iso8583.custom;

import com.talrelin.yak.msgparser.iso8583.CustomField;
import com.talrelin.yak.msgparser.iso8583.IsoType;
import com.talrelin.yak.msgparser.iso8583.IsoValue;
import com.talrelin.yak.msgparser.iso8583.parse.FieldParseInfo;

import java.text.ParseException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CusFieldParseInfo extends FieldParseInfo {
	Log logger = LogFactory.getLog(CusFieldParseInfo.class);

	public String classname;
	
	/**
	 * Maps each sub-field number to its parse settings; SubSpace.put also reads it directly to
	 * type incoming sub-field values.
	 */
	public Map<Integer,FieldParseInfo> submap;
	
	/**
	 * @param t
	 * @param len
	 */
	public CusFieldParseInfo(IsoType t, int len,String encoding) {
		super(t, len,encoding);
	}
	
	public CusFieldParseInfo(IsoType t, int len,String classname,Map<Integer,FieldParseInfo> submap,String encoding) {
		super(t, len,encoding);
		this.classname = classname;	
		this.submap = submap;
	}
	@SuppressWarnings("unchecked")
	public <T> IsoValue<?> parse(byte[] buf, int pos, CustomField<T> custom) throws ParseException {
		if(classname!=null&&!"".equals(classname)){
			try {
				custom=(CustomField<T>) Class.forName(classname).getConstructor().newInstance();
			} catch (Exception e) {
				logger.error(e,e);
			} 
		}else{
			custom=(CustomField<T>) new SubSpaceEncoder(submap);
		}
		return super.parse(buf,pos,custom);
	}
	@SuppressWarnings("unchecked")
	public <T> IsoValue<?> parseBinary(byte[] buf, int pos, CustomField<T> custom)
			throws ParseException {
		if(classname!=null&&!"".equals(classname)){
			try {
				custom=(CustomField<T>) Class.forName(classname).getConstructor().newInstance();
			} catch (Exception e) {
				logger.error(e,e);
			} 
		}else{
			custom=(CustomField<T>) new SubSpaceEncoder(submap);
		}
		return super.parseBinary(buf,pos,custom); 
	}

	
}
