package com.talrelin.yak.constants;

/**
 * @description: 用于License的系统参数和常量定义
 */
public interface LicenseConstants {
    //存放在property中的License根路径的Key
    public static final String LICENSES_STORE_ROOT_PROP_KEY = "LICENSES_STORE_ROOT";

    //License 文件后缀
    public static final String LICENSES_FILE_SUFFIX = ".lic";
    //公钥文件后缀
    public static final String PUBLIC_KEY_FILE_SUFFIX = ".PubKey";
    //私钥文件后缀
    public static final String PRIVATE_KEY_FILE_SUFFIX = ".PriKey";
    //KEY文件根路径
    public static final String KEY_STORE_ROOT = "/config/keys/";
}
