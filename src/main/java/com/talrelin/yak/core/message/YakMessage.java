/*
 * Serializable holder for one message whose content is a string-keyed HashMap, passed by reference
 * through the getter and setter.
 */
package com.talrelin.yak.core.message;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @description: 消息结构
 */
public class YakMessage implements Serializable {

	private static final long serialVersionUID = 496210289376024021L;
	// 消息内容，目前用HashMap
	private HashMap<String, Object> message;

	public HashMap<String, Object> getMessage() {
		return message;
	}

	public void setMessage(HashMap<String, Object> p_message) {
		this.message = p_message;
	}
}
