/*
 * Holds one fixed JMS identifier string, shared through a constants interface.
 */
package com.talrelin.yak.transport.jms;

public interface YakJmsConstants {

    //48字节长度包含了JMSMessageID字节长度、JMSCorrelationID字节长度
    String REQ = "ID:524551000000000000000000000000000000000000000000";

}
