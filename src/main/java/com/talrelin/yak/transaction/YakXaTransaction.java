/*
 * Runs a Mule XA transaction that joins a JTA transaction already bound to the thread instead of
 * starting one. Commit and rollback check whether the thread still has a JTA transaction; if it
 * does not, they only close resources. Every commit or rollback clears the joined transaction.
 */
package com.talrelin.yak.transaction;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.mule.api.transaction.TransactionException;
import org.mule.config.i18n.CoreMessages;
import org.mule.transaction.TransactionRollbackException;
import org.mule.transaction.TransactionStatusException;
import org.mule.transaction.XaTransaction;

/**
 * Mule的XA事务：加入线程上已开启的JTA事务(没有时才开启新事务)，并绑定到Mule的TransactionCoordination。
 */
public class YakXaTransaction extends XaTransaction {

	private TransactionManager jtaTransactionManager;

	/**
	 * 加入的JTA事务
	 */
	private Transaction joinedTransaction;

	public YakXaTransaction(TransactionManager p_jtaTransactionManager) {
		super(p_jtaTransactionManager);
		this.jtaTransactionManager = p_jtaTransactionManager;
	}

	protected void doBegin() throws TransactionException {
		Transaction current = currentTransaction();
		if (current == null) {
			// A new transaction is started only when the thread has none.
			super.doBegin();
		} else {
			synchronized (this) {
				joinedTransaction = current;
			}
		}
	}

	/**
	 * JTA事务已由Spring提交时只关闭资源并解除绑定
	 */
	protected synchronized void doCommit() throws TransactionException {
		try {
			// No thread transaction at commit time means it has already ended elsewhere, so only
			// resources are released.
			if (currentTransaction() != null) {
				super.doCommit();
			} else {
				closeResources();
			}
		} finally {
			// Cleared even on failure, so a later getTransaction falls back to the parent's state.
			joinedTransaction = null;
		}
	}

	/**
	 * JTA事务已结束(例如已由Spring回滚)时只关闭资源并解除绑定
	 */
	protected void doRollback() throws TransactionRollbackException {
		try {
			// Rolls back through the parent only when there is a transaction and the thread still
			// holds it.
			if (getTransaction() != null && currentTransaction() != null) {
				super.doRollback();
			} else {
				closeResources();
			}
		} catch (TransactionException e) {
			// Failures from the parent or from the thread lookup are rethrown as a rollback
			// exception.
			throw new TransactionRollbackException(CoreMessages.transactionRollbackFailed(), e);
		} finally {
			joinedTransaction = null;
		}
	}

	public Transaction getTransaction() {
		return joinedTransaction != null ? joinedTransaction : super.getTransaction();
	}

	public synchronized int getStatus() throws TransactionStatusException {
		Transaction tx = getTransaction();
		if (tx == null) {
			return STATUS_NO_TRANSACTION;
		}
		try {
			return tx.getStatus();
		} catch (SystemException e) {
			throw new TransactionStatusException(e);
		}
	}

	public void setRollbackOnly() {
		Transaction tx = getTransaction();
		if (tx == null) {
			throw new IllegalStateException("Current thread is not associated with a transaction.");
		}
		try {
			// 已结束的JTA事务(例如已由Spring回滚)无需再标记
			if (tx.getStatus() != STATUS_NO_TRANSACTION) {
				tx.setRollbackOnly();
			}
		} catch (SystemException e) {
			throw (IllegalStateException) new IllegalStateException(
					"Failed to set transaction to rollback only: " + e.getMessage()).initCause(e);
		}
	}

	/**
	 * Asks the JTA manager for the thread's current transaction, turning SystemException into a
	 * Mule TransactionException.
	 */
	private Transaction currentTransaction() throws TransactionException {
		try {
			return jtaTransactionManager.getTransaction();
		} catch (SystemException e) {
			throw new TransactionException(CoreMessages.cannotStartTransaction("XA"), e);
		}
	}
}
