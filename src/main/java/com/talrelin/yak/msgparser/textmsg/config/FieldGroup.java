package com.talrelin.yak.msgparser.textmsg.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * description:字段组<br>
 */
@XStreamAlias("fieldGroup")
public class FieldGroup extends FieldType{
    
    /**
     * 字段组开始符
     */
    private String groupBeginFlag;
    
    /**
     * 字段组结束符
     */
    private String groupEndFlag;
    
    /**
     * Children keep their configured order, and that order is the order in which fields are read
     * and written.
     */
    @XStreamAlias("fieldTypes")
    private List<FieldType> fieldTypes = new ArrayList();


    /**
     * @return Returns the groupBeginFlag.
     */
    public String getGroupBeginFlag() {
        return groupBeginFlag;
    }

    /**
     * @param groupBeginFlag The groupBeginFlag to set.
     */
    public void setGroupBeginFlag(String groupBeginFlag) {
        this.groupBeginFlag = groupBeginFlag;
    }

    /**
     * @return Returns the groupEndFlag.
     */
    public String getGroupEndFlag() {
        return groupEndFlag;
    }

    /**
     * @param groupEndFlag The groupEndFlag to set.
     */
    public void setGroupEndFlag(String groupEndFlag) {
        this.groupEndFlag = groupEndFlag;
    }

    /**
     * @return Returns the fieldTypes.
     */
    public List<FieldType> getFieldTypes() {
        // Returns the live list, so changes by the caller alter this group's configuration.
        return fieldTypes;
    }

    /**
     * @param fieldTypes The fieldTypes to set.
     */
    public void setFieldTypes(List<FieldType> fieldTypes) {
        // Replaces the list; passing null makes addFieldType and the parsers fail.
        this.fieldTypes = fieldTypes;
    }
    
    /**
     * description:添加一个FieldType到字段组中<br>
     */
    public void addFieldType(FieldType fieldType){
        // Appends, so the new field is processed after all fields already in the group.
        this.fieldTypes.add(fieldType);
    }

}
