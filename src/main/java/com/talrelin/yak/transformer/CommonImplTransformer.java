/*
 * Declares an empty class with no fields or methods.
 */
package com.talrelin.yak.transformer;

public class CommonImplTransformer{
}
