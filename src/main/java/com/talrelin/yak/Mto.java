package com.talrelin.yak;

/**
 * The object XML2MtoTransformer turns an XML message into.
 */
public class Mto {
}
