/*
 * Mule component that transforms the incoming message and, when checkFlag is the string true,
 * passes the payload's string form to SignUtil for signature verification. A failure in either
 * step is logged and rethrown as a YakCompoentException; on success the message is returned.
 */
package com.talrelin.yak.component;

import com.talrelin.yak.exception.YakCompoentException;
import com.talrelin.yak.security.ca.SignUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

/**
 * <p>Title: </p>
 * <p>Description: 检查XML文档的CA签名,如果错误抛出异常</p>
 *
 */
public class CheckCAComponent implements Callable {

  Log log = LogFactory.getLog(CheckCAComponent.class);

  /**
   * Compared case-sensitively with "true"; null or any other value skips verification.
   */
  private String checkFlag;


  @Override
  public Object onCall(MuleEventContext eventContext) throws YakCompoentException {

    try {
      // Transformation runs first, so verification sees the string form of the transformed
      // payload.
      eventContext.transformMessage();

      //检查ca签名        如果是测试环境，不需要ca检查    此处设置是否需要ca检查开关
      if ("true".equals(checkFlag)) {
        log.debug("\u68c0\u67e5XML CA........");

      SignUtil.verifySign( eventContext.getMessage().getPayload().toString());
      }

    } catch (Exception e) {
      log.error(e,e);
      throw new YakCompoentException("CA\u9a8c\u8bc1\u672a\u901a\u8fc7\uff01",e);
    }

    return eventContext.getMessage();

  }

  public String getCheckFlag() {
    return checkFlag;
  }

  public void setCheckFlag(String checkFlag) {
    this.checkFlag = checkFlag;
  }


}
