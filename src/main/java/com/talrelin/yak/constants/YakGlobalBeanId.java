package com.talrelin.yak.constants;

/**
 * @description: 全局BeanId定义
 */
public interface YakGlobalBeanId {

    /**
     * 默认的ESBService的Invoker的id
     */
    public static final String DEFAULT_ESB_SERVICE_INVOKER = "esbServiceInvoker.GLOBAL.ID";
    /**
     * 数字签名工具类
     */
    public static final String CA_UTIL = "CAUtil.ID";
}
