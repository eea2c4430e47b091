/*
 * XStream configuration for a date field, giving delimiter, input and output formats, and length;
 * it is read-only after loading.
 */
package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 日期字段：按format读取，按outformat输出。
 */
@XStreamAlias("dateField")
public class DateField extends FieldType {

    /**
     * 字段分隔符
     */
    private String delimiter;

    /**
     * 日期格式
     */
    private String format;

    /**
     * 输出的日期格式
     */
    private String outformat;

    /**
     * 字段长度
     */
    private int length;

    public String getDelimiter() {
        return delimiter;
    }

    public String getFormat() {
        return format;
    }

    public String getOutformat() {
        return outformat;
    }

    public int getLength() {
        return length;
    }
}
