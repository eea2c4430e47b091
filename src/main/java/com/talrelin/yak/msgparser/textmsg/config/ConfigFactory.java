/*
 * Supplies one shared XStream configuration factory for the text-message config types.
 * getAnnotationClasses gives the XStreamFactorySupport base every class that getClassInPackage
 * finds in this config package, so the XStreamAlias names on those classes apply. getInstance
 * builds the single instance lazily on its first call.
 */
package com.talrelin.yak.msgparser.textmsg.config;

import com.talrelin.yak.config.xstream.XStreamFactorySupport;

public class ConfigFactory extends XStreamFactorySupport{
    
    /**
     * Guarded by double-checked locking in getInstance; volatile, so no thread sees it half built.
     */
    private static volatile ConfigFactory instance;
    
    private ConfigFactory(){
    }
    
    
    /**
     * @see com.talrelin.yak.config.xstream.XStreamFactorySupport#getAnnotationClasses()
     */
    @Override
    protected Class[] getAnnotationClasses() {
        return getClassInPackage("com.talrelin.yak.msgparser.textmsg.config");
    }


    private static volatile Object lock = new Object();
    public static ConfigFactory getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a factory.
        if(instance == null) synchronized(lock){
            if(instance == null) instance = new ConfigFactory();
        }
        return instance;
    }
    
    
    public static void main(String[] args) {
    }
}
