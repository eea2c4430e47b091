/*
 * Stand-in for the CA middleware's CAServerException.
 */
package com.talrelin.jaf.common.cautil;

public class CAServerException extends Exception {

    public CAServerException(String p_message) {
        super(p_message);
    }
}
