/*
 * Pools a bounded number of connections behind the DataSource interface. getConnection first
 * reuses an idle connection from the queue, dropping any that fail the optional validation. If
 * none is idle, it creates one through ConnectionFactory while the live count is below the
 * maximum; otherwise it sleeps 10 ms and retries until maxWaitMillis has passed. pool takes
 * connections back, closing them if the queue is full. close marks the pool closed, so any later
 * issue fails, then closes idle and tracked connections and reports how many were left open.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import nl.ixvodex.fews.master.common.util.StringUtils;

import org.apache.log4j.Logger;

public final class MCDataSource implements DataSource, AutoCloseable {
    private static final Logger log = Logger.getLogger(MCDataSource.class);

    /**
     * Creation time, used only for the lifetime printed in the debug log on close.
     */
    private final long startTimeNanos;
    private final String poolName;

    private final ConnectionFactory connectionFactory;
    private final int maxConnectionCount;
    private final long maxWaitMillis;
    private final boolean validateConnections;
    private final boolean debugPooling;

    /**
     * Idle connections ready for reuse. Its capacity equals maxConnectionCount, so offer fails
     * once it holds that many.
     */
    private final ArrayBlockingQueue<MCConnection> connections;
    /**
     * Every connection created and not yet closed through closePermanent, whether idle or handed
     * out. It is copy-on-write, so close iterates over a snapshot while other threads add or
     * remove entries.
     */
    private final CopyOnWriteArrayList<MCConnection> allConnections = new CopyOnWriteArrayList<>();
    /**
     * Starts at -1, so the first connection gets sequence number 0.
     */
    private final AtomicInteger sequence = new AtomicInteger(-1);
    /**
     * Counts live connections (created minus permanently closed), not idle ones. getConnection
     * compares it with maxConnectionCount to cap creation, and close treats a remainder as
     * connections never returned.
     */
    private final AtomicInteger connectionsAvailable = new AtomicInteger(0);
    /**
     * Total ever created; read only for the debug log on close.
     */
    private final AtomicInteger totalConnectionCount = new AtomicInteger(0);
    /**
     * Makes the limit check and the creation one step, so two threads cannot both pass the check
     * and exceed maxConnectionCount.
     */
    private final Object createLock = new Object();
    /**
     * Nanoseconds spent in getConnection up to the issue and in pool, summed for the close report.
     */
    private final AtomicLong totalWait = new AtomicLong(0);

    private volatile boolean closed = false;
    private volatile String closeLocation = null;

    public MCDataSource(String poolName, ConnectionFactory connectionFactory,
                        int maxConnectionCount, long maxWaitMillis,
                        boolean validateConnections, boolean debugPooling) {
        this.startTimeNanos = System.nanoTime();

        this.connectionFactory = connectionFactory;
        this.maxConnectionCount = maxConnectionCount;
        this.maxWaitMillis = maxWaitMillis;
        this.validateConnections = validateConnections;
        this.debugPooling = debugPooling;
        this.connections = new ArrayBlockingQueue<>(maxConnectionCount);
        this.poolName = poolName;
    }

    public JdbcDialect getJdbcDialect() {
        return connectionFactory.getJdbcDialect();
    }

    public String toString() {
        return poolName;
    }

    /**
     * Callers must pass a connection still counted in connectionsAvailable, since the count is
     * decremented unconditionally.
     */
    private void closePermanent(MCConnection connection) {
        connectionsAvailable.decrementAndGet();
        connection.closePermanent();
        allConnections.remove(connection);
    }

    /**
     * Counters change only after the factory returns, so a failing factory call propagates its
     * SQLException and leaves the counts as they were. It is called only under createLock.
     */
    private MCConnection createConnection() throws SQLException {
        MCConnection res = new MCConnection(this, connectionFactory.getConnection(),
                sequence.incrementAndGet(), debugPooling);
        allConnections.add(res);
        totalConnectionCount.incrementAndGet();
        connectionsAvailable.incrementAndGet();

        return res;
    }

    /**
     * With validation off, every idle connection is accepted. Any SQLException from the probe
     * counts as invalid. Dialects other than Oracle, MSSQL and PostgreSQL, HSQLDB included, throw
     * when validation is on.
     */
    private boolean isValid(MCConnection connection) {
        if (!validateConnections) return true;

        switch (connection.getJdbcDialect()) {
            case ORACLE:
            case MSSQL:
                try (Statement statement = connection.createStatement()) {
                    statement.setMaxRows(1);
                    try (ResultSet resultSet = statement.executeQuery("SELECT 1 FROM DUAL")) {
                        return resultSet.next();
                    }
                } catch (SQLException ignored) {
                    return false;
                }
            case POSTGRESQL:
                try (Statement statement = connection.createStatement()) {
                    statement.setMaxRows(1);
                    try (ResultSet resultSet = statement.executeQuery("SELECT 1")) {
                        return resultSet.next();
                    }
                } catch (SQLException ignored) {
                    return false;
                }
            default:
                throw new UnsupportedOperationException("Unsupported dialect " + connection.getJdbcDialect());
        }
    }

    /**
     * Drains the queue until a valid connection turns up, permanently closing each invalid one. It
     * returns null once the queue is empty.
     */
    private MCConnection unpoolConnection() {
        MCConnection connection = connections.poll();
        while (connection != null) {
            if (isValid(connection)) {
                return connection;
            } else {
                closePermanent(connection);
                connection = connections.poll();
            }
        }
        return null;
    }

    /**
     * The closed check runs after the connection has been taken, so a getConnection that overlaps
     * close throws instead of handing out the connection.
     */
    private void initConnection(MCConnection connection, boolean createdNew, long startNanos, String stackTraceLocation) {
        connection.incrementIssueAmount();
        connection.setConnectionIssueLocation(stackTraceLocation);

        totalWait.addAndGet(System.nanoTime() - startNanos);
        if (closed)
            throw new RuntimeException("DataSource closed from " + closeLocation);
        if (debugPooling && log.isDebugEnabled()) {
            if (createdNew)
                log.debug("Connection " + connection + " created");
            else
                log.debug("Connection " + connection + " reused");
        }
    }

    private static String getStackTraceLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int index = 3;

        StackTraceElement element = stackTrace.length <= index ? null : stackTrace[index];
        String className = element == null ? null : element.getClassName();
        if (className != null) {
            int index1 = className.lastIndexOf('.');
            if (index1 != -1)
                className = className.substring(index1 + 1, className.length());
        }
        return element == null ? null : className + '#' + element.getMethodName() + ':' + element.getLineNumber();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The deadline for the whole retry loop is measured from here.
        long startNanos = System.nanoTime();

        do {
            MCConnection connection = unpoolConnection();
            if (connection != null) {
                initConnection(connection, false, startNanos, getStackTraceLocation());
                return connection;
            }

            // Only the count check and the creation are locked; the queue poll above runs without
            // the lock.
            synchronized (createLock) {
                if (connectionsAvailable.get() < maxConnectionCount) {
                    connection = createConnection();
                }
            }
            if (connection != null) {
                initConnection(connection, true, startNanos, getStackTraceLocation());
                return connection;
            }

            // wait to try again
            try {
                // Polls every 10 ms instead of blocking on the queue, so a connection returned
                // through pool, or capacity freed by closePermanent, is picked up on the next
                // pass. The deadline is checked after the sleep, so even a maxWaitMillis of 0 gets
                // one attempt; 100 gives about ten passes.
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
                throw new RuntimeException("Interrupted after " + ((System.nanoTime() - startNanos) / 1e6) + " millis");
            }
        } while ((System.nanoTime() - startNanos) / 1e6 <= maxWaitMillis);

        throw new RuntimeException("No connection available from pool within " + maxWaitMillis + " millis");
    }

    /**
     * Returns a connection to the idle queue. If the queue is already full, the connection is
     * closed permanently and no longer counted. The time spent is added to totalWait.
     */
    public void pool(MCConnection connection) {
        long startNanos = System.nanoTime();
        try {
            if (connections.offer(connection))
                return;
            log.warn("Pool is full, connections used " + connections.size() + " closing connection");
            closePermanent(connection);
        } finally {
            totalWait.addAndGet(System.nanoTime() - startNanos);
        }
    }

    /**
     * Setting closed first makes any getConnection that is still running fail. Idle connections go
     * through closePermanent, which decrements the count and removes them from allConnections. The
     * second loop's snapshot therefore holds only handed-out connections; these are warned about
     * and closed without decrementing, so a positive count afterwards throws with the number never
     * returned.
     */
    @Override
    public void close() {
        closed = true;
        closeLocation = getStackTraceLocation();
        for (MCConnection connection : connections) closePermanent(connection);
        for (MCConnection connection : allConnections) {
            connection.warnUnclosedConnection();
            connection.closePermanent();
        }
        if (connectionsAvailable.get() > 0)
            throw new RuntimeException(connectionsAvailable + " connections not closed");
        if (debugPooling && log.isDebugEnabled())
            log.debug("DataSource closed after " + StringUtils.formatDurationNanos(startTimeNanos) + ", " +
                    "connections created " + totalConnectionCount + ", " +
                    "total wait " + StringUtils.formatTimeSpanNanos(totalWait.get()) + " from " + closeLocation);
    }

    /**
     * The remaining DataSource and Wrapper methods, including the credential-based getConnection,
     * throw UnsupportedOperationException; only getConnection() is served.
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        throw new UnsupportedOperationException();
    }
}
