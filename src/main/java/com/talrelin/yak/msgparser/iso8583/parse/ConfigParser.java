/*
 * Loads a class-path XML configuration with DOM and registers one field map per parse element in a
 * new MessageFactory. Nested field elements are read recursively into sub-maps.
 */
package com.talrelin.yak.msgparser.iso8583.parse;

import com.talrelin.yak.msgparser.iso8583.IsoType;
import com.talrelin.yak.msgparser.iso8583.MessageFactory;
import com.talrelin.yak.msgparser.iso8583.custom.CusFieldParseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取类路径上的8583解析配置，生成MessageFactory。配置格式：
 *
 * <pre>
 * &lt;j8583-config&gt;
 *     &lt;parse type="0200"&gt;
 *         &lt;field num="3" type="NUMERIC" length="6"/&gt;
 *         &lt;field num="48" type="LLLVAR" encoding="GBK"/&gt;
 *         &lt;field num="62" type="LLLVAR"&gt;  (子字段，或 classname="自定义CustomField类")
 *             &lt;field num="1" type="ALPHA" length="2"/&gt;
 *         &lt;/field&gt;
 *     &lt;/parse&gt;
 * &lt;/j8583-config&gt;
 * </pre>
 */
public class ConfigParser {

	public static MessageFactory createFromClasspathConfig(String path) throws IOException {
		// Resource names have no leading slash; the lookup tries the context loader first, then
		// this class's loader.
		String name = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (in == null) {
			in = ConfigParser.class.getClassLoader().getResourceAsStream(name);
		}
		if (in == null) {
			throw new IOException("8583 config not found on the class path: " + path);
		}
		MessageFactory mfact = new MessageFactory();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external general and parameter entities so that the configuration cannot
			// pull in outside content.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Finds parse elements at any depth under the root.
			NodeList parses = dbf.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("parse");
			for (int i = 0; i < parses.getLength(); i++) {
				Element parse = (Element) parses.item(i);
				// The type attribute is hex, so "0200" is stored as 512. A repeated type replaces
				// the earlier map.
				mfact.setParseMap(Integer.valueOf(Integer.parseInt(parse.getAttribute("type"), 16)), fields(parse));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			IOException ioe = new IOException("Invalid 8583 config " + path + ": " + e.getMessage());
			ioe.initCause(e);
			throw ioe;
		} finally {
			in.close();
		}
		return mfact;
	}

	/**
	 * 元素下一层的field配置
	 */
	private static Map<Integer, FieldParseInfo> fields(Element parent) {
		Map<Integer, FieldParseInfo> map = new HashMap<Integer, FieldParseInfo>();
		// Walks only the direct children, so nested fields go into their parent's sub-map and not
		// into this one.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"field".equals(n.getNodeName())) {
				continue;
			}
			Element f = (Element) n;
			IsoType type = IsoType.valueOf(f.getAttribute("type"));
			// A missing length gives 0; FieldParseInfo replaces it with the type's own length for
			// types that do not need one.
			int length = f.hasAttribute("length") ? Integer.parseInt(f.getAttribute("length")) : 0;
			String encoding = f.hasAttribute("encoding") ? f.getAttribute("encoding") : null;
			Map<Integer, FieldParseInfo> submap = fields(f);
			FieldParseInfo info;
			// A field with a classname or with sub-fields becomes a CusFieldParseInfo.
			if (f.hasAttribute("classname") || !submap.isEmpty()) {
				info = new CusFieldParseInfo(type, length, f.getAttribute("classname"), submap, encoding);
			} else {
				info = new FieldParseInfo(type, length, encoding);
			}
			// The field number is decimal; a repeated num replaces the earlier entry.
			map.put(Integer.valueOf(f.getAttribute("num")), info);
		}
		return map;
	}
}
