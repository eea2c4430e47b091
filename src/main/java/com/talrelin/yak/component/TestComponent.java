/*
 * Mule component that logs the payload before and after running the message's transformers, then
 * returns the transformed message. The two payload entries are logged at info level whatever the
 * debug setting, while the start and end markers appear only with debug on.
 */
package com.talrelin.yak.component;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

public class TestComponent implements Callable {
  private static final Log logger = LogFactory.getLog(TestComponent.class);

  @Override
  public Object onCall(MuleEventContext eventContext) throws Exception {
    if(logger.isDebugEnabled()){
        logger.debug("onCall(MuleEventContext) - start");
    }
    
    logger.info("\u8f6c\u6362\u524d\uff1a"+eventContext.getMessage().getPayload());


    eventContext.transformMessage();
    logger.info("\u8f6c\u6362\u540e\uff1a"+eventContext.getMessage().getPayload());
    if(logger.isDebugEnabled()){
        logger.debug("onCall(MuleEventContext) - end");
    }
    return eventContext.getMessage();
  }

}
