/*
 * Mule TransformerException tagged with the YakException marker, so
 * YakExceptionUtil.findYarkException stops at it when it walks a cause chain. Each constructor
 * passes straight to the matching superclass form, except the String one.
 */
package com.talrelin.yak.exception;

import com.talrelin.yak.i18n.YakMessages;

import java.util.List;

import org.mule.api.transformer.Transformer;
import org.mule.api.transformer.TransformerException;
import org.mule.config.i18n.Message;

public class YakTransformerException extends TransformerException implements
		YakException {

	private static final long serialVersionUID = -5032857269262538883L;

	public YakTransformerException(Message message, Transformer src) {
		super(message, src);
	}

	public YakTransformerException(Message message, List transformers) {
		super(message, transformers);
	}

	public YakTransformerException(Message message, Transformer src,
			Throwable cause) {
		super(message, src, cause);
	}

	public YakTransformerException(Message message, List transformers,
			Throwable cause) {
		super(message, transformers, cause);
	}

	public YakTransformerException(Transformer src, Throwable cause) {
		super(src, cause);
	}

	public YakTransformerException(List transformers, Throwable cause) {
		super(transformers, cause);
	}

	public YakTransformerException(Message message, Throwable cause) {
		super(message, cause);
	}

	public YakTransformerException(Message message) {
		super(message);
	}

	/**
	 * Wraps the plain text in the bundle's transform-error message, code 4, so callers need only
	 * supply a description.
	 */
	public YakTransformerException(String error, Throwable cause) {
		super(YakMessages.msgTransformError(error), cause);
	}
}
