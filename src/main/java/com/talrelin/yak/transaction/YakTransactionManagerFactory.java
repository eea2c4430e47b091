/*
 * Supplies Mule with its transaction manager by fetching the "YAKTransactionManager" bean through
 * ContextFactory; lookup exceptions are logged and rethrown.
 */
package com.talrelin.yak.transaction;

import com.talrelin.jaf.core.loader.ContextFactory;

import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.transaction.TransactionManagerFactory;

public class YakTransactionManagerFactory implements TransactionManagerFactory{
	private Log logger =LogFactory.getLog(YakTransactionManagerFactory.class);
	
	/*
	 * (non-Javadoc)
	 * @see org.mule.api.transaction.TransactionManagerFactory#create()
	 */
	public TransactionManager create() throws Exception {
		if(this.logger.isDebugEnabled()){
			this.logger.debug("create Transaction Manager");
		}
		TransactionManager tm = null ;
		try{
			tm = (TransactionManager)ContextFactory.getBeanFromApplicationContext("YAKTransactionManager");
		}catch(Exception e){
			this.logger.error("create Transaction Manager error",e);
			throw e ;
		}
	
		// A missing bean is only logged, and create then returns null to Mule instead of throwing.
		if(tm==null){
			this.logger.error("未获取到 Transaction Manager,请检查YAKTransactionManager是否已经正确配置");
		}else if(this.logger.isDebugEnabled()){
			this.logger.debug("get Transaction Manager :"+ tm);
		}
		return tm;
	}
}
