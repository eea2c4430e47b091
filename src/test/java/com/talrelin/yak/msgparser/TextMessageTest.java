package com.talrelin.yak.msgparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrelin.yak.YakMule;
import com.talrelin.yak.msgparser.map.MapParserSupport;
import com.talrelin.yak.msgparser.textmsg.TextReaderConfigurator;
import com.talrelin.yak.msgparser.textmsg.config.ConfigFactory;
import com.talrelin.yak.msgparser.textmsg.config.FieldType;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.milyn.Smooks;
import org.milyn.payload.StringSource;
import org.mule.module.client.MuleClient;
import org.xml.sax.helpers.DefaultHandler;

public class TextMessageTest {

    static final String TEXT = "A00112|05hello\u0003abc2026121200012.50END[xyz]02s1s2";

    static final String XML = "<textMsg><code>A001</code><count>12</count><memo>hello</memo><bin>abc</bin>"
            + "<date>2026-12-12</date><amount>00012.50</amount><tag>END</tag><group><inner>xyz</inner></group>"
            + "<items><item><sku>s1</sku></item><item><sku>s2</sku></item></items></textMsg>";

    private static String filter(Smooks p_smooks, String p_text) {
        StringWriter out = new StringWriter();
        p_smooks.filterSource(p_smooks.createExecutionContext(), new StringSource(p_text), new StreamResult(out));
        p_smooks.close();
        return out.toString();
    }

    @Test
    public void textMessageBecomesXmlInMule() throws Exception {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("MSGNO", "4001");
        assertEquals(XML, new MuleClient(YakMule.context()).send("vm://csv2xml", TEXT, props).getPayloadAsString());
    }

    @Test
    public void textReaderConfiguratorGivesTheSameReader() throws Exception {
        Smooks smooks = new Smooks();
        smooks.setReaderConfig(new TextReaderConfigurator().setMsgConfigFilePath("textmsg/4001_msg_config.xml")
                .setParserConfigFilePath("META-INF/config/yak-text-message-field-paser.xml").setTargetProfile("*"));
        assertEquals(XML, filter(smooks, TEXT));
    }

    @Test
    public void datesRepeatsGroupsAndShortFieldsFollowTheirRules() throws Exception {
        Smooks smooks = new Smooks();
        smooks.setReaderConfig(new TextReaderConfigurator().setMsgConfigFilePath("textmsg/odd_msg_config.xml")
                .setParserConfigFilePath("META-INF/config/yak-text-message-field-paser.xml").setTargetProfile("*"));
        assertEquals("<odd><date>2026-12-12 00:00:00</date><items><item><sku>s1</sku></item><item><sku>s2</sku></item></items>"
                + "<group><inner>ab</inner></group><tail>xy</tail></odd>", filter(smooks, "20261212\u0002s1s2--[ab]xy"));
    }

    @Test
    public void mapValuesAreWrittenAsText() throws Exception {
        TextMessageConfig config = (TextMessageConfig) ConfigFactory.getInstance().fromXml("textmsg/4001_msg_config.xml", true);
        ParserConfig parsers = (ParserConfig) ConfigFactory.getInstance().fromXml("META-INF/config/yak-text-message-field-paser.xml", true);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("code", "A001");
        values.put("count", Integer.valueOf(12));
        values.put("memo", "hello");
        values.put("bin", "abc");
        values.put("date", new java.text.SimpleDateFormat("yyyyMMdd").parse("20261212"));
        values.put("tag", "END");
        values.put("group", values);
        values.put("inner", "xyz");
        values.put("items", "ignored");
        final StringBuilder text = new StringBuilder();
        MapParserSupport.parseFieldTypes(config, parsers, new DefaultHandler() {
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }
        }, config.getFieldTypes(), values);
        assertEquals("A00112|5hello\u0003abc20261212END[xyz]", text.toString());
    }
}
