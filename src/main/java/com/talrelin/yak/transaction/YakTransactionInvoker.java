/*
 * Wraps the next service invoker in a transaction. For each request it resolves a Spring
 * transaction attribute, opens a Spring transaction through the PlatformTransactionManager and
 * then begins a YakXaTransaction on the JTA manager, keeping both in a TransactionInfo. The
 * attribute comes from the attribute source, optionally cached per service and method, or is a
 * default when no source is set. After the next invoker returns, a rollback flag in the response,
 * a rollback-only Mule transaction or a carried exception decides between rollback and commit.
 * Most failures come back as responses built from factoryID rather than as thrown exceptions.
 */
package com.talrelin.yak.transaction;

import com.talrelin.jaf.common.util.AssertUtil;
import com.talrelin.jaf.core.interfaces.IResponseExtInfo;
import com.talrelin.jaf.core.interfaces.IServiceInvoker;
import com.talrelin.jaf.core.interfaces.IServiceRequest;
import com.talrelin.jaf.core.interfaces.IServiceResponse;
import com.talrelin.jaf.core.interfaces.support.ServiceContextHelper;
import com.talrelin.jaf.core.invoker.aop.IInterceptor;
import com.talrelin.jaf.core.invoker.aop.interceptor.NullInvokerException;
import com.talrelin.jaf.core.invoker.transation.ITransactionAttributeSource;
import com.talrelin.yak.exception.YakTransactionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.transaction.Transaction;
import org.mule.api.transaction.TransactionException;
import org.mule.transaction.TransactionCoordination;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;

public class YakTransactionInvoker  implements IServiceInvoker,IInterceptor{
	private  static Log _logger = LogFactory.getLog(YakTransactionInvoker.class);
	private boolean cacheable = true;
	/**
	 * Resolved attributes keyed by service name and method name; a null attribute is stored but
	 * reads back as missing, so non-transactional methods are looked up again on every call.
	 */
	private Map cache = Collections.synchronizedMap(new HashMap());
	/**
	 * Identifier handed to ServiceContextHelper whenever this invoker has to build its own error
	 * response.
	 */
	private String factoryID ="serviceContextFactory.GLOBAL.ID";
	
	IServiceInvoker invoker;
	PlatformTransactionManager transactionManager;
	ITransactionAttributeSource transactionAttributeSource;

	/**
	 * 没有内部事务属性config的默认事务属性
	 */
	public final TransactionAttribute defaultTransactionAttribute = new DefaultTransactionAttribute();

	
	public TransactionManager getJtaTransactionManager() {
		return jtaTransactionManager;
	}

	public void setJtaTransactionManager(TransactionManager p_jtaTransactionManager) {
		this.jtaTransactionManager = p_jtaTransactionManager;
	}

	private TransactionManager jtaTransactionManager;

	/**
	 * 设置是否缓存
	 * @param cacheable
	 */
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setFactoryID(String factory){
		this.factoryID = factory;
	}

	/**
	 * Opens the transaction, calls the next invoker, then either rolls back or commits; the next
	 * invoker's response is returned unless closing the transaction failed, in which case the
	 * failure response replaces it.
	 */
	public IServiceResponse invoke(IServiceRequest request) {	
		IServiceResponse  response = null;
		// 初始化事务信息
		TransactionInfo txInfo ;
		try{			
		 // Only Mule's TransactionException from beginning the XA transaction is caught here; a
		 // runtime exception from the Spring manager leaves invoke uncaught, since this call sits
		 // outside the later try block.
		 txInfo = this.createTransactionIfNecessary(request);
		}catch(TransactionException  e){
			String error = "开启XA事务失败" ;
			_logger.error(error,e) ;
			response = ServiceContextHelper.getServiceResponse(factoryID);
			response.setThrowable(new YakTransactionException(error,e));
			return response;
		}

		try {
			if (this.invoker == null) {
				_logger.error("未设置下一个Invoker");
				// The transaction opened above is rolled back before the error response is
				// returned, so it is not left open.
				this.doRollbackTransactionAfterReturning(txInfo);
				response  =ServiceContextHelper.getServiceResponse(factoryID);
				response.setThrowable(new NullInvokerException("未设置下一个Invoker"));
				return response;
			}else{
				response = this.invoker.invoke(request);
				IResponseExtInfo extInfo =  response.getResponseExtInfo();
				//是否回滚事务
				// 是否 严格事务 判定 一旦命中回滚标记 立刻回滚
				if(extInfo.isRollBack() || isYakTransactionRollBack() ){				
					// 此时具备事务
					if( txInfo.hasTransaction() ){
						//事务回滚
						if (_logger.isDebugEnabled()) {
							_logger.debug("TransationInvoker Rollback:"+ txInfo.joinpointIdentification()+"()");
						}
						this.doRollbackTransactionAfterReturning(txInfo);
						// The flag is cleared once the rollback is done, so the returned response
						// no longer asks for one.
						extInfo.setRollBack(false);
						response.setResponseExtInfo(extInfo);
						return response;
					}
					// 无事务 仅打印 日志
					if(_logger.isInfoEnabled()){
						// A null attribute means no transaction was opened, so the flagged
						// response is passed through unchanged.
						_logger.info("方法标记为需要回滚，但该方法不包括事务:"+ txInfo.joinpointIdentification()+"()");
					}
					return response;
				}
				
				// An exception carried in the response is handled like a thrown one: the
				// transaction attribute decides between rollback and commit; a failed commit's
				// response replaces the service response.
				if (response.isExceptionThrown() ) {
					// 是否 为回滚异常
					Throwable throwable = response.getThrowable();
					if (_logger.isDebugEnabled()) {
						_logger.debug(" TransationInvoker Rollback:"	+ txInfo.joinpointIdentification() + "()");
					}
					// A non-null result only arises when the attribute did not call for rollback
					// and the resulting commit failed.
					IServiceResponse closeResponse = this.doCloseTransactionAfterThrowing(txInfo, throwable);
					if(closeResponse!=null){
						return closeResponse ;
					}
					return response ;
				}
			}
		} catch (Throwable ex) {
			// Also catches exceptions thrown by the rollback calls above; if there is no
			// transaction the close returns null and a fresh response carries the exception.
			IServiceResponse throwResponse = doCloseTransactionAfterThrowing(txInfo, ex);
			if (throwResponse == null) {
				throwResponse  = ServiceContextHelper.getServiceResponse(factoryID);
				throwResponse.setThrowable(ex);
			}
			return throwResponse;
		}
		
		// Reached only when no rollback was asked for and no exception was carried; a null result
		// means the commit succeeded or there was nothing to commit.
		IServiceResponse commitResponse =  this.doCommitTransactionAfterReturning(txInfo);
		if(commitResponse!=null){
			return commitResponse ;
		}
		return response;
	}
	/**
	 * 该方法用于判定 事务 是否经过 Setroll后回滚
	 * 若 判定 回滚 则返回 true 否则返回false
	 * 
	 * 出现异常则说明获取事务失败 直接返回 false
	 * @return
	 */
	private boolean isYakTransactionRollBack() {
		// Reads the Mule transaction bound through TransactionCoordination; a null transaction
		// counts as no rollback.
		Transaction tx =  TransactionCoordination.getInstance().getTransaction();
		try {
			if(null !=tx && tx.isRollbackOnly()){
				return true ;
			}
		} catch (TransactionException e) {
			_logger.error("检查Yak事务时出错.",e);
			return false ;
		}
		return false;
	}
	
	/**
	 * 设置当前事务属性列表
	 * @param transactionAttributeSource
	 */
	public void setTransactionAttributeSource(ITransactionAttributeSource transactionAttributeSource) {
		this.transactionAttributeSource = transactionAttributeSource;
	}

	/**
	 * 建立 事务织入点上下文 
	 * @param request
	 * @return
	 * @throws TransactionException
	 */
	protected TransactionInfo createTransactionIfNecessary(IServiceRequest request) throws TransactionException {
		// 为织入点的方法 寻找事务属性列表
		TransactionAttribute txAttr;
		if (transactionAttributeSource == null) {
			txAttr = defaultTransactionAttribute;
		}else if(this.cacheable){
			// For service "order" and method "save" the key is "order.save", so every request to
			// that method shares one cached attribute.
			String key = getRequestId(request);
			txAttr =(TransactionAttribute)cache.get(key);
			if(txAttr==null){
				txAttr = transactionAttributeSource.getTransactionAttribute(request);
				// The map is synchronized; concurrent first calls may still each look up the
				// attribute and write the key.
				cache.put(key, txAttr);
			}
		}else{
			txAttr = transactionAttributeSource.getTransactionAttribute(request);
		}
		

		// 建立 事务织入点上下文
		TransactionInfo txInfo = new TransactionInfo(txAttr, request);
		// 当有事务属性时 才需要进行事务建立与开启了
		if (txAttr != null) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Getting transaction for " + txInfo.joinpointIdentification());
			}
			// 生成新事务 IOC容器(PlatformTransactionManager) 获取事务 并进行事务开启
			TransactionStatus tmpStatus = transactionManager.getTransaction(txAttr);			
			txInfo.newTransactionStatus(tmpStatus);
			YakXaTransaction transaction = new YakXaTransaction(this.jtaTransactionManager);
			try {
				transaction.begin();
			} catch (TransactionException e) {
				// XA事务开启失败时回滚已获取的Spring事务
				transactionManager.rollback(tmpStatus);
				throw e;
			}
			// Set only after begin succeeded; on failure the TransactionInfo is discarded with the
			// exception.
			txInfo.setTransaction(transaction);
		}
		else {
			// 既不需要新事务支持 也不需要上下文不需要
			if (_logger.isDebugEnabled()) {
				_logger.debug("Don't need to create transaction for [" + getRequestId(request) +
						"]: this method isn't transactional");
			}
		}
		return txInfo;
	}

	/**
	 * 事务提交
	 * @param txInfo
	 */
	protected IServiceResponse doCommitTransactionAfterReturning(TransactionInfo txInfo) {
		IServiceResponse response  = null;
		// Returns null when there is no transaction or the commit succeeded, and a response
		// carrying the exception when it failed.
		if (txInfo != null && txInfo.hasTransaction()) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Invoking commit for transaction on " + txInfo.joinpointIdentification());
			}
			try {
				// The Spring manager commits the JTA transaction and completes its status; an
				// attached XA transaction, which joined that JTA transaction, then only closes its
				// resources and unbinds from Mule.
				transactionManager.commit(txInfo.getTransactionStatus());
				if(txInfo.getTransaction() != null){
					txInfo.getTransaction().commit() ;
				}
			} catch (org.springframework.transaction.TransactionException te) {
				if (_logger.isDebugEnabled()) {
					_logger.debug(" TransationInvoker Commit 失败:"	+ txInfo.joinpointIdentification(),te);
				}
				// An unexpected rollback means the transaction has already ended, so no further
				// rollback is tried and only Mule's XA transaction is released; the error is still
				// returned in the response.
				if(te instanceof UnexpectedRollbackException){
					_logger.error("事务已被回滚",te);
					this.clearMuleResource(txInfo);
				}else{
					this.doRollbackTransactionAfterReturning(txInfo);
				}				
				response  = ServiceContextHelper.getServiceResponse(factoryID);
				response.setThrowable(te);					
			} catch (TransactionException e) {
				if (_logger.isDebugEnabled()) {
					_logger.debug(" TransationInvoker Commit 失败:"	+ txInfo.joinpointIdentification(),e);
				}
				this.doRollbackTransactionAfterReturning(txInfo);
				response  =ServiceContextHelper.getServiceResponse(factoryID);
				response.setThrowable(e);				
			}
		}
		return response;
	}

	/**
	 * 事务出错
	 * @param txInfo
	 */
	protected void doRollbackTransactionAfterReturning(TransactionInfo txInfo) {
		// The finally block releases the XA transaction even when the Spring rollback throws; that
		// exception still propagates to the caller.
		if (txInfo != null && txInfo.hasTransaction()){
		if (_logger.isDebugEnabled()) {
				_logger.debug("Invoking Rollback for transaction on " + txInfo.joinpointIdentification());
			}
			try {
				// 将RollbackException 交给上级处理
				transactionManager.rollback(txInfo.getTransactionStatus());
			} finally {
				this.clearMuleResource(txInfo);
			}
		}
	}

	/**
	 * Rolls back the XA transaction; failures are logged without the exception and swallowed, so
	 * the caller's result stands.
	 */
	private void clearMuleResource(TransactionInfo txInfo) {
		try {
			if(txInfo.getTransaction() != null){
				txInfo.getTransaction().rollback() ;
			}
		} catch (TransactionException e) {
			if (_logger.isErrorEnabled()) {
				_logger.error("Invoking Rollback for transaction on " + txInfo.joinpointIdentification());
			}			
		}
	}
    /**
     * 异常后关闭事务：需要回滚则回滚，否则提交。
     * @param txInfo
     * @param ex
     */
   protected IServiceResponse doCloseTransactionAfterThrowing(TransactionInfo txInfo, Throwable ex) {
    	// Returns null after a rollback or when there is no transaction; otherwise returns the
    	// result of committing. Exceptions from the rollback itself are rethrown after logging the
    	// original throwable.
    	IServiceResponse response = null;
		if (txInfo.hasTransaction() ) { 
			// With Spring's DefaultTransactionAttribute this is true for RuntimeException and
			// Error, so for example a checked IOException leads to a commit instead.
			if (txInfo.transactionAttribute.rollbackOn(ex)) {
				if (_logger.isDebugEnabled()) {
					_logger.debug("Invoking rollback for transaction on " + txInfo.joinpointIdentification() + " due to throwable [" + ex + "]");
				}
				try {
					transactionManager.rollback(txInfo.getTransactionStatus());
				}
				catch (RuntimeException ex2) {					
					_logger.error("Application exception overridden by rollback exception", ex);
					throw ex2;				
				}
				catch (Error err) {
					_logger.error("Application exception overridden by rollback error", ex);
					throw err;				
				}finally{
					this.clearMuleResource(txInfo);
				}
			}
			else {		
				if (_logger.isDebugEnabled()) {
					_logger.debug(txInfo.joinpointIdentification() +
							" threw throwable [" + ex + "] but this does not force transaction rollback");
				}
				// 后执行操作如果出现异常则交给上级处理
				// 回滚异常 此时的异常就是 RollbackException
				response  = this.doCommitTransactionAfterReturning(txInfo);
			}
		}
		return response ;
	}
	
    /**
     * 获取当前请求标识。
     * @param request
     */
   protected static  String getRequestId( IServiceRequest request )
    {
	   AssertUtil.notNull(request,"request 不能为空");
        return request.getServiceName() + "." + request.getMethodName() ;
    }

    /**
     * 设置下一个 Invoker
     */
    public void setInvoker( IServiceInvoker p_invoker ){
    	invoker = p_invoker;
    }

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(PlatformTransactionManager manager) {
		this.transactionManager = manager;
	}
	
	/**
	 * Per-call state linking the resolved attribute and request with the Spring status and the XA
	 * transaction opened for them.
	 */
	protected class TransactionInfo {

		private final TransactionAttribute transactionAttribute;

		private final IServiceRequest request ;		

		// 获取事务状态
		private TransactionStatus transactionStatus;
		
		private YakXaTransaction transaction;

		
		public YakXaTransaction getTransaction() {
			return transaction;
		}

		public void setTransaction(YakXaTransaction p_transaction) {
			this.transaction = p_transaction;
		}

		public TransactionInfo(TransactionAttribute transactionAttribute, IServiceRequest request) {
			this.transactionAttribute = transactionAttribute;
			this.request = request;
		}

		/**
		 * 
		 * 判断事务栈是否存在事务
		 * @return
		 */
		public boolean hasTransaction() {
			// Only the Spring status is checked; in createTransactionIfNecessary it is set only
			// when the attribute is non-null.
			return (this.transactionStatus != null);
		}

		/**
		 * 获取请求标识
		 * @return
		 */
		public String joinpointIdentification() {
			// Same service-and-method key that createTransactionIfNecessary uses for the attribute
			// cache.
			return getRequestId(request);
		}

		public void newTransactionStatus(TransactionStatus status) {
			this.transactionStatus = status;
		}
		public TransactionStatus getTransactionStatus() {
			return transactionStatus;
		}

		public TransactionAttribute getTransactionAttribute() {
			return transactionAttribute;
		}
	}

	public ITransactionAttributeSource getTransactionAttributeSource() {
		return this.transactionAttributeSource ;
	}
}
