package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息定义类<br>
 * 不应包含不易序列化的成员变量（比如：转换器等）<br>
 */
@XStreamAlias("message")
public class TextMessageConfig{

    /**
     * Describes one text message layout; its fields are processed in list order.
     */
    private String msgNo;
    private String encoding;
    private String elementName;
    /**
     * Order matters: fields are read and written in this sequence.
     */
    @XStreamAlias("fieldTypes")
    private List<FieldType> fieldTypes = new ArrayList();

    /**
     * @return 返回elementName。
     */
    public String getElementName() {
        return elementName;
    }
    /**
     * @param elementName 要设置的elementName。
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
    
    /**
     * @return Returns the encoding.
     */
    public String getEncoding() {
        return encoding;
    }
    /**
     * @param encoding The encoding to set.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    /**
     * @return Returns the fieldTypes.
     */
    public List<FieldType> getFieldTypes() {
        // Returns the live list, not a copy.
        return fieldTypes;
    }

    /**
     * @param fieldTypes The fieldTypes to set.
     */
    public void setFieldTypes(List<FieldType> fieldTypes) {
        // Passing null breaks addFieldType.
        this.fieldTypes = fieldTypes;
    }
    
    /**
     * description:<br>
     * 添加字段到消息中<br>
     * @param fieldType
     */
    public void addFieldType(FieldType fieldType){
        // Appends at the end, after every field already in the message.
        this.fieldTypes.add(fieldType);
    }

    /**
     * @return Returns the msgNo.
     */
    
    public String getMsgNo() {
        return msgNo;
    }

    /**
     * @param msgNo The msgNo to set.
     */
    public void setMsgNo(String msgNo) {
        this.msgNo = msgNo;
    }
}
