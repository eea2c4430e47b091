/*
 * Stand-in for the JAF framework's AssertUtil.
 */
package com.talrelin.jaf.common.util;

public class AssertUtil {

    public static void notNull(Object p_object, String p_message) {
        if (p_object == null) {
            throw new IllegalArgumentException(p_message);
        }
    }
}
