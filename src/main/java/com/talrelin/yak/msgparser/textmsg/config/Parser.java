/*
 * Configuration entry, read by XStream under the alias parser, that names a FieldParser class and
 * builds instances of it on request.
 */
package com.talrelin.yak.msgparser.textmsg.config;

import com.talrelin.yak.msgparser.textmsg.fieldparser.FieldParser;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XStreamAlias("parser")
public class Parser{
    @XStreamOmitField
    private static Log log = LogFactory.getLog(Parser.class);
    
    public Parser() {
    }

    private String className;
    @XStreamOmitField
    private Object lock = new Object();
    
    /**
     * @return Returns the className.
     */
    public String getClassName() {
        return className;
    }
    /**
     * @param className The className to set.
     */
    public void setClassName(String className) {
        this.className = className;
    }
    
    
    /**
     * description:按类名创建字段解析器实例，失败时返回null<br>
     * @return
     */
    public FieldParser<?> getParser(){
        try {
            // Each call creates a new instance by reflection, so the named class needs an
            // accessible no-argument constructor; a class that loads but is not a FieldParser
            // throws ClassCastException to the caller, since that exception is not caught here.
            return (FieldParser<?>) Class.forName(this.className).newInstance();
        } catch (ClassNotFoundException e) {
            log.error("找不到指定的Parser", e);
        } catch (InstantiationException e) {
            log.error("找不到指定的Parser", e);
        } catch (IllegalAccessException e) {
            log.error("找不到指定的Parser", e);
        }
        // Reached after any of the three caught failures, each of which is logged; callers must
        // handle null.
        return null;
    }

}
