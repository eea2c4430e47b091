package com.talrelin.yak.msgparser.csv;

import org.milyn.csv.CSVReader;

/**
 * CSV解析类
 * @deprecated
 */
@Deprecated
public class CSVParser extends CSVReader {
	
}
