package com.talrelin.yak.exception;

/**
 * @description: 系统异常标示接口
 */
public interface YakException {
}
