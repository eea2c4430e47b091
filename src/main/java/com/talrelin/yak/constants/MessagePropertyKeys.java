package com.talrelin.yak.constants;

/**
 * @description: 用于Message Payload 中的常量定义
 */
public interface MessagePropertyKeys {
    // 文件全路径
    public static final String MSG_FILE_PATH_KEY = "MSG_FILE_PATH";
    //默认的报文名称ID
     public static final String DEFAULT_MSG_NO_KEY = "MSG_NO_KEY";

}
