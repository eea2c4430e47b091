/*
 * XStream configuration for a field of fixed text; XStream sets the fields from XML through
 * reflection, so there are no setters.
 */
package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 固定文本字段：没有分隔符时按固定文本的长度读取。
 */
@XStreamAlias("constantField")
public class ConstantField extends FieldType {

    /**
     * 字段分隔符
     */
    private String delimiter;

    /**
     * 固定文本内容
     */
    private String content;

    public String getDelimiter() {
        return delimiter;
    }

    public String getContent() {
        return content;
    }
}
