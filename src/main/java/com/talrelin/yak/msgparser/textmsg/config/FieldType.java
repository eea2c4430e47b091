/*
 * Base type for the text-message field configurations, holding the name and parser name that every
 * field kind shares.
 */
package com.talrelin.yak.msgparser.textmsg.config;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * description:字段类型<br>
 * 字段的名称和解析器名称；未指定解析器名称时按字段类型的类名查找解析器。
 */
public abstract class FieldType {

    /**
     * 字段名称
     */
    private String name;

    /**
     * 解析器名称
     */
    private String parserName;

    public String getName() {
        return name;
    }

    public String getParserName() {
        return parserName;
    }

    /**
     * 输出字段的配置信息
     */
    @Override
    public String toString() {
        // Reflection output lists every field of the runtime subclass, inherited fields included.
        return ToStringBuilder.reflectionToString(this);
    }
}
