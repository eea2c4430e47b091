package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Variable-length field whose length is given in the data.
 */
@XStreamAlias("varcharField")
public class VarcharField extends FieldType {

    /**
     * 两种可变长度字段类型的枚举
     */
    public static final int VARCHAR_FIELD_TYPE_INT = 0;
    /**
     * Values for lengthType.
     */
    public static final int VARCHAR_FIELD_TYPE_STRING = 1;
    
    /**
     * 字段长度及字段长度类型
     */
    private int length;
    private int lengthType;
    
    
    /**
     * @return Returns the length.
     */
    public int getLength() {
        return length;
    }
    /**
     * @param length The length to set.
     */
    public void setLength(int length) {
        this.length = length;
    }
    /**
     * @return Returns the lengthType.
     */
    public int getLengthType() {
        return lengthType;
    }
    /**
     * @param lengthType The lengthType to set.
     */
    public void setLengthType(int lengthType) {
        this.lengthType = lengthType;
    }
}
