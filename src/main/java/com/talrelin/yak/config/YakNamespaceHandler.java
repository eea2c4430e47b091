package com.talrelin.yak.config;

import org.mule.config.spring.handlers.AbstractMuleNamespaceHandler;

/**
 * Registers the parser for the jafcomponent element
 */
public class YakNamespaceHandler extends AbstractMuleNamespaceHandler {

    /**
     * Binds the jafcomponent XML element to a parser that builds it as a DefaultJavaComponent
     * backed by JafComponent.
     */
    public void init() {
        registerBeanDefinitionParser("jafcomponent",
                new JafComponentDefinitionParser());

    }

}
