/*
 * Stand-in for the JAF framework's IService: the marker of a JAF service interface.
 */
package com.talrelin.jaf.core.interfaces;

public interface IService {
}
