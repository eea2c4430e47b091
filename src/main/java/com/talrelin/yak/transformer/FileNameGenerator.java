package com.talrelin.yak.transformer;

import org.mule.api.MuleMessage;

/**
 * Builds the file path for a message that carries none, under p_rootDir.
 */
public interface FileNameGenerator
{
    public String generateFileName(MuleMessage p_message, String p_rootDir);
}
