/*
 * XAPool data source that hands out pooled XAConnections directly and returns connections closed
 * by other drivers to the pool.
 */
package com.talrelin.yak.jdbc.xapool;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.XAConnection;

import org.enhydra.jdbc.pool.StandardXAPoolDataSource;
import org.enhydra.jdbc.standard.StandardXAConnection;

/**
 * XAPool的连接池数据源，同时直接提供池中的XAConnection。
 */
public class ExtXAPoolDataSource extends StandardXAPoolDataSource {

	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(getUser(), getPassword());
	}

	/**
	 * Starts the inherited pool on first use; onOff is checked under the lock so that the pool
	 * starts only once. Non-SQL failures from checkOut are wrapped in SQLException with their
	 * cause.
	 */
	public XAConnection getXAConnection(String user, String password) throws SQLException {
		synchronized (this) {
			if (!onOff) {
				pool.start();
				onOff = true;
			}
		}
		try {
			return (XAConnection) pool.checkOut(user, password);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException sqle = new SQLException("从连接池获取XAConnection失败:" + e.getMessage());
			sqle.initCause(e);
			throw sqle;
		}
	}

	/**
	 * 其他驱动的XAConnection关闭时直接归还连接池
	 */
	public void connectionClosed(ConnectionEvent event) {
		if (event.getSource() instanceof StandardXAConnection) {
			super.connectionClosed(event);
		} else {
			// Connections that are not StandardXAConnection bypass the parent's handling and are
			// checked straight back into the pool.
			pool.checkIn(event.getSource());
		}
	}
}
