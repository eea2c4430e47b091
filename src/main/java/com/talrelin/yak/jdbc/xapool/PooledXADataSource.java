/*
 * Presents an ExtXAPoolDataSource as a standard javax.sql.XADataSource by delegating every method
 * to it. Connection requests and the login timeout go to the pool object itself. The log writer
 * and parent logger go to the data source returned by its getDataSource. The pool must be injected
 * through setExtXAPoolDataSource before any of these methods are called.
 */
package com.talrelin.yak.jdbc.xapool;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class PooledXADataSource implements XADataSource {

	private ExtXAPoolDataSource extXAPoolDataSource;
	
	public ExtXAPoolDataSource getExtXAPoolDataSource() {
		return extXAPoolDataSource;
	}

	public void setExtXAPoolDataSource(ExtXAPoolDataSource extXAPoolDataSource) {
		this.extXAPoolDataSource = extXAPoolDataSource;
	}


	@Override
	public PrintWriter getLogWriter() throws SQLException {
		// Reads from the same underlying object that setLogWriter writes to.
		return extXAPoolDataSource.getDataSource().getLogWriter();
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return this.extXAPoolDataSource.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return this.extXAPoolDataSource.getDataSource().getParentLogger();
	}

	@Override
	public XAConnection getXAConnection() throws SQLException {
		return this.extXAPoolDataSource.getXAConnection();
	}

	@Override
	public XAConnection getXAConnection(String user, String password)
			throws SQLException {
		return this.extXAPoolDataSource.getXAConnection(user, password);
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		extXAPoolDataSource.getDataSource().setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		this.extXAPoolDataSource.setLoginTimeout(seconds);
	}

}
