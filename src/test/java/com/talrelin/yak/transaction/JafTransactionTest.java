/*
 * Checks the JAF transaction path against the H2 journal table. Calls through JafComponent must
 * commit or roll back journal rows. YakTransactionInvoker is driven by hand with its own next
 * invoker to test the rollback flag, Spring synchronization, a failed XA begin and a failed commit
 * after a timeout. The data source and pooled XA source are also checked on their own. Every test
 * uses the one context from YakMule.context(), so each must leave no transaction bound to the
 * thread.
 */
package com.talrelin.yak.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrelin.jaf.core.interfaces.IServiceInvoker;
import com.talrelin.jaf.core.interfaces.IServiceRequest;
import com.talrelin.jaf.core.interfaces.IServiceResponse;
import com.talrelin.jaf.core.interfaces.support.ServiceContextHelper;
import com.talrelin.jaf.core.invoker.aop.interceptor.NullInvokerException;
import com.talrelin.yak.YakMule;
import com.talrelin.yak.component.JafComponent;
import com.talrelin.yak.exception.YakTransactionException;
import com.talrelin.yak.jdbc.YakDataSource;
import com.talrelin.yak.jdbc.xapool.PooledXADataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.XAConnection;
import javax.transaction.TransactionManager;

import org.junit.Test;
import org.mule.MuleServer;
import org.mule.api.MuleContext;
import org.mule.api.MuleMessage;
import org.mule.config.spring.SpringXmlConfigurationBuilder;
import org.mule.context.DefaultMuleContextFactory;
import org.mule.transaction.TransactionCoordination;
import org.mule.transport.jdbc.JdbcTransaction;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class JafTransactionTest {

    @Test
    public void serviceAnswersThroughJafComponentAndCommits() throws Exception {
        // Each payload is inserted once and committed, so exactly one row with that text exists
        // afterwards.
        assertEquals("journal:commit-1", YakMule.send("vm://journal", "commit-1").getPayloadAsString());
        assertEquals(1, rows("commit-1"));
        assertEquals("journal:plain-1", YakMule.send("vm://journal.plain", "plain-1").getPayloadAsString());
        assertEquals(1, rows("plain-1"));
    }

    @Test
    public void rollbackOnlyAndRollingBackExceptionsRollBack() throws Exception {
        // JournalServiceImpl marks the transaction rollback-only after inserting, so the reply
        // comes back normally but the row is gone.
        assertEquals("journal:rollback-only-1", YakMule.send("vm://journal", "rollback-only-1").getPayloadAsString());
        assertEquals(0, rows("rollback-only-1"));
        MuleMessage failed = YakMule.send("vm://journal", "fail-1");
        // fail-1 is inserted and then the service throws; the IllegalStateException is the root of
        // the reply's exception, and the insert is rolled back.
        assertTrue(failed.getExceptionPayload().getRootException() instanceof IllegalStateException);
        assertEquals(0, rows("fail-1"));
        // A later call still commits, so the failed calls left no transaction on the thread.
        assertEquals("journal:commit-2", YakMule.send("vm://journal", "commit-2").getPayloadAsString());
        assertEquals(1, rows("commit-2"));
    }

    @Test
    public void rollBackFlagOfTheNextInvokerRollsBack() throws Exception {
        MuleContext mule = YakMule.context();
        final YakDataSource ds = (YakDataSource) mule.getRegistry().lookupObject("yakDataSource");
        YakTransactionInvoker invoker = newInvoker(mule);
        invoker.setInvoker(new IServiceInvoker() {
            public IServiceResponse invoke(IServiceRequest p_request) {
                IServiceResponse response = ServiceContextHelper.getServiceResponse(null);
                try {
                    insert(ds, "flag-1");
                } catch (Exception e) {
                    response.setThrowable(e);
                }
                // The flag is set after a successful insert, so the invoker must roll back even
                // though nothing was thrown. The asserts below show that the flag comes back
                // cleared in the returned response.
                response.getResponseExtInfo().setRollBack(true);
                return response;
            }
        });
        IServiceResponse response = invoker.invoke(request());
        assertFalse(response.isExceptionThrown());
        assertFalse(response.getResponseExtInfo().isRollBack());
        assertEquals(0, rows("flag-1"));
        // No Mule transaction may stay bound to the thread after invoke returns.
        assertNull(TransactionCoordination.getInstance().getTransaction());
    }

    @Test
    public void springTransactionEndsWithTheCommitOrAFailedXaBegin() throws Exception {
        MuleContext mule = YakMule.context();
        final YakDataSource ds = (YakDataSource) mule.getRegistry().lookupObject("yakDataSource");
        TransactionManager tm = mule.getTransactionManager();
        YakTransactionInvoker invoker = newInvoker(mule);
        // Spring's default: transaction synchronization on
        invoker.setTransactionManager(new JtaTransactionManager(tm));
        invoker.setInvoker(p_request -> {
            IServiceResponse response = ServiceContextHelper.getServiceResponse(null);
            try {
                insert(ds, "sync-1");
            } catch (Exception e) {
                response.setThrowable(e);
            }
            return response;
        });
        assertFalse(invoker.invoke(request()).isExceptionThrown());
        assertEquals(1, rows("sync-1"));
        // The synchronizations Spring registered must be cleared again once the transaction has
        // committed.
        assertFalse(TransactionSynchronizationManager.isSynchronizationActive());

        // a Mule transaction of another kind already bound to the thread: the XA transaction cannot bind
        JdbcTransaction other = new JdbcTransaction();
        TransactionCoordination.getInstance().bindTransaction(other);
        try {
            // The failure comes back inside the response rather than being thrown, and neither a
            // JTA transaction nor Spring synchronization is left behind.
            assertTrue(invoker.invoke(request()).getThrowable() instanceof YakTransactionException);
            assertNull(tm.getTransaction());
            assertFalse(TransactionSynchronizationManager.isSynchronizationActive());
        } finally {
            // Unbound in every case so the other tests do not find a JDBC transaction on this
            // thread.
            TransactionCoordination.getInstance().unbindTransaction(other);
        }
    }

    @Test
    public void failedCommitAfterAnExceptionResponseIsReturned() throws Exception {
        MuleContext mule = YakMule.context();
        final YakDataSource ds = (YakDataSource) mule.getRegistry().lookupObject("yakDataSource");
        YakTransactionInvoker invoker = newInvoker(mule);
        final DefaultTransactionAttribute oneSecond = new DefaultTransactionAttribute();
        oneSecond.setTimeout(1);
        // Every request gets the same attribute with a one-second timeout.
        invoker.setTransactionAttributeSource(p_request -> oneSecond);
        // a checked exception does not force rollback, so the invoker commits, after the timeout
        // (the JTA manager's clock ticks once a second)
        invoker.setInvoker(p_request -> {
            IServiceResponse response = ServiceContextHelper.getServiceResponse(null);
            try {
                insert(ds, "late-1");
                // Sleeps well past the one-second limit so the transaction has timed out before
                // the commit.
                Thread.sleep(2500);
            } catch (Exception e) {
                response.setThrowable(e);
            }
            // Set unconditionally, replacing any exception caught above, so the response always
            // carries an exception.
            response.setThrowable(new Exception("late"));
            return response;
        });
        try {
            // The commit fails because the transaction timed out, and the
            // UnexpectedRollbackException takes the place of the service's exception in the
            // response.
            assertTrue(invoker.invoke(request()).getThrowable() instanceof UnexpectedRollbackException);
        } finally {
            // The manager belongs to the shared context, so its timeout is put back to 0 whatever
            // the outcome.
            mule.getTransactionManager().setTransactionTimeout(0);
        }
        // The insert went away with the timed-out transaction.
        assertEquals(0, rows("late-1"));
        assertNull(TransactionCoordination.getInstance().getTransaction());
    }

    @Test
    public void invokerWithoutNextInvokerAnswersNullInvoker() throws Exception {
        // No next invoker is set, so invoke answers with a NullInvokerException in the response
        // and leaves no transaction bound.
        IServiceResponse response = newInvoker(YakMule.context()).invoke(request());
        assertTrue(response.getThrowable() instanceof NullInvokerException);
        assertNull(TransactionCoordination.getInstance().getTransaction());
    }

    @Test
    public void jafComponentRefusesWhatIsNoJafService() throws Exception {
        MuleContext main = YakMule.context();
        JafComponent component = new JafComponent();
        // The raw cast lets a class that is not an IService reach the component.
        component.setJafService((Class) Runnable.class);
        try {
            component.initialise();
            fail("a class that is no IService was accepted");
        } catch (RuntimeException expected) {
            assertEquals("Service类别错误!java.lang.Runnable未继承IService接口", expected.getMessage());
        }
        try {
            // Building a context from this configuration must fail, with a BeanCreationException
            // somewhere in the cause chain.
            new DefaultMuleContextFactory().createMuleContext(new SpringXmlConfigurationBuilder("bad-jafservice.xml"));
            fail("an unknown jafService class was accepted");
        } catch (Exception expected) {
            Throwable e = expected;
            while (e != null && !(e instanceof BeanCreationException)) {
                e = e.getCause();
            }
            assertNotNull(e);
        } finally {
            // Puts the main context back as MuleServer's context so the later tests keep using it.
            MuleServer.setMuleContext(main);
        }
    }

    @Test
    public void muleUsesTheYakTransactionManager() throws Exception {
        MuleContext mule = YakMule.context();
        assertSame(mule.getRegistry().lookupObject("YAKTransactionManager"), mule.getTransactionManager());
    }

    @Test
    public void yakDataSourceCommitsOutsideAndLeavesConnectionInsideTransaction() throws Exception {
        MuleContext mule = YakMule.context();
        YakDataSource ds = (YakDataSource) mule.getRegistry().lookupObject("yakDataSource");
        Connection conn = ds.getConnection();
        // Auto-commit is off, so the row can only be seen through another connection because
        // closeConnection commits outside a transaction.
        conn.setAutoCommit(false);
        PreparedStatement ps = conn.prepareStatement("INSERT INTO JOURNAL(TEXT) VALUES (?)");
        ps.setString(1, "outside-1");
        ps.executeUpdate();
        ds.closeConnection(conn);
        assertEquals(1, rows("outside-1"));

        // Inside a begun XA transaction closeConnection must leave the connection open; the
        // rollback in finally ends the transaction so nothing stays bound.
        YakXaTransaction tx = new YakXaTransaction(mule.getTransactionManager());
        tx.begin();
        try {
            conn = ds.getConnection();
            ds.closeConnection(conn);
            assertFalse(conn.isClosed());
        } finally {
            tx.rollback();
        }
    }

    @Test
    public void pooledXADataSourceHandsOutWorkingXAConnections() throws Exception {
        PooledXADataSource pooled = (PooledXADataSource) YakMule.context().getRegistry().lookupObject("pooledXADataSource");
        XAConnection xa = pooled.getXAConnection();
        assertNotNull(xa.getXAResource());
        Connection conn = xa.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT 1");
        assertTrue(rs.next());
        // After the logical connection is closed, the next request is expected to return the same
        // XAConnection.
        conn.close();
        assertSame(xa, pooled.getXAConnection());
        // The logical connection of the second use is closed as well.
        xa.getConnection().close();
    }

    private static YakTransactionInvoker newInvoker(MuleContext p_mule) {
        // Wires a fresh invoker with the JTA and Spring transaction managers registered in the
        // given context, and leaves the next invoker unset.
        YakTransactionInvoker invoker = new YakTransactionInvoker();
        invoker.setJtaTransactionManager((TransactionManager) p_mule.getRegistry().lookupObject("YAKTransactionManager"));
        invoker.setTransactionManager((PlatformTransactionManager) p_mule.getRegistry().lookupObject("springTransactionManager"));
        return invoker;
    }

    private static IServiceRequest request() {
        // Gives the request a service name and a method name; the next invokers the tests install
        // never read them.
        IServiceRequest request = ServiceContextHelper.getServiceRequest();
        request.setServiceName("test");
        request.setMethodName("call");
        return request;
    }

    /**
     * Neither commits nor rolls back, so whether the row stays depends on the transaction around
     * the call or on closeConnection.
     */
    private static void insert(YakDataSource p_ds, String p_text) throws Exception {
        Connection conn = p_ds.getConnection();
        PreparedStatement ps = conn.prepareStatement("INSERT INTO JOURNAL(TEXT) VALUES (?)");
        ps.setString(1, p_text);
        ps.executeUpdate();
        p_ds.closeConnection(conn);
    }

    static int rows(String p_text) throws Exception {
        // Counts through its own DriverManager connection to the in-memory database, apart from
        // the data source, so inserts the code under test has not committed are not counted.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:yak", "sa", "");
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM JOURNAL WHERE TEXT = ?");
            ps.setString(1, p_text);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        } finally {
            conn.close();
        }
    }
}
