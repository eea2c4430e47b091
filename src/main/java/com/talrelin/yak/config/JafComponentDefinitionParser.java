/*
 * Parses a component element nested in a service element into a DefaultJavaComponent bean whose
 * objectFactory is an inline SingletonObjectFactory definition. The enclosing element's name
 * attribute becomes a bean reference for the component's service property. Every attribute of the
 * element is copied into a map that is handed to the factory as its properties, and the jafService
 * value is loaded as a Class. The constructors choose the class the factory instantiates,
 * defaulting to JafComponent, and parseChild hands the element to the superclass after adding
 * these properties.
 */
package com.talrelin.yak.config;

import com.talrelin.yak.component.JafComponent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.component.DefaultJavaComponent;
import org.mule.config.spring.parsers.specific.ComponentDefinitionParser;
import org.mule.object.SingletonObjectFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 解析JAFComponent。
 * 本解析器做以下几件事： 1 创建SingletonObjectFactory的定义（beanDefinition），它就是所需的Spring
 * bean的定义。 2 创建一个service基于名字的引用。
 */
public class JafComponentDefinitionParser extends ComponentDefinitionParser {
    private static final Log logger = LogFactory
            .getLog(JafComponentDefinitionParser.class);

    public JafComponentDefinitionParser() {
        super(DefaultJavaComponent.class);
        // jafService and invokerBeanId are registered as ignored with the superclass's attribute
        // handling, but both are still read into the factory's properties map in parseChild.
        addIgnored("jafService");
        addIgnored("invokerBeanId");
    }

    private static Class OBJECT_FACTORY_TYPE = SingletonObjectFactory.class;

    /**
     * The class the SingletonObjectFactory is told to instantiate; the one-argument constructor
     * replaces it.
     */
    private Class componentInstanceClass = JafComponent.class;

    public JafComponentDefinitionParser(Class p_clazz) {
        this();
        componentInstanceClass = p_clazz;
    }

    /**
     * JafComponent 是Component的一种。只需把该对象（由SingletonObjectFactory定义），注册到Mule registry
     * bean里即可。
     */
    protected void parseChild(Element element, ParserContext parserContext,
                              BeanDefinitionBuilder builder) {

        // JafComponent 是Component的一种
        Element parent = (Element) element.getParentNode();
        // The parent node is cast to Element, so the component element must sit directly inside an
        // element whose name, e.g. name="orderService", is the id of the bean referenced as
        // service.
        String serviceName = parent.getAttribute("name");
        builder.addPropertyReference("service", serviceName);

        // 创建SingletonObjectFactory
        AbstractBeanDefinition objectFactoryBeanDefinition = new GenericBeanDefinition();

        objectFactoryBeanDefinition.setBeanClass(OBJECT_FACTORY_TYPE);
        objectFactoryBeanDefinition.getPropertyValues().addPropertyValue(
                "objectClass", this.componentInstanceClass);
        // Spring calls initialise on the factory bean when it is created and dispose when the
        // container shuts down.
        objectFactoryBeanDefinition.setInitMethodName("initialise");
        objectFactoryBeanDefinition.setDestroyMethodName("dispose");

        Map props = new HashMap();
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node n = element.getAttributes().item(i);

            // Only jafService is converted: its value must be a fully qualified class name for
            // Class.forName, and an unknown name ends bean creation with a BeanCreationException.
            // Every other attribute, invokerBeanId included, is stored as its string value under
            // its local name.
            if ("jafService".equals(n.getLocalName())) {
                try {
                    Class clazz = Class.forName(n.getNodeValue());
                    props.put(n.getLocalName(), clazz);
                } catch (DOMException e) {
                    String msg = "创建JafComponent失败";
                    logger.error(msg, e);

                    throw new BeanCreationException(msg, e);
                } catch (ClassNotFoundException e) {
                    String msg = "创建JafComponent失败";
                    logger.error(msg, e);

                    throw new BeanCreationException(msg, e);
                }
            } else {
                props.put(n.getLocalName(), n.getNodeValue());
            }
        }
        objectFactoryBeanDefinition.getPropertyValues().addPropertyValue(
                "properties", props);

        builder.addPropertyValue("objectFactory", objectFactoryBeanDefinition);

        // Runs last, so the superclass sees service and objectFactory already set on the builder.
        super.parseChild(element, parserContext, builder);
    }
}
