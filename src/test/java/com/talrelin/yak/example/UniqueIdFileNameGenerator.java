package com.talrelin.yak.example;

import java.io.File;

import org.mule.api.MuleMessage;

import com.talrelin.yak.transformer.FileNameGenerator;

/**
 * The example's file name generator (user code): the message's unique id under the root folder.
 */
public class UniqueIdFileNameGenerator implements FileNameGenerator {

    /**
     * E.g. root "/out" and id "abc" give "/out/abc.dat" where the separator is "/".
     */
    public String generateFileName(MuleMessage p_message, String p_rootDir) {
        return p_rootDir + File.separator + p_message.getUniqueId() + ".dat";
    }
}
