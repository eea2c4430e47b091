/*
 * Holds the sub-fields of one composite field as a map from sub-field number to IsoValue.
 * SubSpaceEncoder fills the map directly when decoding and reads it through getMap when encoding.
 * Values written with put are typed using the sub-field settings of a CusFieldParseInfo. That
 * object comes from the message factory's parse map for a given message type and field number.
 * Only the type-and-field constructor looks it up, so instances built from a ready map store
 * nothing through put.
 */
package com.talrelin.yak.msgparser.iso8583.custom;

import com.talrelin.yak.msgparser.iso8583.IsoMessage;
import com.talrelin.yak.msgparser.iso8583.IsoType;
import com.talrelin.yak.msgparser.iso8583.IsoValue;
import com.talrelin.yak.msgparser.iso8583.MessageFactory;
import com.talrelin.yak.msgparser.iso8583.parse.FieldParseInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubSpace implements Map{

	private static final Log log = LogFactory.getLog(SubSpace.class);
	private Map<Integer,IsoValue<?>> map;
	private CusFieldParseInfo cusFieldParseInfo;
	
	public SubSpace() {
		this(512,62);
	}
	
	public SubSpace(Map<Integer,IsoValue<?>> map) {
		this.map = map;
	}
	public SubSpace(Integer msgType,Integer fieldNum) {
		try {
			// The map is created first, so getMap is non-null even if the factory lookup below
			// finds nothing or throws.
			this.map = new HashMap<Integer,IsoValue<?>>();
			MessageFactory mfact = IsoMessage.createMsgFactory();
			Map<Integer, FieldParseInfo> parsemap = mfact.getParseMap(msgType);
			if(parsemap==null){
				log.debug("Type of "+msgType+" Message's parseMap is null.");
				return;
			}
			FieldParseInfo info = parsemap.get(fieldNum);
			if(info==null){
				log.debug("Type of "+msgType+"Message's "+fieldNum+" FieldParseInfo is null.");
				return;
			}
			// Only composite settings carry a sub-field map; for any other field type
			// cusFieldParseInfo stays null and put keeps nothing.
			if(info instanceof CusFieldParseInfo){
				this.cusFieldParseInfo = (CusFieldParseInfo)info;
			}
			
		} catch (Exception e) {
			log.error(e,e);
		}
		
	}
	public Map<Integer, IsoValue<?>> getMap() {
		return map;
	}
	public void setMap(Map<Integer, IsoValue<?>> map) {
		this.map = map;
	}
	@Override
	public void clear() {
		
	}
	@Override
	public boolean containsKey(Object key) {
		return false;
	}
	@Override
	public boolean containsValue(Object value) {
		return false;
	}
	@Override
	public Set entrySet() {
		return null;
	}
	@Override
	public Object get(Object key) {
		return null;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
	@Override
	public Set keySet() {
		return null;
	}
	@Override
	public Object put(Object key, Object value) {
		// Only a string key and value are handled; the key must be a decimal sub-field number such
		// as "3", or Integer.valueOf throws NumberFormatException.
		if(key instanceof String&&value instanceof String){
			Integer num = Integer.valueOf((String)key);
			if(cusFieldParseInfo==null){
				log.debug("cusFieldParseInfo is null.");
				return value;
			}
			Map<Integer,FieldParseInfo> submap = cusFieldParseInfo.submap;
			// A sub-field number absent from the sub-field map gives a null info, and nothing is kept.
			FieldParseInfo fieldParseInfo = submap.get(num);
			if(fieldParseInfo==null){
				log.debug("Sub-field "+num+" FieldParseInfo is null.");
				return value;
			}
			IsoType t = fieldParseInfo.getType();
			int length = fieldParseInfo.getLength();
			IsoValue v = null;
			// Types that need an explicit length get the configured length from the sub-field
			// settings.
			if(t.needsLength()){
				v = new IsoValue(t,value, length, null);
			}else{
				v = new IsoValue(t,value, null);
			}
			map.put(num, v);
		}
		return value;
	}
	@Override
	public void putAll(Map t) {
		
	}
	@Override
	public Object remove(Object key) {
		return null;
	}
	@Override
	public int size() {
		return 0;
	}
	@Override
	public Collection values() {
		return null;
	}

}
