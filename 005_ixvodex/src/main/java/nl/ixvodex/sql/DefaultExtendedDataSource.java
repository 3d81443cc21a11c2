package nl.ixvodex.sql;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.String.format;
import static java.lang.Thread.currentThread;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.Clasz.ints;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.CollectionUtils.replace;
import static nl.ixvodex.util.ExceptionUtils.getDeepestCause;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.newBufferedOutputStream;
import static nl.ixvodex.util.FileUtils.readBytes;
import static nl.ixvodex.util.FileUtils.writeBytes;
import static nl.ixvodex.util.IntArrayUtils.isAscending;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.indexOfReference;
import static nl.ixvodex.util.ObjectUtils.ignoreCloseable;
import static nl.ixvodex.util.StringArrayUtils.toUpperCase;
import static nl.ixvodex.util.SystemUtils.protectUserSecret;
import static nl.ixvodex.util.SystemUtils.unprotectUserSecret;
import static nl.ixvodex.util.TextUtils.getFirstLine;
import static nl.ixvodex.util.TextUtils.hash32IgnoreCase;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.split;
import static nl.ixvodex.util.TextUtils.trimToNull;
import static nl.ixvodex.util.ThreadUtils.acquire;
import static nl.ixvodex.util.ThreadUtils.checkInterrupted;
import static nl.ixvodex.util.ThreadUtils.interrupt;
import static nl.ixvodex.util.ThreadUtils.isEventDispatchThread;
import static nl.ixvodex.util.ThreadUtils.isInterrupted;
import static nl.ixvodex.util.ThreadUtils.poll;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.take;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;
import static nl.ixvodex.util.Timeout.INFINITE;
import static nl.ixvodex.util.Timeout.start;
import static nl.ixvodex.util.ZipUtils.unzipFiles;
import static nl.ixvodex.util.ZipUtils.zipFiles;
import static nl.ixvodex.util.swing.SwingUtils.alignHorizontal;

/**
 * Abstract base for a database-specific data source. The protected hooks (isEmbedded,
 * isUserPasswordException, isFatalException, isAutoGeneratedIndex, isSystemIndex,
 * repairCompactAndDefragImp, getServerConnectionsInfos and others) return the most permissive or
 * empty default here, so behaviour such as credential re-prompting or fatal-error detection only
 * happens when a subclass overrides them.
 */
public abstract class DefaultExtendedDataSource implements ExtendedDataSource {

    public static final Clasz<DefaultExtendedDataSource> clasz = Clasz.get(DefaultExtendedDataSource.class);

    /**
     * Every instance's monitor thread is created in this shared group, so all of them can be found
     * or stopped together.
     */
    public static final ExtendedThreadGroup MONITOR_THREAD_GROUP = new ExtendedThreadGroup("_DatabaseConnectionMonitors");

    private static final Logger log = LogManager.getLogger();

    /**
     * Set while a login attempt has failed and its handling (for example a credentials dialog) is
     * still in progress. waitMaxTenSecondsForFirstConnectionAttempt keeps waiting while it is
     * true, so time spent in a dialog does not count as a connect timeout.
     */
    private volatile boolean wait = false;
    /**
     * Set by close before the monitor thread is stopped. The monitor loop and keepConnectionsAlive
     * check it so that failures caused by shutting down end the loop quietly instead of being
     * recorded as connection errors.
     */
    private volatile boolean closing = false;
    /**
     * Serializes connection creation when a credentials popup is allowed, so only one thread
     * prompts or reads the stored credentials at a time. cancelInterruptedStatements leaves
     * statements alone while any thread holds it.
     */
    private final AutoLock lock = new AutoLock();

    /**
     * Registry of data sources used by getOpenDataSources and getRunningSqlWithParameters. close
     * removes this instance in its finally block.
     */
    protected static final Set<DefaultExtendedDataSource> DATA_SOURCES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final long identityKey = IdentityKey.next();
    /**
     * Held for the whole of repairCompactAndDefrag, backup and restore. getConnection and close
     * acquire and release it at once only to wait until such an operation has finished.
     */
    private final AutoLock repairCompactAndDefragLock = new AutoLock();
    /**
     * Only one native connection is (re)created at a time across the pool. A caller that cannot
     * get it within its timeout gets an SQLTimeOutException from reconnectNativeConnection.
     */
    private final AutoLock reconnectLock = new AutoLock();
    /**
     * Fair lock, so threads that take from the background queue are served in arrival order.
     * allocateConnectionsToCurrentThread holds it while it takes several connections, so single
     * takers cannot grab connections halfway through a bulk allocation.
     */
    private final AutoLock dispatchFairLock = new AutoLock(true);

    /**
     * Total time spent waiting for connections, each wait divided by
     * ThreadUtils.getParallelThreadCount() before being added.
     */
    private final AtomicLong connectionAcquireNanos = new AtomicLong(0);

    /**
     * Defaults to this instance when the constructor gets null; getLocal returns it.
     */
    private final ExtendedDataSource local;

    /**
     * Read once per instance from the system property; when true, unclosed and idle connection
     * errors include the stack trace of the code that opened the connection.
     */
    protected final boolean logUnclosedConnectionStackTrace = System.getProperty("extendedDataSource.logUnclosedConnectionStackTrace", "false").equalsIgnoreCase("true");

    /**
     * Fixed size equal to connectionCount and indexed like NativeConnection.index. initConnections
     * fills it, and the event dispatch thread connection, when present, takes the last slot.
     */
    protected final NativeConnection[] connections;
    /**
     * Background connections that are not locked and not allocated to any thread.
     * getBackgroundConnection takes from it, and closeConnection and the failure paths put
     * connections back.
     */
    protected final BlockingQueue<NativeConnection> backgroundFreeConnections = new LinkedBlockingDeque<>();
    /**
     * One entry per thread that called allocateConnectionsToCurrentThread. Value0 is that thread's
     * private free queue, value1 the number allocated, value2 the exclusive flag, and value3 the
     * reason text used in messages.
     */
    protected final ConcurrentHashMap<Thread, QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String>> perThreadFreeConnections = new ConcurrentHashMap<>();
    /**
     * Wrappers currently handed out and not yet closed. repair, backup and restore poll until it
     * is empty, and close force-closes what is left.
     */
    protected final Set<DefaultExtendedConnection> issuedConnections = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * When set for a thread, getConnection() waits at most this many milliseconds and throws
     * instead of returning null. Such threads also get priority over untimed background callers.
     */
    private final ThreadLocal<Long> sqlTimeOutExceptionMillisThreadLocal = new ThreadLocal<>();

    private final Listeners<Thread> beforeGetConnectionListeners = new Listeners<>();
    private final Listeners<Thread> beforeCommitListeners = new Listeners<>();
    private final Listeners<Thread> queryFinishedListeners = new Listeners<>();

    /**
     * Actions queued by executeLater. The next getConnection on an ordinary thread runs them
     * before returning the connection.
     */
    private final ConcurrentLinkedQueue<Consumer<ExtendedConnection, Exception>> doLaterExecutes = new ConcurrentLinkedQueue<>();

    /**
     * Token from SystemUtils.onAutoCloseableOpen; close hands it back to
     * SystemUtils.onAutoCloseableClose.
     */
    private final long handle;

    /**
     * Connection bound to the event dispatch thread. It is never placed in a free queue, and close
     * sets this to null.
     */
    protected volatile NativeConnection edtConnection = null;
    protected final Driver driverInstance;

    protected final String applicationName;
    protected final UrlUserPassword urlUserPassword;
    private final String databaseTypeName;
    private final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor;
    private final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes;
    /**
     * Non-null once close has run, holding the stack of the closing thread. ensureOpen throws an
     * Error that shows this stack.
     */
    protected volatile StackTraceElement[] closedByStackTraceElements = null;

    protected Charset charSet = null;
    protected boolean readOnly = false;
    protected final ServerTime serverTime;
    private final TableModificationTimes tableModificationTimes;

    /**
     * Long.MIN_VALUE means no connect attempt is currently failing. Otherwise it holds the
     * wall-clock time when the current attempt began; getRequiredSleepMillis derives the retry
     * back-off from it, and a successful connect resets it.
     */
    private final AtomicLong recoverableExceptionTime = new AtomicLong(Long.MIN_VALUE);

    private final int connectionCount;
    protected final boolean allowEventDispatchThreadConnection;
    private final boolean allowCredentialsPopup;

    /**
     * The connection the current thread holds, used to enforce one connection per thread. The
     * metadata and server-time methods reuse it, because calling getConnection again on the same
     * thread would throw.
     */
    private final ThreadLocal<DefaultExtendedConnection> issuedConnection = new ThreadLocal<>();

    private final ElapsedTime elapsedTime = ElapsedTime.start();

    /**
     * Plain field, not volatile; when true, getConnection skips the one-connection-per-thread
     * check.
     */
    private boolean connectionIssuedCheckDisabled = false;
    /**
     * Becomes true after the first successful physical connect and stays true. It selects the
     * longer connect timeout in newNativeConnection and lets testConnection return early.
     */
    protected volatile boolean oneNativeConnectionSuccessfullyCreated = false;

    /**
     * Starts with no permits. It is released once when the first connection succeeds and once when
     * the first connection error is recorded, which wakes threads waiting in
     * waitMaxTenSecondsForFirstConnectionAttempt.
     */
    private final Semaphore testConnectionSemaphore = new Semaphore(0);

    protected volatile String databaseProductVersion = null;
    private volatile int databaseMajorVersion = 0;
    private volatile int databaseMinorVersion = 0;

    private final SpeedMonitor readMonitor = new SpeedMonitor(10000);
    private final SpeedMonitor writeMonitor = new SpeedMonitor(10000);
    private final AtomicLong connectingToServerNanos = new AtomicLong();
    private final AtomicLong totalQueryNanos = new AtomicLong();
    private final AtomicLong totalQueryCount = new AtomicLong();
    private final AtomicLong totalQueryRowCount = new AtomicLong();
    private final AtomicLong totalReadFromBlobHandleNanos = new AtomicLong();

    private volatile long logQueryMinimalExecutionMillis = Long.MAX_VALUE;

    private volatile boolean repairCompactAndDefragRunning = false;

    /**
     * Index cache keyed by upper-cased table name. Each table maps a sorted, upper-cased column
     * list to the index name and whether the index is unique.
     */
    private final ConcurrentHashMap<String, Map<UnmodifiableList<String>, Box<String, Boolean>>> cachedIndexInfo = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String[]> cachedPrimaryKeys = new ConcurrentHashMap<>();
    /**
     * Foreign key cache keyed by upper-cased table name. Each table maps a sorted, upper-cased
     * list of foreign key columns to the referenced table and its columns.
     */
    private final ConcurrentHashMap<String, Map<UnmodifiableList<String>, Box<String, String[]>>> cachedForeignKeys = new ConcurrentHashMap<>();
    /**
     * Case-insensitive set of table names, or null when it must be reloaded; afterTableAltered,
     * clearMetaDataCache and restore reset it.
     */
    private volatile ReadOnlyHashSet<String> cachedTableNamesSet = null;

    /**
     * Dialog shown while the event dispatch thread waits for its connection; closeProgressMonitor
     * closes it from the monitor thread once that connection is healthy.
     */
    private volatile ProgressMonitorPlus progressMonitor = null;

    /**
     * Last connection failure seen by the monitor or by connect and reconnect attempts.
     * getConnection rethrows it once fatalExceptionOccurred is set, and testConnection reports it.
     */
    private volatile Throwable connectionException = null;
    /**
     * Once true, every getConnection fails. It is set by an unexpected monitor thread failure and
     * by cancelling the credentials dialog; in the dialog case connectionException may be null,
     * which getConnection reports as a cancelled login.
     */
    private volatile boolean fatalExceptionOccurred = false;

    /**
     * Number of threads currently inside a timed getConnection(). The first thread in takes the
     * single permit of sqlTimeOutExceptionSleepSemaphore and the last one out returns it. While
     * the counter is above zero, untimed background callers give back any connection they obtain
     * and block on that semaphore.
     */
    private final AtomicInteger sqlTimeOutExceptionThreadCounter = new AtomicInteger();
    private final Semaphore sqlTimeOutExceptionSleepSemaphore = new Semaphore(1);
    /**
     * The monitor loop sleeps up to one second on this semaphore; lockEdtConnectionWithProgressBar
     * releases it to start the next pass at once.
     */
    private final Semaphore monitorConnectionsSleepSemaphore = new Semaphore(0);
    /**
     * Non-null only while the event dispatch thread waits for a monitor pass; the monitor releases
     * it at the end of each pass.
     */
    private volatile Semaphore testEdtConnectionSleepSemaphore = null;

    private volatile boolean monitorThreadStarted = false;

    /**
     * Upper bound on connections all threads together may hold through
     * allocateConnectionsToCurrentThread; threadAllocatedConnectionsSemaphore holds that many
     * permits.
     */
    private final int maxThreadAllocatedConnectionsCount;
    private final Semaphore threadAllocatedConnectionsSemaphore;

    private final Thread monitorThread;

    /**
     * Monitor thread body. Each pass pings or repairs idle connections, cancels statements of
     * interrupted threads and logs idle connections, then sleeps up to one second or until woken.
     */
    private void monitorConnectionsRunnable() {

        while (!currentThread().isInterrupted()) {
            try {
                keepConnectionsAlive();
                cancelInterruptedStatements();
                logErrorsForIdleConnections();
                // Read into a local because the event dispatch thread sets the field back to null
                // in its finally block, which could happen between the check and the release.
                final Semaphore testEdtConnectionSleepSemaphore = this.testEdtConnectionSleepSemaphore;
                if (testEdtConnectionSleepSemaphore != null)
                    testEdtConnectionSleepSemaphore.release();
                tryAcquire(monitorConnectionsSleepSemaphore, start(1000));
            } catch (Throwable ex) {
                // Interruption and ThreadDeath are how the thread is stopped, so the loop ends
                // without recording anything.
                if (ex instanceof Interruption || ex instanceof ThreadDeath) return;
                final boolean closing = this.closing;
                if (closing) return;
                // Any other failure ends monitoring for good. It wakes testConnection on the first
                // error and sets fatalExceptionOccurred, so later getConnection calls rethrow this
                // exception.
                final boolean firstException = connectionException == null;
                connectionException = ex;
                if (firstException) testConnectionSemaphore.release();
                fatalExceptionOccurred = true;
                log.error(ex);
                return;
            }
        }
    }

    /**
     * Returns true unless a recorded monitor or login failure is an Exception that
     * isFatalException classifies as fatal; only in that case is the handler called, and the
     * result is then false. Errors, OutOfMemoryError and Interruption count as restartable.
     */
    @Override
    public boolean isRestartPossible(Consumer<Throwable, RuntimeException> fatalExceptionHandler) {
        if (!fatalExceptionOccurred || connectionException == null) return true;
        if ((connectionException instanceof OutOfMemoryError) || (connectionException instanceof Interruption)) return true;
        if (!(connectionException instanceof Exception)) return true;
        final boolean fatalException = isFatalException((Exception) connectionException);
        if (fatalException) fatalExceptionHandler.accept(connectionException);
        return !fatalException;
    }

    public static DefaultExtendedDataSource[] getOpenDataSources() {
        return clasz.newArrayFrom(DATA_SOURCES);
    }

    /**
     * Validates and stores the configuration but opens no connections. A single connection with an
     * event dispatch thread connection is rejected, because that one connection would be reserved
     * for the dispatch thread and none would remain for background work. The monitor thread is
     * created here but only started by startMonitorThread.
     */
    public DefaultExtendedDataSource(Driver driverInstance, UrlUserPassword urlUserPassword, String applicationName,
            BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor, TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes,
            String databaseTypeName, ServerTime serverTime, TableModificationTimes tableModificationTimes, int connectionCount,
            boolean allowEventDispatchThreadConnection, boolean allowCredentialsPopup, ExtendedDataSource local) throws SQLException {

        require.notNull(urlUserPassword).notNull(sqlPreprocessor).notNull(overrulingSqlTypes).notNull(databaseTypeName)
                .nullable(serverTime).nullable(tableModificationTimes).min(1, connectionCount)
                .not(connectionCount == 1 && allowEventDispatchThreadConnection);

        // The driver must accept the URL; the message uses the class name with
        // "ExtendedDataSource" removed as the database type.
        if (!driverInstance.acceptsURL(urlUserPassword.getUrl()))
            throw new SQLException(urlUserPassword.getLabelOrUrl() + " is not a valid url for " + getClass().getSimpleName().replace("ExtendedDataSource", ""));

        this.driverInstance = driverInstance;
        this.urlUserPassword = urlUserPassword;
        this.sqlPreprocessor = sqlPreprocessor;
        this.overrulingSqlTypes = overrulingSqlTypes;
        this.applicationName = applicationName;
        this.databaseTypeName = databaseTypeName;
        this.connectionCount = connectionCount;
        this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
        this.allowCredentialsPopup = allowCredentialsPopup;
        connections = new NativeConnection[connectionCount];
        handle = SystemUtils.onAutoCloseableOpen(this);

        this.serverTime = serverTime;
        this.tableModificationTimes = tableModificationTimes;
        this.local = ObjectUtils.defaultIfNull(local, this);

        monitorThread = ThreadUtils.newThread(MONITOR_THREAD_GROUP, this::monitorConnectionsRunnable,
                "_Monitor database connections for " + this.applicationName);
        monitorThread.setPriority(Thread.MAX_PRIORITY);
        // Reserves at least one connection for unallocated background use. For example, with
        // connectionCount 5 and an event dispatch thread connection there are 4 background
        // connections and at most 3 can be allocated. With connectionCount 2 the max(1, …) still
        // allows 1, which is the only background connection.
        maxThreadAllocatedConnectionsCount = Math.max(1, allowEventDispatchThreadConnection ? connectionCount - 2 : connectionCount - 1);
        threadAllocatedConnectionsSemaphore = new Semaphore(maxThreadAllocatedConnectionsCount);
    }

    /**
     * Creates the NativeConnection objects and fills the free queue; it must run once, before any
     * getConnection, while the queues are still empty as the asserts check. Background connections
     * get a 24-hour query timeout. The optional dispatch thread connection gets 15 seconds and
     * takes the last array slot.
     */
    protected void initConnections() {
        final int connectionCount = this.allowEventDispatchThreadConnection ? this.connectionCount - 1 : this.connectionCount;
        assert backgroundFreeConnections.isEmpty();
        assert issuedConnections.isEmpty();

        // Init background connections
        for (int i = 0; i < connectionCount; i++) {
            final NativeConnection nativeConnection = new NativeConnection(i);
            nativeConnection.queryTimeoutMillis = 24 * 60 * 60 * 1000;
            nativeConnection.freeConnections = backgroundFreeConnections;
            nativeConnection.thread = null;
            backgroundFreeConnections.add(nativeConnection);
            connections[i] = nativeConnection;
        }

        // Init Edt connection
        if (!this.allowEventDispatchThreadConnection) return;
        final NativeConnection nativeConnection = new NativeConnection(connectionCount);
        nativeConnection.queryTimeoutMillis = 15 * 1000;
        nativeConnection.freeConnections = backgroundFreeConnections;
        nativeConnection.thread = SystemUtils.getEventDispatchThread();
        nativeConnection.allocatedToThreadForReason = "Event Dispatch Thread";
        connections[connectionCount] = nativeConnection;
        // The dispatch thread connection ends up with no free queue; getConnection's failure path
        // and closeConnection compare against edtConnection and never enqueue it.
        nativeConnection.freeConnections = null;
        edtConnection = nativeConnection;
    }

    /**
     * Must be called after initConnections; testConnection refuses to run before this.
     */
    protected void startMonitorThread() {
        monitorThreadStarted = true;
        monitorThread.start();
    }

    protected boolean isMonitorThreadStarted() {
        return monitorThreadStarted;
    }

    /**
     * Waits for the first physical connection. It returns as soon as one succeeded, rethrows a
     * cancelled login unchanged, and wraps any other recorded failure. If neither happened within
     * the wait, it throws a timeout whose wording assumes an https proxy when the URL contains
     * "http" and a plain TCP/IP server otherwise. Embedded sources return immediately.
     */
    @Override
    public void testConnection() throws SQLException {
        if (isEmbedded()) return;
        if (!monitorThreadStarted) throw new IllegalStateException("!monitorThreadStarted");
        ensureOpen();

        if (oneNativeConnectionSuccessfullyCreated) return;
        waitMaxTenSecondsForFirstConnectionAttempt();

        if (oneNativeConnectionSuccessfullyCreated) return;
        if (connectionException instanceof SQLLoginCanceledByUserException) throw (SQLLoginCanceledByUserException) connectionException;
        if (connectionException != null) throw new SQLException("Failed to connect to " + urlUserPassword.getLabelOrUrl()
                + "\n" + connectionException.getMessage(), connectionException);

        final boolean httpsProxy = urlUserPassword.getUrl().contains("http");
        final String type = httpsProxy ? "https proxy" : "database server";
        final String protocol = httpsProxy ? "https" : "TCP / IP";
        throw new SQLTimeOutException(format(
                "Timeout after %s while connecting to %s, Verify the connection url. Make sure that an instance " +
                        "of a %s is running on the host and accepting %s connections at the port. Make " +
                        "sure that %s connections to the port are not blocked by a firewall.",
                elapsedTime, urlUserPassword.getLabelOrUrl(), type, protocol, protocol));
    }

    /**
     * Waits until a first connection succeeds or fails. Each wait lasts up to 10 seconds on
     * testConnectionSemaphore, and the permit is released again so every other waiting thread also
     * wakes. The loop repeats while the wait flag is set, so a credentials dialog can take as long
     * as the user needs.
     */
    protected void waitMaxTenSecondsForFirstConnectionAttempt() {
        while (true) {
            if (oneNativeConnectionSuccessfullyCreated) return;
            if (connectionException != null) return;
            if (tryAcquire(testConnectionSemaphore, start(10000))) testConnectionSemaphore.release();
            if (wait) continue;
            break;
        }
    }

    //=============================================== Database Connection ===============================================

    @Override
    public ExtendedDataSource getLocal() {
        return local;
    }

    @Override
    public void setSqlTimeOutExceptionMillisForCurrentThread(long millis) {
        // Affects only later getConnection() calls on this thread; see
        // sqlTimeOutExceptionMillisThreadLocal.
        sqlTimeOutExceptionMillisThreadLocal.set(millis);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public void addBeforeGetConnectionListener(Object owner, Listener<Thread> listener) {
        beforeGetConnectionListeners.add(owner, listener);
    }

    public int removeBeforeGetConnectionListener(Object owner) {
        return beforeGetConnectionListeners.remove(owner);
    }

    @Override
    public void addBeforeCommitListener(Object owner, Listener<Thread> listener) {
        beforeCommitListeners.add(owner, listener);
    }

    public int removeBeforeCommitListener(Object owner) {
        return beforeCommitListeners.remove(owner);
    }

    @Override
    public void addQueryFinishedListener(Object owner, Listener<Thread> listener) {
        queryFinishedListeners.add(owner, listener);
    }

    public int removeQueryFinishedListener(Object owner) {
        return queryFinishedListeners.remove(owner);
    }

    /**
     * Without a per-thread timeout it waits without limit and may return null only when
     * interrupted waits are handled that way further down. With a timeout it joins the priority
     * gate described at sqlTimeOutExceptionThreadCounter and throws on timeout. For example, the
     * first of two timed threads takes the gate permit, and only when the second finishes does the
     * count drop to 0 and the permit return.
     */
    @Override
    public final DefaultExtendedConnection getConnection() throws SQLException {
        final Long sqlTimeOutExceptionMillis = this.sqlTimeOutExceptionMillisThreadLocal.get();
        if (sqlTimeOutExceptionMillis == null) {
            return getConnection(Thread.currentThread(), isEventDispatchThread(), Timeout.INFINITE, false);
        } else {
            if (sqlTimeOutExceptionThreadCounter.incrementAndGet() == 1) acquire(sqlTimeOutExceptionSleepSemaphore);
            try {
                return getConnection(Thread.currentThread(), isEventDispatchThread(), start(sqlTimeOutExceptionMillis), true);
            } finally {
                if (sqlTimeOutExceptionThreadCounter.decrementAndGet() == 0) sqlTimeOutExceptionSleepSemaphore.release();
            }
        }
    }

    /**
     * Delegates to getConnection(); its throws clause also names IORecoverableException, which the
     * retry loops below catch together with SQLRecoverableException.
     */
    private DefaultExtendedConnection getIORecoverableConnection() throws SQLException, IORecoverableException {
        return getConnection();
    }


    /**
     * Obtains a connection on behalf of a given thread; another thread may not claim the dispatch
     * thread's connection. The dispatch-thread path is taken only when the caller is that thread
     * itself, and this path waits as long as the given timeout without throwing on timeout.
     */
    @Override
    public final ExtendedConnection getConnection(Thread thread, Timeout timeout) throws SQLException {
        final Thread currentThread = currentThread();
        require.not(thread != currentThread && edtConnection != null && thread == edtConnection.thread);
        assert thread == currentThread || !thread.getName().startsWith("AWT-EventQueue");
        return getConnection(thread, thread == currentThread && isEventDispatchThread(), timeout, false);
    }

    /**
     * Common acquisition path: fire listeners, fail if closed or fatally broken, enforce one
     * connection per thread, and wait out repair/backup/restore for background threads. It then
     * obtains and registers the wrapper. Any failure after a native connection was locked undoes
     * the registration, unlocks the connection and puts it back on its queue.
     */
    private DefaultExtendedConnection getConnection(Thread thread, boolean edtThread, Timeout timeout, boolean throwFatalException) throws SQLException {
        beforeGetConnectionListeners.fire(thread);
        ensureOpen();
        if (fatalExceptionOccurred) {
            final Throwable fatalException = connectionException;
            // A fatal state with no recorded exception comes from the credentials dialog being
            // cancelled.
            if (fatalException == null) throw new SQLLoginCanceledByUserException("Login canceled by user: " + urlUserPassword.getLabelOrUrl());
            throw rethrow(fatalException, null, null);
        }

        // A thread that already holds an open connection gets an IllegalThreadStateException. The
        // message includes the opening stack when the per-connection stack trace was recorded.
        final DefaultExtendedConnection issuedConnection = ignoreCloseable(this.issuedConnection.get());
        if (issuedConnection != null && !connectionIssuedCheckDisabled) {
            final StackTraceElement[] closedByStrackTraceElements = issuedConnection.stackTrace;
            if (closedByStrackTraceElements != null)
                throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection. Connection not closed by:\n" + "at " + TextUtils.join(closedByStrackTraceElements, "\n  at "));
            else
                throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments, ");
        }

        // The dispatch thread must not wait for the repair lock, so it fails at once while a
        // repair, backup or restore runs. Background threads wait for it up to their timeout and
        // get null if it does not finish.
        if (edtThread) {
            if (!allowEventDispatchThreadConnection)
                throw new IllegalThreadStateException("Database connections on Swing Event Dispatch Thread are not allowed");
            if (repairCompactAndDefragRunning)
                throw new IllegalStateException("No connection available, repair, compact and defrag is running");
        } else if (!waitForRepairCompactAndDefragFinished(timeout))
            return null;

        final ElapsedTime elapsedTime = ElapsedTime.start();
        boolean finished = false;
        DefaultExtendedConnection dataBaseConnection = null;
        try {
            dataBaseConnection = privateGet(thread, edtThread, timeout, throwFatalException);
            if (dataBaseConnection == null)
                return null;
            final ThreadGroup threadGroup = currentThread().getThreadGroup();
            issuedConnections.add(dataBaseConnection);
            // Threads in the asynchronous stream groups are not bound to the thread-local and skip
            // the server time update and queued executeLater actions; the wrapper is still tracked
            // in issuedConnections.
            if (threadGroup != AsynchronousInputStream.THREAD_GROUP && threadGroup != AsynchronousOutputStream.THREAD_GROUP) {
                this.issuedConnection.set(dataBaseConnection);
                if (serverTime != null) serverTime.update(dataBaseConnection);
                doLaterExecutes(dataBaseConnection);
            }
            if (tableModificationTimes != null && !tableModificationTimes.isValid(dataBaseConnection))
                refreshTableModificationTimes(dataBaseConnection);
            finished = true;
            // The owning thread is recorded only after everything succeeded, so readers such as
            // getRunningSqlWithParameters see the real user.
            dataBaseConnection.nativeConnection.thread = thread;
            return dataBaseConnection;
        } finally {
            if (!finished) {
                this.issuedConnection.set(null);
                if (dataBaseConnection != null) {
                    issuedConnections.remove(dataBaseConnection);
                    if (dataBaseConnection.nativeConnection != edtConnection)
                        dataBaseConnection.nativeConnection.freeConnections.add(dataBaseConnection.nativeConnection);
                    dataBaseConnection.nativeConnection.unlock();
                }
            }
            // Time is divided by the parallel thread count before being added, so the total
            // approximates wall-clock waiting rather than the sum over all threads.
            final long nanos = elapsedTime.toNanos() / ThreadUtils.getParallelThreadCount();
            connectionAcquireNanos.addAndGet(nanos);
        }
    }

    private void refreshTableModificationTimes(ExtendedConnection dataBaseConnection) throws SQLException {
        tableModificationTimes.refresh(dataBaseConnection);
    }

    /**
     * Dispatch thread → its reserved connection; a thread with allocated connections → its private
     * queue; any other thread → the shared background queue.
     */
    private DefaultExtendedConnection privateGet(Thread thread, boolean edtThread, Timeout timeout, boolean throwFatalException) throws SQLException {
        if (edtThread)
            return getEdtConnection();
        else {
            final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> quadBox = perThreadFreeConnections.get(thread);
            if (quadBox == null) return getBackgroundConnectionWaitForHighPriority(timeout, throwFatalException);
            final Boolean exclusive = quadBox.getValue2();
            return getThreadAllocatedConnection(quadBox.getValue0(), thread, exclusive, timeout, throwFatalException);
        }
    }

    /**
     * In timed mode (throwFatalException) it makes two attempts with the same timeout, logs the
     * reason between them and throws if both fail. In untimed mode it returns null only on
     * timeout. If a timed caller is active when an untimed caller gets a connection, the untimed
     * caller closes it again and blocks on the gate semaphore until the timed callers are done,
     * then retries.
     */
    private DefaultExtendedConnection getBackgroundConnectionWaitForHighPriority(Timeout timeout, boolean throwFatalException) throws SQLException {

        if (throwFatalException) {

            assert timeout != Timeout.INFINITE;
            final DefaultExtendedConnection dataBaseConnection1 = getBackgroundConnection(timeout, true);
            if (dataBaseConnection1 != null) return dataBaseConnection1;

            log.info(getNoConnectionAvailableMessage(timeout));
            final DefaultExtendedConnection dataBaseConnection2 = getBackgroundConnection(timeout, true);
            if (dataBaseConnection2 != null) return dataBaseConnection2;

            throw new SQLException(getNoConnectionAvailableMessage(timeout));

        } else {

            final ElapsedTime elapsedTime = ElapsedTime.start();

            //noinspection InfiniteLoopStatement
            while (true) {
                final DefaultExtendedConnection dataBaseConnection = getBackgroundConnection(timeout, false);
                if (dataBaseConnection == null) return null;
                if (sqlTimeOutExceptionThreadCounter.get() == 0) return dataBaseConnection;
                // Closing returns the native connection to the background queue, so the waiting
                // timed thread can take it.
                dataBaseConnection.close();
                acquire(sqlTimeOutExceptionSleepSemaphore);
                sqlTimeOutExceptionSleepSemaphore.release();
            }
        }
    }

    /**
     * Blames a lost server when some connection holds a deadly exception; otherwise lists free,
     * issued and allocated connections to show who holds them.
     */
    private String getNoConnectionAvailableMessage(Timeout timeout) {
        final String reconnectingMessage = getReconnectingMessage();
        if (reconnectingMessage != null) return format("Connection to database server %s is lost for more than %s caused by %s", this, timeout, reconnectingMessage);
        else return format("No connection available for %s more than %s due\n%s", this, timeout, getIssuedAndPreAllocatedConnectionsInfo());
    }

    /**
     * Takes a native connection from the background queue under the fair dispatch lock, then locks
     * and validates it. It returns null when the lock or the queue does not yield within the
     * timeout; with INFINITE it waits interruptibly. If validation does not produce a wrapper, the
     * native connection goes back to the queue.
     */
    private DefaultExtendedConnection getBackgroundConnection(Timeout timeout, boolean throwException) throws SQLException {
        NativeConnection nativeConnection;
        if (timeout != INFINITE) {
            try (AutoLock lock = dispatchFairLock.tryLock(timeout)) {
                if (lock == null) return null;
                nativeConnection = poll(backgroundFreeConnections, timeout);
                if (nativeConnection == null) return null;
            }
        } else {
            checkInterrupted();
            try (AutoLock lock = dispatchFairLock.lockInterruptibly()) {
                nativeConnection = take(backgroundFreeConnections);
            }
        }

        boolean finished = false;
        try {
            assert nativeConnection.thread == null;
            assert nativeConnection.freeConnections == backgroundFreeConnections;
            final DefaultExtendedConnection result = getConnection(nativeConnection, timeout, throwException);
            finished = result != null;
            return result;
        } finally {
            if (!finished) backgroundFreeConnections.add(nativeConnection);
        }
    }

    /**
     * For threads with allocated connections. A non-exclusive thread alternates between its own
     * queue and the background queue, taking whichever gives a connection first. The first round
     * waits 0 ms and later rounds 10 ms each, until the overall timeout expires. An exclusive
     * thread waits only on its own queue.
     */
    private DefaultExtendedConnection getThreadAllocatedConnection(BlockingQueue<NativeConnection> freePerThreadConnections,
            Thread thread, boolean exclusive, Timeout timeout, boolean throwException) throws SQLException {

        NativeConnection nativeConnection;
        if (!exclusive) {
            int sleepTimeMillis = 0;
            while (true) {
                nativeConnection = poll(freePerThreadConnections, start(sleepTimeMillis));
                if (nativeConnection != null) break;
                final DefaultExtendedConnection connection = getBackgroundConnectionWaitForHighPriority(start(sleepTimeMillis), throwException);
                if (connection != null) return connection;
                if (timeout.isExpired()) return null;
                sleepTimeMillis = 10;
            }
        } else nativeConnection = poll(freePerThreadConnections, timeout);
        if (nativeConnection == null) return null;

        boolean finished = false;
        try {
            assert nativeConnection.freeConnections == freePerThreadConnections;
            assert nativeConnection.thread == thread;
            final DefaultExtendedConnection result = getConnection(nativeConnection, timeout, throwException);
            finished = result != null;
            return result;
        } finally {
            // Only the thread's own queue is refilled here; a background connection that failed
            // was already returned by getBackgroundConnection.
            if (!finished) freePerThreadConnections.add(nativeConnection);
        }
    }

    /**
     * Locks the native connection, then loops cleanup and reconnect until it is alive. After each
     * recoverable failure it records the error and sleeps 0, 1, 2 … up to 10 seconds; for example,
     * the fourth failure (count 3) sleeps 3 seconds and every failure from the eleventh on sleeps
     * 10. Only interruption, closing or a non-recoverable error ends the loop without a
     * connection. On success the lock stays held by the returned wrapper; on failure it is
     * released.
     */
    private DefaultExtendedConnection getConnection(NativeConnection nativeConnection, final Timeout timeout, boolean throwException) throws SQLException {

        if (!nativeConnection.tryLock(timeout)) {
            if (throwException)
                throw new SQLTimeOutException(format("Connection timeout (%s) %s", timeout, urlUserPassword.getLabelOrUrl()));
            else
                return null;
        }

        boolean closeConnection = true;
        try {
            int count = 0;
            //noinspection InfiniteLoopStatement
            while (true) {
                try {
                    cleanupConnectionIfRequired(nativeConnection);
                    // cleanupConnectionIfRequired marks the connection dead when cleanup fails, so
                    // the dead check right after it also covers cleanup failures.
                    if (nativeConnection.isDead() || nativeConnection.connection.isClosed())
                        reconnectNativeConnection(nativeConnection, timeout);
                    break;
                } catch (SQLRecoverableException ex) {
                    checkInterrupted();
                    ensureOpen();
                    final boolean firstException = connectionException == null;
                    connectionException = ex;
                    if (firstException) testConnectionSemaphore.release();
                    log.debug(ex);
                    ThreadUtils.sleep(1000 * Math.min(count, 10));
                    count++;
                }
            }
            assert !nativeConnection.isDead();
            assert !nativeConnection.connection.isClosed();

            final DefaultExtendedConnection connection = newExtendedConnection(nativeConnection);
            closeConnection = false;
            return connection;
        } finally {
            if (closeConnection) nativeConnection.unlock();
        }
    }


    /**
     * Embedded sources lock and reconnect the reserved connection directly. Otherwise the dispatch
     * thread never reconnects itself: it only locks the connection once the monitor thread has
     * made it healthy, keeping the slow reconnect off the UI thread.
     */
    private DefaultExtendedConnection getEdtConnection() throws SQLException {

        if (isEmbedded()) return getConnection(edtConnection, INFINITE, true);

        lockEdtConnectionWithProgressBar();
        boolean closeConnection = true;
        try {
            final DefaultExtendedConnection connection = newExtendedConnection(edtConnection);
            closeConnection = false;
            return connection;
        } finally {
            if (closeConnection) edtConnection.unlock();
        }
    }

    private DefaultExtendedConnection newExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        final DefaultExtendedConnection connection = createExtendedConnection(nativeConnection);
        assert !connection.isClosed();
        return connection;
    }

    /**
     * Up to 20 times it tries to lock a living, clean connection, each time waking the monitor and
     * waiting up to 100 ms for that pass to finish, so roughly 2 seconds in total; it stops early
     * while a reconnect is in progress. After that it shows a modal, cancelable progress dialog
     * and retries each time the dialog closes. The monitor closes the dialog once the connection
     * is healthy; pressing cancel throws.
     */
    private void lockEdtConnectionWithProgressBar() throws SQLException {

        for (int i = 0; i < 20; i++) {
            if (isReconnecting()) break;
            if (edtConnection.tryLockLivingCleanConnection()) return;
            testEdtConnectionSleepSemaphore = new Semaphore(0);
            monitorConnectionsSleepSemaphore.release();
            try {
                tryAcquire(testEdtConnectionSleepSemaphore, start(100));
            } finally {
                testEdtConnectionSleepSemaphore = null;
            }
        }

        while (true) {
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
                if (edtConnection.tryLockLivingCleanConnection()) return;
            } finally {
                progressMonitor.close();
                progressMonitor = null;
            }
        }
    }

    /**
     * Reserves count background connections for the calling thread, so its later getConnection
     * calls are served from its own queue. The semaphore caps all allocations together at
     * maxThreadAllocatedConnectionsCount and blocks when too many are taken. Each take waits until
     * a background connection is free. The dispatch thread is already served by its own
     * connection, so count 1 is a no-op there and anything larger is rejected.
     */
    @Override
    public void allocateConnectionsToCurrentThread(int count, boolean exclusive, String reason) {
        require.notNull(reason);
        ensureOpen();

        require.inRange(1, maxThreadAllocatedConnectionsCount, count);

        if (isEventDispatchThread()) {
            if (count == 1)
                return;
            else throw new IllegalThreadStateException("EventQueue.isDispatchThread()");
        }

        final ElapsedTime elapsedTime = ElapsedTime.start();
        final Thread thread = currentThread();
        final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> existingFreePerThreadConnections = perThreadFreeConnections.get(thread);
        if (existingFreePerThreadConnections != null)
            throw new IllegalStateException("Connection already reserved for current thread " + thread.getName() + " for reason " + existingFreePerThreadConnections.getValue3());

        BlockingQueue<NativeConnection> freePerThreadConnections = new LinkedBlockingDeque<>(count);

        // Permits are taken before the dispatch lock; if locking fails they are handed back so
        // other threads can still allocate.
        acquire(threadAllocatedConnectionsSemaphore, count);
        final AutoLock dispatchLock;
        try {
            dispatchLock = dispatchFairLock.lockInterruptibly();
        } catch (RuntimeException | Error ex) {
            threadAllocatedConnectionsSemaphore.release(count);
            throw ex;
        }
        try (AutoLock ignored = dispatchLock) {
            boolean finished = false;
            try {
                for (int i = 0; i < count; i++) {
                    final NativeConnection nativeConnection = take(backgroundFreeConnections);
                    nativeConnection.thread = thread;
                    nativeConnection.allocatedToThreadForReason = reason;
                    nativeConnection.freeConnections = freePerThreadConnections;
                    freePerThreadConnections.add(nativeConnection);
                }
                finished = true;
            } finally {
                // If interrupted halfway, the connections taken so far return to the background
                // queue with their owner and reason cleared, and all permits are released.
                if (!finished) {
                    threadAllocatedConnectionsSemaphore.release(count);
                    for (NativeConnection connection : freePerThreadConnections) {
                        connection.thread = null;
                        connection.allocatedToThreadForReason = null;
                        connection.freeConnections = backgroundFreeConnections;
                        backgroundFreeConnections.add(connection);
                    }
                    freePerThreadConnections.clear();
                }
            }
        } finally {
            connectionAcquireNanos.addAndGet(elapsedTime.toNanos() / ThreadUtils.getParallelThreadCount());
        }

        assert freePerThreadConnections.size() == count;
        // Published only after all connections are in the private queue; extend rejects a second
        // entry for the same thread.
        CollectionUtils.extend(perThreadFreeConnections, thread, new QuadBox<>(freePerThreadConnections, count, exclusive, reason));
    }

    /**
     * Returns the thread's allocated connections to the background pool and releases their
     * permits. Wrappers the thread still holds are force-closed first and logged as unclosed,
     * because only connections sitting in the private queue can be moved back.
     */
    @Override
    public void deallocateConnectionsFromCurrentThread() {

        if (isEventDispatchThread()) return;
        final Thread thread = currentThread();
        final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> value = perThreadFreeConnections.remove(thread);
        if (value == null) {
            log.error("No connections allocated to %s", thread);
            return;
        }
        final BlockingQueue<NativeConnection> freePerThreadConnections = value.getValue0();
        final Integer connectionCount = value.getValue1();

        // Close all open connections for thread
        final int difference = connectionCount - freePerThreadConnections.size();
        if (difference > 0) {
            closeIssuedConnections(thread, difference);
            assert freePerThreadConnections.size() == connectionCount;
        }

        for (NativeConnection nativeConnection : freePerThreadConnections) {
            nativeConnection.thread = null;
            nativeConnection.freeConnections = backgroundFreeConnections;
            nativeConnection.allocatedToThreadForReason = null;
            backgroundFreeConnections.add(nativeConnection);
        }
        threadAllocatedConnectionsSemaphore.release(connectionCount);
    }

    /**
     * Creates one physical connection, retrying recoverable failures. Before any connection has
     * ever succeeded a 10-second connect timeout is used; afterwards the caller's timeout limited
     * to one hour. Success wakes testConnection once and clears the failure streak. A recoverable
     * failure immediately retries while the streak is under a second old; otherwise it sleeps per
     * getRequiredSleepMillis and rethrows, unless the caller's timeout has expired, which gives an
     * SQLTimeOutException. Other failures propagate as translated by rethrow.
     */
    private Connection newNativeConnection(Timeout timeout) throws SQLException {
        recoverableExceptionTime.compareAndSet(Long.MIN_VALUE, System.currentTimeMillis());
        final Timeout timeForPrimaryTimeout = oneNativeConnectionSuccessfullyCreated ? timeout.limitMillis(60 * 60 * 1000) : start(10 * 1000);
        final ElapsedTime elapsed = ElapsedTime.start();
        //noinspection InfiniteLoopStatement
        while (true) {
            try {
                checkInterrupted();
                final Thread currentThread = Thread.currentThread();
                final int priority = currentThread.getPriority();
                Connection connection;
                try {
                    // The connecting thread runs at maximum priority and its priority is restored
                    // afterwards, even on failure.
                    currentThread.setPriority(Thread.MAX_PRIORITY);
                    connection = createNativeConnection(timeForPrimaryTimeout);
                } finally {
                    currentThread.setPriority(priority);
                }
                final boolean oneConnectionWasCreatedBefore = oneNativeConnectionSuccessfullyCreated;
                oneNativeConnectionSuccessfullyCreated = true;
                if (!oneConnectionWasCreatedBefore) testConnectionSemaphore.release();
                recoverableExceptionTime.set(Long.MIN_VALUE);
                connectingToServerNanos.addAndGet(elapsed.toNanos());
                return connection;
            } catch (Throwable e) {
                try {
                    throw rethrow(e, urlUserPassword.getLabelOrUrl(), null);
                } catch (SQLRecoverableException ex) {
                    if (recoverableExceptionTime.get() != Long.MIN_VALUE && timeout.isExpired()) {
                        final String message = format("Connection timeout (%s) %s\n%s", timeout, urlUserPassword.getLabelOrUrl(), e.getMessage());
                        throw new SQLTimeOutException(message, e);
                    }
                    final int maximumPingPeriod = getRequiredSleepMillis();
                    if (maximumPingPeriod == 0) continue;
                    assert maximumPingPeriod % 10 == 0;
                    ThreadUtils.sleep(maximumPingPeriod);
                    throw ex;
                }
            }
        }
    }

    /**
     * Back-off from the age of the current failure streak: under 1 s → 0 (retry at once), under 1
     * minute → 1 s, under 10 minutes → 10 s, otherwise 1 minute. For example, a streak that
     * started 5 minutes ago gives 10000.
     */
    private int getRequiredSleepMillis() {
        assert !isEventDispatchThread();

        final long startTime = recoverableExceptionTime.get();
        if (startTime == Long.MIN_VALUE) return 0;

        long millis = System.currentTimeMillis() - startTime;
        if (millis < 1000) return 0;
        if (millis < 60 * 1000) return 1000;
        if (millis < 10 * 60 * 1000) return 1 * 10 * 1000;
        return 1 * 60 * 1000;
    }

    protected DefaultExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new DefaultExtendedConnection(this, nativeConnection);
    }

    /**
     * Default driver connect with user and password as properties; the timeout is not used here
     * but is available to overrides.
     */
    protected Connection createNativeConnection(Timeout timeout, UserPassword userPassword) throws SQLException {
        final Properties properties = new Properties();
        userPassword.addTo(properties);
        return driverInstance.connect(urlUserPassword.getUrl(), properties);
    }

    /**
     * Without the popup it connects directly with the configured credentials. With the popup it
     * works under the credentials lock, first rethrowing a fatal error another thread recorded
     * meanwhile. Configured credentials only allow handling of non-authentication errors; with
     * none configured the stored-or-prompted flow is used.
     */
    private Connection createNativeConnection(Timeout timeout) throws SQLException {

        if (!allowCredentialsPopup) return createNativeConnection(timeout, urlUserPassword.getUserPassword());

        try (AutoLock autoLock = lock.lock()) {

            if (fatalExceptionOccurred)
                throw rethrow(connectionException, null, null);
            if (urlUserPassword.getUserPassword() != UserPassword.NONE)
                return createConnectionAllowingUserToRespondToNonAuthenticationError(timeout);
            else
                return createConnectionWithAskingCredentials(timeout);
        }
    }

    /**
     * Authentication errors are rethrown unchanged. Other errors go to
     * handleNonUserPasswordLoginException, whose default always throws, so the loop only repeats
     * when an override returns normally. The wait flag keeps testConnection waiting while that
     * handling runs.
     */
    private Connection createConnectionAllowingUserToRespondToNonAuthenticationError(Timeout timeout) throws SQLException {

        assert lock.isHeldByCurrentThread();

        try {
            while (true) {
                try {
                    return createNativeConnection(timeout, urlUserPassword.getUserPassword());
                } catch (SQLException ex) {
                    wait = true;
                    if (isUserPasswordException(ex)) {
                        throw ex;
                    }
                    handleNonUserPasswordLoginException(ex);
                }
            }
        } finally {
            wait = false;
        }
    }

    /**
     * Credentials are stored per URL in a file under the user's home directory, named by the
     * SHA-256 hex of the URL. It tries the stored credentials, then a decrypted form of the stored
     * password, then prompts. After a prompt, credentials that work are saved. An authentication
     * failure leads to a new prompt whose title says whether the credentials were missing, expired
     * or re-entered wrongly. A NONE answer ends the process.
     */
    private Connection createConnectionWithAskingCredentials(Timeout timeout) throws SQLException {

        assert lock.isHeldByCurrentThread();

        final File userPasswordFile = new File(System.getProperty("user.home"), ".fews/secrets/" + ChecksumUtils.toSha256BinHex(urlUserPassword.getUrl()));
        assert urlUserPassword.getUserPassword() == UserPassword.NONE;
        UserPassword passwordFromFile = getUserPassword(userPasswordFile);
        try {

            boolean secondTime = false;
            while (true) {
                try {

                    // Connection with cached credentials
                    try {
                        // AutoCloseOnFailure closes the fresh connection again if saving the
                        // credentials throws before markSuccessful.
                        try (AutoCloseOnFailure<Connection> autoClose = new AutoCloseOnFailure<>(createNativeConnection(timeout, passwordFromFile))) {
                            if (secondTime)
                                saveUserPassword(userPasswordFile, passwordFromFile);
                            return autoClose.markSuccessful();
                        }
                    } catch (SQLException ex) {
                        // tryDecrypted rethrows the original exception when decrypting or
                        // reconnecting does not help, so control goes to the outer handler that
                        // may prompt.
                        final Box<Connection, UserPassword> connectionUserPasswordBox = tryDecrypted(timeout, passwordFromFile, ex);
                        try (AutoCloseOnFailure<Connection> autoClose = new AutoCloseOnFailure<>(connectionUserPasswordBox.getObject0())) {
                            passwordFromFile = connectionUserPasswordBox.getObject1();
                            saveUserPassword(userPasswordFile, passwordFromFile);
                            return autoClose.markSuccessful();
                        }
                    }
                } catch (SQLException ex) {
                    wait = true;
                    if (!isUserPasswordException(ex)) {
                        handleNonUserPasswordLoginException(ex);
                        continue;
                    }

                    // Ask for new credentials
                    passwordFromFile = askForNewUserPassword(passwordFromFile, secondTime);
                    if (passwordFromFile == UserPassword.NONE) System.exit(-1);
                    secondTime = true;
                }
            }
        } finally {
            wait = false;
        }
    }

    /**
     * Only tried for authentication errors with a stored password. The stored password is
     * decrypted and used for a new connect. Interruption and ThreadDeath pass through unchanged;
     * any other failure is replaced by the original login exception.
     */
    private Box<Connection, UserPassword> tryDecrypted(Timeout timeout, UserPassword userPassword, SQLException exception) throws SQLException {
        if (!isUserPasswordException(exception)) throw exception;
        if (userPassword.getPassword() == null) throw exception;

        try {
            final String decrypted = EncryptionUtils.decrypt(userPassword.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER");
            userPassword = UserPassword.create(userPassword.getUser(), decrypted);
            return new Box<>(createNativeConnection(timeout, userPassword), userPassword);
        } catch (ThreadDeath | Interruption td) {
            throw td;
        } catch (Throwable ex1) {
            throw exception;
        }
    }

    /**
     * Always throws. An unknown host becomes a plain SQLException carrying only the message;
     * anything else is rethrown as is.
     */
    protected void handleNonUserPasswordLoginException(SQLException e) throws SQLException {
        if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
            throw new SQLException(e.getMessage());
        else
            throw e;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean isUserPasswordException(SQLException sqlException) {
        return false;
    }

    protected UserPassword askForNewUserPassword(UserPassword userPassword, boolean secondTime) throws SQLException {
        if (userPassword == UserPassword.NONE) return askForNewUserPassword("Please enter database credentials", userPassword);
        else if (!secondTime) return askForNewUserPassword("Database credentials are expired. Please enter new credentials", userPassword);
        else return askForNewUserPassword("Entered database credentials are invalid, please contact your administrator", userPassword);
    }

    /**
     * Builds a two-row user and password form and shows it as an OK/Cancel dialog over the main
     * window. The labels are made 10 pixels wider than the password label and the fields 200
     * pixels wide. Cancel or close marks the source fatally broken without an exception, which
     * getConnection reports as a cancelled login.
     */
    private UserPassword askForNewUserPassword(String title, UserPassword userPassword) throws SQLException {
        final JLabel usernameLabel = new JLabel("Database User");
        final JTextField usernameField = new JTextField();
        if (userPassword.getUser() != null) usernameField.setText(userPassword.getUser());

        final JLabel passwordLabel = new JLabel("Database Password");
        final JPasswordField passwordField = new JPasswordField();
        if (userPassword.getPassword() != null) passwordField.setText(userPassword.getPassword());

        final Dimension labelDimension = passwordLabel.getPreferredSize();
        final Dimension horizontalLabelDimension = new Dimension(labelDimension.width + 10, labelDimension.height);
        usernameLabel.setPreferredSize(horizontalLabelDimension);
        passwordLabel.setPreferredSize(horizontalLabelDimension);

        final Dimension horizontalTextDimension = new Dimension(200, labelDimension.height);
        usernameField.setPreferredSize(horizontalTextDimension);
        passwordField.setPreferredSize(horizontalTextDimension);

        final JPanel panel = new JPanel();
        panel.setLayout(new VerticalFlowLayout());
        panel.add(alignHorizontal(usernameLabel, usernameField), BorderLayout.NORTH);
        panel.add(alignHorizontal(passwordLabel, passwordField), BorderLayout.SOUTH);

        final int result = JOptionPane.showConfirmDialog(App.getMainWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION);

        if (result != JOptionPane.OK_OPTION) {
            fatalExceptionOccurred = true;
            throw new SQLLoginCanceledByUserException("Login canceled by user: " + urlUserPassword.getLabelOrUrl());
        } else
            return UserPassword.create(usernameField.getText(), passwordField.getText());
    }

    /**
     * The file holds the user and password separated by a newline, UTF-8 encoded and passed
     * through protectUserSecret. A missing, unreadable or malformed file gives NONE, and blank
     * parts become null.
     */
    private static UserPassword getUserPassword(File userPasswordFile) {
        if (!userPasswordFile.exists()) return UserPassword.NONE;
        try {
            final String userNamePasswordText = new String(unprotectUserSecret(readBytes(userPasswordFile)), StandardCharsets.UTF_8);
            final String[] userNamePassword = split(userNamePasswordText, '\n');
            return UserPassword.create(trimToNull(userNamePassword[0]), trimToNull(userNamePassword[1]));
        } catch (Exception e) {
            return UserPassword.NONE;
        }
    }

    /**
     * Null user or password is saved as an empty string; failures are only logged so that a
     * successful login is not undone.
     */
    private static void saveUserPassword(File userPasswordFile, UserPassword userPassword) {
        try {
            ensureDirExists(userPasswordFile.getParent());
            writeBytes(userPasswordFile, protectUserSecret((
                    TextUtils.defaultIfNull(userPassword.getUser(), "") + '\n' +
                            TextUtils.defaultIfNull(userPassword.getPassword(), "")).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            log.warn(e);
        }
    }

    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void setNativeAutoCommit(Connection nativeConnection, boolean autoCommit) throws SQLException {
        nativeConnection.setAutoCommit(autoCommit);
    }

    @SuppressWarnings("SameReturnValue")
    public String toNativeSql(String sql) throws Exception {
        return sql;
    }

    /**
     * Detaches the wrapper by pointing it at NativeConnection.CLOSED, then returns the native
     * connection. Background connections lose their owner, while allocated ones keep their thread.
     * The connection is unlocked before being enqueued so the next taker can lock it; the dispatch
     * thread connection is unlocked but never enqueued.
     */
    protected void closeConnection(DefaultExtendedConnection dataBaseConnection) {
        final NativeConnection nativeConnection = dataBaseConnection.nativeConnection;
        dataBaseConnection.nativeConnection = NativeConnection.CLOSED;
        if (nativeConnection.freeConnections == backgroundFreeConnections) nativeConnection.thread = null;
        issuedConnection.set(null);
        issuedConnections.remove(dataBaseConnection);
        try {
            nativeConnection.unlock();
        } catch (Exception ex) {
            log.error(ex);
        }
        if (nativeConnection != edtConnection)
            nativeConnection.freeConnections.add(nativeConnection);
    }

    /**
     * An unknown host counts as recoverable only while the network is reported unavailable;
     * otherwise only SQLRecoverableException does.
     */
    protected boolean isRecoverableThrowable(Throwable throwable) {
        if (getDeepestCause(throwable) instanceof UnknownHostException && !SystemUtils.isNetworkAvailable()) return true;
        if (throwable instanceof SQLRecoverableException) return true;
        return false;
    }

    /**
     * Replaces the physical connection. A live one is logged, has its statement pool cleared and
     * is closed with rollback first. The new one is created under reconnectLock and the
     * per-connection state is reset. On failure the error is recorded. A first connect that fails
     * non-recoverably, or a cancelled login, throws a descriptive SQLException; everything else
     * becomes SQLRecoverableException so the callers' retry loops try again.
     */
    private void reconnectNativeConnection(NativeConnection nativeConnection, final Timeout timeout) throws SQLException {
        checkInterrupted();
        ensureOpen();
        final Connection oldNativeConnection = nativeConnection.connection;

        if (oldNativeConnection != ClosedConnection.INSTANCE) {

            final Throwable deadlyException = nativeConnection.deadlyException;
            final String cause = deadlyException != null && deadlyException.getMessage() != null
                    ? " because of " + TextUtils.getFirstLine(deadlyException.getMessage()) : "";
            if (isEmbedded()) {
                if (log.isDebugEnabled())
                    log.debug("Reconnecting " + indexOfReference(connections, nativeConnection) + cause + " " + TextUtils.defaultIfNull(nativeConnection.lastSql, ""));
            } else {
                if (log.isInfoEnabled())
                    log.info("Reconnecting " + indexOfReference(connections, nativeConnection) + " " + this + cause + " " + TextUtils.defaultIfNull(nativeConnection.lastSql, ""));
            }

            nativeConnection.clearPreparedStatementPool(timeout);
            closeNativeConnection(nativeConnection);
        }

        try (AutoLock autoLock = reconnectLock.tryLock(timeout)) {
            if (autoLock == null)
                throw new SQLTimeOutException(format("Connection timeout (%s) %s", timeout, urlUserPassword.getLabelOrUrl()));
            nativeConnection.connection = newNativeConnection(timeout);
            nativeConnection.autoCommit = true;
            nativeConnection.pendingToCloseStatements.clear();
            nativeConnection.freePreparedStatementsDirty.set(false);
            nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
        } catch (Exception ex) {
            checkInterrupted();
            if (connectionException == null) testConnectionSemaphore.release();
            connectionException = ex;
            ensureOpen();
            if (oldNativeConnection == ClosedConnection.INSTANCE && !isRecoverableThrowable(ex)) {
                if (ex instanceof SQLLoginCanceledByUserException) throw ex;
                final String extra = urlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet")
                        ? "in a web browser" : " and the credentials in DbVisualizer";
                throw new SQLException(format("Failed to connect to %s\nCheck the correctness of this url %s.\n%s", urlUserPassword.getLabelOrUrl(), extra, ex.getMessage()), ex);
            } else {
                throw new SQLRecoverableException(ex.getMessage(), ex);
            }
        } finally {
            // On failure the previous Connection object is put back in place of
            // ClosedConnection.INSTANCE. This keeps a broken connection distinguishable from one
            // never opened or deliberately closed, which isReconnecting and the first-connect
            // branch above test.
            if (nativeConnection.connection == ClosedConnection.INSTANCE)
                nativeConnection.connection = oldNativeConnection;
        }

        if (!isEmbedded()) {
            try {
                oldNativeConnection.close();
            } catch (SQLException ex) {
                checkInterrupted();
            }
        }

        // Version numbers are read once, from the first connection opened by a non-embedded
        // source.
        if (databaseProductVersion == null && !isEmbedded()) {
            final DatabaseMetaData metaData = nativeConnection.connection.getMetaData();
            databaseMajorVersion = metaData.getDatabaseMajorVersion();
            databaseMinorVersion = metaData.getDatabaseMinorVersion();
            databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion;
        }

        nativeConnection.deadlyException = null;
    }

    /**
     * Rolls back an open transaction and closes, ignoring both failures, then marks the slot with
     * ClosedConnection.INSTANCE so reconnect logic treats it as never opened.
     */
    private static void closeNativeConnection(NativeConnection nativeConnection) {
        try {
            if (!nativeConnection.connection.getAutoCommit()) nativeConnection.connection.rollback();
        } catch (SQLException ignored) {
        }
        try {
            nativeConnection.connection.close();
        } catch (Exception ignored) {
        }
        nativeConnection.connection = ClosedConnection.INSTANCE;
    }

    protected void repairCompactAndDefragImp() throws Exception {}

    protected void beforeCommit(DefaultExtendedConnection dataBaseConnection) throws SQLException {
        // Listeners receive the thread that owns the committing connection.
        beforeCommitListeners.fire(dataBaseConnection.nativeConnection.thread);
    }

    void afterQueryFinished(DefaultExtendedResultSet dataBaseResultSet) {
        queryFinishedListeners.fire(dataBaseResultSet.getConnection().nativeConnection.thread);
    }

    /**
     * After a commit every other connection is flagged, so endAllOtherTransactions and the
     * keep-alive ping can see that a commit happened elsewhere.
     */
    protected void afterCommit(DefaultExtendedConnection dataBaseConnection) {
        for (NativeConnection connection : connections)
            if (connection != dataBaseConnection.nativeConnection)
                connection.commitOccurredLocallyOnOtherConnection = true;
    }

    /**
     * Rolls back the open transactions of every other connection that can be locked without
     * waiting. A connection that is busy gets one more tryLock. If that succeeds but its flag was
     * cleared in between, for example by a keep-alive ping, it is skipped.
     */
    public void endAllOtherTransactions(DefaultExtendedConnection dataBaseConnection) {
        for (NativeConnection connection : connections)
            if (connection != dataBaseConnection.nativeConnection) {
                connection.commitOccurredLocallyOnOtherConnection = true;
                if (!connection.tryLock()) {
                    if (!connection.tryLock()) continue;
                    if (!connection.commitOccurredLocallyOnOtherConnection) {
                        connection.unlock();
                        continue;
                    }
                    connection.commitOccurredLocallyOnOtherConnection = false;
                }
                try {
                    connection.connection.rollback();
                } catch (Exception ignored) {
                } finally {
                    connection.unlock();
                }
            }
    }

    @Override
    public final Connection getConnection(String name, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {

        waitForRepairCompactAndDefragFinished(Timeout.INFINITE);
        if (closedByStackTraceElements != null) return;
        log.debug("Close data source %s", urlUserPassword.getLabelOrUrl());
        SystemUtils.onAutoCloseableClose(handle, this);
        closing = true;
        ThreadUtils.stop(start((oneNativeConnectionSuccessfullyCreated && !isReconnecting() ? 5 : 1) * 1000), monitorThread);
        closedByStackTraceElements = currentThread().getStackTrace();
        try {

            if (isEmbedded()) {
                try {
                    closeIssuedConnections(null, issuedConnections.size());
                    forEach(connections, nativeConnection -> nativeConnection.clearPreparedStatementPool(Timeout.INFINITE));
                    closeNativeConnections();
                } catch (SQLException ex) {
                    log.error("%s\n%s", ex, urlUserPassword.getLabelOrUrl());
                }
            } else {
                try {
                    ThreadUtils.runWithinTime("Close native connections " + urlUserPassword.getLabelOrUrl(), start(10 * 1000), () -> {
                        closeIssuedConnections(null, issuedConnections.size());
                        if (isReconnecting()) return null;
                        final Timeout timeout = start(3 * 1000);
                        forEach(connections, nativeConnection -> nativeConnection.clearPreparedStatementPool(timeout));
                        closeNativeConnections();
                        return null;

                    });
                } catch (Exception ex2) {
                    log.error("%s\n%s", ex2, urlUserPassword.getLabelOrUrl());
                } catch (Interruption interruption) {
                    // The interrupt is re-asserted on the current thread so callers can still see
                    // it.
                    interrupt(currentThread());
                }
            }
        } finally {
            issuedConnections.clear();
            backgroundFreeConnections.clear();
            edtConnection = null;
            DATA_SOURCES.remove(this);
        }
    }

    /**
     * For each connection it cancels a running statement and interrupts the owning thread, then
     * waits up to 1 second for the lock. The physical connection is closed even if the lock was
     * not obtained.
     */
    protected void closeNativeConnections() throws SQLException {

        for (NativeConnection nativeConnection : connections) {
            if (nativeConnection == null) continue;
            final DefaultExtendedStatement statement = nativeConnection.runningStatement;
            if (statement != null && !statement.isClosed()) {
                try {
                    statement.cancel();
                } catch (SQLException ignored) {
                }
            }
            final Thread thread = nativeConnection.thread;
            if (thread != null && thread.isAlive()) interrupt(thread);
            boolean locked;
            try {
                locked = nativeConnection.tryLock(Timeout.start(1000));
            } catch (Interruption interruption) {
                interrupt(currentThread());
                locked = false;
            }
            try {
                closeNativeConnection(nativeConnection);
            } finally {
                if (locked) nativeConnection.unlock();
            }
        }
    }

    /**
     * Reconnects every slot without a time limit; used after closeNativeConnections in repair,
     * backup and restore.
     */
    protected void openNativeConnections() throws SQLException {
        for (NativeConnection nativeConnection : connections) reconnectNativeConnection(nativeConnection, INFINITE);
    }

    /**
     * Force-closes wrappers that were never closed, either those of one thread or, with null, all
     * of them. It logs the count with the caller's stack and, when recorded, each opening stack.
     * The set is copied first because closing removes entries from it.
     */
    private void closeIssuedConnections(Thread thread, int count) {

        if (count == 0) return;

        final IOException ex = new IOException();
        ex.fillInStackTrace();
        if (logUnclosedConnectionStackTrace) {
            log.error("%d JDBC connections not closed %s", count, ex);
        } else {
            log.error("%d JDBC connections not closed, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments %s", count, ex);
        }

        for (DefaultExtendedConnection dataBaseConnection : DefaultExtendedConnection.clasz.newArrayFrom(issuedConnections)) {
            if (thread != null && dataBaseConnection.nativeConnection.thread != thread) continue;
            dataBaseConnection.close();
            final StackTraceElement[] strackTraceElements = dataBaseConnection.stackTrace;
            if (strackTraceElements != null)
                log.error("Connections not closed by:\n" + "at " + TextUtils.join(strackTraceElements, "\n  at "));

        }
        assert thread != null || issuedConnections.isEmpty();
    }

    /**
     * Monitor step for threads interrupted while a statement runs. The statement is marked
     * interrupted, and cancel is skipped for connections pinged less than a second ago. After
     * cancel it waits up to 2 seconds (100 × 20 ms). If the statement is still running, the native
     * statement and connection are closed and the slot is set to ClosedConnection.INSTANCE, which
     * forces a reconnect on next use.
     */
    private void cancelInterruptedStatements() {

        assert !isEmbedded();

        for (NativeConnection nativeConnection : connections) {

            final Connection connection = nativeConnection.connection;
            if (connection == ClosedConnection.INSTANCE) continue;

            final DefaultExtendedStatement statement = nativeConnection.runningStatement;
            if (statement == null) continue;

            final Thread thread = nativeConnection.thread;
            if (thread == null || !(isInterrupted(thread) || statement.isInterrupted())) continue;

            if (lock.getOwner() != null) {

                continue;
            }
            statement.markInterrupted();
            if (nativeConnection.lastHeartbeatElapsedTime.toMillis() < 1000) continue;
            try {
                statement.cancel();
            } catch (SQLException ignored) {
            }
            for (int i = 0; i < 100; i++) {
                if (nativeConnection.runningStatement == null) break;
                sleep(20);
            }
            final DefaultExtendedStatement newStatement = nativeConnection.runningStatement;
            if (newStatement == null) continue;
            nativeConnection.connection = ClosedConnection.INSTANCE;
            try {
                newStatement.n.nativeStatement.close();
                connection.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Logs each idle-flagged connection once, with the opening stack when that logging is enabled;
     * errorIdleConnectionLogged prevents repeats.
     */
    private void logErrorsForIdleConnections() {

        assert !isEmbedded();
        final long currentTimeMilis = System.currentTimeMillis();
        for (NativeConnection nativeConnection : connections) {
            if (nativeConnection.errorIdleConnectionLogged) continue;
            if (!nativeConnection.isIdle()) continue;
            if (logUnclosedConnectionStackTrace) {
                final DefaultExtendedConnection issuedConnection = ignoreCloseable(CollectionUtils.getFirst(issuedConnections, connection -> connection.nativeConnection == nativeConnection));
                final StackTraceElement[] stackTrace = issuedConnection == null ? Clasz.stackTraceElements.emptyArray() :
                        ObjectUtils.defaultIfNull(issuedConnection.stackTrace, Clasz.stackTraceElements.emptyArray());
                log.error("Idle connection detected " + nativeConnection.lastSql + "\n" + "at  " + TextUtils.join(stackTrace, "\n  at "));
            } else
                log.error("Idle connection detected " + nativeConnection.lastSql + "\nTo find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments");
            nativeConnection.errorIdleConnectionLogged = true;
        }
    }

    /**
     * Monitor step that keeps connections usable. Unlocked connections are handled when their last
     * heartbeat is at least 60 seconds old, a retest was requested, or cleanup is pending (open
     * transaction or statements waiting to close). A healthy one is cleaned and, if still due,
     * pinged. A dead one is reconnected. Otherwise, a healthy dispatch thread connection just
     * closes its progress dialog.
     */
    private void keepConnectionsAlive() {

        if (closedByStackTraceElements != null) return;
        assert !isEmbedded();
        final long currentTimeMilis = System.currentTimeMillis();
        for (NativeConnection nativeConnection : connections) {

            if (closing) return;
            if (nativeConnection.isLocked()) continue;
            // The isLocked check is repeated because the connection can be taken between the two
            // checks.
            final boolean cleanupRequired = (!nativeConnection.autoCommit || !nativeConnection.pendingToCloseStatements.isEmpty()) && !nativeConnection.isLocked();
            if (!(nativeConnection.lastHeartbeatElapsedTime.toMillis() >= 60 * 1000)
                    && !nativeConnection.retestRequested.get()
                    && !cleanupRequired) {
                if (nativeConnection == edtConnection && !edtConnection.isDead())
                    closeProgressMonitor();
                continue;
            }

            // Never blocks on a connection in use; it is skipped until the next pass.
            if (!nativeConnection.tryLock()) continue;
            try {

                if (closedByStackTraceElements != null) return;

                if (!nativeConnection.isDead()) {
                    if (closing) return;
                    cleanupConnectionIfRequired(nativeConnection);
                    if (!nativeConnection.retestRequested.getAndSet(false)
                            && nativeConnection.lastHeartbeatElapsedTime.toMillis() < 60 * 1000) continue;
                    keepAlive(nativeConnection.connection);
                    nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
                    nativeConnection.commitOccurredLocallyOnOtherConnection = false;
                    if (nativeConnection == edtConnection)
                        closeProgressMonitor();
                } else {
                    try {
                        reconnectNativeConnection(nativeConnection, INFINITE);
                        if (closing) return;
                        connectionException = null;
                        if (nativeConnection == edtConnection)
                            closeProgressMonitor();
                    } catch (SQLException ex) {
                        // A failed reconnect restarts the heartbeat clock, so the next attempt
                        // waits about 60 seconds unless a retest is requested.
                        connectionException = ex;
                        nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
                    }
                }

            } catch (SQLException throwable) {
                if (closing) return;
                if (closedByStackTraceElements != null) return;
                checkInterrupted();
                nativeConnection.deadlyException = throwable;
                if (isRecoverableThrowable(throwable))
                    log.info("Reconnect connection " + nativeConnection.index);
                else
                    log.info("Connection %d could not be kept alive, %s", nativeConnection.index, throwable);
                try {
                    reconnectNativeConnection(nativeConnection, INFINITE);
                    assert !nativeConnection.isDead();
                } catch (SQLException ignored) {
                    checkInterrupted();
                }
            } finally {
                nativeConnection.unlock();
            }
        }
    }

    /**
     * Caller must hold the connection's lock. It closes statements waiting to be closed, clears a
     * dirty statement pool, and rolls back and restores auto-commit on an open transaction. Any
     * failure is stored as deadlyException rather than thrown, so callers detect it through isDead
     * and reconnect; an already dead connection is left alone.
     */
    private void cleanupConnectionIfRequired(NativeConnection nativeConnection) throws SQLException {
        assert nativeConnection.isLocked();
        if (nativeConnection.deadlyException != null) return;
        try {
            nativeConnection.closePendingToCloseStatements();
            if (nativeConnection.freePreparedStatementsDirty.getAndSet(false))
                nativeConnection.clearPreparedStatementPool(Timeout.INFINITE);
            if (!nativeConnection.autoCommit) {
                nativeConnection.connection.rollback();
                setNativeAutoCommit(nativeConnection.connection, true);
                nativeConnection.autoCommit = true;
            }
        } catch (Exception throwable) {
            nativeConnection.deadlyException = throwable;
        }
    }

    /**
     * Reads the field once because the event dispatch thread sets it back to null after the dialog
     * closes.
     */
    private void closeProgressMonitor() {

        ProgressMonitorPlus currentProgressMonitor = progressMonitor;
        if (currentProgressMonitor == null) return;
        currentProgressMonitor.close();
    }

    public boolean isReusingDiskSpaceDeletedRows() {
        return true;
    }

    public BiFunction<ExtendedConnection, String, String, Exception> getSqlPreprocessor() {
        return sqlPreprocessor;
    }

    TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> getOverrulingSqlTypes() {
        return overrulingSqlTypes;
    }

    @Override
    public String getDatabaseTypeName() {
        return databaseTypeName;
    }

    /**
     * Runs the subclass maintenance with no connections open. It blocks new acquisitions through
     * the repair lock and flag and waits, polling every 100 ms, until all issued connections are
     * closed. Then it clears statement pools, closes all native connections, runs the hook and
     * reopens them. Checked exceptions from the hook are wrapped in SQLException.
     */
    public void repairCompactAndDefrag() throws SQLException {
        try (AutoLock ignored = repairCompactAndDefragLock.lockInterruptibly()) {

            repairCompactAndDefragRunning = true;
            while (!issuedConnections.isEmpty())
                sleep(100);
            forEach(connections, nativeConnection -> nativeConnection.clearPreparedStatementPool(Timeout.INFINITE));
            closeNativeConnections();
            try {
                repairCompactAndDefragImp();
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new SQLException(ex);
            }
            openNativeConnections();
        } finally {
            repairCompactAndDefragRunning = false;
        }
    }

    /**
     * Same quiet period as repairCompactAndDefrag; zips the data file, or every file under it when
     * it is a directory, with paths relative to its parent, then reopens the connections.
     */
    @Override
    public void backup(File file) throws SQLException {
        try (AutoLock ignored = repairCompactAndDefragLock.lockInterruptibly()) {

            repairCompactAndDefragRunning = true;
            while (!issuedConnections.isEmpty())
                sleep(100);
            forEach(connections, nativeConnection -> nativeConnection.clearPreparedStatementPool(Timeout.INFINITE));
            closeNativeConnections();

            final File dataFile = getFile();
            final File[] filesToBackup = dataFile.isDirectory()
                    ? FileUtils.searchDirectoryStructure(dataFile, FileUtils.ALL_FILES, true) : new File[]{dataFile};
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(newBufferedOutputStream(file))) {
                zipFiles(filesToBackup, dataFile.getParentFile(), zipOutputStream);
            } catch (Exception ex) {
                throw new SQLException(ex);
            }
            openNativeConnections();
        } finally {
            repairCompactAndDefragRunning = false;
        }
    }

    /**
     * Same quiet period; deletes the data file, unzips the archive into its parent directory, and
     * clears the metadata caches because the restored schema may differ before reopening.
     */
    @Override
    public void restore(File file) throws SQLException {
        try (AutoLock ignored = repairCompactAndDefragLock.lockInterruptibly()) {

            repairCompactAndDefragRunning = true;
            while (!issuedConnections.isEmpty())
                sleep(100);
            forEach(connections, nativeConnection -> nativeConnection.clearPreparedStatementPool(Timeout.INFINITE));
            closeNativeConnections();

            final File dataFile = getFile();
            try  {
                FileUtils.delete(dataFile);
                unzipFiles(file, dataFile.getParentFile());
            } catch (Exception ex) {
                throw new SQLException(ex);
            }
            clearMetaDataCache();
            openNativeConnections();
        } finally {
            repairCompactAndDefragRunning = false;
        }
    }

    public double getRepairCompactAndDefragProgress() {
        return 1;
    }

    /**
     * Acquires and immediately releases the repair lock, so it only waits; false means the timeout
     * expired while an operation was still running.
     */
    private boolean waitForRepairCompactAndDefragFinished(Timeout timeout) {
        try (AutoLock autoLock = repairCompactAndDefragLock.tryLock(timeout)) {
            return autoLock != null;
        }
    }

    @Override
    public final boolean isRepairCompactAndDefragRunning() {
        return repairCompactAndDefragRunning;
    }

    //=============================================== Not Supported =====================================================

    @Override
    public long getSize() throws SQLException {
        // -1 means the size is unknown for this source.
        return -1;
    }

    public long getUnusedDiskspace() {
        // Only holds what setUnusedDiskspace stored; this class does not measure it.
        return unusedDiskspace;
    }

    @Override
    public void setUnusedDiskspace(long unusedDiskspace) {
        this.unusedDiskspace = unusedDiskspace;
    }

    private volatile long unusedDiskspace = 0;

    @Override
    public PrintWriter getLogWriter() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setLogWriter(PrintWriter printWriter) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setLoginTimeout(int seconds) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int getLoginTimeout() {
        return 10 * 1000;
    }

    @Override
    public java.util.logging.Logger getParentLogger() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public <T> T unwrap(Class<T> aClass) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> aClass) {
        throw new UnsupportedOperationException("Not implemented");
    }

    //============================================= BLOB Handle =========================================================

    @Override
    public boolean isBlobHandleSupported() {
        return false;
    }

    public boolean isBlobSupported() {
        return true;
    }

    /**
     * Fails unless a subclass supports blob handles. The connection is handed over to the stream,
     * whose close callback closes it; if creating the stream fails, AutoCloseOnFailure closes the
     * connection. Recoverable failures retry with a fresh connection.
     */
    public BlobInputStream getBlobInputStream(long blobId) throws SQLException {
        if (!isBlobHandleSupported())
            throw new UnsupportedOperationException("Not implemented");
        while (true)
            try {
                try (AutoCloseOnFailure<DefaultExtendedConnection> autoClose = new AutoCloseOnFailure<>(getIORecoverableConnection())) {

                    final DefaultExtendedConnection dataBaseConnection = ignoreCloseable(autoClose.get());
                    final BlobInputStream blobInputStream = dataBaseConnection.getBlobInputStream(blobId, dataBaseConnection::close);
                    return autoClose.markSuccessful(blobInputStream);
                }
            } catch (SQLRecoverableException | IORecoverableException ex) {
                log.debug("Retry on SQLRecoverableException %s", ex.getMessage());
            }
    }

    /**
     * Same ownership handover as above: the reader or stream closes the connection, and only
     * SQLRecoverableException triggers a retry.
     */
    @Override
    public <E extends Throwable> BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> initializePreparedStatement) throws SQLException, E {

        while (true)
            try {
                try (AutoCloseOnFailure<DefaultExtendedConnection> autoClose = new AutoCloseOnFailure<>(getConnection())) {
                    final DefaultExtendedConnection dataBaseConnection = ignoreCloseable(autoClose.get());
                    final BlobInputStream blobInputStream = dataBaseConnection.getBlobInputStream(
                            sql, initializePreparedStatement, () -> ignoreCloseable(autoClose.get()).close());
                    return autoClose.markSuccessful(blobInputStream);
                }
            } catch (SQLRecoverableException ex) {
                log.debug("Retry on SQLRecoverableException %s", ex.getMessage());
            }
    }

    public <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> initializePreparedStatement) throws SQLException, E {

        while (true)
            try {
                try (AutoCloseOnFailure<DefaultExtendedConnection> autoClose = new AutoCloseOnFailure<>(getConnection())) {
                    final DefaultExtendedConnection dataBaseConnection = ignoreCloseable(autoClose.get());
                    final Reader clobReader = dataBaseConnection.getClobReader(
                            sql, initializePreparedStatement, () -> ignoreCloseable(autoClose.get()).close());
                    return autoClose.markSuccessful(clobReader);
                }
            } catch (SQLRecoverableException ex) {
                log.debug("Retry on SQLRecoverableException %s", ex.getMessage());
            }
    }
//=====================================================================================================================

    @Override
    public <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> parser) throws SQLException, E {
        // Each retry helper below loops until the work completes. try-with-resources closes the
        // previous connection before the next attempt, so the one-connection-per-thread check
        // still passes. Recoverable SQL or IO failures are logged at debug level and retried;
        // every other exception propagates. The work must therefore be safe to repeat.
        while (true)
            try (ExtendedConnection dataBaseConnection = getIORecoverableConnection();
                 ExtendedPreparedStatement preparedStatement = dataBaseConnection.prepareStatement(sql);
                 ExtendedResultSet resultSet = preparedStatement.executeQuery()) {
                return parser.apply(resultSet);
            } catch (SQLRecoverableException | IORecoverableException ex) {
                log.debug("Retry on SQLRecoverableException %s", ex.getMessage());
            }
    }

    @Override
    public <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> initializeStatement) throws SQLException, E {
        while (true)
            try (ExtendedConnection dataBaseConnection = getIORecoverableConnection();
                 ExtendedPreparedStatement preparedStatement = dataBaseConnection.prepareStatement(sql)) {
                initializeStatement.accept(preparedStatement);
                return;
            } catch (SQLRecoverableException | IORecoverableException ex) {
                log.debug("Retry on SQLRecoverableException %s", ex.getMessage());
            }
    }

    @Override
    public <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> initializeStatement) throws SQLException, E {
        while (true)
            try (ExtendedConnection dataBaseConnection = getIORecoverableConnection();
                 ExtendedPreparedStatement preparedStatement = dataBaseConnection.prepareStatement(sql)) {
                initializeStatement.accept(dataBaseConnection, preparedStatement);
                return;
            } catch (SQLRecoverableException | IORecoverableException ex) {
                log.debug("Retry on SQLRecoverableException %s", ex.getMessage());
            }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> function) throws SQLException, E {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                return function.apply(connection, statement);
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> function) throws SQLException, E {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                return function.apply(statement);
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public <E extends Throwable> void execute(Consumer<ExtendedConnection, E> consumer) throws SQLException, E {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection()) {
                consumer.accept(connection);
                return;
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public void executeLater(Consumer<ExtendedConnection, Exception> consumer) {
        doLaterExecutes.add(consumer);
    }

    @Override
    public <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> consumer) throws SQLException, E {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection()) {
                return consumer.apply(connection);
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql, Consumer<ExtendedPreparedStatement, E1> initializeStatement, Function<ExtendedResultSet, T, E2> function) throws SQLException, E1, E2 {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                initializeStatement.accept(statement);
                try (ExtendedResultSet resultSet = statement.executeQuery()) {
                    return function.apply(resultSet);
                }
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E1> initializeStatement, Consumer<ExtendedResultSet, E2> resultConsumer) throws SQLException, E1, E2 {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                initializeStatement.accept(statement);
                try (ExtendedResultSet resultSet = statement.executeQuery()) {
                    resultConsumer.accept(resultSet);
                    return;
                }
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> resultConsumer) throws SQLException, E {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql); ExtendedResultSet resultSet = statement.executeQuery()) {
                resultConsumer.accept(resultSet);
                return;
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    /**
     * Insert-if-absent: check runs the select and returns true when the row exists. If the insert
     * hits a unique constraint because another writer inserted first, the select is repeated and
     * only a still-missing row is an error.
     */
    @Override
    public <E1 extends Throwable, E2 extends Throwable> void upsert(String selectSql, Predicate<ExtendedPreparedStatement, E1> check, String insertSql, Consumer<ExtendedPreparedStatement, E2> initializeStatement) throws SQLException, E1, E2 {
        while (true)
            try (ExtendedConnection connection = getIORecoverableConnection()) {
                try (ExtendedPreparedStatement statement = connection.prepareStatement(selectSql)) {
                    if (check.test(statement)) break;
                }
                try (ExtendedPreparedStatement statement = connection.prepareStatement(insertSql)) {
                    initializeStatement.accept(statement);
                } catch (SQLUniqueConstraintViolationException ex) {
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(selectSql)) {
                        if (!check.test(statement)) throw new SQLException("upsert error" + "\n" + selectSql + "\n" + insertSql);
                    }
                }
                break;
            } catch (SQLRecoverableException | IORecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
            }
    }

    @Override
    public void commit(String sqlLabel) throws SQLException {
        execute(dataBaseConnection -> dataBaseConnection.commit(sqlLabel));
    }

    @Override
    public Period getSupportedTimeStampPeriod() {

        return Period.ANY_TIME;
    }

    @Override
    public String getUrl() {
        return urlUserPassword.getUrl();
    }

    @Override
    public int getOpenConnectionCount() {
        return issuedConnections.size();
    }

    /**
     * Keeps the ElapsedTime that compares greatest among issued connections and returns its
     * milliseconds, or 0 when none are issued.
     */
    @Override
    public long getMaxOpenConnectionRunningMillis() {

        ElapsedTime elapsedTime = null;
        for (DefaultExtendedConnection connection : issuedConnections)
            if (elapsedTime == null || elapsedTime.compareTo(connection.elapsedTime) <= 0)
                elapsedTime = connection.elapsedTime;

        return elapsedTime == null ? 0 : elapsedTime.toMillis();
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    //=====================================================================================================================

    @Override
    public boolean isEmbedded() {
        return false;
    }

    @Override
    public boolean isBlobInline() {
        return false;
    }

    //========================================= Configurable Database ==========================================

    public Charset getCharSet() {
        return charSet;
    }

    @Override
    public String toString() {
        return applicationName + " " + urlUserPassword.getLabelOrUrl();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public String getTypeName() {
        return databaseTypeName;
    }

    /**
     * Borrowing and closing a connection can trigger the reconnect that fills in the version. The
     * result can still be null when no reconnect happened or the source is embedded. SQLException
     * is wrapped in RuntimeException.
     */
    @Override
    public String getDatabaseProductVersion() {
        if (databaseProductVersion != null) return databaseProductVersion;
        try {
            try (ExtendedConnection connection = getConnection()) {
                return databaseProductVersion;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null product version means it has not been read yet. Acquiring and closing a connection lets
     * the reconnect fill it in.
     */
    public boolean hasAtLeastVersion(int major, int minor) {

        if (databaseProductVersion == null) {
            try {
                final ExtendedConnection connection = getConnection();
                if (connection != null) connection.close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        // Compares major first, then minor; for example, 12.3 satisfies (12, 1) and (11, 9) but
        // not (13, 0). An unread version stays 0.0.
        if (databaseMajorVersion > major) return true;
        if (databaseMajorVersion < major) return false;
        return databaseMinorVersion >= minor;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @SuppressWarnings("JDBCResourceOpenedButNotSafelyClosed")
    public void keepAlive(Connection connection) throws SQLException {
        assert connection.getAutoCommit();
        assert !isEmbedded();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT 1")) {
            resultSet.next();
        }
    }

    public void setConnectionIssuedCheckDisabled(boolean connectionIssuedCheckDisabled) {
        this.connectionIssuedCheckDisabled = connectionIssuedCheckDisabled;
    }

    public int getIssuedConnectionCount() {
        return issuedConnections.size();
    }

    @Deprecated
    public void applySynchManagerRepairAndDefragLocalDataStoreHack() {
        for (DefaultExtendedConnection dataBaseConnection : issuedConnections)
            dataBaseConnection.close();
    }

    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        return null;
    }

    @Override
    public boolean isReconnecting() {
        for (NativeConnection nativeConnection : connections)
            if (nativeConnection.isDead() && nativeConnection.connection != ClosedConnection.INSTANCE)
                return true;
        return false;
    }

    private String getReconnectingMessage() {
        // First line of the first deadly exception found, or null when every connection is
        // healthy.
        for (NativeConnection nativeConnection : connections) {
            final Throwable deadlyException = nativeConnection.deadlyException;
            if (deadlyException != null) return getFirstLine(deadlyException.getMessage());
        }
        return null;
    }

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

    public SpeedMonitor getWriteMonitor() {
        return writeMonitor;
    }

    @Override
    public double getAverageBytesPerSecond(long intervalMillis) {
        return Math.max(
                readMonitor.getAverageBytesPerSecond(intervalMillis),
                writeMonitor.getAverageBytesPerSecond(intervalMillis)
        );
    }

    @Override
    public void resetAverageBytesPerSecond() {
        readMonitor.resetAverageBytesPerSecond();
        writeMonitor.resetAverageBytesPerSecond();
    }

    public long getTotalByteReadCount() {
        return readMonitor.getTotalByteCount();
    }

    public long getTotalWriteCount() {
        return writeMonitor.getTotalByteCount();
    }

    public long getTotalQueryNanos() {
        return totalQueryNanos.get();
    }

    public long getTotalReadFromBlobHandleNanos() {
        return totalReadFromBlobHandleNanos.get();
    }

    public long getTotalQueryCount() {
        return totalQueryCount.get();
    }

    public long getTotalQueryRowCount() {
        return totalQueryRowCount.get();
    }

    @Override
    public long getLogQueryMinimalExecutionMillis() {
        return logQueryMinimalExecutionMillis;
    }

    @Override
    public void setLogQueryMinimalExecutionMillis(long milis) {
        logQueryMinimalExecutionMillis = milis;
    }

    /**
     * Reuses the thread's own connection when it has one; otherwise it borrows one just to update
     * the server time.
     */
    @Override
    public long getCurrentServerTime() throws SQLException {
        if (serverTime == null) throw new UnsupportedOperationException("serverTime not set");
        final DefaultExtendedConnection issuedConnection = ignoreCloseable(this.issuedConnection.get());
        if (issuedConnection == null)
            execute(serverTime::update);
        return serverTime.get();
    }

    protected ServerTime getServerTime() {
        if (serverTime == null) throw new UnsupportedOperationException("serverTime not set");
        return serverTime;
    }

    @Override
    public long getTableModificationTime(String table) throws SQLException {
        if (tableModificationTimes == null) throw new UnsupportedOperationException("tableModificationTimeProvider not set");
        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        return issuedConnection == null
                ? tryExecute(connection -> tableModificationTimes.getModificationTime(connection, table))
                : tableModificationTimes.getModificationTime(issuedConnection, table);
    }

    public TableModificationTimes getTableModificationTimes() {
        return tableModificationTimes;
    }

    @Override
    public long getToleranceMillis() {
        return 15 * 60 * 1000;
    }

    /**
     * Adds one query, its duration and its row count to the running totals.
     */
    public void logQueryTime(ElapsedTime elapsedTime, int rowCount) {
        totalQueryNanos.addAndGet(elapsedTime.toNanos());
        totalQueryRowCount.addAndGet(rowCount);
        totalQueryCount.incrementAndGet();
    }

    public void logReadFromBlobHandleNanos(ElapsedTime elapsedTime) {
        totalReadFromBlobHandleNanos.addAndGet(elapsedTime.toNanos());
    }

    /**
     * Searches every registered source for an open connection owned by the thread that is running
     * a statement, and returns that statement's SQL with parameters, or null.
     */
    @SuppressWarnings("unchecked")
    public static String getRunningSqlWithParameters(Thread thread) {
        for (DefaultExtendedDataSource dataSource : DATA_SOURCES)
            for (NativeConnection nativeConnection : dataSource.connections)
                if (nativeConnection.connection != ClosedConnection.INSTANCE && nativeConnection.thread == thread) {
                    final DefaultExtendedStatement runningStatement = nativeConnection.runningStatement;
                    if (runningStatement != null) {
                        return runningStatement.getSqlWithParameters();
                    }
                }
        return null;
    }

    @Override
    public void logInfo() {
        if (log.isInfoEnabled())
            log.info(getInfoText());
    }

    @Override
    public String getIssuedAndPreAllocatedConnectionsInfo() {
        StringJoiner joiner = StringJoiner.newSkipMissing("\n");
        joiner.add("free " + backgroundFreeConnections.size());
        joiner.add("issued");
        CollectionUtils.forEachWhere(issuedConnections,
                issuedConnection -> issuedConnection.nativeConnection.freeConnections == backgroundFreeConnections,
                issuedConnection -> joiner.add(issuedConnection.nativeConnection.toString(isEmbedded())));
        joiner.add("pre allocated to threads");
        ObjectArrayUtils.forEachWhere(connections,
                nativeConnection -> nativeConnection.freeConnections != backgroundFreeConnections,
                nativeConnection -> joiner.add(nativeConnection.toString(isEmbedded())));
        return joiner.toString();
    }

    /**
     * Builds the logInfo text: URL, the difference between the JVM and database clocks for
     * servers, and every local connection. The server's own list of connections is added when it
     * is available and no reconnect is pending; the default getServerConnectionsInfos returns
     * null, so it is omitted.
     */
    private String getInfoText() {
        final StringJoiner joiner = StringJoiner.newSkipMissing("\n");
        joiner.add(urlUserPassword.getLabelOrUrl());

        if (isEmbedded()) {
            joiner.add("Connections");
        } else {

            try {
                final long dbTime = getCurrentServerTime();
                final long diff = System.currentTimeMillis() - dbTime;
                joiner.add(format("Difference between JVM and database time %s", DateUtils.formatTimeSpanMillis(Math.abs(diff))));
            } catch (SQLException ignored) {
            }

            joiner.add("Connections from this client");
        }

        joiner.add("free " + getFreeConnectionCount());
        for (int i = 0; i < connections.length; i++)
            joiner.add((i + 1) + " : " + connections[i].toString(isEmbedded()));

        if (isEmbedded() || isReconnecting()) return joiner.toString();

        ServerConnectionInfos connectionsInfo;
        try {
            connectionsInfo = getServerConnectionsInfos();
        } catch (SQLException e) {
            return joiner.toString();
        }
        if (connectionsInfo == null) return joiner.toString();

        joiner.add("All open connections");
        final int count = connectionsInfo.size();
        for (int i = 0; i < count; i++)
            joiner.add((i + 1) + " : " + connectionsInfo.get(i));

        return joiner.toString();
    }

    /**
     * Counts queued connections in the background queue and every per-thread queue, plus one for
     * the dispatch thread connection whether or not it is currently locked.
     */
    private int getFreeConnectionCount() {
        int sum = backgroundFreeConnections.size();
        for (QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> connectionsBox : perThreadFreeConnections.values()) {
            final BlockingQueue<NativeConnection> freePerThreadConnections = connectionsBox.getValue0();
            sum += freePerThreadConnections.size();
        }
        if (edtConnection != null) sum += 1;
        return sum;
    }

    //================================================= Meta Data =======================================================

    @Override
    public String getIndexName(String table, boolean unique, String... columns) throws SQLException {

        UnmodifiableList<String> key = createList(columns);
        Map<UnmodifiableList<String>, Box<String, Boolean>> indexInfo = getIndexInfo(table);
        final Box<String, Boolean> indexNameUnique = indexInfo.get(key);
        if (indexNameUnique == null) return null;
        if (indexNameUnique.getObject1() != unique) return null;
        return indexNameUnique.getObject0();
    }

    public String[] getIndexNames(String table) throws SQLException {
        final Map<UnmodifiableList<String>, Box<String, Boolean>> indexInfo = getIndexInfo(table);
        final ArrayBuilder<String> builder = strings.newArrayBuilder();
        for (Box<String, Boolean> value : indexInfo.values()) {
            builder.add(value.getObject0());
        }
        return builder.build();
    }

    /**
     * Copies so the caller's array is not changed, then upper-cases and sorts.
     */
    private static UnmodifiableList<String> createList(String[] columnNames) {
        final String[] array = strings.copyOfArray(columnNames);
        for (int i = 0; i < array.length; i++)
            array[i] = array[i].toUpperCase();
        Arrays.sort(array);
        return strings.listUnsafe(array);
    }

    @Override
    public String[] getPrimaryKey(String table) throws SQLException {
        {
            final String[] primaryKey = cachedPrimaryKeys.get(table.toUpperCase());
            if (primaryKey != null) return strings.copyOfArray(primaryKey);
        }

        final String tableName = getTableNamesSet().get(hash32IgnoreCase(table), table, String::equalsIgnoreCase);
        if (tableName == null) throw new SQLException("Table " + table + " not found in '" + TextUtils.join(getTableNamesSet(), ',') + "'");

        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        final String[] primaryKey = issuedConnection == null
                ? tryExecute(connection -> readPrimaryKey(connection, tableName))
                : readPrimaryKey(issuedConnection, tableName);
        cachedPrimaryKeys.putIfAbsent(table.toUpperCase(), primaryKey);
        return strings.copyOfArray(primaryKey);
    }

    /**
     * Rows carry a 1-based KEY_SEQ that may come in any order. For example, rows (B, 2) and (A, 1)
     * give order [1, 0], which places A at 0 and B at 1, so the result is [A, B]. Already
     * ascending orders are returned as read.
     */
    private static String[] readPrimaryKey(Connection connection, String tableName) throws SQLException {
        final ArrayBuilder<String> columnsBuilder = strings.newArrayBuilder();
        final IntArrayBuilder orderBuilder = ints.newArrayBuilder();
        final DatabaseMetaData metaData = connection.getMetaData();

        checkInterrupted();
        try (ResultSet resultSet = metaData.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
            while (resultSet.next()) {
                checkInterrupted();
                columnsBuilder.add(resultSet.getString("COLUMN_NAME"));
                orderBuilder.add(resultSet.getInt("KEY_SEQ") - 1);
            }
        }

        final String[] columns = columnsBuilder.build();
        final int[] order = orderBuilder.build();
        if (isAscending(order)) return columns;
        final String[] primaryKey = strings.newArray(columns.length);
        final int length = order.length;
        for (int i = 0; i < length; i++)
            primaryKey[order[i]] = columns[i];
        return primaryKey;
    }

    @Override
    public Box<String, String[]> getForeignKey(String tableName, String... columnNames) throws SQLException {

        Map<UnmodifiableList<String>, Box<String, String[]>> foreignKeyInfo = cachedForeignKeys.get(tableName.toUpperCase());

        final String[] array = strings.copyOfArray(columnNames);
        toUpperCase(array);
        Arrays.sort(array);
        final UnmodifiableList<String> key = strings.listUnsafe(array);

        if (foreignKeyInfo != null)
            return foreignKeyInfo.get(key);

        final String table = getTableNamesSet().get(hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (table == null) throw new SQLException("Table " + tableName + " not found");

        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        final Map<String, TripleBox<ArrayBuilder<String>, String, ArrayBuilder<String>>> importedKeyInfo = issuedConnection == null
                ? tryExecute(connection -> readImportedKeysMetaData(connection, table))
                : readImportedKeysMetaData(issuedConnection, table);
        foreignKeyInfo = getForeignKeyInfo(importedKeyInfo);

        cachedForeignKeys.putIfAbsent(tableName.toUpperCase(), foreignKeyInfo);
        return foreignKeyInfo.get(key);
    }

    /**
     * Groups getImportedKeys rows by FK_NAME. Each group keeps the referenced table from its first
     * row, and its foreign and primary key column lists are in row order.
     */
    private static Map<String, TripleBox<ArrayBuilder<String>, String, ArrayBuilder<String>>> readImportedKeysMetaData(
            ExtendedConnection connection, String tableName) throws SQLException {

        final DatabaseMetaData metaData = connection.getMetaData();
        checkInterrupted();
        final HashMap<String, TripleBox<ArrayBuilder<String>, String, ArrayBuilder<String>>> importedKeyInfo = new HashMap<>(10);
        try {
            try (ResultSet resultSet = metaData.getImportedKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
                while (resultSet.next()) {
                    checkInterrupted();
                    final String foreignKeyName = resultSet.getString("FK_NAME");
                    String primaryKeyTableName = resultSet.getString("PKTABLE_NAME");

                    final TripleBox<ArrayBuilder<String>, String, ArrayBuilder<String>> box =
                            importedKeyInfo.computeIfAbsent(foreignKeyName, key -> new TripleBox<>(strings.newArrayBuilder(), primaryKeyTableName, strings.newArrayBuilder()));
                    box.getValue0().add(resultSet.getString("FKCOLUMN_NAME"));
                    box.getValue2().add(resultSet.getString("PKCOLUMN_NAME"));
                }
            }
        } catch (SQLException exception) {
            checkInterrupted();
            throw exception;
        }
        return importedKeyInfo;
    }

    /**
     * The foreign key columns are upper-cased and sorted to form the lookup key, while the primary
     * key columns are kept in row order.
     */
    private static Map<UnmodifiableList<String>, Box<String, String[]>> getForeignKeyInfo(
            Map<String, TripleBox<ArrayBuilder<String>, String, ArrayBuilder<String>>> importedKeysMetaData) {

        final HashMap<UnmodifiableList<String>, Box<String, String[]>> foreignKeyInfo = new HashMap<>();
        for (TripleBox<ArrayBuilder<String>, String, ArrayBuilder<String>> foreignKeyImportedKeys : importedKeysMetaData.values()) {
            final String[] foreignKeyColumns = foreignKeyImportedKeys.getValue0().build();
            toUpperCase(foreignKeyColumns);
            Arrays.sort(foreignKeyColumns);
            final String primaryKeyTableName = foreignKeyImportedKeys.getValue1();
            final String[] primaryKeyColumns = foreignKeyImportedKeys.getValue2().build();
            foreignKeyInfo.put(strings.listUnsafe(foreignKeyColumns), new Box<>(primaryKeyTableName, primaryKeyColumns));
        }
        return foreignKeyInfo;
    }

    @Override
    public boolean tableExists(String tableName) throws SQLException {
        return getTableNamesSet().get(hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public MemoryResultSetMetaData getTableMetaData(String table) throws SQLException {
        final DefaultExtendedConnection issuedConnection = ignoreCloseable(this.issuedConnection.get());
        if (issuedConnection != null)
            return (MemoryResultSetMetaData) issuedConnection.tryExecute("SELECT * FROM " + table + " WHERE 1=2", ExtendedPreparedStatement::getMetaData);
        else
            return (MemoryResultSetMetaData) tryExecute("SELECT * FROM " + table + " WHERE 1=2", ExtendedPreparedStatement::getMetaData);
    }

    @SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
    private Map<UnmodifiableList<String>, Box<String, Boolean>> getIndexInfo(String tableName) throws SQLException {

        final Map<UnmodifiableList<String>, Box<String, Boolean>> indexInfo = cachedIndexInfo.get(tableName.toUpperCase());
        if (indexInfo != null) return indexInfo;

        final String table = getTableNamesSet().get(hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (table == null) throw new SQLException("Table " + tableName + " not found");
        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        final Map<UnmodifiableList<String>, Box<String, Boolean>> result = issuedConnection == null
                ? tryExecute(connection -> readIndexInfo(table, connection))
                : readIndexInfo(table, issuedConnection);
        cachedIndexInfo.putIfAbsent(tableName.toUpperCase(), result);
        return result;
    }

    @SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
    private Map<UnmodifiableList<String>, Box<String, Boolean>> readIndexInfo(String tableName, Connection connection) throws SQLException {
        final DatabaseMetaData metaData = connection.getMetaData();
        final Map<String, TreeSet<String>> indexColumns = new HashMap<>();
        final Set<String> uniqueIndexNames = new HashSet<>();
        try (ResultSet resultSet = metaData.getIndexInfo(connection.getCatalog(), connection.getSchema(), tableName, false, true)) {
            while (resultSet.next()) {
                readIndexMetaDataRow(resultSet, indexColumns, uniqueIndexNames);
            }
        }

        final HashMap<UnmodifiableList<String>, Box<String, Boolean>> result = new HashMap<>();
        for (Map.Entry<String, TreeSet<String>> entry : indexColumns.entrySet()) {
            final TreeSet<String> columns = entry.getValue();
            final String indexName = entry.getKey();
            final Box<String, Boolean> indexNameUnique = new Box<>(indexName, uniqueIndexNames.contains(indexName));
            final UnmodifiableList<String> columnNames = strings.listUnsafe(strings.newArrayFrom(columns));
            try {
                extend(result, columnNames, indexNameUnique);
            } catch (DuplicateException ex) {
                if (isAutoGeneratedIndex(indexName)) continue;
                final Box<String, Boolean> existing = ex.getExistingValue();
                if (isAutoGeneratedIndex(existing.getObject0())) {
                    replace(result, columnNames, indexNameUnique);
                    continue;
                }
                if (existing.getObject1() && !indexNameUnique.getObject1())
                    replace(result, columnNames, existing);
                log.error("Duplicate indices %s and %s for table %s on the same columns %s", indexName, existing.getObject0(), tableName, join(columns, ' '));
            }
        }
        return result;
    }

    // Subclasses return true for indices that the database generates automatically
    protected boolean isAutoGeneratedIndex(@SuppressWarnings("UnusedParameters") String indexName) {
        return false;
    }

    /**
     * Reads one getIndexInfo row by position: 9 is COLUMN_NAME, 6 INDEX_NAME and 4 NON_UNIQUE.
     * Rows without a column or index name, columns containing '$' and system indexes are skipped.
     * When NON_UNIQUE cannot be read as a boolean, the text "F" is taken to mean unique.
     */
    private void readIndexMetaDataRow(ResultSet row, Map<String, TreeSet<String>> indexColumns,
            Set<String> uniqueIndexNames) throws SQLException {
        String column = row.getString(9);
        if (column == null) return;
        if (column.indexOf('$') != -1) return;      // skip columns with a '$' in their name
        final String indexName = row.getString(6);
        if (indexName == null) return;
        if (isSystemIndex(indexName)) return;
        TreeSet<String> columns = indexColumns.get(indexName);
        if (columns == null) {
            columns = new TreeSet<>();
            extend(indexColumns, indexName, columns);
        }
        columns.add(column.toUpperCase());
        boolean unique;
        try {
            unique = !row.getBoolean(4);
        } catch (SQLException ignored) {
            unique = "F".equals(row.getString(4));
        }
        if (unique) uniqueIndexNames.add(indexName);
    }

    // Subclasses return true for system indices that must be ignored
    protected boolean isSystemIndex(@SuppressWarnings("UnusedParameters") String indexName) {
        return false;
    }

    /**
     * Lazily loads all table names, on the thread's own connection if it has one. Concurrent first
     * calls may each load and the last one stored wins. The set hashes with hash32IgnoreCase so
     * lookups can match in any case.
     */
    private ReadOnlyHashSet<String> getTableNamesSet() throws SQLException {
        final ReadOnlyHashSet<String> result = cachedTableNamesSet;
        if (result != null) return result;
        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        final String[] tableNames = issuedConnection == null
                ? tryExecute(SqlUtils::getTableNames)
                : SqlUtils.getTableNames(issuedConnection);
        ReadOnlyHashSet<String> sqlTableNames = new ReadOnlyHashSet<>(tableNames, TextUtils::hash32IgnoreCase);
        cachedTableNamesSet = sqlTableNames;
        return sqlTableNames;
    }

    /**
     * After a schema change the table names are reloaded on next use. Prepared statement pools are
     * cleared now, or marked dirty for cleanupConnectionIfRequired to clear once the connection is
     * locked.
     */
    void afterTableAltered(String tableName) {
        cachedTableNamesSet = null;
        forEach(connections, NativeConnection::clearOrMarkDirtyPreparedStatementPool);
        if (tableModificationTimes != null)
            tableModificationTimes.afterTableCreated(tableName);
    }

    @SuppressWarnings("unused")
    public void clearMetaDataCache() {
        cachedTableNamesSet = null;
        cachedPrimaryKeys.clear();
        cachedIndexInfo.clear();
        cachedForeignKeys.clear();
        if (tableModificationTimes != null)
            tableModificationTimes.reset();
        forEach(connections, NativeConnection::clearOrMarkDirtyPreparedStatementPool);
    }

    /**
     * Runs queued actions on the new connection in queue order. A recoverable failure or an
     * interruption re-queues the failed action at the tail and rethrows, so getConnection fails
     * and the action runs again later. Any other failure is translated by rethrow and the action
     * is not re-queued.
     */
    private void doLaterExecutes(ExtendedConnection connection) throws SQLException {
        Consumer<ExtendedConnection, Exception> doLaterExecute;
        while ((doLaterExecute = doLaterExecutes.poll()) != null) {
            try {
                doLaterExecute.accept(connection);
            } catch (Throwable ex) {
                try {
                    throw rethrow(ex, null, null);
                } catch (SQLRecoverableException | Interruption recoverableException) {
                    doLaterExecutes.add(doLaterExecute);
                    throw recoverableException;
                }
            }
        }
    }

    @Override
    public void refreshTableModificationTimesNow() throws SQLException {
        if (tableModificationTimes == null)
            throw new UnsupportedOperationException("tableModificationTimeProvider not set");
        tableModificationTimes.invalidate();
        // acquiring a connection refreshes the invalidated modification times
        execute(connection -> {});
    }

    protected void ensureOpen() {
        // Throws an Error, not an SQLException, so use after close is not mistaken for a
        // recoverable database problem.
        if (closedByStackTraceElements == null) return;
        throw new Error("dataSource is closed " + this + " by\n" + TextUtils.join(closedByStackTraceElements));
    }

    /**
     * Always throws; the SQLException return type lets callers write throw rethrow(...). Checks
     * run in order: interruption; AbstractMethodError to feature-not-supported; recoverable to
     * SQLRecoverableException with the statement's table name; Errors, recoverable exceptions and
     * cancelled logins unchanged. Then fatal database errors become Error, and unique or foreign
     * key violations get their own types, naming the sequence when given. An SQLException whose
     * message already contains the SQL passes unchanged; anything else is wrapped with ":" and the
     * SQL appended.
     */
    protected SQLException rethrow(Throwable e, String sql, String sequenceName) throws SQLException {
        checkInterrupted();

        if (e instanceof AbstractMethodError)
            throw new SQLFeatureNotSupportedException(ExceptionUtils.getMessage(e), e);

        if (isRecoverableThrowable(e)) {
            final String tableName = sql == null ? "" : TextUtils.defaultIfNull(SqlUtils.getSqlStatementTableName(sql), "");
            throw new SQLRecoverableException(format("%s %s", e.getMessage(), tableName), e);
        }

        if (e instanceof Error)
            throw (Error) e;

        if (e instanceof SQLRecoverableException)
            throw (SQLRecoverableException) e;

        if (e instanceof SQLLoginCanceledByUserException)
            throw (SQLLoginCanceledByUserException) e;

        // Translate fatal exceptions
        else if (isFatalException((Exception) e))
            throw new Error("Fatal " + databaseTypeName + " exception " + getMessage(e) + ":" + sql, e);
        else if (e instanceof SQLException && isUniqueConstraintViolation((SQLException) e)) {
            if (sequenceName != null)
                throw new SQLUniqueConstraintViolationException("Sequence " + sequenceName + " is corrupt, " + getMessage(e) + ":" + sql, e);
            else
                throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(e) + ":" + sql, e);
        } else if (e instanceof SQLException && isForeignKeyConstraintViolation((SQLException) e))
            throw new SQLForeignKeyConstraintViolationException(ExceptionUtils.getMessage(e) + ":" + sql, e);
        else if (e instanceof SQLException && sql != null && e.getMessage() != null && e.getMessage().contains(sql))
            throw (SQLException) e;
        else
            throw new SQLException(ExceptionUtils.getMessage(e) + ":" + sql, e);
    }

    /**
     * Default: nothing is fatal, so rethrow never turns a database error into an Error and
     * isRestartPossible stays true.
     */
    protected boolean isFatalException(Exception exception) {
        return false;
    }

    /**
     * The defaults only recognise exceptions that already have the specific type; subclasses can
     * also detect driver-specific error codes.
     */
    protected boolean isUniqueConstraintViolation(SQLException exception) {
        return exception instanceof SQLUniqueConstraintViolationException;
    }

    protected boolean isForeignKeyConstraintViolation(SQLException exception) {
        return exception instanceof SQLForeignKeyConstraintViolationException;
    }
}
