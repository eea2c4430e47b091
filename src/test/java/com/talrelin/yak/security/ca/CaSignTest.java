/*
 * Signs and checks a CFX XML message through the ca.sign and ca.check routes and through SignUtil
 * directly. The signature goes into a comment right after the root element, and text after it is
 * dropped or ignored. Any change, or a missing signature, makes the check fail with its fixed
 * message.
 */
package com.talrelin.yak.security.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrelin.jaf.common.cautil.CAServerException;
import com.talrelin.yak.YakMule;
import com.talrelin.yak.exception.YakCompoentException;

import org.junit.Test;
import org.mule.api.MuleMessage;

public class CaSignTest {

    private static final String XML = "<?xml version=\"1.0\"?><CFX><HEAD><MsgNo>9005</MsgNo></HEAD></CFX>";

    @Test
    public void signedMessagePassesTheCheck() throws Exception {
        String signed = YakMule.send("vm://ca.sign", XML + "trailing").getPayloadAsString();
        // The trailing text is gone: the result is the XML followed by one comment.
        assertTrue(signed.startsWith(XML + "<!--"));
        assertTrue(signed.endsWith("-->"));
        MuleMessage checked = YakMule.send("vm://ca.check", signed);
        assertNull(checked.getExceptionPayload());
        assertEquals(signed, checked.getPayloadAsString());
    }

    @Test
    public void tamperedOrUnsignedMessageFailsTheCheck() throws Exception {
        String signed = YakMule.send("vm://ca.sign", XML).getPayloadAsString();
        // Changing one character of the signed body must fail, and so must a message with no
        // signature at all.
        assertCheckFails(signed.replace("9005", "9006"));
        assertCheckFails(XML);
    }

    @Test
    public void checkFlagOffPassesAnything() throws Exception {
        MuleMessage passed = YakMule.send("vm://ca.check.off", XML);
        assertNull(passed.getExceptionPayload());
        assertEquals(XML, passed.getPayloadAsString());
    }

    @Test
    public void signUtilRules() throws Exception {
        YakMule.context();
        String signed = SignUtil.signXML(XML + "<!-- after -->");
        assertEquals(signed.substring(0, XML.length()), XML);
        SignUtil.verifySign(signed + "ignored");
        try {
            // A closing marker that comes before the opening one is not taken as a signature.
            SignUtil.verifySign(XML + "-->x<!--");
            fail("a comment opened after it closed was accepted");
        } catch (CAServerException expected) {
        }
        String bare = "<MSG>no closing tag</MSG>";
        String signedBare = SignUtil.signXML(bare);
        assertTrue(signedBare.startsWith(bare + "<!--"));
        SignUtil.verifySign(signedBare);
        // The signed bare text verifies, and a change inside it is still caught.
        assertCheckFails(signedBare.replace("closing", "opening"));
    }

    private static void assertCheckFails(String xml) throws Exception {
        MuleMessage reply = YakMule.send("vm://ca.check", xml);
        Throwable e = reply.getExceptionPayload().getException();
        // Walks the cause chain to the YakCompoentException and compares its message with the
        // check's fixed failure text.
        while (e != null && !(e instanceof YakCompoentException)) {
            e = e.getCause();
        }
        assertEquals("CA\u9a8c\u8bc1\u672a\u901a\u8fc7\uff01", e.getMessage());
    }
}
