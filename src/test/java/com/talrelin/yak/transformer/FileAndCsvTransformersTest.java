package com.talrelin.yak.transformer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrelin.yak.YakMule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.transformer.TransformerException;
import org.mule.module.client.MuleClient;

public class FileAndCsvTransformersTest {

    /**
     * A null key gives an empty property map, so the flow runs without the property. Each call
     * builds a new client over the same context.
     */
    private static MuleMessage send(String p_url, Object p_payload, String p_key, String p_value) throws Exception {
        Map<String, Object> props = new HashMap<String, Object>();
        if (p_key != null) {
            props.put(p_key, p_value);
        }
        return new MuleClient(YakMule.context()).send(p_url, p_payload, props);
    }

    /**
     * Walks the whole cause chain of the reply's exception, so a match wrapped at any depth still
     * counts. Subclasses of the type match too. The reply must carry an exception payload.
     */
    private static boolean causedBy(MuleMessage p_reply, Class p_type) {
        for (Throwable e = p_reply.getExceptionPayload().getException(); e != null; e = e.getCause()) {
            if (p_type.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void byteToFileWritesToThePropertyPathOrTheGeneratedName() throws Exception {
        File named = new File("out/named/a/bytes.dat");
        // Clearing the directory first makes sure the bytes read below come from this send and not
        // from an earlier run.
        FileUtils.deleteDirectory(new File("out/named"));
        send("vm://file.bytes", new byte[] {1, 2, 3}, "MSG_NO_KEY", named.getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readFileToByteArray(named));

        // Without the path property the flow picks a file name itself and reports it in the reply
        // under the same property. The check only asserts that the path starts with out and then
        // bytes, joined with the platform separator.
        MuleMessage reply = send("vm://file.bytes", new byte[] {4}, null, null);
        File generated = new File(reply.getStringProperty("MSG_NO_KEY", null));
        assertTrue(generated.getPath().startsWith("out" + File.separator + "bytes"));
        assertArrayEquals(new byte[] {4}, FileUtils.readFileToByteArray(generated));
    }

    @Test
    public void stringToFileWritesWithOrWithoutItsEncoding() throws Exception {
        // This endpoint reports the written path in MSG_FILE_PATH. The file must hold the text as
        // GBK bytes.
        MuleMessage gbk = send("vm://file.string.gbk", "中文", null, null);
        File gbkFile = new File(gbk.getStringProperty("MSG_FILE_PATH", null));
        assertArrayEquals("中文".getBytes("GBK"), FileUtils.readFileToByteArray(gbkFile));

        File plain = new File("out/named/plain.txt");
        send("vm://file.string", "中文", "MSG_NO_KEY", plain.getPath());
        assertArrayEquals("中文".getBytes("UTF-8"), FileUtils.readFileToByteArray(plain));
        send("vm://file.string", new byte[] {9}, "MSG_NO_KEY", plain.getPath());
        assertArrayEquals(new byte[] {9}, FileUtils.readFileToByteArray(plain));

        MuleMessage refused = send("vm://file.string", Integer.valueOf(7), "MSG_NO_KEY", plain.getPath());
        assertTrue(causedBy(refused, TransformerException.class));
    }

    @Test
    public void csvBecomesXml() throws Exception {
        // Fields map by position: first to no, second to name, third to amount. Each CSV line
        // gives one csv-record.
        String xml = send("vm://csv2xml", "1,tea,3.50\n2,rice,8.00", "MSGNO", "3001").getPayloadAsString();
        assertTrue(xml, xml.contains("<csv-record><no>1</no><name>tea</name><amount>3.50</amount></csv-record>"));
        assertTrue(xml, xml.contains("<name>rice</name>"));
    }

    @Test
    public void csv2XmlRefusesWithoutKeyOrWithAPathInTheNumber() throws Exception {
        // fail is reached only if initialise accepts a transformer that has no msgNoKey set.
        try {
            new Csv2XMLTransformer().initialise();
            fail("initialised without msgNoKey");
        } catch (InitialisationException expected) {
        }
        // A message number holding a relative path step is refused with a TransformerException
        // somewhere in the chain.
        MuleMessage reply = send("vm://csv2xml", "1,a,2", "MSGNO", "../3001");
        assertTrue(causedBy(reply, TransformerException.class));
    }

    @Test
    public void framedTextGivesHeadersAsPropertiesAndBlock4AsPayload() throws Exception {
        // Every block except {4:...} becomes a property that keeps its braces. Block 4 becomes the
        // payload as bytes. The msgNoKey value is asserted even though the input carries no such
        // number.
        MuleMessage reply = send("vm://j8583.text", "{1:base}{2:app}{3:batch}{R:rec}{4:body}{5:tail}", null, null);
        assertEquals("{1:base}", reply.getStringProperty("BASEHEAD", null));
        assertEquals("{2:app}", reply.getStringProperty("SINAPPHEAD", null));
        assertEquals("{3:batch}", reply.getStringProperty("BATCHAPPHEAD", null));
        assertEquals("{R:rec}", reply.getStringProperty("BATCHRECORDHEAD", null));
        assertEquals("{5:tail}", reply.getStringProperty("TAIL", null));
        assertEquals("{4:body}", new String((byte[]) reply.getPayload(), "UTF-8"));
        assertEquals("2202", reply.getStringProperty("msgNoKey", null));
    }
}
