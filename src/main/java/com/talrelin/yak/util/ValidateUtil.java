/*
 * Checks XML documents against W3C XML Schema files. valid takes the document and schema paths
 * directly; validateWithCfg instead looks the schema path up by key in a map injected into the
 * SchemaValidator bean of the classpath Spring file schemavalidator.xml. Both then parse the
 * document into a namespace-aware DOM with external entities turned off, compile the schema and
 * validate the DOM. They return true on success and false on any exception, logging its message.
 */
package com.talrelin.yak.util;

import java.io.File;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.w3c.dom.Document;

public class ValidateUtil
{

    public static Log logger = LogFactory.getLog(ValidateUtil.class);
    
    /**
     * Maps validation keys to schema file paths; it is filled by Spring through the setter and
     * read only by validateWithCfg.
     */
    public Map customSchemaMap;
    

    public static boolean valid( String docPathname, String schemaPathname )
    {
        // DocumentBuilderFactory 用来创建 DOM 解析器.
        DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the namespace URIs on elements, which schema validation
        // matches against the schema's target namespace.
        parserFactory.setNamespaceAware(true);

        try
        {
            // do not resolve external entities in the parsed document
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Using factory get an instance of document builder
            DocumentBuilder parser = parserFactory.newDocumentBuilder();
            // A missing or malformed document fails here and lands in the catch, so it returns
            // false just like a schema violation.
            Document document = parser.parse(new File(docPathname));
        //parse the xsd
        //SchemaFactory用来读取 Schema, XSD Schema files use the http://www.w3.org/2001/XMLSchema namespace
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

            //create Schema instance     
            Source schemaFile = new StreamSource(new File(schemaPathname));
            // An unreadable or invalid schema file also throws and is reported as false.
            Schema schema = factory.newSchema(schemaFile);
            //Create a Validator from the Schema
            Validator validator = schema.newValidator();
            //Validate document against the schema.
            validator.validate(new DOMSource(document));
            logger.debug("报文通过schema校验没有错误！");
            // Reaching this line means validate threw nothing, so the document conforms to the
            // schema.
            return true;
        }
        catch( Exception e )
        {
            logger.error("报文schema校验有错误：" + e.getMessage());
            return false;
        }
    }
    
    /**
     * Builds a complete Spring context on every call just to read the map. An absent key makes
     * map.get return null, and FileSystemResource then throws on the null path; that exception is
     * caught and reported as false.
     */
    public static boolean validateWithCfg( String docname, String key )
    {
        try
        {
            ClassPathXmlApplicationContext application = new ClassPathXmlApplicationContext("schemavalidator.xml");
            ValidateUtil bean = (ValidateUtil)application.getBean("SchemaValidator");
            Map map = bean.getCustomSchemaMap();
            // Only the map reference is kept after closing, and the lookups below read that plain
            // map, not the context.
            application.close();
            String schemaPathname = (String)map.get(key);
            
            FileSystemResource schemaResource = new FileSystemResource( schemaPathname);
            // getFile does not check existence; a missing schema or document fails later, at parse
            // or schema compilation.
            File schemaFile = schemaResource.getFile();
            
            FileSystemResource fsr = new FileSystemResource( docname); 
            File docFile = fsr.getFile();
            

            DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // do not resolve external entities in the parsed document
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = parserFactory.newDocumentBuilder();
            Document document = builder.parse(docFile);
            
            //parse the xsd
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

            //create Schema instance     
            Schema schema = factory.newSchema(schemaFile);
            //Create a Validator from the Schema
            Validator validator = schema.newValidator();
            //Validate document against the schema.
            validator.validate(new DOMSource(document));
            logger.debug("报文通过schema校验没有错误！");
            return true;
        }
        catch( Exception e )
        {
            logger.error("报文schema校验有错误：" + e.getMessage());
            return false;
        }
    }

    
    /**
     * Runs both entry points with fixed local paths and a sample key; the results are discarded,
     * so the outcome shows only in the log.
     */
    public static void main(String[] args)    
    {
        //fe报文格式校验
        valid("D:/work/yak/mbndfeesb/conf/config/spring/DatabaseConfig.xml", "D:/work/yak/Yak/conf/xsd/spring-beans-2.5.xsd");
        
        //other校验
        validateWithCfg("conf/DatabaseConfig.xml", "mbndfe.1001");
    }

public Map getCustomSchemaMap()
{
    return customSchemaMap;
}

    /**
     * Setter through which the Spring context injects the key-to-schema map.
     */
    public void setCustomSchemaMap( Map customSchemaMap )
    {
        this.customSchemaMap = customSchemaMap;
    } 
}
