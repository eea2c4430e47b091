package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream element name for this field type in the message configuration. A non-blank delimiter
 * takes precedence over the fixed length when parsing and encoding.
 */
@XStreamAlias("charField")
public class CharField extends FieldType {

    /**
     * 字段分隔符
     */
    private String delimiter;

    /**
     * 字段长度
     */
    private int length;

    /**
     * @return Returns the length.
     */
    public int getLength() {
        // Used only when the delimiter is null or blank.
        return length;
    }
    /**
     * @param length The length to set.
     */
    public void setLength(int length) {
        this.length = length;
    }
    /**
     * @return Returns the delimiter.
     */
    public String getDelimiter() {
        return delimiter;
    }
    /**
     * @param delimiter The delimiter to set.
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}
