package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Field whose inner group repeats a number of times given by a count prefix in the message.
 */
@XStreamAlias("repeatableField")
public class RepeatableField extends FieldType {

    /**
     * Values for repeatCountDescribeType, saying how the count prefix is represented.
     */
    public static final int REPEAT_COUNT_DESCRIBE_TYPE_INT = 0;
    public static final int REPEAT_COUNT_DESCRIBE_TYPE_STRING = 1;
    
    /**
     * 字段组出现次数的描述
     */
    private int repeatCountLength;
    private int repeatCountDescribeType;

    /**
     * The group of fields that is repeated once per count.
     */
    @XStreamAlias("fieldGroup")
    private FieldGroup fieldGroup;

    /**
     * @return Returns the repeatCountLength.
     */
    public int getRepeatCountLength() {
        return repeatCountLength;
    }
    /**
     * @param repeatCountLength The repeatCountLength to set.
     */
    public void setRepeatCountLength(int repeatCountLength) {
        this.repeatCountLength = repeatCountLength;
    }
    /**
     * @return Returns the repeatCountDescribeType.
     */
    public int getRepeatCountDescribeType() {
        return repeatCountDescribeType;
    }
    /**
     * @param repeatCountDescribeType The repeatCountDescribeType to set.
     */
    public void setRepeatCountDescribeType(int repeatCountDescribeType) {
        this.repeatCountDescribeType = repeatCountDescribeType;
    }

    /**
     * @return Returns the fieldGroup.
     */
    public FieldGroup getFieldGroup() {
        return fieldGroup;
    }

    /**
     * @param fieldGroup The fieldGroup to set.
     */
    public void setFieldGroup(FieldGroup fieldGroup) {
        this.fieldGroup = fieldGroup;
    }
}
