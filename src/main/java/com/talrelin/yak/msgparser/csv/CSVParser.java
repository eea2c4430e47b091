package com.talrelin.yak.msgparser.csv;

/**
 * CSV解析类
 * @deprecated
 */
@Deprecated
public class CSVParser extends CSVReader {
	
}
