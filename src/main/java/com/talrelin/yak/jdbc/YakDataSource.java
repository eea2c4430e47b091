/*
 * Adapts a Mule JDBC connector to the IDataSource contract. getConnection borrows a connection
 * from the connector and turns any failure into an SQLException. closeConnection commits and
 * closes the connection unless a Mule transaction is bound to the current thread; in that case the
 * connection is left open for the transaction. If commit or close fails outside a transaction, it
 * falls back to rollback-and-close.
 */
package com.talrelin.yak.jdbc;

import com.talrelin.jaf.persistence.jdbc.core.IDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.transaction.Transaction;
import org.mule.transaction.TransactionCoordination;
import org.mule.transport.jdbc.JdbcConnector;
import org.mule.transport.jdbc.JdbcUtils;

public class YakDataSource implements IDataSource {

	private static Log _logger = LogFactory.getLog(YakDataSource.class);
	
	/**
	 * Must be set before getConnection is called, because it is used without a null check.
	 */
	private JdbcConnector connector ;
	
	public JdbcConnector getConnector() {
		return connector;
	}

	public void setConnector(JdbcConnector connector) {
		this.connector = connector;
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection conn = null;
		// Any exception from the connector, checked or runtime, becomes an SQLException that
		// carries only the message text; the original exception is logged with its stack trace.
		try {
		   conn = connector.getConnection();
		} catch (Exception e) {
			String msg = "获取数据库连接异常"+e.getMessage();
			_logger.error(msg,e);
			throw new SQLException(msg);
		} 
		if (_logger.isDebugEnabled()) {
			_logger.debug("获取数据库连接:"+conn+";AutoCommin:"+conn.getAutoCommit());
		}
		return conn;
	}

	@Override
	public void closeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		// Looked up before the try so that both catch branches act on the same transaction state
		// as the normal path.
		Transaction tx = TransactionCoordination.getInstance().getTransaction();
		try {
			if (_logger.isDebugEnabled()) {
				_logger.debug("关闭数据库连接:"+conn+";AutoCommin:"+conn.getAutoCommit());
			}
			// Inside a transaction the connection is left to the transaction to finish
			if (tx == null) {
				JdbcUtils.commitAndClose(conn);
			}
		}
		catch (SQLException ex) {
			_logger.error("不能关闭 JDBC 连接.", ex);
			if (tx == null) {
				try {
					JdbcUtils.rollbackAndClose(conn);
				}
				catch (SQLException e) {
					_logger.error("关闭 JDBC 连接失败后回滚失败.", e);
				}
			}
		}
		catch (RuntimeException ex) {
			_logger.error("关闭 JDBC 连接发生未知异常.", ex);
			if (tx == null) {
				try {
					JdbcUtils.rollbackAndClose(conn);
				}
				catch (SQLException e) {
					_logger.error("关闭 JDBC 连接失败后回滚失败.", e);
				}
			}
		}
	}

}
