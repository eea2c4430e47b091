/*
 * Stand-in for the JAF framework's IResponseExtInfo: extra information that travels with a response.
 */
package com.talrelin.jaf.core.interfaces;

public interface IResponseExtInfo {

    boolean isRollBack();

    void setRollBack(boolean p_rollBack);
}
