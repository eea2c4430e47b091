/*
 * Checks three utilities against files written under the relative ../target directory.
 * ValidateUtil's schema checks are observed through the log messages they write. The Test catalog
 * printer's stdout output and error list are checked. SerializableUtil is checked writing objects
 * and reading them back from a file, the classpath and a byte array.
 */
package com.talrelin.yak.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrelin.yak.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public class UtilTest {

    /**
     * The %s receives the body. Whether a body fits is decided by xsd/cfx.xsd: the MsgNo body is
     * expected to pass and the Other body to fail.
     */
    private static final String CFX = "<CFX xmlns=\"http://www.talrelin.com/schema/cfx\">%s</CFX>";

    @org.junit.Test
    public void validateLogsWhetherTheDocumentFitsItsSchema() throws Exception {
        File good = new File("../target/validate/good.xml");
        File bad = new File("../target/validate/bad.xml");
        FileUtils.writeStringToFile(good, String.format(CFX, "<MsgNo>1</MsgNo>"), "UTF-8");
        FileUtils.writeStringToFile(bad, String.format(CFX, "<Other/>"), "UTF-8");
        final List<String> logged = new ArrayList<String>();
        // Captures every message logged by ValidateUtil's logger. The finally block detaches it so
        // later tests do not append to this list.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(String.valueOf(event.getMessage()));
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(ValidateUtil.class).addAppender(appender);
        try {
            // Each check must log exactly one message, in call order. The validateWithCfg calls,
            // which take the name cfx instead of a schema path, are expected to log the same pass
            // and fail messages as the direct schema path.
            assertTrue(ValidateUtil.valid(good.getPath(), "xsd/cfx.xsd"));
            assertFalse(ValidateUtil.valid(bad.getPath(), "xsd/cfx.xsd"));
            assertTrue(ValidateUtil.validateWithCfg(good.getPath(), "cfx"));
            assertFalse(ValidateUtil.validateWithCfg(bad.getPath(), "cfx"));
        } finally {
            Logger.getLogger(ValidateUtil.class).removeAppender(appender);
        }
        assertEquals(4, logged.size());
        // The pass message must match exactly. Failure messages are only checked by their prefix,
        // because the error details follow it.
        assertEquals("报文通过schema校验没有错误！", logged.get(0));
        assertTrue(logged.get(1).startsWith("报文schema校验有错误："));
        assertEquals("报文通过schema校验没有错误！", logged.get(2));
        assertTrue(logged.get(3).startsWith("报文schema校验有错误："));
    }

    @org.junit.Test
    public void catalogPrinterListsEachSchemaAndCollectsFailures() throws Exception {
        // The canonical path is used so the workspace-relative path in the printed URI comes out
        // as expected.
        File workspace = new File("../target/catalog").getCanonicalFile();
        File folder = new File(workspace, "schemas");
        // One valid schema goes into a subfolder and one malformed file sits beside it. The broken
        // file must print nothing and add exactly one error that names it.
        FileUtils.copyFileToDirectory(new File("xsd/cfx.xsd"), new File(folder, "cfx"));
        FileUtils.writeStringToFile(new File(folder, "broken.xsd"), "<not-a-schema", "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Redirecting stdout captures what printConfigs prints. The finally block restores it even
        // if printing throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        Test printer = new Test(workspace.getPath(), folder.getPath());
        try {
            printer.printConfigs();
        } finally {
            System.setOut(stdout);
        }
        String path = "schemas" + File.separator + "cfx" + File.separator + "cfx.xsd";
        // The exact match means only the cfx entry is printed, with no line break after it. The
        // schema's own namespace becomes the name, and its workspace-relative path follows
        // platform:/resource/.
        assertEquals("<uri name=\"http://www.talrelin.com/schema/cfx\" uri=\"platform:/resource/" + path + "\"/>",
                out.toString("UTF-8"));
        assertEquals(1, printer.getErrors().size());
        assertTrue(String.valueOf(printer.getErrors().get(0)).contains("broken.xsd"));
    }

    @org.junit.Test
    public void objectsAreWrittenAndReadBack() throws Exception {
        List<String> value = new ArrayList<String>(Arrays.asList("a", "b"));
        SerializableUtil.write("../target/serial/list.ser", value);
        assertEquals(value, SerializableUtil.readFromFile("../target/serial/list.ser"));
        // Writing into ../target/test-classes makes the file readable at the classpath root only
        // if that directory is on the test classpath.
        SerializableUtil.write("../target/test-classes/serial-list.ser", value);
        assertEquals(value, SerializableUtil.readFromClassPath("/serial-list.ser", UtilTest.class));
        // Bytes from commons-lang serialization must read back as an equal list.
        assertEquals(value, SerializableUtil.readFromByteArray(SerializationUtils.serialize((java.io.Serializable) value)));
        // A missing file yields null instead of an exception.
        assertNull(SerializableUtil.readFromFile("../target/serial/missing.ser"));
    }
}
