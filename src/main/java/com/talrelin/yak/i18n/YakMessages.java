package com.talrelin.yak.i18n;

import org.mule.config.i18n.Message;
import org.mule.config.i18n.MessageFactory;

/**
 * Just another implementation of MessageFactory. This one tells our factory
 * where to look for the factory's resource bundle.
 */

public class YakMessages extends MessageFactory {

	/** Bundle path for this factory */
	private static final String BUNDLE_PATH = getBundlePath("yak");

	/**
	 * Single shared instance; the static message methods go through it so every message is
	 * resolved from the yak bundle.
	 */
	private static final YakMessages factory = new YakMessages();

	/**
	 * Each code below must exist as a key in the yak bundle; the optional string fills that
	 * message's parameter.
	 */
	protected Message createMessage(int code) {
		return factory.createMessage(BUNDLE_PATH, code);
	}

	protected Message createMessage(int code, String msg) {
		return factory.createMessage(BUNDLE_PATH, code, msg);
	}

	// /////////////////////////////////////////////////////////////////////
	// constants
	// /////////////////////////////////////////////////////////////////////
	private static final int ROUTER_FAILED_CODE = 1;
	/**
	 * Codes are bundle keys; changing a value points the method at a different message text.
	 */
	private static final int FILE_NAMEGENERATOR_NOTSET_CODE = 2;
	private static final int FILE_OPERATION_ERROR_CODE = 3;
	private static final int MSG_TRANSFORM_ERROR_CODE = 4;
	private static final int OBJECT_NOT_INSTANCEOF_CODE = 5;
	private static final int IS_NOT_SET_LICENSE_DOMAINS_CODE = 6;
	

	// /////////////////////////////////////////////////////////////////////
	// messages
	// /////////////////////////////////////////////////////////////////////

	/**
	 * Router processor failed to route the messages to the right receivers
	 */
	public static Message routerFailed(String endpointName) {
		return factory.createMessage(ROUTER_FAILED_CODE, endpointName);
	}

	/**
	 * File name generator is not set
	 */
	public static Message fileNameGeneratorNotSet() {
		return factory.createMessage(FILE_NAMEGENERATOR_NOTSET_CODE);
	}

	/**
	 * File Operation error
	 */
	public static Message fileOperationError(String msg) {
		return factory.createMessage(FILE_OPERATION_ERROR_CODE, msg);
	}
	
	/**
	 * Message Transform error
	 */
	public static Message msgTransformError(String msg) {
		return factory.createMessage(MSG_TRANSFORM_ERROR_CODE, msg);
	}

	/**
	 * Object not instanceof*
	 */
	public static Message objectNotInstanceof(String className) {
		return factory.createMessage(OBJECT_NOT_INSTANCEOF_CODE,className);
	}
	
	/**
	 * license domains is not set.
	 */
	public static Message isNotSetLicenseDomains() {
		return factory.createMessage(IS_NOT_SET_LICENSE_DOMAINS_CODE);
	}
}
