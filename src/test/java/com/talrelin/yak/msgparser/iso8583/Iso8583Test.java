/*
 * Drives the ISO 8583 routes of the shared Mule context and the parser classes directly. A framed
 * message becomes a map of named fields, and a map becomes an IsoMessage that parses back. Bitmaps
 * and the sub-field encoder are also checked, and refused input must show a
 * YakTransformerException in the cause chain.
 */
package com.talrelin.yak.msgparser.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrelin.yak.YakMule;
import com.talrelin.yak.exception.YakTransformerException;
import com.talrelin.yak.msgparser.iso8583.custom.SubSpace;
import com.talrelin.yak.msgparser.iso8583.custom.SubSpaceEncoder;
import com.talrelin.yak.msgparser.iso8583.parse.FieldParseInfo;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;

public class Iso8583Test {

    /**
     * Type 0200, then primary bitmap 7020000000800004 marking fields 2, 3, 4, 11, 41 and 62. Next
     * come the fields: 16 as a length and a 16-digit account, the processing code, a 12-digit
     * amount with two implied decimals (12.50), the trace and the terminal id. Field 62 has length
     * 009 and holds AB05hello. The whole text is 82 characters.
     */
    static final String ISO = "0200" + "7020000000800004" + "166222021234567890" + "000000" + "000000001250"
            + "000123" + "TERM0001" + "009AB05hello";

    private static MuleMessage send(String p_url, Object p_payload) throws Exception {
        Map<String, Object> props = new HashMap<String, Object>();
        // Message-number property the iso routes read; the refusal test shows that a value with a
        // path prefix is rejected.
        props.put("msgNoKey", "2202");
        return new MuleClient(YakMule.context()).send(p_url, p_payload, props);
    }

    @Test
    public void framedIsoMessageBecomesTheStandardMap() throws Exception {
        Map map = (Map) send("vm://j8583.iso2xml", "{1:base}{2:app}{4:" + ISO + "}{5:tail}").getPayload();
        assertEquals("6222021234567890", map.get("ACCTNO"));
        assertEquals("000000", map.get("PROCCODE"));
        assertEquals(new BigDecimal("12.50"), map.get("AMOUNT"));
        assertEquals("000123", map.get("TRACE"));
        assertEquals("TERM0001", map.get("TERMID"));
        assertEquals("AB", map.get("SUB1"));
        assertEquals("hello", map.get("SUB2"));
    }

    @Test
    public void standardMapBecomesAnIsoMessageThatParsesBack() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ACCTNO", "6222021234567890");
        map.put("PROCCODE", "000000");
        map.put("AMOUNT", "12.50");
        // A short trace is written zero-padded: 123 becomes the 000123 found in ISO.
        map.put("TRACE", "123");
        map.put("TERMID", "TERM0001");
        map.put("SUB1", "AB");
        map.put("SUB2", "hello");
        // The file is deleted first so the check after the send proves the conversion created
        // nothing at this path.
        File dump = new File("c:\\test.txt");
        dump.delete();
        IsoMessage msg = (IsoMessage) send("vm://j8583.xml2iso", map).getPayload();
        assertFalse(dump.exists());
        // The argument 3 asks for a three-digit length header, so the bytes begin with 082, which
        // is what the format call in the assertion builds.
        byte[] bytes = msg.writeToBuffer(3).array();
        assertEquals(String.format("%03d", ISO.length()) + ISO, new String(bytes, "UTF-8"));
        IsoMessage back = IsoMessage.createMsgFactory().parseMessage(bytes, 3);
        assertEquals("000123", back.get("11"));
        assertEquals("hello", ((SubSpace) back.get("62")).getMap().get(2).getValue());
    }

    @Test
    public void variableLengthsAndTheSecondaryBitmap() throws Exception {
        MessageFactory mfact = IsoMessage.createMsgFactory();
        IsoMessage msg = new IsoMessage();
        msg.setType(0x200);
        msg.put("48", "中文");
        msg.put("70", "7");
        // Field 70 lies beyond 64, so bit 1 of the primary bitmap (8 in the first hex digit)
        // announces a secondary bitmap. 1 in digit 12 marks field 48, and 4 in digit 2 of the
        // secondary bitmap marks field 70. Field 48 is written in GBK with length 004, two
        // characters of two bytes each, and 7 is padded to 007.
        String text = new String(msg.writeToBuffer(0).array(), "GBK");
        assertEquals("0200" + "8000000000010000" + "0400000000000000" + "004中文" + "007", text);
        IsoMessage back = mfact.parseMessage(text.getBytes("GBK"), 0);
        assertEquals("中文", back.get("48"));
        assertEquals("007", back.get("70"));
    }

    @Test
    public void subFieldsRoundTripThroughTheEncoder() throws Exception {
        Map<Integer, FieldParseInfo> submap = new HashMap<Integer, FieldParseInfo>();
        submap.put(1, new FieldParseInfo(IsoType.LLLLVAR, 0, null));
        submap.put(2, new FieldParseInfo(IsoType.ALPHA, 3, null));
        SubSpaceEncoder encoder = new SubSpaceEncoder(submap);
        // Sub-field 1 is LLLLVAR, so 0006 gives note-1; sub-field 2 is three fixed characters,
        // END; encoding rebuilds the same text.
        SubSpace space = encoder.decodeField("0006note-1END");
        assertEquals("note-1", space.getMap().get(1).getValue());
        assertEquals("END", space.getMap().get(2).getValue());
        assertEquals("0006note-1END", encoder.encodeField(space));
        SubSpace filled = new SubSpace();
        filled.put("2", "hi");
        filled.put("9", "unknown");
        assertEquals("[2]", filled.getMap().keySet().toString());
    }

    @Test
    public void unknownTypesAndPathNumbersAreRefused() throws Exception {
        MuleMessage unknown = send("vm://j8583.iso2xml", "{4:0800" + ISO.substring(4) + "}");
        assertTrue(yakCause(unknown));
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("msgNoKey", "../2202");
        assertTrue(yakCause(new MuleClient(YakMule.context()).send("vm://j8583.xml2iso", new HashMap(), props)));
    }

    private static boolean yakCause(MuleMessage p_reply) {
        assertNotNull(p_reply.getExceptionPayload());
        for (Throwable e = p_reply.getExceptionPayload().getException(); e != null; e = e.getCause()) {
            if (e instanceof YakTransformerException) {
                return true;
            }
        }
        return false;
    }
}
