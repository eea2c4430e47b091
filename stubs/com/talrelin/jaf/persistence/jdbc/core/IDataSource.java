/*
 * Stand-in for the JAF framework's IDataSource: where JAF's JDBC code gets and returns connections.
 */
package com.talrelin.jaf.persistence.jdbc.core;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDataSource {

    Connection getConnection() throws SQLException;

    void closeConnection(Connection p_conn);
}
