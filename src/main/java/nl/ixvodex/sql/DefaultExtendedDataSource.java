/*
 * A pool of JDBC connections for one url, handed out one per thread as wrapper connections. The
 * pool takes native connections from three places: a shared background queue, a queue reserved for
 * one thread, or a dedicated connection for the event dispatch thread. Before a native connection
 * is handed out it is locked and, if dead or closed, reconnected, with growing sleeps on
 * recoverable failures. closeConnection unlocks it and puts it back in the queue that its
 * freeConnections field names. For server databases, a monitor thread keeps idle connections
 * alive, cancels statements of interrupted threads and brings the event-dispatch connection back.
 * Retrying helpers and per-table metadata caches sit on top of getConnection.
 */
package nl.ixvodex.sql;

import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayWrapper;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MonitorSocketFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.sql.ClosedConnection;

import org.apache.log4j.Logger;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import java.sql.ResultSetMetaData;

/**
 * Subclasses adapt the pool to a database by overriding hooks. The defaults here treat no
 * exception as recoverable, fatal, interrupting or a constraint violation, and report the database
 * as non-embedded.
 */
public abstract class DefaultExtendedDataSource implements ExtendedDataSource {

    /**
     * Typed array factory, used by getOpenDataSources to turn the concurrent DATA_SOURCES set into
     * a DefaultExtendedDataSource[] snapshot.
     */
    @SuppressWarnings("ArrayEquality")
    public static final Clasz<DefaultExtendedDataSource> clasz = Clasz.get(DefaultExtendedDataSource[]::new);

    private static final Logger log = Logger.getLogger(DefaultExtendedDataSource.class);

    /**
     * Registry of open data sources, read by getOpenDataSources and getRunningSqlWithParameters.
     * close removes this instance from it in its finally block, so a closed source is no longer
     * searched.
     */
    protected static final Set<DefaultExtendedDataSource> DATA_SOURCES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Optional per-thread divisor for the time added to connectionAcquireNanos. With factor 4, an
     * acquisition that waited 8 ms adds 2 ms. When no factor is set for the thread, the full
     * duration is added.
     */
    private static final ThreadLocal<Integer> TIME_FACTOR_PER_THREAD = new ThreadLocal<>();

    private final long identityKey = IdentityKey.next();

    /**
     * Held for the whole of repairCompactAndDefrag. getConnection and close acquire and release it
     * at once, which makes them wait until a running repair is over.
     */
    private final AutoLock repairCompactAndDefragLock = new AutoLock();
    /**
     * Serializes the creation of native connections, so only one thread at a time runs
     * newNativeConnection for this source.
     */
    private final AutoLock reconnectLock = new AutoLock();
    /**
     * Fair lock around taking from backgroundFreeConnections. Waiting threads are served in
     * arrival order, and allocateConnectionsToCurrentThread takes its whole batch without other
     * takers in between.
     */
    private final AutoLock dispatchFairLock = new AutoLock(true);

    /**
     * Sum of the nanoseconds that threads spent acquiring connections, possibly scaled down by
     * TIME_FACTOR_PER_THREAD; reported by getConnectionAcquireNanos.
     */
    private final AtomicLong connectionAcquireNanos = new AtomicLong(0);

    /**
     * The data source returned by getLocal; the constructor sets it to this instance when null is
     * passed.
     */
    private final ExtendedDataSource local;

    /**
     * Read once per instance from the system property. When true, closeIssuedConnections logs
     * without the hint to set the property; the stack traces themselves are recorded elsewhere.
     */
    protected final boolean logUnclosedConnectionStackTrace = System.getProperty("extendedDataSource.logUnclosedConnectionStackTrace", "false").equalsIgnoreCase("true");

    // Special connection for event dispatch thread. It can either have its own Connection (on client-server systems like
    // Oracle and SQL Server) or share one Connection with other background connections (embedded systems like Derby).

    // Connections per thread
    protected final NativeConnection[] connections; // Read-only array with in background all connections, shared with all threads
    /**
     * Native connections that are neither reserved for a thread nor the event-dispatch connection,
     * and are not currently taken. take and poll on this queue are the waiting points for
     * background callers.
     */
    protected final BlockingQueue<NativeConnection> backgroundFreeConnections = new LinkedBlockingDeque<>(); // Queue with background free connections
    /**
     * Per thread, the queue of that thread's reserved free connections together with the number
     * that were reserved. deallocateConnectionsFromCurrentThread compares the two to check that
     * every reserved connection was closed.
     */
    protected final ConcurrentHashMap<Thread, Box<BlockingQueue<NativeConnection>, Integer>> perThreadFreeConnections = new ConcurrentHashMap<>(); // Per thread BlockingQueue with free connections
    /**
     * Wrapper connections handed out and not yet closed. Used for counts, for the oldest-open
     * time, for the wait in repairCompactAndDefrag and for forced closing in close.
     */
    protected final Set<DefaultExtendedConnection> issuedConnections = Collections.newSetFromMap(new ConcurrentHashMap<>()); // Set with all issued connections
    /**
     * Per-thread limit, in ms, on how long getConnection() waits; when it is unset, the wait is
     * unbounded (Long.MAX_VALUE).
     */
    private final ThreadLocal<Long> sqlTimeOutExceptionMillisThreadLocal = new ThreadLocal<>();
    /**
     * Fired with the requesting thread at the very start of every connection request, before the
     * open and fatal checks.
     */
    private final nl.ixvodex.util.Listeners<Thread> beforeGetConnectionListeners = new nl.ixvodex.util.Listeners<>();
    private final nl.ixvodex.util.Listeners<Thread> beforeCommitListeners = new nl.ixvodex.util.Listeners<>();
    private final nl.ixvodex.util.Listeners<Thread> queryFinishedListeners = new nl.ixvodex.util.Listeners<>();

    /**
     * Registration handle from SystemUtils.onAutoCloseableOpen, given back to
     * SystemUtils.onAutoCloseableClose in close.
     */
    private final long handle;

    /**
     * Connection reserved for the Swing event dispatch thread. It is null when that thread may not
     * connect and after close, and it is never placed in any free queue.
     */
    protected volatile NativeConnection edtConnection = null;

    protected final Driver driver;
    private final String url;
    protected final String applicationName;
    /**
     * Holds the user and password properties; each connect copies it into a fresh Properties
     * object.
     */
    protected final Properties info;
    protected final String user;
    protected final String password;
    private final String databaseTypeName;
    private final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor;
    /**
     * Non-null once close has run; ensureOpen then throws an Error that includes this stack, and
     * keepConnectionsAlive stops working.
     */
    protected volatile StackTraceElement[] closedByStackTraceElements = null;
    protected java.nio.charset.Charset charSet = null;
    protected boolean readOnly = false;

    /**
     * Optional; when present, it is updated on each connection issued to an ordinary thread and
     * read by getCurrentServerTime.
     */
    private final ServerTime serverTime;
    private final TableModificationTimes tableModificationTimes;
    /**
     * Start time of the current streak of failed connect attempts, or Long.MIN_VALUE when there is
     * none. It is set by compareAndSet at the first attempt of a streak and cleared on success.
     * newNativeConnection and getRequiredSleepMillis measure timeouts and sleep steps from it.
     */
    private final AtomicLong recoverableExceptionTime = new AtomicLong(Long.MIN_VALUE);
    private final int connectionCount;
    /**
     * When true, one of the connectionCount native connections is taken out of the background pool
     * and kept for the event dispatch thread.
     */
    private final boolean allowEventDispatchThreadConnection;

    /**
     * The wrapper currently held by this thread. getConnection uses it to refuse a second
     * connection, and the metadata lookups use it to read within the thread's own transaction.
     */
    private final ThreadLocal<DefaultExtendedConnection> issuedConnection = new ThreadLocal<>();
    private boolean connectionIssuedCheckDisabled = false;
    /**
     * Becomes true after the first successful connect; it raises the connect timeout in
     * newNativeConnection from 10 s to 1 h and lets testConnection return at once.
     */
    private volatile boolean oneNativeConnectionSuccessfullyCreated = false;
    /**
     * Starts with no permits. It is released on the first successful connect and on the first
     * recorded connection failure, so a testConnection waiter wakes on whichever happens first.
     */
    private final Semaphore testConnectionSemaphore = new Semaphore(0);
    /**
     * Filled by reconnectNativeConnection on the first server connect; embedded databases leave
     * these three fields at null and 0.
     */
    private volatile String databaseProductVersion = null;
    private volatile int databaseMajorVersion = 0;
    private volatile int databaseMinorVersion = 0;

    private final SpeedMonitor readMonitor = new SpeedMonitor(10000);
    private final AtomicLong connectingToServerNanos = new AtomicLong();

    private final AtomicLong totalQueryNanos = new AtomicLong();
    private final AtomicLong totalQueryCount = new AtomicLong();
    private final AtomicLong totalQueryRowCount = new AtomicLong();

    /**
     * Only stored and returned here; the default Long.MAX_VALUE is kept until a caller sets
     * another value.
     */
    private volatile long logQueryMinimalExecutionMillis = Long.MAX_VALUE;

    /**
     * Read by the event-dispatch path to fail at once rather than wait on
     * repairCompactAndDefragLock.
     */
    private volatile boolean repairCompactAndDefragRunning = false;
    /**
     * Metadata caches keyed by upper-cased table name. Entries are added with putIfAbsent and
     * dropped only by clearMetaDataCache.
     */
    private final ConcurrentHashMap<String, Map<ArrayWrapper<String>, Box<String, Boolean>>> cachedIndexInfo = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String[]> cachedPrimaryKeys = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Map<StringArrayWrapper, Box<String, String[]>>> cachedForeignKeys = new ConcurrentHashMap<>();
    /**
     * Lazily built set of table names, looked up case-insensitively; null means it must be
     * rebuilt. afterTableAltered and clearMetaDataCache reset it.
     */
    private volatile ReadOnlyHashSet<String> cachedTableNamesSet = null;
    /**
     * Dialog shown while the event dispatch thread waits for its connection; keepConnectionsAlive
     * closes it once that connection is alive again.
     */
    private volatile ProgressMonitorPlus progressMonitor = null;
    /**
     * Most recent connection failure, or the throwable that ended the monitor thread;
     * testConnection, isRestartPossible and getConnection report it.
     */
    private volatile Throwable connectionException = null;
    /**
     * Set when the monitor thread died on an unexpected throwable; from then on, every
     * getConnection rethrows connectionException.
     */
    private volatile boolean fatalExceptionOccurred = false;

    /**
     * Releasing a permit wakes the monitor thread before its one-second wait is over;
     * lockEdtConnectionWithProgressBar does this.
     */
    private final Semaphore monitorConnectionsSleepSemaphore = new Semaphore(0);
    /**
     * Installed by the event dispatch thread while it waits; the monitor releases it after each
     * pass, so the waiter knows that a keep-alive round has run.
     */
    private volatile Semaphore testEdtConnectionSleepSemaphore = null;
    /**
     * Created in the constructor and started only once, by initConnections for non-embedded
     * databases or by startMonitorThread.
     */
    private final Thread monitorThread;

    /**
     * Monitor loop: about once per second, or earlier when woken, it runs keep-alive, statement
     * cancellation and idle logging, then wakes any waiting event dispatch thread. An Interruption
     * ends the loop quietly. Any other throwable is recorded as connectionException, marks
     * fatalExceptionOccurred and also ends the loop, so monitoring stops for good.
     */
    private void monitorConnectionsRunnable() {
        while (true) {
            try {
                keepConnectionsAlive();
                cancelInterruptedStatements();
                logErrorsForIdleConnections();
                // The volatile field is copied first because the event dispatch thread sets it
                // back to null in its finally block; releasing the copy cannot then hit null.
                final Semaphore x = testEdtConnectionSleepSemaphore;
                if (x != null)
                    x.release();
                // Sleeps up to 1000 ms; a release of monitorConnectionsSleepSemaphore ends the
                // wait early.
                ThreadUtils.tryAcquire(monitorConnectionsSleepSemaphore, 1000);
            } catch (Interruption interruption) {
                break;
            } catch (Throwable t) {
                // Only the first recorded failure releases testConnectionSemaphore, so at most one
                // permit comes from failures.
                boolean firstException = connectionException == null;
                connectionException = t;
                if (firstException) testConnectionSemaphore.release();
                fatalExceptionOccurred = true;
                log.error(t.getMessage(), t);
                break;
            }
        }
    }

    @Override
    public boolean isRestartPossible(Consumer<Throwable, RuntimeException> restartNotPossibleAction) {
        if (!fatalExceptionOccurred || connectionException == null) return true;
        if (connectionException instanceof OutOfMemoryError) return true;
        if (connectionException instanceof Interruption) return true;
        if (!(connectionException instanceof Exception)) return true;
        boolean isFatal = isFatalException((Exception) connectionException);
        if (isFatal) restartNotPossibleAction.accept(connectionException);
        return !isFatal;
    }

    /**
     * Snapshot array of the registered sources; sources added or removed later do not change it.
     */
    public static DefaultExtendedDataSource[] getOpenDataSources() {
        return clasz.newArrayFrom(DATA_SOURCES);
    }

    /**
     * Stores configuration only; no native connection exists yet. initConnections must fill the
     * pool before connections are requested, otherwise background callers block on an empty queue.
     */
    public DefaultExtendedDataSource(Driver driver,
            String url, String user, String password,
            String applicationName, BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor,
            String databaseTypeName, ServerTime serverTime, TableModificationTimes tableModificationTimes, int connectionCount,
            boolean allowEventDispatchThreadConnection, ExtendedDataSource local) throws SQLException {

        // connectionCount must be at least 1, and 1 is rejected together with
        // allowEventDispatchThreadConnection, because the event dispatch thread would take the
        // only connection and leave no background one. driver is used without a null check, so it
        // must not be null.
        Arguments.require
                .notNull(url)
                .notNull(sqlPreprocessor)
                .notNull(databaseTypeName)
                .isTrue(driver.acceptsURL(url))
                .min(1, connectionCount)
                .not(connectionCount == 1 && allowEventDispatchThreadConnection);

        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.sqlPreprocessor = sqlPreprocessor;
        this.applicationName = applicationName;
        this.databaseTypeName = databaseTypeName;
        this.connectionCount = connectionCount;
        this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;

        this.connections = new NativeConnection[connectionCount];
        // Registers this source as an open AutoCloseable; the handle is given back on close.
        this.handle = SystemUtils.onAutoCloseableOpen(this);

        info = new Properties();
        this.serverTime = serverTime;
        this.tableModificationTimes = tableModificationTimes;
        if (user != null) info.setProperty("user", user);
        if (password != null) info.setProperty("password", password);

        // A null local means that this source is its own local source.
        this.local = ObjectUtils.defaultIfNull(local, this);

        // The thread is only created here; it starts in initConnections or startMonitorThread.
        this.monitorThread = new Thread(this::monitorConnectionsRunnable, "_Monitor database connections for " + this.applicationName);
    }

    /**
     * Builds the NativeConnection slots. For example, connectionCount 4 with the event dispatch
     * thread allowed gives background slots 0 to 2 with a 24 h query timeout and slot 3 for the
     * event dispatch thread with 15 s. Actual connecting happens later, when a slot is found dead
     * or closed.
     */
    protected void initConnections() {
        final int bgConnectionCount = allowEventDispatchThreadConnection ? connectionCount - 1 : connectionCount;

        // Must run on a fresh pool; a second call would queue duplicate slots.
        assert backgroundFreeConnections.isEmpty();
        assert issuedConnections.isEmpty();

        for (int i = 0; i < bgConnectionCount; i++) {
            final NativeConnection nc = new NativeConnection(i);
            nc.queryTimeoutMillis = 86400000L; // 24 h
            nc.freeConnections = backgroundFreeConnections;
            nc.thread = null; // Not really needed because empty
            backgroundFreeConnections.add(nc); // Place connection in free background BlockingQueue
            connections[i] = nc;
        }


        // Without an event-dispatch slot, every connection is a background one; the monitor is
        // started only for server databases.
        if (!allowEventDispatchThreadConnection) {
            if (!isEmbedded()) monitorThread.start();
            return;
        }

        // Event dispatch thread has its own Connection (on client-server systems like Oracle and
        // SQL Server) or share one Connection with other background connections (embedded systems like Derby)
        final NativeConnection nc = new NativeConnection(bgConnectionCount);
        nc.queryTimeoutMillis = 15000L; // 15s
        // The event-dispatch slot ends with freeConnections null; getConnection and
        // closeConnection compare against edtConnection and never put it into a queue.
        nc.freeConnections = backgroundFreeConnections;
        nc.thread = SystemUtils.getEventDispatchThread();
        connections[bgConnectionCount] = nc;
        nc.freeConnections = null; // Null because it's not in backgroundFreeConnections
        edtConnection = nc;
        if (!isEmbedded()) monitorThread.start();
    }

    @Override
    public void testConnection() throws SQLException {
        ensureOpen();

        if (oneNativeConnectionSuccessfullyCreated) return; // Already connected

        if (isEmbedded()) {
            try (ExtendedConnection connection = getConnection()) {
                // Just return connection
            }
            return;
        }

        waitMaxTenSecondsForFirstConnectionAttempt();

        if (oneNativeConnectionSuccessfullyCreated) return;

        if (connectionException != null)
            throw new SQLException("Failed to connect to " + url + '\n' + connectionException.getMessage(), connectionException);

        throw new SQLException("Failed to connect to " + url);
    }

    /**
     * Acts as a latch: after waiting up to 10 s it gives the permit back, so any later waiter also
     * passes at once. It skips the wait when the outcome is already known.
     */
    private void waitMaxTenSecondsForFirstConnectionAttempt() {
        // Already connected?
        if (oneNativeConnectionSuccessfullyCreated) return;

        // Connection exception not cleared?
        if (connectionException != null) return;

        if (ThreadUtils.tryAcquire(testConnectionSemaphore, 10000L))
            testConnectionSemaphore.release();
    }

    @Override
    public ExtendedDataSource getLocal() {
        return local;
    }

    public TableModificationTimes getTableModificationTimes() {
        return tableModificationTimes;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public final ExtendedConnection getConnection() throws SQLException {
        final Long sqlTimeOutExceptionMillis = sqlTimeOutExceptionMillisThreadLocal.get();
        return getConnection(Thread.currentThread(), ThreadUtils.isEventDispatchThread(), sqlTimeOutExceptionMillis == null ? Long.MAX_VALUE : sqlTimeOutExceptionMillis);
    }

    @Override
    public void setSqlTimeOutExceptionMillisForCurrentThread(long sqlTimeOutExceptionMillis) {
        sqlTimeOutExceptionMillisThreadLocal.set(sqlTimeOutExceptionMillis);
    }

    @Override
    public void removeTimeOutExceptionMillisForCurrentThread() {
        sqlTimeOutExceptionMillisThreadLocal.remove();
    }

    @Override
    public void addBeforeGetConnectionListener(Object owner, nl.ixvodex.util.Listener<Thread> listener) {
        beforeGetConnectionListeners.add(owner, listener);
    }

    @Override
    public void addBeforeCommitListener(Object owner, nl.ixvodex.util.Listener<Thread> listener) {
        beforeCommitListeners.add(owner, listener);
    }

    @Override
    public void addQueryFinishedListener(Object owner, nl.ixvodex.util.Listener<Thread> listener) {
        queryFinishedListeners.add(owner, listener);
    }

    /**
     * Package-private hooks that fire the listeners; the connection wrappers call them around
     * commits and queries.
     */
    void fireBeforeCommit(Thread thread) {
        beforeCommitListeners.fire(thread);
    }

    void fireQueryFinished(Thread thread) {
        queryFinishedListeners.fire(thread);
    }

    @Override
    public String getIssuedAndPreAllocatedConnectionsInfo() {
        final List<String> list = new ArrayList<>();
        list.add("issued");
        for (DefaultExtendedConnection connection : issuedConnections) {
            final Thread thread = connection.nativeConnection.thread;
            list.add((thread == null ? "-" : thread.getName()) + ' ' + connection.nativeConnection.lastSql);
        }
        return TextUtils.join(list, '\n');
    }

    @Override
    public final ExtendedConnection getConnection(Thread thread, long timeoutMillis) throws SQLException {
        Thread t = Thread.currentThread();
        Arguments.require.not(thread != t && edtConnection != null && thread == edtConnection.thread);
        assert thread == t || !thread.getName().startsWith("AWT-EventQueue");
        return getConnection(thread, thread == t && ThreadUtils.isEventDispatchThread(), timeoutMillis);
    }


    @SuppressWarnings("ThrowableNotThrown")
    private ExtendedConnection getConnection(Thread thread, boolean isEdtThread, long timeoutMillis) throws SQLException {
        beforeGetConnectionListeners.fire(thread);
        ensureOpen();

        // rethrow throws on every path, so this throw is only there for the compiler.
        if (fatalExceptionOccurred) throw rethrow(connectionException, null);

        // A thread may hold one connection at a time; the error includes the stack of the first
        // acquisition when one was recorded.
        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        if (issuedConnection != null & !connectionIssuedCheckDisabled) {
            final StackTraceElement[] st = issuedConnection.stackTrace;
            if (st != null)
                throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection. Connection not closed by:" +
                        '\n' + "at " + TextUtils.join(st, "\n  at "));

            throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments, ");
        }

        if (isEdtThread) {
            if (!allowEventDispatchThreadConnection)
                throw new IllegalThreadStateException("Database connections on Swing Event Dispatch Thread are not allowed");

            if (repairCompactAndDefragRunning)
                throw new IllegalStateException("No connection available, repair, compact and defrag is running");

        } else if (!waitForRepairCompactAndDefragFinished(timeoutMillis))
            return null;


        final long start = System.nanoTime();
        boolean success = false;
        DefaultExtendedConnection result = null;

        try {
            result = privateGet(thread, isEdtThread, timeoutMillis); // Can still return null connection (in particular on blocking call if other thread is in markInterruped or if connection is closed by other thread
            if (result == null) return null;

            // Threads of the asynchronous stream groups are still tracked in issuedConnections,
            // but they are not bound to the thread-local. This skips the one-connection check and
            // the server time update for them.
            final ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
            issuedConnections.add(result);
            if (threadGroup != AsynchronousInputStream.THREAD_GROUP && threadGroup != AsynchronousOutputStream.THREAD_GROUP) {
                this.issuedConnection.set(result);
                if (serverTime != null)
                    serverTime.update(result);
            }

            // Modification times are refreshed on the newly issued connection whenever the
            // provider reports them invalid; refreshTableModificationTimesNow relies on this.
            if (tableModificationTimes != null && !tableModificationTimes.isValid(result))
                refreshTableModificationTimes(result);

            success = true;
            return result;

        } finally {
            // Undoes a half-finished issue in the same steps as closeConnection: clear the
            // thread-local, drop from issuedConnections, put the native connection back in its own
            // queue unless it is the event-dispatch one, and unlock it.
            if (!success) {
                this.issuedConnection.set(null);
                if (result != null) {
                    issuedConnections.remove(result);
                    if (result.nativeConnection != edtConnection)
                        result.nativeConnection.freeConnections.add(result.nativeConnection);
                    result.nativeConnection.unlock();
                }
            }

            // Waiting time is counted on success and failure alike. For example, 12,000,000 ns
            // with a time factor of 3 adds 4,000,000 ns.
            final Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
            long duration = System.nanoTime() - start;
            if (timeFactor != null)
                duration /= timeFactor;
            connectionAcquireNanos.addAndGet(duration);
        }
    }

    /**
     * Embedded databases refresh on the connection as it is. Server databases refresh in
     * autocommit mode at SERIALIZABLE isolation, then set READ_COMMITTED and the previous
     * autocommit mode back. The isolation level is set to READ_COMMITTED, not to whatever level
     * was in effect before.
     */
    private void refreshTableModificationTimes(ExtendedConnection connection) throws SQLException {
        if (isEmbedded()) {
            tableModificationTimes.refresh(connection);
            return;
        }

        final boolean autoCommit = connection.getAutoCommit();
        connection.setAutoCommit(true);
        connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        try {
            tableModificationTimes.refresh(connection);
        } finally {
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            connection.setAutoCommit(autoCommit);
        }
    }

    @SuppressWarnings("Duplicates")
    private DefaultExtendedConnection privateGet(Thread thread, boolean isEdtThread, long timeoutMillis) throws SQLException {
        // EDT Thread
        if (isEdtThread) return getEdtConnection();

        final Box<BlockingQueue<NativeConnection>, Integer> box = perThreadFreeConnections.get(thread);

        // Not covered by thread connection, then get from background pool
        if (box == null) return getBackgroundConnection(timeoutMillis); // Can still return null connection (in particular on blocking call if other thread is in markInterruped or if connection is closed by other thread

        // Covered by thread connection
        return getThreadAllocatedConnection(box.getObject0(), thread, Long.MAX_VALUE); // Can still return null connection (in particular on blocking call if other thread is in markInterruped or if connection is closed by other thread
    }

    /**
     * With a finite timeout, both the fair lock and the queue poll may each wait up to
     * timeoutMillis; for 500 ms, that is up to about one second in all. With Long.MAX_VALUE it
     * blocks interruptibly until a connection is free. If opening the taken slot fails, the slot
     * goes back to the queue.
     */
    private DefaultExtendedConnection getBackgroundConnection(long timeoutMillis) throws SQLException {

        // Get free connection
        final NativeConnection nativeConnection;
        if (timeoutMillis != Long.MAX_VALUE) {
            try (AutoLock lock = dispatchFairLock.tryLock(timeoutMillis)) {
                if (lock == null) return null; // Unable to handle the request in the specified time
                nativeConnection = ThreadUtils.poll(backgroundFreeConnections, timeoutMillis, TimeUnit.MILLISECONDS);
                if (nativeConnection == null)
                    return null; // Unable to handle the request in the specified time
            }
        } else {
            ThreadUtils.checkInterrupted();
            try (AutoLock lock = dispatchFairLock.lockInterruptibly()) {
                nativeConnection = ThreadUtils.take(backgroundFreeConnections);
            }
        }

        // Open connection
        boolean success = false;
        DefaultExtendedConnection result = null;

        try {
            assert nativeConnection.thread == null;
            assert nativeConnection.freeConnections == backgroundFreeConnections;
            result = getConnection(nativeConnection);
            success = true;
            return result;

        } finally {
            if (!success) backgroundFreeConnections.add(nativeConnection);
        }
    }

    /**
     * Loops until a connection is obtained. Each round polls the thread's own queue, then tries
     * the background pool with the same wait. The first round does not wait at all, and later
     * rounds wait 10 ms each. The thread can thus borrow a background connection when all of its
     * reserved ones are busy. With the Long.MAX_VALUE limit passed by privateGet, the elapsed-time
     * check never ends the loop.
     */
    private DefaultExtendedConnection getThreadAllocatedConnection(BlockingQueue<NativeConnection> connectionQueue, Thread thread, long timeoutMillis) throws SQLException {

        // Calculate maximum time
        long start = System.currentTimeMillis();
        int millis = 0;
        while (true) { // Use round robin connect to also try background connections (for example when native connection is created by background thread)

            final NativeConnection nativeConnection = ThreadUtils.poll(connectionQueue, millis, TimeUnit.MILLISECONDS);
            if (nativeConnection != null) {
                // Open connection
                boolean success = false;
                DefaultExtendedConnection result = null;

                try {
                    assert nativeConnection.freeConnections == connectionQueue;
                    assert nativeConnection.thread == thread;
                    result = getConnection(nativeConnection);
                    success = true;
                    return result;

                } finally {
                    if (!success) connectionQueue.add(nativeConnection);
                }
            }

            final DefaultExtendedConnection bgConnection = getBackgroundConnection(millis);
            if (bgConnection != null) return bgConnection; // Done

            // All native connection of this thread and all background native connections used by other threads
            if (System.currentTimeMillis() - start > timeoutMillis)
                return null; // Unable to handle the request in the specified time

            millis = 10; // Next time wait 10 ms to avoid busy waiting
        }
    }

    /**
     * Locks the slot and, if it is dead or closed, reconnects it. Recoverable failures sleep
     * min(round, 10) seconds: 0 s after the first failure, 4 s after the fifth, and 10 s from the
     * eleventh on. Interruption, a closed source or a non-recoverable SQLException ends the loop
     * and unlocks the slot.
     */
    private DefaultExtendedConnection getConnection(NativeConnection nativeConnection) throws SQLException {
        // The huge timeout makes this lock wait practically without limit.
        nativeConnection.tryLock(86400000000L); // Wait forever

        boolean success = false;
        // Reconnect closed connection until it succeeds or an unexpected exception occurred
        try {
            if (nativeConnection.dead || nativeConnection.connection.isClosed())
                for (int sleepRound = 0; ; sleepRound++)
                    try {
                        reconnectNativeConnection(nativeConnection);
                        break;

                    } catch (SQLRecoverableException e) {
                        ThreadUtils.checkInterrupted();
                        ensureOpen();
                        boolean firstException = connectionException == null;
                        connectionException = e;
                        if (firstException) testConnectionSemaphore.release();
                        if (log.isDebugEnabled()) log.debug(e.getMessage(), e);
                        ThreadUtils.sleep(Math.min(sleepRound, 10) * 1000L);
                    }

            assert !nativeConnection.dead;
            assert !nativeConnection.connection.isClosed();
            final DefaultExtendedConnection result = newExtendedConnection(nativeConnection);
            success = true;
            return result;

        } finally {
            if (!success) nativeConnection.unlock();
        }
    }


    /**
     * Embedded databases go through the normal lock-and-reconnect path. Server databases never
     * reconnect on the event dispatch thread; they wait until the monitor has a live connection.
     */
    private DefaultExtendedConnection getEdtConnection() throws SQLException {
        final NativeConnection nc = edtConnection;

        if (isEmbedded()) return getConnection(nc);
        lockEdtConnectionWithProgressBar();

        boolean success = false;

        try {
            final DefaultExtendedConnection result = newExtendedConnection(nc);
            success = true;
            return result;

        } finally {
            if (!success) nc.unlock();
        }
    }

    private DefaultExtendedConnection newExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        final DefaultExtendedConnection result = createExtendedConnection(nativeConnection);
        assert !result.isClosed();
        return result;
    }

    /**
     * First tries about 20 times, about 100 ms each. Each time it wakes the monitor so the
     * keep-alive runs now, and waits for that pass. After that it shows a modal, cancelable
     * progress dialog until the connection can be locked; cancelling throws SQLException.
     * keepConnectionsAlive closes the dialog when the connection is alive, which lets the loop try
     * again.
     */
    private void lockEdtConnectionWithProgressBar() throws SQLException { // Returns as soon the connection is reconnected or open
        for (int i = 0; i < 20; i++) { // Try to get lock for max 2s
            if (edtConnection.tryLockLivingConnection())
                return;

            // The semaphore is installed before the monitor is woken, so the monitor's release
            // after its pass is not missed.
            testEdtConnectionSleepSemaphore = new Semaphore(0);
            monitorConnectionsSleepSemaphore.release();
            try {
                ThreadUtils.tryAcquire(testEdtConnectionSleepSemaphore, 100);
            } finally {
                testEdtConnectionSleepSemaphore = null;
            }
        }

        while (true) {
            // Closes any dialog still open from an earlier round before creating a new one.
            closeProgressMonitor();

            progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Establish database connection");
            try {
                progressMonitor.setModal(true);
                progressMonitor.setBlock(true);
                progressMonitor.setCancelable(true);
                progressMonitor.setIndeterminate(true);
                progressMonitor.show();
                if (progressMonitor.isCanceled())
                    throw new SQLException("Establishing database connection canceled by user");

                if (edtConnection.tryLockLivingConnection())
                    return;

            } finally {
                progressMonitor.close();
                progressMonitor = null;
            }
        }
    }

    @SuppressWarnings("WhileLoopSpinsOnField")
    @Override
    public void allocateConnectionsToCurrentThread(int count) {
        Arguments.require.inRange(1, connectionCount, count);

        if (ThreadUtils.isEventDispatchThread()) {
            if (count == 1)
                return;
            throw new IllegalThreadStateException("EventQueue.isDispatchThread()");
        }

        final long start = System.nanoTime();
        final Thread thread = Thread.currentThread();
        if (perThreadFreeConnections.get(thread) != null)
            throw new IllegalStateException("Connection already reserved for current thread");

        // The queue is bounded to exactly the reserved number, because it never holds more than
        // that.
        final BlockingQueue<NativeConnection> connectionQueue = new LinkedBlockingDeque<>(count);

        try {
            try (AutoLock lock = dispatchFairLock.lockInterruptibly()) {
                boolean success = false;
                try {
                    for (int index = 0; index < count; index++) {
                        final NativeConnection nativeConnection = ThreadUtils.take(backgroundFreeConnections);
                        nativeConnection.thread = thread;
                        nativeConnection.freeConnections = connectionQueue;
                        connectionQueue.add(nativeConnection);
                    }
                    success = true;

                } finally {
                    // Hands every connection taken so far back to the background pool, restoring
                    // its owner and queue, and empties the local queue.
                    if (!success) {
                        for (final NativeConnection nativeConnection : connectionQueue) {
                            nativeConnection.thread = null;
                            nativeConnection.freeConnections = backgroundFreeConnections;
                            backgroundFreeConnections.add(nativeConnection);
                        }
                        connectionQueue.clear();
                    }
                }
            }

        } finally {
            long duration = System.nanoTime() - start;
            final Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
            if (timeFactor != null)
                duration /= timeFactor;
            connectionAcquireNanos.addAndGet(duration);
        }

        assert connectionQueue.size() == count;
        // Stored only after success; the count recorded here is what deallocation checks against.
        perThreadFreeConnections.put(thread, new Box<>(connectionQueue, count));
    }

    /**
     * The map entry is removed after the check. The check requires every connection from the
     * allocation to be back in the private queue, that is, all closed.
     */
    @Override
    public void deallocateConnectionsFromCurrentThread() {
        // A no-op on the event dispatch thread, to match allocateConnectionsToCurrentThread.
        if (ThreadUtils.isEventDispatchThread()) return;

        final Thread thread = Thread.currentThread();
        final Box<BlockingQueue<NativeConnection>, Integer> connectionStorageBox = perThreadFreeConnections.get(thread);
        if (connectionStorageBox == null)
            return; // Already deallocated

        final BlockingQueue<NativeConnection> connectionStorageQueue = connectionStorageBox.getObject0();
        // For example, with 3 reserved and one still open, the queue holds 2; 2 != 3 throws, and
        // the reservation stays in place.
        if (connectionStorageQueue.size() != connectionStorageBox.getObject1())
            throw new IllegalStateException("Close connections before calling deallocateConnectionsFromCurrentThread(), " + connectionStorageQueue.size() + " != " + connectionStorageBox.getObject1());
        perThreadFreeConnections.remove(thread);

        // Free connections and return to background connection pool
        for (NativeConnection nativeConnection : connectionStorageQueue) {
            // Each returned slot loses its owner and points back to the background queue before
            // being made available there.
            nativeConnection.thread = null;
            nativeConnection.freeConnections = backgroundFreeConnections;
            backgroundFreeConnections.add(nativeConnection);
        }
    }

    /**
     * The streak time is set only if no streak is running. The connect timeout is 10 s before the
     * first success and 1 h after it. Recoverable failures sleep by getRequiredSleepMillis and are
     * then rethrown to the caller, or retried in this loop when no sleep is needed.
     * Non-recoverable failures leave through rethrow.
     */
    private Connection newNativeConnection() throws SQLException {
        recoverableExceptionTime.compareAndSet(Long.MIN_VALUE, System.currentTimeMillis());
        long timeoutMillis = oneNativeConnectionSuccessfullyCreated ? 3600000L : 10000L;
        long lastInterruptCheckNano = Long.MIN_VALUE;
        final long start = System.nanoTime();
        while (true) {
            try {
                lastInterruptCheckNano = ThreadUtils.checkInterrupted(lastInterruptCheckNano);
                return MonitorSocketFactory.withoutMonitoring(() -> {
                    // Success clears the failure streak, releases testConnectionSemaphore only for
                    // the very first success, and adds the time since this call started, including
                    // failed attempts, to connectingToServerNanos.
                    final Connection nc = createNativeConnection(timeoutMillis);
                    final boolean wasOneNativeConnectionSuccessfullyCreated = oneNativeConnectionSuccessfullyCreated;
                    oneNativeConnectionSuccessfullyCreated = true;
                    if (!wasOneNativeConnectionSuccessfullyCreated)
                        testConnectionSemaphore.release();
                    recoverableExceptionTime.set(Long.MIN_VALUE);
                    connectingToServerNanos.addAndGet(System.nanoTime() - start);
                    return nc;
                });
            } catch (Exception e) {
                try {
                    throw rethrow(e, url);
                } catch (SQLRecoverableException e1) {
                    long exceptionTime = recoverableExceptionTime.get();
                    // A streak older than the timeout becomes SQLTimeOutException. For example,
                    // before any success, failures that began 11 s ago exceed the 10 s limit.
                    if (exceptionTime != Long.MIN_VALUE && System.currentTimeMillis() - exceptionTime > timeoutMillis)
                        throw new SQLTimeOutException("Connection timeout (" + DateUtils.formatTimeSpanMillis(timeoutMillis) + ") " + url + '\n' + e.getMessage(), e);

                    final int sleepMillis = getRequiredSleepMillis();
                    // Within the first second of a streak the attempt is repeated at once; later
                    // failures sleep and are rethrown, so the caller's own loop decides on the
                    // next try.
                    if (sleepMillis == 0) continue;
                    assert sleepMillis % 10 == 0;
                    ThreadUtils.sleep(sleepMillis);
                    throw e1;
                }
            }
        }
    }

    /**
     * Sleep length grows with the age of the failure streak: under 1 s gives 0, under 1 min gives
     * 1 s, under 10 min gives 10 s, and older gives 60 s. For example, 90 s into an outage gives
     * 10000 ms.
     */
    private int getRequiredSleepMillis() {
        assert !ThreadUtils.isEventDispatchThread();
        long exceptionTime = recoverableExceptionTime.get();
        if (exceptionTime == Long.MIN_VALUE) return 0;
        long exceptionMillis = System.currentTimeMillis() - exceptionTime;
        if (exceptionMillis < 1000L) return 0;
        if (exceptionMillis < 60000L) return 1000;
        if (exceptionMillis < 600000L) return 10000;
        return 60000;
    }

    /**
     * Factory for wrapper connections; subclasses may return their own DefaultExtendedConnection
     * type.
     */
    protected DefaultExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new DefaultExtendedConnection(this, nativeConnection);
    }

    protected Connection createNativeConnection(long timeoutMillis) throws SQLException {
        // A data source made with a UrlUserPassword connects with the user and password it holds.
        if (urlUserPassword != null) return createNativeConnection(timeoutMillis, urlUserPassword.getUserPassword());
        // Each connect gets a new Properties filled from info, so the driver never receives the
        // shared object.
        final Properties properties = new Properties();
        properties.putAll(info);
        return driver.connect(url, properties);
    }

    /**
     * Default SQL translation: the text is returned as given.
     */
    public String toNativeSql(String sql) throws Exception {
        return sql;
    }

    /**
     * Order: first detach the wrapper by pointing it at NativeConnection.CLOSED, then clear this
     * thread's marker and the issued set, unlock, and only then make the slot available again, so
     * whoever takes it next can lock it. Unlock errors are logged and do not stop the return. The
     * event-dispatch slot is never queued.
     */
    protected void closeConnection(DefaultExtendedConnection connection) {
        final NativeConnection nativeConnection = connection.nativeConnection;
        connection.nativeConnection = NativeConnection.CLOSED;
        issuedConnection.set(null);
        issuedConnections.remove(connection);
        try {
            nativeConnection.unlock();
        } catch (Exception e) { // Also catch IllegalMonitorStateException
            log.error(e.getMessage(), e);
        }
        if (nativeConnection != edtConnection)
            nativeConnection.freeConnections.add(nativeConnection); // Move from busy to free set

        // tableTouchedTransactionTime other than Long.MIN_VALUE means that the connection changed
        // tables; the provider is told after close, and its failures are only logged.
        if (tableModificationTimes != null && connection.tableTouchedTransactionTime != Long.MIN_VALUE)
            try {
                tableModificationTimes.afterConnectionClose(this, connection.tableTouchedTransactionTime);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
    }

    /**
     * Closes the slot's current connection unless it was never opened, then opens a new one under
     * reconnectLock and stamps testedTime. A failure is recorded and wakes testConnection once. A
     * non-recoverable failure on the very first connect is reported as a plain SQLException; every
     * other failure becomes SQLRecoverableException, so callers retry.
     */
    private void reconnectNativeConnection(NativeConnection nativeConnection) throws SQLException {
        ThreadUtils.checkInterrupted();
        ensureOpen();
        final Connection nc = nativeConnection.connection;
        if (nc != ClosedConnection.INSTANCE) {
            if (isEmbedded()) {
                if (log.isDebugEnabled())
                    log.debug("Reconnecting " + ObjectArrayUtils.indexOfReference(connections, nativeConnection) + ' ' + this);
            } else {
                if (log.isInfoEnabled())
                    log.info("Reconnecting " + ObjectArrayUtils.indexOfReference(connections, nativeConnection) + ' ' + this);
            }
            closeNativeConnection(nativeConnection);
        }
        try (AutoLock lock = reconnectLock.lockInterruptibly()) {
            nativeConnection.connection = newNativeConnection();
            nativeConnection.testedTime.set(System.currentTimeMillis());
        } catch (Exception e) {
            boolean firstException = connectionException == null;
            connectionException = e;
            if (firstException) testConnectionSemaphore.release();
            ThreadUtils.checkInterrupted();
            ensureOpen();
            // Failing at once here keeps a wrong url or wrong credentials from being retried
            // forever.
            if (nc == ClosedConnection.INSTANCE && !isRecoverableException(e)) // Only nativeConnection==ClosedConnection on first connect, check correctness of url and credentials
                throw new SQLException("Failed to connect to " + url + "\nCheck the correctness of this url and the credentials in DbVisualizer." + '\n' + e.getMessage(), e);
            throw new SQLRecoverableException(e.getMessage(), e);
        } finally {
            // After a failed connect, the field holds ClosedConnection again, so it is set back to
            // nc, the connection held on entry, which closeNativeConnection has already closed.
            // isClosed then keeps reporting the slot for reconnection.
            if (nativeConnection.connection == ClosedConnection.INSTANCE)
                nativeConnection.connection = nc;
        }

        if (!isEmbedded()) // Close previous native connection
            //noinspection EmptyCatchBlock
            try {
                // Errors from closing the old connection once more are ignored.
                nc.close();

            } catch (SQLException e) {
            }

        // The server version is read once from the first connection opened and kept for
        // hasAtLeastVersion and getDatabaseProductVersion.
        if (databaseProductVersion == null && !isEmbedded()) {
            final DatabaseMetaData metaData = nativeConnection.connection.getMetaData();
            databaseMajorVersion = metaData.getDatabaseMajorVersion();
            databaseMinorVersion = metaData.getDatabaseMinorVersion();
            databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion;
        }

        // The dead flag is cleared only here, after a connect has succeeded.
        nativeConnection.dead = false;
    }

    /**
     * Clears the slot's prepared statements, rolls back any open transaction, closes the
     * connection and leaves the ClosedConnection marker. Each step ignores its own errors, so the
     * marker is always set.
     */
    protected void closeNativeConnection(NativeConnection nativeConnection) {
        nativeConnection.clearPreparedStatementPool();
        //noinspection EmptyCatchBlock
        try {
            if (!nativeConnection.connection.getAutoCommit())
                nativeConnection.connection.rollback();

        } catch (SQLException e) {
        }
        //noinspection EmptyCatchBlock
        try {
            nativeConnection.connection.close();

        } catch (Exception e) {
        }
        nativeConnection.connection = ClosedConnection.INSTANCE;
    }

    /**
     * Flags every other native connection; endAllOtherTransactions and keepConnectionsAlive read
     * and clear the flag.
     */
    protected void afterCommit(DefaultExtendedConnection connection) {
        for (NativeConnection nativeConnection : connections)
            if (nativeConnection != connection.nativeConnection)
                nativeConnection.commitOccurredLocallyOnOtherConnection = true;
    }

    @SuppressWarnings("MagicConstant")
    public void endAllOtherTransactions(DefaultExtendedConnection connection) {

        CONNECTION:
        for (final NativeConnection nc : connections) { // Rollback other transactions except for the one of the connection

            if (nc == connection.nativeConnection) continue;

            // Mark that a commit occurred locally
            nc.commitOccurredLocallyOnOtherConnection = true;

            // If we are not able to get the lock, retry once
            if (!nc.tryLock(0L)) {
                if (!nc.tryLock(0L)) continue;

                // If a commit occurred locally on the other connection, rollback that transaction
                if (nc.commitOccurredLocallyOnOtherConnection)
                    nc.commitOccurredLocallyOnOtherConnection = false;
                else { // Otherwise skip this connection
                    nc.unlock();
                    continue CONNECTION;
                }
            }

            // Rollback transaction of the other connection
            try {
                nc.connection.rollback();

            } catch (Exception e) { // Just discard it
            } finally {
                nc.unlock();
            }
        }
    }

    @Override
    public final Connection getConnection(String user, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        waitForRepairCompactAndDefragFinished(Long.MAX_VALUE); // Wait Forever, uninterruptible
        if (closedByStackTraceElements != null)
            return; // Already closed

        if (log.isDebugEnabled())
            log.debug("Close data source " + url);

        SystemUtils.onAutoCloseableClose(handle, this);

        ThreadUtils.stop(monitorThread);
        // Set after the monitor is stopped; keepConnectionsAlive also checks this field, so a pass
        // already running stops touching connections.
        closedByStackTraceElements = Thread.currentThread().getStackTrace();

        try {
            // Always also close open connections
            if (isEmbedded()) {
                try {
                    closeIssuedConnections();
                    closeNativeConnections();
                } catch (SQLException e) {
                    log.error(e.getMessage() + '\n' + url, e);
                }

            } else {
                try {
                    ThreadUtils.runWithinTime("Close native connections " + url, 10000L, () -> {
                        closeIssuedConnections();
                        closeNativeConnections();
                        return null;
                    });
                } catch (Exception e) {
                    log.error(e.getMessage() + '\n' + url, e);
                } catch (Interruption interruption) {
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            issuedConnections.clear();
            backgroundFreeConnections.clear(); // Free connections
            edtConnection = null;

            DATA_SOURCES.remove(this);
        }
    }

    @SuppressWarnings("EmptyCatchBlock")
    protected void closeNativeConnections() throws SQLException {
        for (final NativeConnection nativeConnection : connections) {
            // Many implementations of close() take a lock on Connection
            if (nativeConnection == null) continue;

            // Cancelling first lets a blocked query end, so that the lock below can be taken
            // within the 1 s wait.
            final DefaultExtendedStatement runningStatement = nativeConnection.runningStatement;
            if (runningStatement != null && !runningStatement.isClosed())
                try {
                    runningStatement.cancel();

                } catch (SQLException e) {
                }

            final Thread thread = nativeConnection.thread;
            if (thread != null && thread.isAlive())
                thread.interrupt();

            try {
                nativeConnection.tryLock(1000L);

            } catch (Interruption interruption) {
                Thread.currentThread().interrupt();
            }

            try {
                closeNativeConnection(nativeConnection);
            } finally {
                nativeConnection.unlock();
            }
        }
    }

    /**
     * Reconnects the slots in array order; the first failure throws and leaves the remaining slots
     * closed until they are used.
     */
    protected void openNativeConnections() throws SQLException {

        for (final NativeConnection nativeConnection : connections)
            reconnectNativeConnection(nativeConnection);
    }

    /**
     * Runs during close: logs how many wrappers are still open, with the stack of the closer, then
     * closes each one and logs the stack of the code that acquired it, when one was recorded.
     */
    private void closeIssuedConnections() {
        if (issuedConnections.isEmpty()) return;
        final Exception e = new Exception();
        e.fillInStackTrace();
        if (logUnclosedConnectionStackTrace) {
            log.error(issuedConnections.size() + " JDBC connections not closed", e);
        } else {
            log.error(issuedConnections.size() + " JDBC connections not closed, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments", e);
        }
        // Iterates over a copy, because each close removes the wrapper from issuedConnections.
        for (final DefaultExtendedConnection connection : DefaultExtendedConnection.clasz.newArrayFrom(issuedConnections)) {
            connection.close(); // Closes and removes from issuedConnections
            final StackTraceElement[] st = connection.stackTrace;
            if (st != null)
                log.error("Connections not closed by:" + '\n' + "at " + TextUtils.join(st, "\n  at "));
        }

        assert issuedConnections.isEmpty();
    }

    /**
     * Only slots with an owning thread are checked, that is, reserved and event-dispatch slots;
     * background slots have none. A statement of an interrupted owner that has run at least 1 s is
     * marked and cancelled, then polled up to 100 times 20 ms, so about 2 s, to finish. If it is
     * still running, the connection is closed without taking the lock.
     */
    private void cancelInterruptedStatements() {
        assert !isEmbedded();

        for (NativeConnection nativeConnection : connections) {
            // Enable interruption of statements
            final Connection connection = nativeConnection.connection;

            // If connection is closed, nothing to do
            if (connection == ClosedConnection.INSTANCE) continue;

            // If connection not interrupted, nothing to do
            final Thread thread = nativeConnection.thread;
            if (thread == null || !thread.isInterrupted()) continue;

            // If connection does not have a related statement, nothing to do
            final DefaultExtendedStatement statement = nativeConnection.runningStatement;
            if (statement == null) continue;

            // Cancel statement
            if (System.currentTimeMillis() - nativeConnection.startRunningTime >= 1000L) {

                try {
                    statement.markInterrupted();
                    statement.cancel();

                } catch (SQLException e) {
                    // Do nothing
                }

                for (int i = 0; i < 100; i++) {
                    if (nativeConnection.runningStatement == null) break;
                    ThreadUtils.sleep(20L);
                }

                // Statement still running after cancel, close connection without locking
                final DefaultExtendedStatement stillRunningStatement = nativeConnection.runningStatement;
                if (stillRunningStatement != null) {
                    // Marking the slot closed first makes the next user reconnect instead of
                    // reusing the connection being torn down.
                    nativeConnection.connection = ClosedConnection.INSTANCE;
                    try {
                        stillRunningStatement.n.nativeStatement.close();
                        connection.close();

                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Logs each idle connection once; the flag keeps later passes from logging it again.
     */
    private void logErrorsForIdleConnections() {
        assert !isEmbedded();

        final long currentTimeMillis = System.currentTimeMillis();

        for (NativeConnection nativeConnection : connections)
            if (!nativeConnection.errorIdleConnectionLogged && nativeConnection.isIdle(currentTimeMillis)) {
                log.error("Idle connection detected " + nativeConnection.lastSql);
                nativeConnection.errorIdleConnectionLogged = true;
            }
    }

    /**
     * Handles slots not tested for 60 s and not locked by anyone. It rolls back a non-autocommit
     * transaction open for over 1 s, reconnects dead slots, and otherwise runs keepAlive and
     * stamps testedTime. Whenever the event-dispatch slot is alive it closes the progress dialog,
     * so the waiting event dispatch thread retries.
     */
    private void keepConnectionsAlive() {
        if (closedByStackTraceElements != null)
            return; // Close requested

        assert !isEmbedded();
        long currentTimeMillis = System.currentTimeMillis();

        for (NativeConnection nativeConnection : connections) {
            // A slot tested within the last minute is skipped. A live event-dispatch slot still
            // has any dialog closed.
            if (nativeConnection.testedTime.get() > currentTimeMillis - 60000L) {
                if (nativeConnection == edtConnection && !edtConnection.dead)
                    closeProgressMonitor();
                continue;
            }

            if (!nativeConnection.tryLock(0))
                continue;

            try {
                if (closedByStackTraceElements != null)
                    return; // Close requested

                // DateUtils.YEAR3000 marks that no transaction is open; it is set back after the
                // rollback.
                if (nativeConnection.transactionStartTime != DateUtils.YEAR3000 && System.currentTimeMillis() - nativeConnection.transactionStartTime > 1000 && !nativeConnection.connection.getAutoCommit()) {
                    nativeConnection.connection.rollback();

                    nativeConnection.transactionStartTime = DateUtils.YEAR3000;
                }

                if (nativeConnection.dead)
                    try {
                        reconnectNativeConnection(nativeConnection);
                        connectionException = null;
                        if (nativeConnection == edtConnection) {
                            closeProgressMonitor();
                        }

                    } catch (SQLException e) {
                        connectionException = e;
                        // testedTime is stamped even on failure, so the next reconnect try waits
                        // another 60 s.
                        nativeConnection.testedTime.set(System.currentTimeMillis());
                    }

                else {
                    keepAlive(nativeConnection.connection);
                    nativeConnection.testedTime.set(System.currentTimeMillis());
                    // The keep-alive's rollback has ended any transaction, so the flag read by
                    // endAllOtherTransactions is cleared.
                    nativeConnection.commitOccurredLocallyOnOtherConnection = false;
                    if (nativeConnection == edtConnection)
                        closeProgressMonitor();
                }

            } catch (SQLException e) {
                // When the failure comes from a close in progress, the slot is left as it is.
                if (closedByStackTraceElements != null) return; // Close requested
                if (isRecoverableException(e))
                    log.info("Reconnect connection " + nativeConnection.index);
                else
                    log.info("Connection " + nativeConnection.index + " could not be kept alive, " + e.getMessage(), e);

                //noinspection EmptyCatchBlock
                try {
                    // One reconnect attempt after a failed keep-alive; its failure is ignored and
                    // retried on a later pass.
                    reconnectNativeConnection(nativeConnection);
                    nativeConnection.dead = false;

                } catch (SQLException e1) {
                }
            } finally {
                nativeConnection.unlock();
            }
        }
    }

    /**
     * Reads the volatile field once, because the event dispatch thread sets it to null in its own
     * finally block.
     */
    private void closeProgressMonitor() {
        final ProgressMonitorPlus pm = progressMonitor;
        if (pm == null)
            return;

        pm.close();
    }

    @Override
    public void dropAll() throws SQLException {
        // Not supported by this base class.
        throw new UnsupportedOperationException("dropAll");
    }

    @Override
    public boolean isReusingDiskSpaceDeletedRows() {
        return true;
    }

    public BiFunction<ExtendedConnection, String, String, Exception> getSqlPreprocessor() {
        return sqlPreprocessor;
    }

    @Override
    public String getDatabaseTypeName() {
        return databaseTypeName;
    }

    @Override
    public final void repairCompactAndDefrag() throws SQLException {
        try (AutoLock lock = repairCompactAndDefragLock.lockInterruptibly()) {

            repairCompactAndDefragRunning = true;

            // All connections must be free
            while (!issuedConnections.isEmpty())
                ThreadUtils.sleep(100L);

            closeNativeConnections();

            try {
                repairCompactAndDefragImp();
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }

            openNativeConnections();

        } finally {
            repairCompactAndDefragRunning = false;
        }
    }

    @Override
    public double getRepairCompactAndDefragProgress() {
        // The base class does no repair work, so progress is always reported as complete.
        return 1;
    }

    @SuppressWarnings("EmptyMethod")
    protected void repairCompactAndDefragImp() throws Exception {
    }

    @SuppressWarnings("ConstantConditions")
    private boolean waitForRepairCompactAndDefragFinished(long timeoutMillis) {
        try (final AutoLock lock = repairCompactAndDefragLock.tryLock(timeoutMillis)) {
            return lock != null;
        }
    }

    @Override
    public final boolean isRepairCompactAndDefragRunning() {
        return repairCompactAndDefragRunning;
    }

    @Override
    public long getSize() throws SQLException {
        // -1 means that the size is not known in this base class.
        return -1;
    }

    @Override
    public long getMaxSize() {
        return Long.MAX_VALUE;
    }

    @Override
    public java.io.PrintWriter getLogWriter() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setLogWriter(java.io.PrintWriter out) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setLoginTimeout(int seconds) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public int getLoginTimeout() {
        // A fixed value, returned as is; setLoginTimeout is not supported.
        return 10000;
    }

    @Override
    public java.util.logging.Logger getParentLogger() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public <T> T unwrap(Class<T> iface) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean isBlobHandleSupported() {
        // When false, getBlobInputStream(long) always throws UnsupportedOperationException.
        return false;
    }

    @Override
    public boolean isBlobSupported() {
        return true;
    }

    @Override
    public BlobInputStream getBlobInputStream(long blobId) throws SQLException {

        // Only supported if blob handles are supported
        if (!isBlobHandleSupported()) throw new UnsupportedOperationException("Not implemented");

        while (true) {
            try {
                // Open connection, closed when the stream is closed
                ExtendedConnection connection = getConnection();

                boolean success = false;
                try {
                    // Open reading of blob
                    BlobInputStream blobInputStream = connection.getBlobInputStream(blobId, connection::close);
                    success = true;
                    return blobInputStream;

                } finally {
                    // Close connection on error
                    if (!success)
                        connection.close();
                }

            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E extends Throwable> BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> statementConsumer) throws SQLException, E {

        while (true) {
            try {

                // Open connection, closed when the stream is closed
                ExtendedConnection connection = getConnection();

                boolean success = false;
                try {
                    // Prepare statement
                    ExtendedPreparedStatement preparedStatement = connection.prepareStatement(sql);

                    // The flag is shared by the inner and outer finally blocks: reset here, it
                    // stays false until the stream exists, so a failure closes the statement and
                    // then the connection.
                    success = false;
                    try {
                        // Initialize prepared statement
                        statementConsumer.accept(preparedStatement);

                        // Open reading of blob
                        BlobInputStream blobInputStream = preparedStatement.getBlobInputStream(() -> {
                            preparedStatement.close();
                            connection.close();
                        });

                        success = true;
                        return blobInputStream;

                    } finally {
                        // Close preparedStatement on error
                        if (!success)
                            preparedStatement.close();
                    }

                } finally {
                    // Close connection on error
                    if (!success)
                        connection.close();
                }

            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }


    @Override
    public <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> statementConsumer) throws SQLException, E {

        while (true) {
            try {
                // Open connection, closed when the reader is closed
                ExtendedConnection connection = getConnection();

                boolean success = false;
                try {
                    // Prepare statement
                    ExtendedPreparedStatement preparedStatement = connection.prepareStatement(sql);

                    success = false;
                    try {
                        // Initialize prepared statement
                        statementConsumer.accept(preparedStatement);

                        // Open reading of clob
                        Reader clobReader = preparedStatement.getClobReader(() -> {
                            preparedStatement.close();
                            connection.close();
                        });

                        success = true;
                        return clobReader;

                    } finally {
                        // Close preparedStatement on error
                        if (!success)
                            preparedStatement.close();
                    }

                } finally {
                    // Close connection on error
                    if (!success)
                        connection.close();
                }

            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> resultSetParser) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        //noinspection CodeBlock2Expr
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            return resultSetParser.apply(resultSet);
                        }
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> parameterProvider) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        parameterProvider.accept(statement);
                    }
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> parameterProvider) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        parameterProvider.accept(connection, statement);
                    }
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }


    @Override
    public <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> parameterProvider) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        return parameterProvider.apply(connection, statement);
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> parameterProvider) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        return parameterProvider.apply(statement);
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E extends Throwable> void execute(Consumer<ExtendedConnection, E> parameterProvider) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    parameterProvider.accept(connection);
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> parameterProvider) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    return parameterProvider.apply(connection);
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql, Consumer<ExtendedPreparedStatement, E1> parameterProvider, Function<ExtendedResultSet, T, E2> resultSetParser) throws SQLException, E1, E2 {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        parameterProvider.accept(statement);

                        //noinspection CodeBlock2Expr
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            return resultSetParser.apply(resultSet);
                        }
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E1> parameterProvider, Consumer<ExtendedResultSet, E2> resultSetAction) throws SQLException, E1, E2 {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        parameterProvider.accept(statement);

                        //noinspection CodeBlock2Expr
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            resultSetAction.accept(resultSet);
                        }
                    }
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        }
    }

    @SuppressWarnings("resource")
    @Override
    public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> resultSetConsumer) throws SQLException, E {
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            resultSetConsumer.accept(resultSet);
                        }
                    }
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        }
    }

    @SuppressWarnings("resource")
    @Override
    public <E1 extends Throwable, E2 extends Throwable> void upsert(String selectSql, Predicate<ExtendedPreparedStatement, E1> matchingRow, String upsertSql, Consumer<ExtendedPreparedStatement, E2> setUpsertArguments) throws SQLException, E1, E2 { // SQLUniqueConstraintViolationException can occur
        while (true) { // Retry in case of SQLRecoverableException
            try {
                try (ExtendedConnection connection = getConnection()) {

                    // Check if already exists
                    boolean rowExists;
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(selectSql)) {
                        rowExists = matchingRow.test(statement);
                    }
                    if (rowExists) return;

                    // Try insert row
                    try {
                        try (ExtendedPreparedStatement statement = connection.prepareStatement(upsertSql)) {
                            setUpsertArguments.accept(statement);
                            return;
                        }
                    } catch (SQLUniqueConstraintViolationException e) {
                        try (ExtendedPreparedStatement statement = connection.prepareStatement(selectSql)) {
                            rowExists = matchingRow.test(statement);
                        }
                        if (rowExists) return;
                        throw new SQLException("upsert error\n" + selectSql + '\n' + upsertSql);
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public void commit(String commitSql) throws SQLException {
        execute(connection -> connection.commit(commitSql));
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return Period.ANY_TIME;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getOpenConnectionCount() {
        return issuedConnections.size();
    }

    @Override
    public long getOldestOpenConnectionCreationTime() {
        long result = Long.MAX_VALUE;
        for (DefaultExtendedConnection c : issuedConnections)
            result = Math.min(result, c.issuedTime);
        if (result == Long.MAX_VALUE) return Long.MIN_VALUE;
        return result;
    }

    @Override
    public int getConnectionCount() {
        return connectionCount;
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    @Override
    public boolean isBlobInline() {
        return false;
    }

    public java.nio.charset.Charset getCharSet() {
        return charSet;
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public String getTypeName() {
        return url;
    }

    @Override
    public String getDatabaseProductVersion() {
        // If no version is known yet, opening a connection may reconnect and fill it. Embedded
        // databases never fill it, so null can be returned. SQLException is wrapped in
        // RuntimeException.
        if (databaseProductVersion != null) return databaseProductVersion;
        try (ExtendedConnection connection = getConnection()) {
            return databaseProductVersion;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasAtLeastVersion(int major, int minor) {
        if (databaseProductVersion == null && issuedConnection.get() == null)
            try {
                //noinspection EmptyTryBlock
                try (ExtendedConnection connection = getConnection()) {
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        if (databaseMajorVersion > major) return true;
        if (databaseMajorVersion < major) return false;
        return databaseMinorVersion >= minor;
    }

    protected void keepAlive(Connection connection) throws SQLException {
        // Runs SELECT 1 and rolls back in finally, so the probe leaves no transaction open even
        // when the query fails.
        try (Statement statement = connection.createStatement()) {
            //noinspection CodeBlock2Expr
            try (ResultSet resultSet = statement.executeQuery("SELECT 1")) {
                resultSet.next();
            }
        } finally {
            connection.rollback();
        }
    }

    public void setConnectionIssuedCheckDisabled(boolean connectionIssuedCheckDisabled) {
        // Turns off the one-connection-per-thread check in getConnection for every thread.
        this.connectionIssuedCheckDisabled = connectionIssuedCheckDisabled;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    protected boolean isRecoverableException(Exception e) {
        // Database-specific hook. Exceptions it accepts are turned into SQLRecoverableException by
        // rethrow, which makes the helper methods retry.
        return false;
    }

    /** SQLRecoverableExceptions, and the exceptions isRecoverableException accepts. */
    public boolean isRecoverableThrowable(Throwable t) {
        // Checks the type first; only Exceptions reach the hook, so an Error is never treated as
        // recoverable.
        return t instanceof SQLRecoverableException || (t instanceof Exception && isRecoverableException((Exception) t));
    }

    /**
     * Starts the connection monitor thread unless it already runs; initConnections starts it for
     * server databases, so a second call does nothing.
     */
    protected void startMonitorThread() {
        // Synchronizes on the thread object and checks the NEW state, so two callers cannot both
        // start the thread.
        synchronized (monitorThread) {
            if (monitorThread.getState() == Thread.State.NEW) monitorThread.start();
        }
    }

    protected boolean isFatalException(Exception e) {
        // Hook: rethrow turns accepted exceptions into Error, and isRestartPossible reports them
        // as ending the source.
        return false;
    }

    protected boolean isInterruptedException(Exception e) {
        // Hook: rethrow turns accepted exceptions into Interruption.
        return false;
    }

    /** True when the exception says the user name or password was refused; database specific. */
    protected boolean isUserPasswordException(SQLException e) {
        return false;
    }

    // (used by FewsHttpsProxyDataSource): login hooks; a subclass that overrides them
    // connects through createNativeConnectionWithLogin.

    /** Whether closing a native connection also closes its statements, so they need no close of their own. */
    protected boolean isNativeStatementAutomaticallyClosedOnNativeConnectionClose() {
        // Default false: closing a native connection is not assumed to close its statements.
        return false;
    }

    /** New credentials after a refused login; UserPassword.NONE when there are none (no dialog here). */
    protected UserPassword askForNewUserPassword(UserPassword userPassword, boolean secondTime) throws SQLException {
        // Default: no new credentials, so createNativeConnectionWithLogin gives up after a refused
        // login.
        return UserPassword.NONE;
    }

    /** A login failure that is no refused user name or password: an unknown host loses its cause, the rest is rethrown. */
    protected void handleNonUserPasswordLoginException(SQLException e) throws SQLException {
        // With this default every failure is thrown, either with its message alone when the
        // deepest cause is UnknownHostException, or as is. The retry in
        // createNativeConnectionWithLogin happens only for overrides that return normally.
        if (ExceptionUtils.getDeepestCause(e) instanceof java.net.UnknownHostException) throw new SQLException(e.getMessage());
        throw e;
    }

    /** Credentials renewed with the token of the last ones; UserPassword.NONE when that is not possible. */
    protected UserPassword refreshPasswordWithToken(UserPassword lastUserPassword) throws SQLException {
        // Default: no token refresh, so askForNewUserPassword is asked next.
        return UserPassword.NONE;
    }

    /**
     * Connects with the credentials of the UrlUserPassword. A refused login first tries a token
     * refresh, then asks for new credentials, and fails when neither gives any; other failures go
     * to handleNonUserPasswordLoginException, which may retry by returning.
     */
    protected Connection createNativeConnectionWithLogin(long timeoutMillis) throws SQLException {
        UserPassword userPassword = urlUserPassword.getUserPassword();
        boolean secondTime = false;
        while (true) {
            try {
                return createNativeConnection(timeoutMillis, userPassword);
            } catch (SQLException e) {
                if (!isUserPasswordException(e)) {
                    handleNonUserPasswordLoginException(e);
                    // Returning from the handler means: try the same credentials again.
                    continue;
                }
                UserPassword next = refreshPasswordWithToken(userPassword);
                // Token refresh is tried before asking for new credentials; secondTime tells
                // askForNewUserPassword that an earlier replacement was refused too.
                if (next == UserPassword.NONE) next = askForNewUserPassword(userPassword, secondTime);
                if (next == UserPassword.NONE) throw e;
                userPassword = next;
                secondTime = true;
            }
        }
    }

    protected boolean isUniqueConstraintViolation(SQLException e) {
        // Hook that rethrow uses to raise SQLUniqueConstraintViolationException, which the upsert
        // recheck relies on.
        return false;
    }

    protected boolean isForeignKeyConstraintViolation(SQLException e) {
        // Hook that rethrow uses to raise SQLForeignKeyConstraintViolationException.
        return false;
    }

    @Override
    public int getIssuedConnectionCount() {
        return issuedConnections.size();
    }

    @Deprecated
    public void applySynchManagerRepairAndDefragLocalDataStoreHack() {
        // Closes every issued wrapper, whichever thread holds it.
        for (DefaultExtendedConnection connection : issuedConnections)
            connection.close();
    }

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        // null means no server-side list; getInfoText then lists only this client's connections.
        return null;
    }

    @Override
    public boolean isReconnecting() {
        // True while any slot is marked dead, that is, waiting to be reconnected.
        for (final NativeConnection connection : connections)
            if (connection.dead) return true;
        return false;
    }

    public static void setTimeFactorForCurrentThread(int factor) {
        // Applies to connection acquisition timing on this thread; the value must not be 0,
        // because it is used as a divisor.
        TIME_FACTOR_PER_THREAD.set(factor);
    }

    @Override
    public long getConnectionAcquireNanos() {
        return connectionAcquireNanos.get();
    }

    @Override
    public long getConnectingToServerNanos() {
        return connectingToServerNanos.get();
    }

    public SpeedMonitor getReadMonitor() {
        return readMonitor;
    }

    @Override
    public double getAverageBytesPerSecondSince(long sinceMillis) {
        // Delegates to readMonitor, which the connections feed with bytes read.
        return readMonitor.getAverageBytesPerSecondSince(sinceMillis);
    }

    @Override
    public void resetAverageBytesPerSecond() {
        readMonitor.resetAverageBytesPerSecond();
    }

    @Override
    public long getTotalByteReadCount() {
        return readMonitor.getTotalByteCount();
    }

    private final AtomicLong totalReadFromBlobHandleNanos = new AtomicLong();

    @Override
    public long getTotalReadFromBlobHandleNanos() {
        return totalReadFromBlobHandleNanos.get();
    }

    /** Called by the readers of blobs by handle with the time a read took. */
    public void logReadFromBlobHandleNanos(long nanos) {
        // Accumulates into the total returned by getTotalReadFromBlobHandleNanos.
        totalReadFromBlobHandleNanos.addAndGet(nanos);
    }

    @Override
    public long getTotalQueryNanos() {
        return totalQueryNanos.get();
    }

    @Override
    public long getTotalQueryCount() {
        return totalQueryCount.get();
    }

    @Override
    public long getTotalQueryRowCount() {
        return totalQueryRowCount.get();
    }

    @Override
    public long getLogQueryMinimalExecutionMillis() {
        return logQueryMinimalExecutionMillis;
    }

    @Override
    public void setLogQueryMinimalExecutionMillis(long logQueryMinimalExecutionMillis) {
        this.logQueryMinimalExecutionMillis = logQueryMinimalExecutionMillis;
    }

    @Override
    public long getCurrentServerTime() throws SQLException {

        if (serverTime == null) throw new UnsupportedOperationException("serverTime not set");

        // If the current thread already has a connection, do not open another one
        if (issuedConnection.get() == null) {

            // Update server time, open a connection
            ServerTime serverTime = this.serverTime;
            //noinspection MethodReferenceUsedAsValue,Convert2MethodRef
            execute(connection -> serverTime.update(connection));
        }

        return serverTime.get();
    }

    @Override
    public long getTableModificationTime(String tableName) throws SQLException {
        if (tableModificationTimes == null)
            throw new UnsupportedOperationException("tableModificationTimeProvider not set");

        final DefaultExtendedConnection connection = this.issuedConnection.get();
        if (connection == null) // No connection on this thread, open one
            return tryExecute(x -> tableModificationTimes.getModificationTime(x, tableName));

        return tableModificationTimes.getModificationTime(connection, tableName);
    }

    long touchTableModificationTime(ExtendedConnection connection, String tableName) throws SQLException {
        // Returns Long.MIN_VALUE when there is no provider or no table name, the same value
        // closeConnection takes as "no table touched".
        if (tableModificationTimes == null) return Long.MIN_VALUE;
        if (tableName == null) return Long.MIN_VALUE;
        return tableModificationTimes.touchTableModificationTime(connection, tableName);
    }

    public void afterCommit(String tableName, long tableTouchedTransactionTime) throws SQLException {
        // Forwards a commit of the given table to the provider; without a provider or table name
        // it does nothing.
        if (tableModificationTimes == null) return;
        if (tableName == null) return;
        tableModificationTimes.afterCommit(tableName, tableTouchedTransactionTime);
    }

    @Override
    public long getToleranceMillis() {
        // Fixed tolerance of 15 minutes, that is, 900000 ms.
        return 15 * 60 * 1000L;
    }

    /**
     * Called per query with its duration and row count; the three totals are updated separately,
     * so a reader may see them briefly out of step.
     */
    public void logQueryNanos(long durationNanos, int rowCount) {
        totalQueryNanos.addAndGet(durationNanos);
        totalQueryRowCount.addAndGet(rowCount);
        totalQueryCount.incrementAndGet();
    }

    /**
     * Searches every open source for an open slot owned by the given thread with a running
     * statement, and returns the first one found with its parameters, or null.
     */
    public static String getRunningSqlWithParameters(Thread thread) {
        for (final DefaultExtendedDataSource dataSource : DATA_SOURCES) {
            for (final NativeConnection nativeConnection : dataSource.connections)
                if (nativeConnection.connection != ClosedConnection.INSTANCE && nativeConnection.thread == thread) {
                    final DefaultExtendedStatement runningStatement = nativeConnection.runningStatement;
                    if (runningStatement != null) return runningStatement.getSqlWithParameters();
                }
        }
        return null;
    }

    @Override
    public void logInfo() {
        if (log.isInfoEnabled()) log.info(getInfoText());
    }

    @SuppressWarnings("Java8MapApi")
    private String getInfoText() {
        final List<String> data = new ArrayList<>();
        data.add(url);

        if (isEmbedded()) data.add("Connections");
        else data.add("Connections from this client");

        data.add("free " + getFreeConnectionCount());
        for (int i = 0; i < connections.length; i++)
            data.add((i + 1) + " : " + connections[i].toString(isEmbedded()));

        if (isEmbedded() || isReconnecting())
            return TextUtils.join(data, '\n');

        ServerConnectionInfos infos;
        try {
            infos = getServerConnectionsInfos();
        } catch (SQLException e) {
            return TextUtils.join(data, '\n');
        }
        if (infos == null)
            return TextUtils.join(data, '\n');


        data.add("All open connections");
        final int size = infos.size();
        for (int i = 0; i < size; i++)
            data.add((i + 1) + " : " + infos.get(i));

        return TextUtils.join(data, '\n');
    }

    /**
     * Counts background free slots, the free slots of every reservation, and 1 for the
     * event-dispatch slot whenever it exists, whether or not it is in use.
     */
    private int getFreeConnectionCount() {
        int result = backgroundFreeConnections.size();
        for (final Box<BlockingQueue<NativeConnection>, Integer> connections : perThreadFreeConnections.values())
            result += connections.getObject0().size();
        if (edtConnection != null) result++;
        return result;
    }

    @Override
    public String getIndexName(String table, boolean unique, String... columns) throws SQLException {
        final Box<String, Boolean> box = getIndexInfo(table).get(createArrayWrapper(columns));
        if (box == null) return null;
        if (box.getObject1() != unique) return null;
        return box.getObject0();
    }

    @Override
    public String[] getIndexNames(String table) throws SQLException {
        final Map<ArrayWrapper<String>, Box<String, Boolean>> indexInfo = getIndexInfo(table);
        List<String> result = new ArrayList<>();
        for (Box<String, Boolean> tripleBox : indexInfo.values())
            result.add(tripleBox.getObject0());
        return Clasz.strings.newArrayFrom(result);
    }

    /**
     * Normalizes a column list into a lookup key by upper-casing a copy and sorting it, so ["b",
     * "A"] becomes ["A", "B"]; the caller's array is left unchanged.
     */
    private static ArrayWrapper<String> createArrayWrapper(String[] columnNames) {
        final String[] copy = Clasz.strings.copyOfArray(columnNames);
        for (int i = 0; i < copy.length; i++)
            copy[i] = copy[i].toUpperCase();
        Arrays.sort(copy);

        return new ArrayWrapper<>(copy);
    }

    @Override
    public String[] getPrimaryKey(String tableName) throws SQLException {
        final String[] primaryKey = cachedPrimaryKeys.get(tableName.toUpperCase());
        if (primaryKey != null)
            return Clasz.strings.copyOfArray(primaryKey);

        // Assert table exists
        final String actualTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (actualTableName == null)
            throw new SQLException("Table " + tableName + " not found in '" + TextUtils.join(getTableNamesSet(), ',') + '\'');

        final DefaultExtendedConnection connection = issuedConnection.get();
        final String[] newPrimaryKey =
                connection == null // Preferable within current transaction if available
                        ? tryExecute(c -> readPrimaryKey(c, actualTableName))
                        : readPrimaryKey(connection, actualTableName);

        // putIfAbsent keeps the first stored result when two threads read at once; each caller
        // still returns the array it read.
        cachedPrimaryKeys.putIfAbsent(tableName.toUpperCase(), newPrimaryKey);
        return Clasz.strings.copyOfArray(newPrimaryKey);

    }

    /**
     * JDBC KEY_SEQ is 1-based and is shifted to a 0-based position. Rows already in key order are
     * returned as read. Otherwise, for example rows (B, 2), (A, 1) give positions [1, 0], so pk[1]
     * = B and pk[0] = A, giving [A, B].
     */
    private static String[] readPrimaryKey(Connection connection, String tableName) throws SQLException {
        final List<String> result = new ArrayList<>(10);
        final IntArrayList sequenceNumbers = new IntArrayList(10);

        DatabaseMetaData metaData = connection.getMetaData();
        long lastInterruptCheckNano = ThreadUtils.checkInterrupted();
        try (ResultSet rs = metaData.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
            while (rs.next()) {
                lastInterruptCheckNano = ThreadUtils.checkInterrupted(lastInterruptCheckNano);
                result.add(rs.getString("COLUMN_NAME"));
                sequenceNumbers.add(rs.getInt("KEY_SEQ") - 1);
            }
        }

        // Strings
        final String[] stringArray = Clasz.strings.newArrayFrom(result);

        // Sequence numbers
        final int[] intArray = sequenceNumbers.toArray();

        if (IntArrayUtils.isAscending(intArray)) return stringArray;

        // Sort on sequenceNumbers
        final String[] pk = Clasz.strings.newArray(result.size());
        for (int i = 0, n = intArray.length; i < n; i++) pk[intArray[i]] = stringArray[i];
        return pk;
    }

    @Override
    public Box<String, String[]> getForeignKey(String tableName, String... columnNames) throws SQLException {
        final Map<StringArrayWrapper, Box<String, String[]>> foreignKey = cachedForeignKeys.get(tableName.toUpperCase());

        // Construct arrayWrapper
        final String[] sortedColumnNames = Clasz.strings.copyOfArray(columnNames);
        StringArrayUtils.toUpperCase(sortedColumnNames);
        Arrays.sort(sortedColumnNames);
        final StringArrayWrapper arrayWrapper = new StringArrayWrapper(sortedColumnNames);

        // If we got a cache hit, done
        if (foreignKey != null)
            return foreignKey.get(arrayWrapper);

        // Assert table exists
        final String actualTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (actualTableName == null)
            throw new SQLException("Table " + tableName + " not found");

        // Read from metadata
        final DefaultExtendedConnection connection = issuedConnection.get();
        Map<String, TripleBox<List<String>, String, List<String>>> readForeignKey = connection == null // Preferable within current transaction if available
                ? tryExecute(c -> readImportedKeysMetaData(c, actualTableName))
                : readImportedKeysMetaData(connection, actualTableName);

        // Group in stringArrayWrapper
        Map<StringArrayWrapper, Box<String, String[]>> newForeignKey = getForeignKeyInfo(readForeignKey);

        // Store in cache
        cachedForeignKeys.putIfAbsent(tableName.toUpperCase(), newForeignKey);

        // Done
        return newForeignKey.get(arrayWrapper);

    }

    /**
     * Groups the imported-key rows by FK_NAME. The referenced table is taken from the first row of
     * each group, and the two column lists grow row by row in step with each other.
     */
    private static Map<String, TripleBox<List<String>, String, List<String>>> readImportedKeysMetaData(ExtendedConnection connection, String tableName) throws SQLException {
        final DatabaseMetaData metaData = connection.getMetaData();
        long lastInterruptCheckTime = ThreadUtils.checkInterrupted();
        final Map<String, TripleBox<List<String>, String, List<String>>> readForeignKey = new HashMap<>(10);
        try (ResultSet rs = metaData.getImportedKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
            while (rs.next()) {
                lastInterruptCheckTime = ThreadUtils.checkInterrupted(lastInterruptCheckTime);
                final String fkName = rs.getString("FK_NAME");
                final String pkTableName = rs.getString("PKTABLE_NAME");
                final TripleBox<List<String>, String, List<String>> box = readForeignKey.computeIfAbsent(fkName, k
                        -> new TripleBox<>(new ArrayList<>(), pkTableName, new ArrayList<>()));

                //noinspection ConstantConditions
                box.getValue0().add(rs.getString("FKCOLUMN_NAME"));
                box.getValue2().add(rs.getString("PKCOLUMN_NAME"));
            }
        }
        return readForeignKey;
    }

    /**
     * Builds the lookup map. Two foreign keys on the same column set share a key, and the later
     * one overwrites the earlier in map order.
     */
    private static Map<StringArrayWrapper, Box<String, String[]>> getForeignKeyInfo(Map<String, TripleBox<List<String>, String, List<String>>> tripleBoxMap) {
        final Map<StringArrayWrapper, Box<String, String[]>> result = new HashMap<>();
        for (final TripleBox<List<String>, String, List<String>> box : tripleBoxMap.values()) {
            final String[] fkColumnNamesSorted = Clasz.strings.newArrayFrom(box.getValue0());
            StringArrayUtils.toUpperCase(fkColumnNamesSorted);
            Arrays.sort(fkColumnNamesSorted);

            final String pkTableName = box.getValue1();
            final String[] pkColumnNamesUnsorted = Clasz.strings.newArrayFrom(box.getValue2());

            result.put(new StringArrayWrapper(fkColumnNamesSorted), new Box<>(pkTableName, pkColumnNamesUnsorted));
        }
        return result;
    }

    @Override
    public String getCanonicalTableName(final String tableName) throws SQLException {
        return getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
    }

    @Override
    public boolean tableExists(String name) throws SQLException {
        return getTableNamesSet().get(TextUtils.hash32IgnoreCase(name), name, String::equalsIgnoreCase) != null;
    }

    @Override
    public MemoryResultSetMetaData getTableMetaData(String tableName) throws SQLException {
        final DefaultExtendedConnection connection = issuedConnection.get(); // Use the current transaction if available
        //noinspection CodeBlock2Expr
        if (connection != null)
            return connection.tryExecute("SELECT * FROM " + tableName + " WHERE 1=2", statement -> statement.getMetaData());
        return tryExecute("SELECT * FROM " + tableName + " WHERE 1=2", statement -> statement.getMetaData());
    }

    // Maps sorted column names to index name and unique flag
    private Map<ArrayWrapper<String>, Box<String, Boolean>> getIndexInfo(String tableName) throws SQLException {
        final Map<ArrayWrapper<String>, Box<String, Boolean>> cached = cachedIndexInfo.get(tableName.toUpperCase());
        // A cache hit returns the shared map itself, not a copy.
        if (cached != null) return cached;

        final String actualTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (actualTableName == null)
            throw new SQLException("Table " + tableName + " not found");

        final DefaultExtendedConnection connection = issuedConnection.get();
        final Map<ArrayWrapper<String>, Box<String, Boolean>> loaded = connection == null // Use the current transaction if available
                ? tryExecute(c -> readIndexInfo(actualTableName, c))
                : readIndexInfo(actualTableName, connection);

        // When two threads load at once, the first stored map stays cached, but this caller still
        // returns the map it built.
        cachedIndexInfo.putIfAbsent(tableName.toUpperCase(), loaded);

        return loaded;
    }

    /**
     * Requests every index, not only unique ones, with approximate statistics allowed. The rows
     * are grouped into a sorted column set per index name. When CollectionUtils.extend reports a
     * DuplicateException for a column set already present, the error is logged and the loop goes
     * on.
     */
    private Map<ArrayWrapper<String>, Box<String, Boolean>> readIndexInfo(String tableName, Connection connection) throws SQLException {
        final DatabaseMetaData metaData = connection.getMetaData();

        final Map<String, TreeSet<String>> tmpIndex = new HashMap<>();
        final Set<String> uniqueIndexes = new HashSet<>();

        //noinspection CodeBlock2Expr
        try (ResultSet rs = metaData.getIndexInfo(connection.getCatalog(), connection.getSchema(), tableName, false, true)) {
            while (rs.next())
                readIndexMetaDataRow(rs, tmpIndex, uniqueIndexes);
        }

        // Create cache
        final Map<ArrayWrapper<String>, Box<String, Boolean>> newLoadedIndex = new HashMap<>();
        for (Map.Entry<String, TreeSet<String>> entry : tmpIndex.entrySet()) {
            final TreeSet<String> columns = entry.getValue();
            final String key = entry.getKey();
            try {
                CollectionUtils.extend(newLoadedIndex,
                        // Sorted array without duplicate elements (TreeSet)
                        new ArrayWrapper<>(Clasz.strings.newArrayFrom(columns)),
                        new Box<>(key, uniqueIndexes.contains(key)));
            } catch (DuplicateException e) {
                log.error("Duplicate index for table " + tableName + " on the same columns " + key + " AND " + e.getExistingValue());
            }
        }
        return newLoadedIndex;
    }

    /**
     * The column positions follow DatabaseMetaData.getIndexInfo: 9 is COLUMN_NAME, 6 is INDEX_NAME
     * and 4 is NON_UNIQUE. Rows without a column name, column names containing '$', rows without
     * an index name and system indexes are skipped.
     */
    private void readIndexMetaDataRow(ResultSet rs, Map<String, TreeSet<String>> tmpIndex, Set<String> uniqueIndexes) throws SQLException {

        // COLUMN_NAME
        final String columnName = rs.getString(9);
        if (columnName == null) return; // Statistic column

        // Skip column names containing '$'
        if (columnName.indexOf('$') != -1) return;

        // INDEX_NAME
        final String indexName = rs.getString(6);
        if (indexName == null) return;
        if (isSystemIndex(indexName)) return;

        TreeSet<String> t = tmpIndex.get(indexName);
        if (t == null) {
            t = new TreeSet<>();
            CollectionUtils.extend(tmpIndex, indexName, t);
        }
        t.add(columnName.toUpperCase());

        // Add unique index name
        boolean unique;
        try {
            // Unique means NON_UNIQUE is false. Drivers that cannot read it as a boolean are read
            // as a string, where only "F" counts as unique.
            unique = !rs.getBoolean(4); // NON_UNIQUE
        } catch (SQLException e) {
            unique = "F".equals(rs.getString(4)); // NON_UNIQUE, fallback when getBoolean() is not supported
        }
        if (unique) uniqueIndexes.add(indexName);
    }

    protected boolean isSystemIndex(@SuppressWarnings("UnusedParameters") String indexName) {
        // Hook for subclasses to hide database-generated indexes from index lookups.
        return false;
    }

    /**
     * Built lazily, within this thread's transaction when it holds a connection. Two threads
     * building at once both succeed, and the later assignment wins.
     */
    private ReadOnlyHashSet<String> getTableNamesSet() throws SQLException {
        ReadOnlyHashSet<String> result = cachedTableNamesSet;
        if (result != null)
            return result;

        final DefaultExtendedConnection connection = issuedConnection.get();
        final String[] tableNames = connection == null // Use the current transaction if available
                ? tryExecute(SqlUtils::getTableNames)
                : SqlUtils.getTableNames(connection);
        result = new ReadOnlyHashSet<>(tableNames, TextUtils::hash32IgnoreCase);

        cachedTableNamesSet = result;

        return result;

    }

    /**
     * Forgets the table list and the prepared statements of every slot, and tells the provider
     * that a table was created.
     */
    void afterTableAltered(String tableName) {
        cachedTableNamesSet = null;
        ObjectArrayUtils.forEach(connections, NativeConnection::clearPreparedStatementPool);
        if (tableModificationTimes != null)
            tableModificationTimes.afterTableCreated(tableName);
    }

    @SuppressWarnings("MethodMayBeStatic")
    public void clearMetaDataCache() {
        cachedTableNamesSet = null;
        cachedPrimaryKeys.clear();
        cachedIndexInfo.clear();
        cachedForeignKeys.clear();
        if (tableModificationTimes != null)
            tableModificationTimes.reset();
    }

    @Override
    public void refreshTableModificationTimesNow() throws SQLException {
        if (tableModificationTimes == null)
            throw new UnsupportedOperationException("tableModificationTimeProvider not set");

        tableModificationTimes.invalidate();
        // Opening a connection refreshes the invalidated modification times
        execute(connection -> {
        });
    }

    /**
     * Throws an Error, not an SQLException, together with the stack of the code that closed the
     * source.
     */
    protected void ensureOpen() {
        if (closedByStackTraceElements == null)
            return;

        throw new Error("dataSource is closed " + this + " by\n" + TextUtils.join(closedByStackTraceElements));
    }

    /**
     * Always throws, so callers can write throw rethrow(...). Order: AbstractMethodError becomes a
     * feature-not-supported exception; other Errors pass through; interruption becomes
     * Interruption; recoverable and fatal exceptions are sorted; constraint violations get their
     * own types. An SQLException whose message already contains the SQL is rethrown as is.
     * Anything else is wrapped with ":" and the SQL appended, which is ":null" when sql is null.
     */
    protected SQLException rethrow(Throwable e, String sql) throws SQLException {
        if (e instanceof AbstractMethodError)
            throw new SQLFeatureNotSupportedException(e.getMessage(), e);

        // Errors
        if (e instanceof Error) throw (Error) e;

        // Thread.interrupted() also clears the thread's interrupt flag while turning it into an
        // Interruption.
        if (Thread.interrupted()) throw new Interruption();
        if (ExceptionUtils.isInterruption(ExceptionUtils.getDeepestCause(e))) throw new Interruption();
        if (isInterruptedException((Exception) e)) throw new Interruption();
        if (e instanceof SQLRecoverableException) throw (SQLRecoverableException) e;
        if (isFatalException((Exception) e)) throw new Error(e.getMessage(), e);

        if (isRecoverableException((Exception) e)) // Expected on outage of server
            throw new SQLRecoverableException(e);

        // Catch uniqueConstraintViolation
        if (e instanceof SQLException && isUniqueConstraintViolation((SQLException) e))
            throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(e) + ':' + sql, e);

        // Catch foreignKeyConstraintViolation
        if (e instanceof SQLException && isForeignKeyConstraintViolation((SQLException) e))
            throw new SQLForeignKeyConstraintViolationException(ExceptionUtils.getMessage(e) + ':' + sql, e);

        if (e instanceof SQLException && sql != null && e.getMessage() != null && e.getMessage().contains(sql))
            throw (SQLException) e;

        throw new SQLException(ExceptionUtils.getMessage(e) + ':' + sql, e);
    }

    // ---- For the embedded layers (hsqldb), which give url
    // and credentials as one UrlUserPassword and open connections with createNativeConnection(long, UserPassword)

    /**
     * Url and credentials of a data source made by the UrlUserPassword constructor; null for one
     * made with url, user and password.
     */
    protected UrlUserPassword urlUserPassword = null;

    /**
     * A data source of the url and credentials of a UrlUserPassword. overrulingSqlTypes and
     * allowCredentialsPopup are not used: callers pass TriFunction.NULL and false.
     */
    public DefaultExtendedDataSource(Driver driver, UrlUserPassword urlUserPassword, String applicationName,
            BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor,
            TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes,
            String databaseTypeName, ServerTime serverTime, TableModificationTimes tableModificationTimes, int connectionCount,
            boolean allowEventDispatchThreadConnection, boolean allowCredentialsPopup, ExtendedDataSource local) throws SQLException {
        // The url, user and password are also passed to the main constructor, so info holds them,
        // but createNativeConnection(long) then connects through the UserPassword overload
        // instead.
        this(driver, urlUserPassword.getUrl(), urlUserPassword.getUserPassword().getUser(), urlUserPassword.getUserPassword().getPassword(),
                applicationName, sqlPreprocessor, databaseTypeName, serverTime, tableModificationTimes, connectionCount,
                allowEventDispatchThreadConnection, local);
        // Assigned only after the main constructor has returned; nothing in that constructor reads
        // the field.
        this.urlUserPassword = urlUserPassword;
    }

    /**
     * Opens a native connection with these credentials (createNativeConnection(long) comes here
     * for a data source made with a UrlUserPassword).
     */
    protected Connection createNativeConnection(long timeoutMillis, UserPassword userPassword) throws SQLException {
        // Builds the connect properties from userPassword alone; the info properties are not used
        // on this path.
        final Properties properties = new Properties();
        userPassword.addTo(properties);
        return driver.connect(url, properties);
    }
}
