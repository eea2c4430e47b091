package com.talrelin.yak.example;

import com.talrelin.jaf.persistence.jdbc.core.IDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.mule.api.MuleEventContext;
import org.mule.transaction.TransactionCoordination;

/**
 * Writes the payload as a journal row through the JAF data source. A payload starting with
 * "rollback-only" marks Mule's transaction rollback-only; one starting with "fail" throws
 * after writing.
 */
public class JournalServiceImpl implements JournalService {

    private IDataSource dataSource;

    public void setDataSource(IDataSource p_dataSource) {
        this.dataSource = p_dataSource;
    }

    /**
     * The row is written before the prefix checks. A rollback-only or failing payload stays out of
     * the table only if the surrounding transaction rolls back.
     */
    public Object onCall(MuleEventContext p_eventContext) throws Exception {
        String text = p_eventContext.getMessageAsString();
        Connection conn = dataSource.getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO JOURNAL(TEXT) VALUES (?)");
            ps.setString(1, text);
            ps.executeUpdate();
            ps.close();
        } finally {
            // The connection is released before the checks. Inside a transaction the data source
            // may leave it open for the commit.
            dataSource.closeConnection(conn);
        }
        if (text.startsWith("rollback-only")) {
            // Needs a bound Mule transaction, because getTransaction() is null when none is bound.
            TransactionCoordination.getInstance().getTransaction().setRollbackOnly();
        }
        if (text.startsWith("fail")) {
            throw new IllegalStateException("journal refused " + text);
        }
        return "journal:" + text;
    }
}
