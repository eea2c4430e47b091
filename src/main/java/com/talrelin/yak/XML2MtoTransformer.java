package com.talrelin.yak;

import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractTransformer;

public class XML2MtoTransformer extends AbstractTransformer {

	public XML2MtoTransformer() {
		super();
		registerSourceType(String.class);
		// This must stay the class that doTransform returns.
		setReturnClass(Mto.class);
	}

	/**
	 * Takes the source as an XML string and returns a new, empty {@link Mto};
	 * the XML content is not parsed.
	 *
	 * @param src the XML message as a String
	 * @return a new Mto instance
	 * @throws TransformerException declared by the transformer contract
	 */
	@Override
	protected Object doTransform(Object src, String encoding) throws TransformerException {
		return new Mto();
	}

}
