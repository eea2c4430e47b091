/*
 * Walks a directory tree for schema files and prints, for each one, a uri element that pairs the
 * schema's target namespace with its path under the workspace, prefixed by PLATFORM. printConfigs
 * starts the walk at filePath, printConfigFiles recurses, and printConfigFile loads each schema
 * with the Xerces loader. A failure is appended to the shared errors list and does not stop the
 * walk. main runs this and then prints the errors; main1 and main2 are separate experiments with
 * DOM validation and file reading.
 */
package com.talrelin.yak;

import com.sun.org.apache.xerces.internal.impl.xs.SchemaGrammar;
import com.sun.org.apache.xerces.internal.impl.xs.XMLSchemaLoader;
import com.sun.org.apache.xerces.internal.xni.parser.XMLInputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Test {

	/**
	 * Prefix written before each workspace-relative path in the printed uri attribute.
	 */
	private static String PLATFORM = "platform:/resource/";

	/**
	 * The only constructor overwrites this; printConfigFile strips this directory's absolute path
	 * from the front of each schema path.
	 */
	private String workspace = "D:\\work\\Yak\\";

	private String filePath;

	/**
	 * Raw list of String messages, one per schema that failed to load or to be made relative; it
	 * is never cleared here, so it grows across calls.
	 */
	private ArrayList errors = new ArrayList();

	public Test(String workspace, String filePath) {
		this.workspace = workspace;
		this.filePath = filePath;

	}

	public ArrayList getErrors() {
		return errors;
	}

	public void setErrors(ArrayList errors) {
		this.errors = errors;
	}

	/**
	 * 功能描述：测试一下输出结果
	 */
	public void test(MyObjcet o) {
		o.setAddress("ddd");
		System.out.println(o.getAddress());
	}

	/**
	 * 功能描述：输出目录下各xsd文件对应的uri配置
	 */
	public void printConfigs() {
		// listFiles returns null when filePath is not a readable directory; nothing is then printed.
		File dir = new File(filePath);
		File[] files = dir.listFiles();
		printConfigFiles(files);

	}

	/**
	 * 功能描述：递归遍历目录，处理其中的xsd文件
	 * 
	 * @param files
	 */
	public void printConfigFiles(File[] files) {
		// Recurses into every subdirectory; files are matched only by a name ending in "xsd", so a
		// name like "fooxsd" also qualifies. An unreadable directory gives null and is skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {

			if (file.isDirectory()) {
				printConfigFiles(file.listFiles());
			} else if (file.getName().endsWith("xsd")) {
				printConfigFile(file);
			}

		}

	}

	/**
	 * 功能描述：输出xsd文件的targetNamespace及其相对工作区的路径，失败时记录错误
	 * @param file
	 */
	private void printConfigFile(File file) {
		try {
			XMLSchemaLoader loader = new XMLSchemaLoader();
			
			StreamSource streamSource = new StreamSource(file);// 获取schema文件的数据源
 
	        // Only the file's system id is passed, so the loader opens and reads the schema itself
	        // from that location.
	        XMLInputSource source = new XMLInputSource(null, streamSource.getSystemId(), null, false); 
	        SchemaGrammar grammar = (SchemaGrammar) loader 
	                .loadGrammar(source);// 将schema加载为SchemaGrammar对象
	 
	         File workspaceFile = new File(workspace);
	         // Drops the workspace's absolute path plus one separator character, e.g. workspace /w
	         // and file /w/a/b.xsd give a/b.xsd; a path shorter than the workspace's makes
	         // substring throw, which the catch below records.
	         String temp = file.getAbsolutePath().substring(
						workspaceFile.getAbsolutePath().length() + 1, file.getAbsolutePath().length());
			// printf adds no newline, so consecutive entries run together on one line.
			System.out.printf("<uri name=\"%s\" uri=\"%s%s\"/>",grammar.getTargetNamespace(), PLATFORM, temp);
			
		} catch (Exception e) {
			// Any exception from loading, casting or slicing is recorded with the file's path and
			// message, and the walk moves on to the next file.
			errors.add("\u52a0\u8f7d" + file.getAbsolutePath()+"\u5931\u8d25\u3002" + e.getMessage());
		} 
	}

	/**
	 * 功能描述：生成配置文件
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String filepath = "D:\\work\\Yak\\Yak\\ThirdPartSchema\\mule";
		Test t = new Test("D:\\work\\Yak\\", filepath);
		t.printConfigs();
		System.out.println(t.errors);

	}

	/**
	 * 功能描述：测试读取文件的接口的使用方法
	 * 
	 * @param args
	 */
	public static void main2(String[] args) {
		File f = new File("c:/text.txt");
		try {
			// This line only checks that the file opens.
			new FileReader(f).close();
			System.out.println("Reader1");
			InputStream in = new FileInputStream(f);
			char[] c1 = new char[6];
			InputStreamReader ireader = new InputStreamReader(in);
			// Runs once: reads up to six characters into c1, then prints the count read (or -1 at
			// end of stream) and the buffer, where unfilled slots stay as null characters.
			for (int i = 0; i < 1; i++) {
				System.out.println(i + ":" + ireader.read(c1));
				System.out.println(i + ":" + new String(c1));
			}
			ireader.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	public static void main1(String[] args) {
		new DigestUtils();

		// 构造文档
		DocumentBuilderFactory parserFactory;
		parserFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets elements carry the namespace URIs that schema validation
		// matches against.
		parserFactory.setNamespaceAware(true);

		try {
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			// 文档准备校验
			Document document = parser.parse(new File(
					"D:/work/Yak/YakKeyGen/src/spring.xml"));
			// 创建一个SchemaFactory能够校验XML的方法
			SchemaFactory factory = SchemaFactory
					.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// 从xsd文件创建Schema
			Source schemaFile = new StreamSource(new File(
					"D:/work/Yak/Yak/conf/xsd/spring-beans-2.5.xsd"));
			Schema schema = factory.newSchema(schemaFile);
			// 获取验证器
			javax.xml.validation.Validator validator = schema.newValidator();
			// 验证

			validator.validate(new DOMSource(document));
			// Reached only when validate throws nothing.
			System.out.println("\u62a5\u6587\u6ca1\u6709\u9519\u8bef");
		} catch (SAXException e) {
			// 报文异常
			System.out.println("\u62a5\u6587\u6709\u9519\u8bef\uff1a" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

	}
}
