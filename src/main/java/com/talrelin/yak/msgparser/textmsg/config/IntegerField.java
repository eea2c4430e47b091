package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream element name for integer fields. Length and delimiter carry the same meaning as in the
 * other field types.
 */
@XStreamAlias("integerField")
public class IntegerField extends FieldType {

    /**
     * 字段长度
     */
    @XStreamAlias("length")
    private int length;

    /**
     * 字段分隔符
     */
    @XStreamAlias("delimiter")
    private String delimiter;

    /**
     * @return Returns the length.
     */
    public int getLength() {
        // Expected character count, used when no delimiter is set.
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
