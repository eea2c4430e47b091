package com.talrelin.yak.msgparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrelin.yak.YakMule;
import com.talrelin.yak.msgparser.map.MapParserSupport;
import com.talrelin.yak.msgparser.textmsg.TextReaderConfigurator;
import com.talrelin.yak.msgparser.textmsg.config.ConfigFactory;
import com.talrelin.yak.msgparser.textmsg.config.ParserConfig;
import com.talrelin.yak.msgparser.textmsg.config.TextMessageConfig;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.milyn.Smooks;
import org.mule.module.client.MuleClient;
import org.xml.sax.helpers.DefaultHandler;

public class TextMessageTest {

    static final String TEXT = "A00112|05hello\u0003abc2026121200012.50END[xyz]02s1s2";

    static final String XML = "<textMsg><code>A001</code><count>12</count><memo>hello</memo><bin>abc</bin>"
            + "<date>2026-12-12</date><amount>00012.50</amount><tag>END</tag><group><inner>xyz</inner></group>"
            + "<items><item><sku>s1</sku></item><item><sku>s2</sku></item></items></textMsg>";

    private static String filter(String p_msgConfig, Reader p_text) {
        Smooks smooks = new Smooks();
        smooks.setReaderConfig(new TextReaderConfigurator().setMsgConfigFilePath(p_msgConfig)
                .setParserConfigFilePath("META-INF/config/yak-text-message-field-paser.xml").setTargetProfile("*"));
        StringWriter out = new StringWriter();
        smooks.filterSource(smooks.createExecutionContext(), new StreamSource(p_text), new StreamResult(out));
        smooks.close();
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
        assertEquals(XML, filter("textmsg/4001_msg_config.xml", new StringReader(TEXT)));
    }

    @Test
    public void fieldsAreReadInFullFromAReaderThatGivesOneCharacterAtATime() throws Exception {
        Reader trickle = new FilterReader(new StringReader(TEXT)) {
            public int read(char[] p_buffer, int p_offset, int p_length) throws IOException {
                return super.read(p_buffer, p_offset, Math.min(p_length, 1));
            }
        };
        assertEquals(XML, filter("textmsg/4001_msg_config.xml", trickle));
    }

    @Test
    public void datesRepeatsGroupsAndShortFieldsFollowTheirRules() throws Exception {
        assertEquals("<odd><date>2026-12-12 00:00:00</date><items><item><sku>s1</sku></item><item><sku>s2</sku></item></items>"
                + "<group><inner>ab</inner></group><tail>xy</tail></odd>", filter("textmsg/odd_msg_config.xml", new StringReader("20261212\u0002s1s2--[ab]xy")));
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
        values.put("amount", "00012.50");
        values.put("tag", "END");
        values.put("group", values);
        values.put("inner", "xyz");
        values.put("items", Arrays.asList(Collections.singletonMap("sku", "s1"), Collections.singletonMap("sku", "s2")));
        final StringBuilder text = new StringBuilder();
        MapParserSupport.parseFieldTypes(config, parsers, new DefaultHandler() {
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }
        }, config.getFieldTypes(), values);
        assertEquals(TEXT, text.toString());
        assertEquals(XML, filter("textmsg/4001_msg_config.xml", new StringReader(text.toString())));
    }
}
