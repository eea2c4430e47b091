/*
 * XStream configuration for a numeric field, giving delimiter, length and decimal places; it is
 * read-only after loading.
 */
package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 数值字段
 */
@XStreamAlias("decimalField")
public class DecimalField extends FieldType {

    /**
     * 字段分隔符
     */
    private String delimiter;

    /**
     * 字段长度
     */
    private int length;

    /**
     * 小数位数
     */
    private int precise;

    public String getDelimiter() {
        return delimiter;
    }

    public int getLength() {
        return length;
    }

    public int getPrecise() {
        return precise;
    }
}
