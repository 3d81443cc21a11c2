/*
 * Pools JDBC connections for one database url over a fixed array of NativeConnection slots and
 * hands them out wrapped in DefaultExtendedConnection objects, at most one per thread. Idle
 * background slots wait in a shared blocking queue. A thread may reserve some of them in a private
 * queue with allocateConnectionsToCurrentThread, and when allowed the Swing event dispatch thread
 * gets a dedicated last slot that is never queued. Subclasses are expected to call initConnections
 * and then startMonitorThread. The monitor thread then, about once a second, pings slots with
 * SELECT 1, reconnects dead ones, cancels statements of interrupted threads and logs idle
 * connections. Connecting retries with growing sleeps and can prompt for credentials, the callback
 * methods retry whole operations on recoverable failures, and table names, keys and indexes are
 * cached per table.
 */
package nl.ixvodex.sql;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ArrayWrapper;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DefaultExtendedDataSource implements ExtendedDataSource {
    public static final Clasz<DefaultExtendedDataSource> clasz = Clasz.get(DefaultExtendedDataSource.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * True while a failed login is being handled, possibly by prompting the user. While it is set,
     * waitMaxTenSecondsForFirstConnectionAttempt keeps waiting beyond one ten-second round instead
     * of letting testConnection report a timeout.
     */
    private volatile boolean wait = false;
    /**
     * Set by close before the monitor thread is stopped. keepConnectionsAlive checks it between
     * steps, so a running pass returns instead of reconnecting slots that are about to be closed.
     */
    private volatile boolean closing = false;
    private final AutoLock lock = new AutoLock();
    /**
     * Registry scanned by getOpenDataSources and getRunningSqlWithParameters, and close removes
     * this instance from it. It is backed by a concurrent map so it can be iterated while sources
     * open and close.
     */
    protected static final Set<DefaultExtendedDataSource> DATA_SOURCES
        = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Optional per-thread divisor applied to measured acquire time before it is added to
     * connectionAcquireNanos. With a factor of 4, an 8 ms wait counts as 2 ms.
     */
    private static final ThreadLocal<Integer> TIME_FACTOR_PER_THREAD = new ThreadLocal<>();
    private final long identityKey = IdentityKey.next();
    /**
     * Held for the whole of repairCompactAndDefrag. Other threads only try-lock it, to wait until
     * a running repair has finished.
     */
    private final AutoLock repairCompactAndDefragLock = new AutoLock();
    /**
     * Serialises the opening of new native connections, so at most one slot reconnects at a time.
     */
    private final AutoLock reconnectLock = new AutoLock();
    /**
     * Fair lock around every take from backgroundFreeConnections. Waiting threads are served in
     * arrival order, and a multi-connection reservation is taken as one step rather than
     * interleaved with single takes.
     */
    private final AutoLock dispatchFairLock = new AutoLock(true);
    /**
     * Total nanoseconds that threads spent acquiring connections, each share scaled by
     * TIME_FACTOR_PER_THREAD.
     */
    private final AtomicLong connectionAcquireNanos = new AtomicLong(0);
    /**
     * Data source returned by getLocal: the sourceDataSource passed to the constructor, or this
     * instance when none was given.
     */
    private final ExtendedDataSource local;
    /**
     * Read once per instance. When true, the leak and idle-connection logs print the stack trace
     * of the code that took the connection instead of a hint to set this property.
     */
    protected final boolean logUnclosedConnectionStackTrace = System.getProperty("extendedDataSource.logUnclosedConnectionStackTrace", "false").equalsIgnoreCase("true");
    /**
     * One slot per connection. Background slots come first, and the event dispatch thread slot, if
     * any, is last.
     */
    protected final NativeConnection[] connections;
    /**
     * Shared queue of idle background slots. A slot is in it only while it is neither issued nor
     * reserved for a thread.
     */
    protected final BlockingQueue<NativeConnection> backgroundFreeConnections = new LinkedBlockingDeque<>();
    /**
     * Reservations per thread, holding four values: the private queue of idle reserved slots, the
     * reserved count, whether the thread uses only its reserved slots (capacityHigh), and the
     * reason given.
     */
    protected final ConcurrentHashMap<Thread, QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String>> perThreadFreeConnections
        = new ConcurrentHashMap<>();
    /**
     * Every wrapper currently handed out and not yet closed. It is used for leak reporting and
     * counts, and repairCompactAndDefrag waits until it is empty.
     */
    protected final Set<DefaultExtendedConnection> issuedConnections
        = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Per-thread timeout set by setSqlTimeOutExceptionMillisForCurrentThread. When present,
     * getConnection runs in the impatient mode that throws instead of waiting forever.
     */
    private final ThreadLocal<Long> sqlTimeOutExceptionMillisThreadLocal
        = new ThreadLocal<>();
    /**
     * The three listener sets are each fired with a thread. This one gets the requesting thread at
     * the start of every acquire; the commit and query-finished sets get the thread that owns the
     * slot.
     */
    private final Listeners<Thread> beforeGetConnectionListeners = new Listeners<>();
    private final Listeners<Thread> beforeCommitListeners = new Listeners<>();
    private final Listeners<Thread> queryFinishedListeners = new Listeners<>();
    /**
     * Registration handle from SystemUtils.onAutoCloseableOpen, handed back on close.
     */
    private final long handle;
    /**
     * Dedicated slot of the event dispatch thread, or null when that is not allowed or after
     * close. It is locked directly and never put in a free queue.
     */
    protected volatile NativeConnection edtConnection = null;
    protected final Driver driver;
    protected final String applicationName;
    protected final UrlUserPassword urlUserPassword;
    private final String databaseTypeName;
    private final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor;
    private final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes;
    /**
     * Stack of the thread that closed this source. Non-null means closed: ensureOpen then throws
     * and a second close returns at once.
     */
    protected volatile StackTraceElement[] closedByStackTraceElements = null;
    protected Charset charSet = null;
    protected boolean readOnly = false;
    private final ServerTime serverTime;
    private final TableModificationTimes tableModificationTimes;
    /**
     * Long.MIN_VALUE while connecting works, otherwise the time the current series of failed
     * connect attempts began. newNativeConnection sets it with compare-and-set on the first
     * attempt and resets it on success, and getRequiredSleepMillis derives the back-off from it.
     */
    private final AtomicLong recoverableExceptionTime = new AtomicLong(Long.MIN_VALUE);
    private final int connectionCount;
    protected final boolean allowEventDispatchThreadConnection;
    private final boolean allowCredentialsPopup;
    /**
     * Wrapper the current thread holds, if any. It enforces one connection per thread, and
     * metadata reads reuse it so they do not break that rule.
     */
    private final ThreadLocal<DefaultExtendedConnection> issuedConnection = new ThreadLocal<>();
    private final long startTime = System.currentTimeMillis();
    /**
     * When true, a thread may take a second connection while still holding one.
     */
    private boolean connectionIssuedCheckDisabled = false;
    /**
     * Becomes true on the first successful native connect and stays true. It switches the connect
     * timeout, lengthens the stop wait in close and ends testConnection's wait.
     */
    protected volatile boolean oneNativeConnectionSuccessfullyCreated = false;
    /**
     * Starts with no permits and gets one when the first native connection succeeds or the first
     * connection error is recorded. Waiters take the permit and put it back, so it acts as a latch
     * for testConnection.
     */
    private final Semaphore testConnectionSemaphore = new Semaphore(0);
    private volatile String databaseProductVersion = null;
    private volatile int databaseMajorVersion = 0;
    private volatile int databaseMinorVersion = 0;
    private final SpeedMonitor readMonitor = new SpeedMonitor(10_000L); // 10 seconds
    private final AtomicLong connectingToServerNanos = new AtomicLong();
    private final AtomicLong totalQueryNanos = new AtomicLong();
    private final AtomicLong totalQueryCount = new AtomicLong();
    private final AtomicLong totalQueryRowCount = new AtomicLong();
    /**
     * Long.MAX_VALUE by default, so no query is slow enough to be logged until a threshold is set.
     */
    private volatile long logQueryMinimalExecutionMillis = Long.MAX_VALUE;
    /**
     * True during repairCompactAndDefrag. While it is set, event dispatch thread requests fail at
     * once instead of blocking on the repair lock.
     */
    private volatile boolean repairCompactAndDefragRunning = false;
    /**
     * Metadata caches keyed by upper-cased table name and filled on first use; clearMetaDataCache
     * empties them.
     */
    private final ConcurrentHashMap<String, Map<ArrayWrapper<String>, Box<String, Boolean>>> cachedIndexInfo = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String[]> cachedPrimaryKeys = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Map<StringArrayWrapper, Box<String, String[]>>> cachedForeignKeys = new ConcurrentHashMap<>();
    /**
     * Case-insensitive set of table names. It is rebuilt on next use after afterTableAltered or
     * clearMetaDataCache sets it to null.
     */
    private volatile ReadOnlyHashSet<String> cachedTableNamesSet = null;
    /**
     * Dialog shown while the event dispatch thread waits for its connection; the monitor closes it
     * once that slot is alive.
     */
    private volatile ProgressMonitorPlus progressMonitor = null;
    /**
     * Last error seen while connecting or in the monitor thread. testConnection reports it,
     * getConnection uses it as the cause once fatalExceptionOccurred is set, and the monitor
     * clears it after a successful reconnect.
     */
    private volatile Throwable connectionException = null;
    /**
     * Set when the monitor thread dies with an unexpected error or the user cancels the login
     * dialog. From then on every acquire throws connectionException.
     */
    private volatile boolean fatalExceptionOccurred = false;
    /**
     * Number of threads inside an impatient getConnection. The first to enter takes the single
     * permit of sqlTimeOutExceptionSleepSemaphore, and the last to leave gives it back.
     */
    private final AtomicInteger sqlTimeOutExceptionThreadCounter = new AtomicInteger();
    /**
     * While its permit is held, patient background acquirers that got a connection give it back
     * and wait here, so impatient threads get the free slots first.
     */
    private final Semaphore sqlTimeOutExceptionSleepSemaphore = new Semaphore(1);
    /**
     * The monitor sleeps on it for up to a second between passes; releasing it starts the next
     * pass at once.
     */
    private final Semaphore monitorConnectionsSleepSemaphore = new Semaphore(0);
    /**
     * Non-null while the event dispatch thread waits for a monitor pass; the monitor releases it
     * after each pass.
     */
    private volatile Semaphore testEdtConnectionSleepSemaphore = null;
    private volatile boolean monitorThreadStarted = false;
    /**
     * Upper bound on the connections all threads together may reserve. One background slot stays
     * unreserved whenever connectionCount allows it.
     */
    private final int maxThreadAllocatedConnectionsCount;
    /**
     * Its permits equal maxThreadAllocatedConnectionsCount. allocateConnectionsToCurrentThread
     * takes capacity permits and deallocateConnectionsFromCurrentThread returns them.
     */
    private final Semaphore threadAllocatedConnectionsSemaphore;
    private final Thread monitorThread;

    /**
     * Body of the monitor thread. Each pass keeps slots alive, cancels statements of interrupted
     * threads and logs idle slots, then wakes an event dispatch thread waiting for a pass and
     * sleeps up to one second or until woken. It ends quietly on Interruption or ThreadDeath, as
     * sent by close; any other error is recorded as fatal so later acquires fail with it.
     */
    private void monitorConnectionsRunnable() {
        try {
            while (true) {
                keepConnectionsAlive();
                cancelInterruptedStatements();
                logErrorsForIdleConnections();
                Semaphore sleepSemaphore = this.testEdtConnectionSleepSemaphore;
                if (sleepSemaphore != null)
                    sleepSemaphore.release();
                ThreadUtils.tryAcquire(monitorConnectionsSleepSemaphore, 1000L);
            }
        } catch (Interruption | ThreadDeath ignored) {
            return;
        } catch (Throwable t) {
            // Only the first recorded error releases the latch, so testConnection's waiters are
            // woken once.
            boolean shouldRelease = connectionException == null;
            connectionException = t;
            if (shouldRelease)
                testConnectionSemaphore.release();
            fatalExceptionOccurred = true;
            log.error(t.getMessage(), t);
        }
    }

    /**
     * Returns false in one case only: a recorded fatal error that is an Exception and that
     * isFatalException classifies as fatal, which is first handed to errorConsumer. Out-of-memory,
     * Interruption, other errors and the case with no fatal error all allow a restart.
     */
    @Override
    public boolean isRestartPossible(Consumer<Throwable, RuntimeException> errorConsumer) {
        if (fatalExceptionOccurred && connectionException != null) {
            if (connectionException instanceof OutOfMemoryError)
                return true;
            if (connectionException instanceof Interruption)
                return true;
            if (connectionException instanceof Exception) {
                boolean isFatal = isFatalException((Exception) connectionException);
                if (isFatal)
                    errorConsumer.accept(connectionException);
                return !isFatal;
            }
            return true;
        }
        return true;
    }

    /**
     * Snapshot of all registered sources at the time of the call.
     */
    public static DefaultExtendedDataSource[] getOpenDataSources() {
        return clasz.newArrayFrom(DATA_SOURCES);
    }

    /**
     * Validates arguments and sets up fields, the slot array and the monitor thread. It opens no
     * connection and creates no slots; those come from initConnections and startMonitorThread.
     */
    public DefaultExtendedDataSource(Driver driver,
                                     UrlUserPassword urlUserPassword,
                                     String applicationName,
                                     BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor,
                                     TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes,
                                     String databaseTypeName,
                                     ServerTime serverTime,
                                     TableModificationTimes tableModificationTimes,
                                     int connectionCount,
                                     boolean allowEventDispatchThreadConnection,
                                     boolean allowCredentialsPopup,
                                     ExtendedDataSource sourceDataSource) throws SQLException {
        // A single slot cannot serve both the event dispatch thread and background work, so
        // connectionCount 1 together with allowEventDispatchThreadConnection is rejected.
        Arguments.require.notNull(urlUserPassword)
            .notNull(sqlPreprocessor)
            .notNull(overrulingSqlTypes)
            .notNull(databaseTypeName)
            .nullable(serverTime)
            .nullable(tableModificationTimes)
            .min(1, connectionCount)
            .not(connectionCount == 1 && allowEventDispatchThreadConnection);
        // The message drops "ExtendedDataSource" from the runtime class name. For a subclass named
        // FooExtendedDataSource, the url is reported as not valid for Foo.
        if (!driver.acceptsURL(urlUserPassword.getUrl()))
            throw new SQLException(urlUserPassword.getLabelOrUrl() + " is not a valid url for "
                + getClass().getSimpleName().replace("ExtendedDataSource", ""));
        this.driver = driver;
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
        this.local = ObjectUtils.defaultIfNull(sourceDataSource, this);
        this.monitorThread = new Thread(
            this::monitorConnectionsRunnable,
            "_Monitor database connections for " + this.applicationName
        );
        monitorThread.setPriority(Thread.MAX_PRIORITY);
        // Keeps one background slot out of reach of reservations. With connectionCount 5 the limit
        // is 3 when there is an event dispatch slot and 4 without one. Math.max keeps at least 1,
        // so with connectionCount 2 and a dispatch slot the only background slot can be reserved.
        maxThreadAllocatedConnectionsCount = Math.max(1, allowEventDispatchThreadConnection
            ? connectionCount - 2
            : connectionCount - 1);
        threadAllocatedConnectionsSemaphore = new Semaphore(maxThreadAllocatedConnectionsCount);
    }

    /**
     * Creates the slots. Indices below backgroundConnectionCount become background slots with a
     * one-day query timeout, placed in the shared queue. The last index becomes the event dispatch
     * slot with a 15-second timeout, owned by that thread. With connectionCount 4 and the dispatch
     * slot allowed, slots 0 to 2 are background and slot 3 is the dispatch slot. The assertions
     * expect this to run once, before any acquire.
     */
    protected void initConnections() {
        int backgroundConnectionCount = allowEventDispatchThreadConnection ? connectionCount - 1 : connectionCount;
        assert backgroundFreeConnections.isEmpty();
        assert issuedConnections.isEmpty();

        for (int i = 0; i < backgroundConnectionCount; i++) {
            final NativeConnection connection = new NativeConnection(i);
            connection.queryTimeoutMillis = 86_400_000L; // one day
            connection.freeConnections = backgroundFreeConnections;
            connection.thread = null;
            backgroundFreeConnections.add(connection);
            connections[i] = connection;
        }

        if (!allowEventDispatchThreadConnection) return;

        final NativeConnection connection = new NativeConnection(backgroundConnectionCount);
        connection.queryTimeoutMillis = 15_000L;
        connection.freeConnections = backgroundFreeConnections;
        connection.thread = SystemUtils.getEventDispatchThread();
        connection.allocatedToThreadForReason = "Event Dispatch Thread";
        connections[backgroundConnectionCount] = connection;
        connection.freeConnections = null;
        edtConnection = connection;
    }

    /**
     * Must follow initConnections, because each monitor pass visits every slot. testConnection
     * refuses to run until this flag is set.
     */
    protected void startMonitorThread() {
        monitorThreadStarted = true;
        monitorThread.start();
    }

    /**
     * Blocks until the first native connection succeeds or fails, waiting in ten-second rounds
     * while a login is being handled. It returns normally on success, rethrows a user cancel and
     * wraps a recorded error with the url. Otherwise it throws a timeout whose advice names an
     * https proxy when the url contains "https" and a database server otherwise. Embedded sources
     * return at once.
     */
    @Override
    public void testConnection() throws SQLException {
        if (isEmbedded()) return;
        if (!monitorThreadStarted) throw new IllegalStateException("!monitorThreadStarted");
        ensureOpen();
        if (oneNativeConnectionSuccessfullyCreated) return;
        if (isEmbedded()) {
            ExtendedConnection c = getConnection();
            if (c != null)
                c.close();
            return;
        }

        waitMaxTenSecondsForFirstConnectionAttempt();

        if (oneNativeConnectionSuccessfullyCreated) return;
        if (connectionException instanceof SQLLoginCanceledByUserException)
            throw (SQLLoginCanceledByUserException) connectionException;
        if (connectionException != null) {
            throw new SQLException("Failed to connect to " + urlUserPassword.getLabelOrUrl() + "\n" + connectionException.getMessage(), connectionException);
        }
        boolean https = urlUserPassword.getUrl().contains("https");
        String server = https ? "https proxy" : "database server";
        String eitherOr = https ? "https" : "TCP / IP";
        throw new SQLTimeOutException(String.format(
            "Timeout after %s while connecting to %s, " +
                "Verify the connection url. " +
                "Make sure that an instance of a %s is running on the host and accepting %s connections at the port. " +
                "Make sure that %s connections to the port are not blocked by a firewall.",
            TimeSpan.formatTimeSpan(System.currentTimeMillis() - startTime, new ArrayList<>()),
            urlUserPassword.getLabelOrUrl(),
            server,
            eitherOr,
            eitherOr
        ));
    }

    /**
     * Each round waits up to ten seconds for the latch and puts the permit back so other waiters
     * wake too. Rounds repeat only while wait is true.
     */
    protected void waitMaxTenSecondsForFirstConnectionAttempt() {
        do {
            if (oneNativeConnectionSuccessfullyCreated) return;
            if (connectionException != null) return;
            if (ThreadUtils.tryAcquire(testConnectionSemaphore, 10_000L, LongConsumer.NULL, BooleanSupplier.TRUE))
                testConnectionSemaphore.release();
        } while (wait);
    }

    @Override
    public ExtendedDataSource getLocal() {
        return local;
    }

    @Override
    public void setSqlTimeOutExceptionMillisForCurrentThread(long sqlTimeOutExceptionMillis) {
        sqlTimeOutExceptionMillisThreadLocal.set(sqlTimeOutExceptionMillis);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public void addBeforeGetConnectionListener(Object owner, Listener<Thread> listener) {
        beforeGetConnectionListeners.add(owner, listener);
    }

    @Override
    public int removeBeforeGetConnectionListener(Object owner) {
        return beforeGetConnectionListeners.remove(owner);
    }

    @Override
    public void addBeforeCommitListener(Object owner, Listener<Thread> listener) {
        beforeCommitListeners.add(owner, listener);
    }

    @Override
    public int removeBeforeCommitListener(Object owner) {
        return beforeCommitListeners.remove(owner);
    }

    @Override
    public void addQueryFinishedListener(Object owner, Listener<Thread> listener) {
        queryFinishedListeners.add(owner, listener);
    }

    @Override
    public int removeQueryFinishedListener(Object owner) {
        return queryFinishedListeners.remove(owner);
    }

    /**
     * Without a per-thread timeout the request waits without limit. With one, the thread counts as
     * impatient for the length of the request. That holds back patient background acquirers in
     * getBackgroundConnectionWaitForHighPriority until no impatient thread remains.
     */
    @Override
    public final DefaultExtendedConnection getConnection() throws SQLException {
        final Long sqlTimeOutExceptionMillis = sqlTimeOutExceptionMillisThreadLocal.get();
        if (sqlTimeOutExceptionMillis == null)
            return getConnection(Thread.currentThread(), ThreadUtils.isEventDispatchThread(), Long.MAX_VALUE, false);

        if (sqlTimeOutExceptionThreadCounter.incrementAndGet() == 1)
            sqlTimeOutExceptionSleepSemaphore.acquireUninterruptibly();
        try {
            return getConnection(Thread.currentThread(), ThreadUtils.isEventDispatchThread(), sqlTimeOutExceptionMillis, true);
        } finally {
            if (sqlTimeOutExceptionThreadCounter.decrementAndGet() == 0)
                sqlTimeOutExceptionSleepSemaphore.release();
        }
    }

    /**
     * Same as getConnection, but it declares IORecoverableException, which lets the retry loops
     * below name that exception in their catch clauses.
     */
    private DefaultExtendedConnection getIORecoverableConnection() throws SQLException, IORecoverableException {
        return getConnection();
    }

    /**
     * Acquires on behalf of a thread that may differ from the caller, but never for the event
     * dispatch thread from another thread. The dispatch slot is used only when the caller itself
     * is that thread.
     */
    @Override
    public final ExtendedConnection getConnection(Thread thread, long timeOutMillis) throws SQLException {
        final Thread currentThread = Thread.currentThread();
        Arguments.require.not(thread != currentThread && edtConnection != null && thread == edtConnection.thread);
        assert thread == currentThread || !thread.getName().startsWith("AWT-EventQueue");
        return getConnection(thread, thread == currentThread && ThreadUtils.isEventDispatchThread(), timeOutMillis, false);
    }

    /**
     * The steps run in a fixed order: fire listeners, check open, fail fast after a fatal error,
     * enforce one connection per thread, gate the event dispatch thread and repair, then take a
     * slot. It returns null when the repair wait or the slot wait times out. If anything fails
     * after a slot was taken, the wrapper is forgotten and its slot is requeued (unless it is the
     * dispatch slot) and unlocked. Time spent is added to connectionAcquireNanos either way.
     */
    private DefaultExtendedConnection getConnection(Thread thread, boolean isEventDispatchThread, long timeOutMillis, boolean impacient) throws SQLException {
        beforeGetConnectionListeners.fire(thread);
        ensureOpen();
        if (fatalExceptionOccurred) {
            final Throwable fatal = connectionException;
            if (fatal instanceof Error)
                throw (Error) fatal;
            if (fatal instanceof SQLLoginCanceledByUserException)
                throw (SQLLoginCanceledByUserException) fatal;
            throw new SQLException("Failed to connect to " + urlUserPassword.getLabelOrUrl(), fatal);
        }
        // An acquire proceeds when the check is disabled or the thread holds no wrapper. Otherwise
        // the error names the stack where the open connection was taken, when one was recorded.
        final DefaultExtendedConnection issuedConnection = this.issuedConnection.get();
        if (issuedConnection != null && !connectionIssuedCheckDisabled) {
            final StackTraceElement[] stackTrace = issuedConnection.stackTrace;
            if (stackTrace != null)
                throw new IllegalThreadStateException(
                    "Only one connection allowed per thread, first close the open connection. "
                        + "Connection not closed by:\n"
                        + "at " + TextUtils.join(stackTrace, "\n  at "));
            throw new IllegalThreadStateException(
                "Only one connection allowed per thread, first close the open connection, " +
                    "to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments, ");
        }

        if (isEventDispatchThread) {
            if (!allowEventDispatchThreadConnection)
                throw new IllegalThreadStateException("Database connections on Swing Event Dispatch Thread are not allowed");
            // The dispatch thread must not block on the repair lock, so it fails at once. Other
            // threads wait for the repair up to their timeout and get null if it does not finish.
            if (repairCompactAndDefragRunning)
                throw new IllegalStateException("No connection available, repair, compact and defrag is running");
        } else if (!waitForRepairCompactAndDefragFinished(timeOutMillis)) {
            return null;
        }

        final long startNanos = System.nanoTime();
        boolean success = false;
        DefaultExtendedConnection c = null;
        try {
            c = privateGet(thread, isEventDispatchThread, timeOutMillis, impacient);
            if (c == null) return null;
            final ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
            issuedConnections.add(c);
            // Threads of the asynchronous stream thread groups are not bound through the
            // thread-local. For them the one-per-thread check and the server time update do not
            // apply.
            if (threadGroup != AsynchronousInputStream.THREAD_GROUP
                && threadGroup != AsynchronousOutputStream.THREAD_GROUP) {
                this.issuedConnection.set(c);
                if (serverTime != null)
                    serverTime.update(c);
            }
            // An acquire refreshes the table modification times whenever they are not valid;
            // refreshTableModificationTimesNow relies on this.
            if (tableModificationTimes != null && !tableModificationTimes.isValid(c))
                refreshTableModificationTimes(c);
            success = true;
            // The slot now belongs to the requesting thread, which may differ from the current
            // thread.
            c.nativeConnection.thread = thread;
            return c;
        } finally {
            if (!success) {
                this.issuedConnection.set(null);
                if (c != null) {
                    issuedConnections.remove(c);
                    if (c.nativeConnection != edtConnection)
                        c.nativeConnection.freeConnections.add(c.nativeConnection);
                    c.nativeConnection.unlock();
                }
            }
            final Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
            long nanos = System.nanoTime() - startNanos;
            if (timeFactor != null)
                nanos /= timeFactor;
            connectionAcquireNanos.addAndGet(nanos);
        }
    }

    private void refreshTableModificationTimes(ExtendedConnection extendedConnection) throws SQLException {
        tableModificationTimes.refresh(extendedConnection);
    }

    /**
     * Chooses where the connection comes from: the dispatch slot for the event dispatch thread,
     * the private queue for a thread with a reservation, and the shared queue otherwise.
     */
    private DefaultExtendedConnection privateGet(Thread thread, boolean isEventDispatchThread, long timeOutMillis, boolean impacient) throws SQLException {
        if (isEventDispatchThread)
            return getEdtConnection();
        final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> freeConnectionsCapacityHigh = perThreadFreeConnections.get(thread);
        if (freeConnectionsCapacityHigh == null)
            return getBackgroundConnectionWaitForHighPriority(timeOutMillis, impacient);
        return getThreadAllocatedConnection(
            freeConnectionsCapacityHigh.getValue0(),
            thread,
            freeConnectionsCapacityHigh.getValue2(),
            timeOutMillis,
            impacient);
    }

    /**
     * Impatient mode splits the timeout into two halves and logs after the first. With 30000 ms it
     * waits 15000 ms, logs, waits 15000 ms more and then throws. Patient mode returns null on
     * timeout. While impatient threads are active, it closes the connection it got, which requeues
     * the slot for them, waits until the last impatient thread leaves, and tries again with the
     * remaining time.
     */
    private DefaultExtendedConnection getBackgroundConnectionWaitForHighPriority(long timeOutMillis, boolean impacient) throws SQLException {
        if (impacient) {
            assert timeOutMillis != Long.MAX_VALUE;
            DefaultExtendedConnection connection = getBackgroundConnection(timeOutMillis / 2);
            if (connection != null) return connection;
            log.info(getNoConnectionAvailableMessage(timeOutMillis / 2));
            connection = getBackgroundConnection(timeOutMillis / 2);
            if (connection != null) return connection;
            throw new SQLException(getNoConnectionAvailableMessage(timeOutMillis));
        }
        // Despite its name, startNanos holds milliseconds, as correctTimeOut expects.
        final long startNanos = System.currentTimeMillis();
        for (; ; ) {
            DefaultExtendedConnection connection = getBackgroundConnection(correctTimeOut(timeOutMillis, startNanos));
            if (connection == null) return null;
            if (sqlTimeOutExceptionThreadCounter.get() == 0) return connection;
            connection.close();
            ThreadUtils.acquire(sqlTimeOutExceptionSleepSemaphore);
            sqlTimeOutExceptionSleepSemaphore.release();
        }
    }

    /**
     * Reports a lost server connection when any slot holds a deadly exception. Otherwise it lists
     * free, issued and reserved slots, to show who holds them.
     */
    private String getNoConnectionAvailableMessage(long timeOutMillis) {
        final String reconnectingMessage = getReconnectingMessage();
        final String timeOutMessage = TimeSpan.formatTimeSpan(timeOutMillis, new ArrayList<>());
        if (reconnectingMessage != null)
            return String.format("Connection to database server %s is lost for more than %s caused by %s", this, timeOutMessage, reconnectingMessage);
        return String.format("No connection available for %s more than %s due\n%s"
            , this, timeOutMessage, getIssuedAndPreAllocatedConnectionsInfo());
    }

    /**
     * Waits for an idle background slot and wraps it. With a finite timeout, both the fair lock
     * and the poll are bounded by the time that remains; with Long.MAX_VALUE it checks for
     * interruption and then waits interruptibly. The fair lock is held only while taking from the
     * queue, not while connecting. If wrapping fails, the slot goes back to the queue.
     */
    private DefaultExtendedConnection getBackgroundConnection(long timeOutMillis) throws SQLException {
        final long startNanos = System.currentTimeMillis();
        final NativeConnection nativeConnection;
        if (timeOutMillis != Long.MAX_VALUE) {
            try (AutoLock ignored = dispatchFairLock.tryLock(timeOutMillis)) {
                if (ignored == null)
                    return null;
                nativeConnection = ThreadUtils.poll(backgroundFreeConnections, correctTimeOut(timeOutMillis, startNanos), TimeUnit.MILLISECONDS);
                if (nativeConnection == null) return null;
            }
        } else {
            ThreadUtils.checkInterrupted();
            try (AutoLock ignored = dispatchFairLock.lockInterruptibly()) {
                nativeConnection = ThreadUtils.take(backgroundFreeConnections);
            }
        }
        DefaultExtendedConnection c = null;
        try {
            assert nativeConnection.thread == null;
            assert nativeConnection.freeConnections == backgroundFreeConnections;
            c = getConnection(nativeConnection, correctTimeOut(timeOutMillis, startNanos));
            return c;
        } finally {
            if (c == null) {
                backgroundFreeConnections.add(nativeConnection);
            }
        }
    }

    /**
     * Remaining part of a time budget. With 5000 ms and 1200 ms elapsed it returns 3800; it never
     * returns less than 0, and Long.MAX_VALUE stays unlimited.
     */
    private static long correctTimeOut(long timeOutMillis, long startNanos) {
        if (timeOutMillis == Long.MAX_VALUE) return Long.MAX_VALUE;
        long correctedTimeOutMillis = timeOutMillis - (System.currentTimeMillis() - startNanos);
        return Math.max(0, correctedTimeOutMillis);
    }

    /**
     * A capacityHigh thread waits only on its reserved queue. Any other reserving thread tries its
     * reserved queue and then the shared pool in rounds, the first without waiting and later ones
     * for 10 ms each, until the timeout has passed and null is returned. If wrapping a reserved
     * slot fails, it goes back to the reserved queue.
     */
    private DefaultExtendedConnection getThreadAllocatedConnection(BlockingQueue<NativeConnection> freeConnections, Thread thread, boolean capacityHigh, long timeOutMillis, boolean impacient) throws SQLException {
        NativeConnection nativeConnection;
        if (!capacityHigh) {
            final long startNanos = System.currentTimeMillis();
            for (int waitMillis = 0; ; ) {
                nativeConnection = ThreadUtils.poll(freeConnections, waitMillis, TimeUnit.MILLISECONDS);
                if (nativeConnection != null) break;
                final DefaultExtendedConnection defaultExtendedConnection = getBackgroundConnectionWaitForHighPriority(waitMillis, impacient);
                if (defaultExtendedConnection != null) return defaultExtendedConnection;
                if (System.currentTimeMillis() - startNanos > timeOutMillis) return null;
                waitMillis = 10;
            }
        } else {
            nativeConnection = ThreadUtils.poll(freeConnections, timeOutMillis, TimeUnit.MILLISECONDS);
        }
        DefaultExtendedConnection c = null;
        try {
            assert nativeConnection.freeConnections == freeConnections;
            assert nativeConnection.thread == thread;
            c = getConnection(nativeConnection, timeOutMillis);
            return c;
        } finally {
            if (c == null) {
                freeConnections.add(nativeConnection);
            }
        }
    }

    /**
     * Locks the slot, reconnects it if it is dead or closed, and wraps it. On failure the slot is
     * unlocked again, and the caller requeues it.
     */
    private DefaultExtendedConnection getConnection(NativeConnection nativeConnection, long timeOutMillis) throws SQLException {
        long startNanos = System.currentTimeMillis();
        nativeConnection.tryLock(timeOutMillis);
        boolean success = false;
        try {
            if (nativeConnection.isDead() || nativeConnection.connection.isClosed()) {
                // Recoverable connect failures retry without limit. Each failure is recorded and
                // followed by a sleep of r seconds capped at 10: 0, 1, 2 and so on up to 10, then
                // 10 for every further attempt. Interruption or a close ends the loop with an
                // exception.
                for (int r = 0; true; r++) {
                    try {
                        reconnectNativeConnection(nativeConnection, correctTimeOut(timeOutMillis, startNanos));
                        break;
                    } catch (SQLRecoverableException e) {
                        ThreadUtils.checkInterrupted();
                        ensureOpen();
                        final boolean shouldRelease = connectionException == null;
                        connectionException = e;
                        if (shouldRelease)
                            testConnectionSemaphore.release();
                        if (log.isDebugEnabled())
                            log.debug(e.getMessage(), e);
                        ThreadUtils.sleep(Math.min(r, 10) * 1000L);
                    }
                }
            }
            assert !nativeConnection.isDead();
            assert !nativeConnection.connection.isClosed();
            final DefaultExtendedConnection defaultExtendedConnection = newExtendedConnection(nativeConnection);
            success = true;
            return defaultExtendedConnection;
        } finally {
            if (!success) {
                nativeConnection.unlock();
            }
        }
    }

    /**
     * Embedded sources lock the dispatch slot with no timeout and reconnect it if needed.
     * Otherwise the dispatch thread never connects itself and relies on the monitor to keep its
     * slot alive.
     */
    private DefaultExtendedConnection getEdtConnection() throws SQLException {
        if (isEmbedded()) {
            return getConnection(edtConnection, Long.MAX_VALUE);
        } else {
            lockEdtConnectionWithProgressBar();
            boolean success = false;
            try {
                final DefaultExtendedConnection defaultExtendedConnection = newExtendedConnection(edtConnection);
                success = true;
                return defaultExtendedConnection;
            } finally {
                if (!success)
                    edtConnection.unlock();
            }
        }
    }

    /**
     * Prepared statement pools marked dirty while the slot was in use are cleared now, before the
     * new wrapper uses them.
     */
    private DefaultExtendedConnection newExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        if (nativeConnection.freePreparedStatementsDirty.getAndSet(false))
            nativeConnection.clearPreparedStatementPool();
        final DefaultExtendedConnection defaultExtendedConnection = createExtendedConnection(nativeConnection);
        assert !defaultExtendedConnection.isClosed();
        return defaultExtendedConnection;
    }

    /**
     * First makes up to 20 quick tries, each waking the monitor for an immediate pass and waiting
     * up to 100 ms for it, about two seconds in all; these stop early once any slot is
     * reconnecting. Then a modal, cancelable progress dialog is shown repeatedly until the slot
     * locks with a living connection. The monitor closes the dialog when the slot is alive, and a
     * user cancel throws.
     */
    private void lockEdtConnectionWithProgressBar() throws SQLException {
        for (int i = 0; i < 20 && !isReconnecting(); i++) {
            if (edtConnection.tryLockLivingConnection())
                return;
            testEdtConnectionSleepSemaphore = new Semaphore(0);
            monitorConnectionsSleepSemaphore.release();
            try {
                ThreadUtils.tryAcquire(testEdtConnectionSleepSemaphore, 100L);
            } finally {
                testEdtConnectionSleepSemaphore = null;
            }
        }
        while (true) {
            closeProgressMonitor();
            progressMonitor = new ProgressMonitorPlus(
                WindowUtils.findTopWindow(),
                "Establish database connection"
            );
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

    /**
     * Moves capacity idle background slots into a new private queue for the current thread,
     * waiting as long as needed for both the permits and the slots. On the event dispatch thread a
     * capacity of 1 does nothing, since that thread already owns a slot, and any larger capacity
     * is refused. A thread may hold only one reservation at a time.
     */
    @Override
    public void allocateConnectionsToCurrentThread(int capacity, boolean capacityHigh, String reason) {
        Arguments.require.notNull(reason);
        ensureOpen();
        Arguments.require.inRange(1, maxThreadAllocatedConnectionsCount, capacity);
        if (ThreadUtils.isEventDispatchThread())
            if (capacity == 1)
                return;
            else
                throw new IllegalThreadStateException("EventQueue.isDispatchThread()");
        final long startNanos = System.nanoTime();
        final Thread thread = Thread.currentThread();
        final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> freeConnectionsCapacityHigh
            = perThreadFreeConnections.get(thread);
        if (freeConnectionsCapacityHigh != null)
            throw new IllegalStateException("Connection already reserved for current thread " + thread.getName() + " for reason " + freeConnectionsCapacityHigh.getValue2());
        final BlockingQueue<NativeConnection> freeConnections = new LinkedBlockingDeque<>(capacity);
        // Permits are taken before the fair lock. If the lock cannot be obtained, the locked flag
        // tells the outer finally to return the permits. After locking, a failure makes the inner
        // finally return both the permits and any slots already moved.
        ThreadUtils.acquire(threadAllocatedConnectionsSemaphore, capacity);
        boolean locked = false;
        try (AutoLock ignored = dispatchFairLock.lockInterruptibly()) {
            locked = true;
            boolean success = false;
            try {
                for (int i = 0; i < capacity; i++) {
                    final NativeConnection nativeConnection = ThreadUtils.take(backgroundFreeConnections);
                    nativeConnection.thread = thread;
                    nativeConnection.allocatedToThreadForReason = reason;
                    nativeConnection.freeConnections = freeConnections;
                    freeConnections.add(nativeConnection);
                }
                success = true;
            } finally {
                if (!success) {
                    threadAllocatedConnectionsSemaphore.release(capacity);
                    for (NativeConnection nativeConnection : freeConnections) {
                        nativeConnection.thread = null;
                        nativeConnection.allocatedToThreadForReason = null;
                        nativeConnection.freeConnections = backgroundFreeConnections;
                        backgroundFreeConnections.add(nativeConnection);
                    }
                    freeConnections.clear();
                }
            }
        } finally {
            if (!locked)
                threadAllocatedConnectionsSemaphore.release(capacity);
            long nanos = System.nanoTime() - startNanos;
            final Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
            if (timeFactor != null)
                nanos /= timeFactor;
            connectionAcquireNanos.addAndGet(nanos);
        }
        assert freeConnections.size() == capacity;
        this.perThreadFreeConnections.put(thread,
            new QuadBox<>(
                freeConnections,
                capacity,
                capacityHigh,
                reason
            ));
    }

    /**
     * Returns the thread's reserved slots to the shared pool and releases its permits. Every
     * reserved connection must already be closed: with capacity 3 and one still open, the size
     * check fails with 2 != 3.
     */
    @Override
    public void deallocateConnectionsFromCurrentThread() {
        if (ThreadUtils.isEventDispatchThread())
            return;
        final Thread thread = Thread.currentThread();
        final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> freeConnectionsCapacityHigh
            = perThreadFreeConnections.remove(thread);
        if (freeConnectionsCapacityHigh == null)
            return;
        final BlockingQueue<NativeConnection> freeConnections = freeConnectionsCapacityHigh.getValue0();
        final Integer capacity = freeConnectionsCapacityHigh.getValue1();
        if (freeConnections.size() != capacity)
            throw new IllegalStateException(
                "Close connections before calling deallocateConnectionsFromCurrentThread(), " +
                    (freeConnections.size() + " != " + capacity));
        freeConnections.forEach(n -> {
            n.thread = null;
            n.allocatedToThreadForReason = null;
            n.freeConnections = backgroundFreeConnections;
            backgroundFreeConnections.add(n);
        });
        threadAllocatedConnectionsSemaphore.release(capacity);
    }

    /**
     * The connect budget is 10 seconds until the first success, and afterwards the caller's
     * timeout capped at one hour. Errors pass through rethrow, and non-recoverable ones propagate.
     * A recoverable error fails with a timeout once the current outage has lasted longer than the
     * budget. During the outage's first second it is retried at once; after that the method sleeps
     * the back-off and throws it, so getConnection(NativeConnection, long) retries.
     */
    private Connection newNativeConnection(long timeOutMillis) throws SQLException {
        recoverableExceptionTime.compareAndSet(Long.MIN_VALUE, System.currentTimeMillis());
        final long timeOut;
        if (oneNativeConnectionSuccessfullyCreated)
            timeOut = Math.min(timeOutMillis, 3_600_000L); // at most one hour
        else
            timeOut = 10_000L;
        long interruptInvokedTimeValue = Long.MIN_VALUE;
        final long startNanos = System.nanoTime();
        for (; ; ) {
            try {
                interruptInvokedTimeValue = ThreadUtils.checkInterrupted(interruptInvokedTimeValue);
                final Thread thread = Thread.currentThread();
                int priority = thread.getPriority();
                final Connection connection0;
                try {
                    // Connects at maximum thread priority and restores the previous priority
                    // afterwards, even on failure.
                    thread.setPriority(Thread.MAX_PRIORITY);
                    connection0 = createNativeConnection(timeOut);
                } finally {
                    thread.setPriority(priority);
                }
                // Only the first success releases the latch that testConnection waits on.
                boolean oneNativeConnectionSuccessfullyCreated = this.oneNativeConnectionSuccessfullyCreated;
                this.oneNativeConnectionSuccessfullyCreated = true;
                if (!oneNativeConnectionSuccessfullyCreated)
                    testConnectionSemaphore.release();
                recoverableExceptionTime.set(Long.MIN_VALUE);
                connectingToServerNanos.addAndGet(System.nanoTime() - startNanos);
                return connection0;
            } catch (Throwable t) {
                try {
                    throw rethrow(t, urlUserPassword.getLabelOrUrl(), null);
                } catch (SQLRecoverableException recoverableException) {
                    final long time = recoverableExceptionTime.get();
                    if (time != Long.MIN_VALUE && System.currentTimeMillis() - time > timeOut)
                        throw new SQLTimeOutException(
                            "Connection timeout (" + DateUtils.formatTimeSpanMillis(timeOut) + ") "
                                + urlUserPassword.getLabelOrUrl() + "\n"
                                + t.getMessage(), t);
                    int requiredSleepMillis = getRequiredSleepMillis();
                    if (requiredSleepMillis == 0) continue;
                    assert requiredSleepMillis % 10 == 0;
                    ThreadUtils.sleep(requiredSleepMillis);
                    throw recoverableException;
                }
            }
        }
    }

    /**
     * Back-off by outage length: 0 under one second, 1 second under one minute, 10 seconds under
     * ten minutes, then 60 seconds. A 90-second outage gives 10000 ms. The result is also 0 when
     * no outage is recorded.
     */
    private int getRequiredSleepMillis() {
        assert !ThreadUtils.isEventDispatchThread();
        final long time = recoverableExceptionTime.get();
        if (time == Long.MIN_VALUE) return 0;
        final long elapsedMillis = System.currentTimeMillis() - time;
        if (elapsedMillis < 1_000L)
            return 0;
        if (elapsedMillis < 60_000L)
            return 1_000;
        if (elapsedMillis < 600_000L)
            return 10_000;
        return 60_000;
    }

    /**
     * Hook for subclasses that return their own wrapper type.
     */
    protected DefaultExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
        return new DefaultExtendedConnection(this, connection);

    }

    /**
     * The default passes the credentials to the driver as properties. timeoutMillis is not used
     * here and is left to overrides.
     */
    protected Connection createNativeConnection(long timeoutMillis, UserPassword userPassword) throws SQLException {
        Properties properties = new Properties();
        userPassword.addTo(properties);
        return driver.connect(urlUserPassword.getUrl(), properties);

    }

    /**
     * Without the popup, the configured credentials are used directly. With it, connects are
     * serialised on lock so at most one thread handles a failed login. An earlier fatal error,
     * such as a cancelled dialog, is rethrown before any attempt.
     */
    private Connection createNativeConnection(long timeoutMillis) throws SQLException {
        if (!allowCredentialsPopup) {
            return createNativeConnection(timeoutMillis, urlUserPassword.getUserPassword());
        }
        try (AutoLock ignored = lock.lock()) {
            if (fatalExceptionOccurred)
                throw rethrow(connectionException, null, null);
            if (urlUserPassword.getUserPassword() != UserPassword.NONE)
                return createConnectionAllowingUserToRespondToNonAuthenticationError(timeoutMillis);
            return createConnectionWithAskingCredentials(timeoutMillis);
        }
    }

    /**
     * Credential errors propagate at once. Other errors go to handleNonUserPasswordLoginException,
     * which by default rethrows; an override that returns instead makes the loop try again.
     */
    private Connection createConnectionAllowingUserToRespondToNonAuthenticationError(long timeoutMillis) throws SQLException {
        assert lock.isHeldByCurrentThread();
        try {
            for (; ; ) {
                try {
                    return createNativeConnection(timeoutMillis, urlUserPassword.getUserPassword());
                } catch (SQLException e) {
                    wait = true;
                    if (isUserPasswordException(e))
                        throw e;
                    handleNonUserPasswordLoginException(e);
                }
            }
        }finally {
            wait = false;
        }
    }

    /**
     * Reads the credentials saved for this url in a file under the user home, named by the SHA-256
     * hex of the url, and connects with them. On a credential error it asks the user until a login
     * works or the dialog is cancelled. If the saved password fails, tryDecrypted attempts it
     * decrypted and saves the decrypted form when that works. Credentials typed by the user are
     * saved only after they lead to a connection.
     */
    private Connection createConnectionWithAskingCredentials(long timeoutMillis) throws SQLException {
        assert lock.isHeldByCurrentThread();
        final File passwordFile = new File(System.getProperty("user.home"),
            ".fews/secrets/" + ChecksumUtils.toSha256BinHex(urlUserPassword.getUrl()));
        assert urlUserPassword.getUserPassword() == UserPassword.NONE;
        UserPassword userPassword = getUserPassword(passwordFile);
        try {
            boolean user = false;
            for (; ; ) {
                try {
                    Connection connection0;
                    try {
                        connection0 = createNativeConnection(timeoutMillis, userPassword);
                    } catch (SQLException e) {
                        Box<Connection, UserPassword> box = tryDecrypted(timeoutMillis, userPassword, e);
                        connection0 = box.getObject0();
                        userPassword = box.getObject1();
                        saveUserPassword(passwordFile, userPassword);
                    }
                    if (user)
                        saveUserPassword(passwordFile, userPassword);
                    return connection0;
                } catch (SQLException e) {
                    wait = true;
                    // askForNewUserPassword picks the dialog title from the state: no credentials
                    // at all, credentials the user typed that failed, or saved credentials that no
                    // longer work.
                    if (isUserPasswordException(e)) {
                        userPassword = askForNewUserPassword(userPassword, user);
                        if (userPassword == UserPassword.NONE)
                            System.exit(-1);
                        user = true;
                        continue;
                    }
                    handleNonUserPasswordLoginException(e);
                }
            }
        } finally {
            wait = false;
        }
    }

    /**
     * Applies only to a credential error with a password present. Any failure, including the
     * decrypted login failing, rethrows the original error, while Interruption and ThreadDeath
     * pass through.
     */
    private Box<Connection, UserPassword> tryDecrypted(long timeoutMillis, UserPassword userPassword, SQLException e) throws SQLException {
        if (!isUserPasswordException(e))
            throw e;
        if (userPassword.getPassword() == null)
            throw e;
        try {
            final UserPassword decryptedUserPassword = UserPassword.create(userPassword.getUser(),
                EncryptionUtils.decrypt(userPassword.getPassword(),"ENCRYPTION_KEY_PLACEHOLDER"));
            return new Box<>(
                createNativeConnection(timeoutMillis, decryptedUserPassword),
                decryptedUserPassword);
        } catch (ThreadDeath | Interruption c) {
            throw c;
        } catch (Throwable ignored) {
            throw e;
        }
    }

    /**
     * An unknown host is reported with its message only, dropping the cause chain. All other
     * errors are rethrown unchanged.
     */
    protected void handleNonUserPasswordLoginException(SQLException e) throws SQLException {
        if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
            throw new SQLException(e.getMessage());
        throw e;
    }

    protected UserPassword askForNewUserPassword(UserPassword userPassword, boolean user) throws SQLException {
        if (userPassword == UserPassword.NONE)
            return askForNewUserPassword("Please enter database credentials", userPassword);
        else if (user)
            return askForNewUserPassword("Entered database credentials are invalid, please contact your administrator", userPassword);
        else
            return askForNewUserPassword("Database credentials are expired. Please enter new credentials", userPassword);
    }

    /**
     * Shows a two-field dialog prefilled with the current user and password. Labels take the width
     * of the password label plus 10 pixels and fields are 200 pixels wide. Cancel marks the
     * failure fatal, so later acquires also throw the cancellation.
     */
    private UserPassword askForNewUserPassword(String title, UserPassword userPassword) throws SQLException {
        JLabel userLabel = new JLabel("Database User");
        JTextField userTextField = new JTextField();
        if (userPassword.getUser() != null)
            userTextField.setText(userPassword.getUser());
        JLabel passwordLabel = new JLabel("Database Password");
        JPasswordField passwordField = new JPasswordField();
        if (userPassword.getPassword() != null)
            passwordField.setText(userPassword.getPassword());
        Dimension labelSize = passwordLabel.getPreferredSize();
        Dimension labelDimension = new Dimension(labelSize.width + 10, labelSize.height);
        userLabel.setPreferredSize(labelDimension);
        passwordLabel.setPreferredSize(labelDimension);
        Dimension fieldDimension = new Dimension(200, labelSize.height);
        userTextField.setPreferredSize(fieldDimension);
        passwordField.setPreferredSize(fieldDimension);
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalFlowLayout());
        panel.add(SwingUtils.alignHorizontal(userLabel, userTextField), BorderLayout.NORTH);
        panel.add(SwingUtils.alignHorizontal(passwordLabel, passwordField), BorderLayout.SOUTH);
        if (JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            fatalExceptionOccurred = true;
            throw new SQLLoginCanceledByUserException("Login canceled by user: " + urlUserPassword.getLabelOrUrl());
        }
        return UserPassword.create(userTextField.getText(), passwordField.getText());
    }

    /**
     * The file holds bytes protected through SystemUtils that decode to the user and the password,
     * separated by a newline. Blank parts become null, and a missing or unreadable file yields
     * UserPassword.NONE.
     */
    private static UserPassword getUserPassword(File passwordFile) {
        if (!passwordFile.exists())
            return UserPassword.NONE;
        try {
            final String s = new String(SystemUtils.unprotectUserSecret(FileUtils.readBytes(passwordFile)), StandardCharsets.UTF_8);
            final String[] split = TextUtils.split(s, '\n');
            return UserPassword.create(TextUtils.trimToNull(split[0]), TextUtils.trimToNull(split[1]));
        } catch (Exception ignore) {
            return UserPassword.NONE;
        }
    }

    /**
     * Writes the user and password in the format getUserPassword reads, with null parts written
     * empty, creating the folder when needed. Failures are only logged.
     */
    private static void saveUserPassword(File passwordFile, UserPassword userPassword) {
        try {
            FileUtils.ensureDirExists(passwordFile.getParent());
            final String s = TextUtils.defaultIfNull(userPassword.getUser(), "")
                + '\n'
                + TextUtils.defaultIfNull(userPassword.getPassword(), "");
            FileUtils.writeBytes(passwordFile,
                SystemUtils.protectUserSecret(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
    }

    /**
     * The default leaves the SQL unchanged; subclasses may rewrite it.
     */
    public String toNativeSql(String sql) throws Exception {
        return sql;
    }

    /**
     * Returns a wrapper's slot. It detaches the slot from the wrapper, clears the thread binding,
     * unlocks the slot and requeues it unless it is the dispatch slot, then tells the table
     * modification times about any table touched. Unlocking comes before requeueing, so the next
     * taker can lock the slot.
     */
    protected void closeConnection(DefaultExtendedConnection connection) {
        final NativeConnection nativeConnection = connection.nativeConnection;
        connection.nativeConnection = NativeConnection.CLOSED;
        // Reserved slots keep their owner thread, which getThreadAllocatedConnection asserts; only
        // shared slots lose it.
        if (nativeConnection.freeConnections == backgroundFreeConnections)
            nativeConnection.thread = null;
        issuedConnection.set(null);
        issuedConnections.remove(connection);
        try {
            nativeConnection.unlock();
        } catch (Exception e) {
            // native connection could not be unlocked
            log.error(e.getMessage(), e);
        }
        if (nativeConnection != edtConnection)
            nativeConnection.freeConnections.add(nativeConnection);
        if (tableModificationTimes != null && connection.tableTouchedTransactionTime != Long.MIN_VALUE) {
            try {
                tableModificationTimes.afterConnectionClose(this, connection.tableTouchedTransactionTime);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Unless the slot already holds the CLOSED marker, its current connection is closed first,
     * with a log line saying why. A new connection is then opened under reconnectLock within the
     * timeout. A failure is recorded and becomes SQLRecoverableException when the slot had a
     * connection before or the error is recoverable, so callers retry; otherwise a user cancel is
     * rethrown and anything else becomes an error naming the url.
     */
    private void reconnectNativeConnection(NativeConnection nativeConnection, long timeOutMillis) throws SQLException {
        ThreadUtils.checkInterrupted();
        ensureOpen();
        final Connection connection = nativeConnection.connection;
        if (connection != ClosedConnection.INSTANCE) {
            final Exception deadlyException = nativeConnection.deadlyException;
            final String message = deadlyException == null || deadlyException.getMessage() == null
                ? ""
                : " because of " + TextUtils.getFirstLine(deadlyException.getMessage());
            if (isEmbedded()) {
                if (log.isDebugEnabled())
                    log.debug("Reconnecting " + ObjectArrayUtils.indexOfReference(connections, nativeConnection) + message);
            } else {
                if (log.isInfoEnabled())
                    log.info("Reconnecting " + ObjectArrayUtils.indexOfReference(connections, nativeConnection) + " " + this + message);
            }
            closeNativeConnection(nativeConnection);
        }
        try (AutoLock ignored = reconnectLock.tryLock(timeOutMillis)) {
            if (ignored == null)
                throw new SQLTimeOutException(
                    "Connection timeout (" + DateUtils.formatTimeSpanMillis(timeOutMillis) + ") "
                        + urlUserPassword.getLabelOrUrl());
            nativeConnection.connection = newNativeConnection(timeOutMillis);
            nativeConnection.testedTime.set(System.currentTimeMillis());
        } catch (Exception e) {
            if (connectionException == null)
                testConnectionSemaphore.release();
            connectionException = e;
            ThreadUtils.checkInterrupted();
            ensureOpen();
            if (connection != ClosedConnection.INSTANCE || isRecoverableThrowable(e))
                throw new SQLRecoverableException(e.getMessage(), e);
            if (e instanceof SQLLoginCanceledByUserException)
                throw (SQLLoginCanceledByUserException) e;
            String place = urlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet")
                ? "in a web browser"
                : " and the credentials in DbVisualizer";
            throw new SQLException(String.format("Failed to connect to %s\n" +
                    "Check the correctness of this url %s.\n"
                    + "%s",
                urlUserPassword.getLabelOrUrl(),
                place,
                e.getMessage()), e);
        } finally {
            // If no new connection was stored, the slot gets back its earlier connection object;
            // if one was, the earlier object is closed.
            if (nativeConnection.connection == ClosedConnection.INSTANCE) {
                nativeConnection.connection = connection;
            } else {
                if (!isEmbedded()) {
                    try {
                        connection.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        }
        // The version fields are filled once, from the first connection this method opens on a
        // non-embedded source.
        if (databaseProductVersion == null && !isEmbedded()) {
            final DatabaseMetaData meta = nativeConnection.connection.getMetaData();
            databaseMajorVersion = meta.getDatabaseMajorVersion();
            databaseMinorVersion = meta.getDatabaseMinorVersion();
            databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion;
        }
        nativeConnection.deadlyException = null;
    }

    /**
     * Clears the statement pool, rolls back an open transaction, closes the connection and leaves
     * the CLOSED marker in the slot. Errors from rollback and close are ignored.
     */
    protected void closeNativeConnection(NativeConnection nat) {
        nat.clearPreparedStatementPool();
        try {
            if (!nat.connection.getAutoCommit())
                nat.connection.rollback();
        } catch (SQLException ignored) {
        }
        try {
            nat.connection.close();
        } catch (Exception ignored) {
        }
        nat.connection = ClosedConnection.INSTANCE;
    }

    /**
     * Listeners get the thread that owns the slot, which may differ from the current thread.
     */
    void beforeCommit(DefaultExtendedConnection entConnection) {
        beforeCommitListeners.fire(entConnection.nativeConnection.thread);
    }

    void afterQueryFinished(DefaultExtendedResultSet queryFinished) {
        queryFinishedListeners.fire(queryFinished.getConnection().nativeConnection.thread);
    }

    /**
     * After a local commit, every other slot is flagged as possibly holding stale data; a
     * keep-alive ping clears the flag.
     */
    protected void afterCommit(DefaultExtendedConnection committedConnection) {
        for (NativeConnection nat : connections)
            if (nat != committedConnection.nativeConnection)
                nat.commitOccurredLocallyOnOtherConnection = true;
    }

    /**
     * Rolls back the current transaction of every other slot that can be locked without waiting. A
     * slot locked at the first try is rolled back at once. Otherwise one more try is made, and a
     * slot locked then is rolled back only if its flag is still set. Rollback errors are ignored,
     * and each lock is released.
     */
    public void endAllOtherTransactions(DefaultExtendedConnection connection) {
        for (NativeConnection nat : connections) {
            if (nat == connection.nativeConnection)
                continue;
            nat.commitOccurredLocallyOnOtherConnection = true;
            if (!nat.tryLock(0L)) {
                if (!nat.tryLock(0L))
                    continue;
                if (!nat.commitOccurredLocallyOnOtherConnection) {
                    nat.unlock();
                    continue;
                }
                nat.commitOccurredLocallyOnOtherConnection = false;
            }
            try {
                nat.connection.rollback();
            } catch (Exception ignored) {
            } finally {
                nat.unlock();
            }
        }
    }

    /**
     * Always unsupported; credentials are fixed at construction.
     */
    @Override
    public final Connection getConnection(String username, String password) {
        throw new UnsupportedOperationException();
    }

    /**
     * Waits for a running repair and returns at once if already closed. It then unregisters, sets
     * closing, stops the monitor with a 5-second limit if a connection was ever made (else 1
     * second) and records the closing stack, after which ensureOpen fails. Issued and native
     * connections are closed, for non-embedded sources within 10 seconds and native ones only when
     * no slot is reconnecting. The queues and the registry entry are cleared in every case.
     */
    @Override
    public void close() {
        waitForRepairCompactAndDefragFinished(Long.MAX_VALUE);
        if (closedByStackTraceElements != null)
            return;
        if(log.isDebugEnabled())
            log.debug("Close data source " + urlUserPassword.getLabelOrUrl());
        SystemUtils.onAutoCloseableClose(handle, this);
        closing = true;
        ThreadUtils.stop((oneNativeConnectionSuccessfullyCreated ? 5 : 1) * 1000L, monitorThread);
        closedByStackTraceElements = Thread.currentThread().getStackTrace();
        try {
            if (isEmbedded()) {
                try {
                    closeIssuedConnections();
                    closeNativeConnections();
                } catch (SQLException e) {
                    log.error(e.getMessage() + "\n" + urlUserPassword.getLabelOrUrl(), e);
                }
            } else {
                try {
                    ThreadUtils.runWithinTime("Close native connections " + urlUserPassword.getLabelOrUrl(), 10_000L, () -> {
                        closeIssuedConnections();
                        if (!isReconnecting())
                            closeNativeConnections();
                        return null;
                    });
                } catch (Exception e) {
                    log.error(e.getMessage() + "\n" + urlUserPassword.getLabelOrUrl(), e);
                } catch (Interruption e) {
                    // An Interruption while waiting restores the interrupt flag instead of
                    // propagating.
                    Thread.currentThread().interrupt();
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
     * For each slot: cancel its running statement, interrupt the thread using it, wait up to one
     * second for its lock, then close the connection and unlock.
     */
    protected void closeNativeConnections() throws SQLException {
        for (NativeConnection nat : connections) {
            if (nat != null) {
                final DefaultExtendedStatement running = nat.runningStatement;
                if (running != null && !running.isClosed()) {
                    try {
                        running.cancel();
                    } catch (SQLException ignored) {
                    }
                }
                final Thread thread = nat.thread;
                if (thread != null && thread.isAlive())
                    thread.interrupt();
                try {
                    nat.tryLock(1000L);
                } catch (Interruption e) {
                    Thread.currentThread().interrupt();
                }
                try {
                    closeNativeConnection(nat);
                } finally {
                    nat.unlock();
                }
            }
        }
    }

    /**
     * Reopens every slot with no time limit; repairCompactAndDefrag calls it afterwards.
     */
    protected void openNativeConnections() throws SQLException {
        for (NativeConnection nat : connections)
            reconnectNativeConnection(nat, Long.MAX_VALUE);
    }

    /**
     * Logs and closes every wrapper still issued. The set is copied first because closing removes
     * wrappers from it.
     */
    private void closeIssuedConnections() {
        if (issuedConnections.isEmpty()) return;
        Exception e = new Exception();
        e.fillInStackTrace();
        if (logUnclosedConnectionStackTrace)
            log.error(issuedConnections.size() + " JDBC connections not closed", e);
        else
            log.error(
                issuedConnections.size() + " JDBC connections not closed, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments",
                e);
        for (DefaultExtendedConnection connection : DefaultExtendedConnection.clasz.newArrayFrom(issuedConnections)) {
            connection.close();
            final StackTraceElement[] stackTraceElements = connection.stackTrace;
            if (stackTraceElements != null)
                log.error("Connections not closed by:\n" + "at " + TextUtils.join(stackTraceElements, "\n  at "));
        }
        assert issuedConnections.isEmpty();
    }

    /**
     * Handles each slot with a running statement whose thread is interrupted, or whose statement
     * was already marked interrupted. The statement is marked, and once it has run for at least
     * one second it is cancelled. A statement still running after the wait below is abandoned: the
     * slot gets the CLOSED marker and the native statement and connection are closed, so the next
     * acquire reconnects.
     */
    private void cancelInterruptedStatements() {
        assert !isEmbedded();
        for (NativeConnection connection : connections) {
            Connection jdbc = connection.connection;
            if (jdbc == ClosedConnection.INSTANCE)
                continue;
            DefaultExtendedStatement runningStatement = connection.runningStatement;
            if (runningStatement == null)
                continue;
            Thread thread = connection.thread;
            if (thread == null)
                continue;
            if (!thread.isInterrupted() && !runningStatement.isInterrupted())
                continue;
            runningStatement.markInterrupted();
            if (System.currentTimeMillis() - connection.startRunningTime < 1000L)
                continue;
            try {
                runningStatement.cancel();
            } catch (SQLException ignored) {
            }
            // wait at most two seconds for the statement to finish after the cancel
            for (int i = 0; i < 100 && connection.runningStatement != null; i++)
                ThreadUtils.sleep(10 * 2);
            runningStatement = connection.runningStatement;
            if (runningStatement == null)
                continue;
            connection.connection = ClosedConnection.INSTANCE;
            try {
                runningStatement.n.nativeStatement.close();
                jdbc.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Logs each idle slot once. The log holds the stack of the code that took its connection when
     * the system property is set, and a hint to set it otherwise.
     */
    private void logErrorsForIdleConnections() {
        assert !isEmbedded();
        long now = System.currentTimeMillis();
        for (NativeConnection connection : connections) {
            if (connection.errorIdleConnectionLogged)
                continue;
            if (!connection.isIdle(now))
                continue;
            if (logUnclosedConnectionStackTrace) {
                final DefaultExtendedConnection issuedConnection = (DefaultExtendedConnection) CollectionUtils.getFirst(
                    issuedConnections,
                    c -> ((DefaultExtendedConnection) c).nativeConnection == connection);
                final StackTraceElement[] stackTraceElements = issuedConnection == null
                    ? Clasz.stackTraceElements.emptyArray()
                    : ObjectUtils.defaultIfNull(issuedConnection.stackTrace,
                    Clasz.stackTraceElements.emptyArray());
                log.error(
                    "Idle connection detected " + connection.lastSql + "\n"
                        + "at  " + TextUtils.join(stackTraceElements, "\n  at "));
            } else {
                log.error(
                    "Idle connection detected " + connection.lastSql + "\n" +
                        "To find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments"
                );
            }
            connection.errorIdleConnectionLogged = true;
        }
    }

    /**
     * Handles each slot not tested in the last 60 seconds and not locked by a user: it is pinged
     * with SELECT 1 if alive, otherwise reconnected. A failed reconnect records the error and
     * stamps the tested time, so the slot is tried again about a minute later. A failed ping marks
     * the slot dead and reconnects it at once. Closing the dispatch dialog whenever the dispatch
     * slot is alive ends the wait in lockEdtConnectionWithProgressBar.
     */
    private void keepConnectionsAlive() {
        if (closedByStackTraceElements != null)
            return;
        assert !isEmbedded();
        long now = System.currentTimeMillis();
        for (NativeConnection nat : connections) {
            if (closing)
                return;
            // A slot tested within the last minute is skipped; for the dispatch slot, being alive
            // also closes a waiting dialog.
            if (nat.testedTime.get() > now - 60_000L) {
                if (nat == edtConnection && (!edtConnection.isDead()))
                    closeProgressMonitor();
                continue;
            }
            // Busy slots are skipped, since a slot in use is being exercised anyway.
            if (!nat.tryLock(0))
                continue;
            try {
                // Checked again after locking, because close may have gone ahead while the lock
                // was being taken.
                if (closedByStackTraceElements != null)
                    return;
                if (!nat.isDead()) {
                    if (closing)
                        return;
                    keepAlive(nat.connection);
                    nat.testedTime.set(System.currentTimeMillis());
                    nat.commitOccurredLocallyOnOtherConnection = false;
                    if (nat == edtConnection)
                        closeProgressMonitor();
                    continue;
                }
                try {
                    reconnectNativeConnection(nat, Long.MAX_VALUE);
                    if (closing)
                        return;
                    connectionException = null;
                    if (nat == edtConnection)
                        closeProgressMonitor();
                } catch (SQLException ex) {
                    connectionException = ex;
                    nat.testedTime.set(System.currentTimeMillis());
                }
            } catch (SQLException e) {
                if (closing)
                    return;
                if (closedByStackTraceElements != null)
                    return;
                nat.deadlyException = e;
                if (isRecoverableThrowable(e))
                    log.info("Reconnect connection " + nat.index);
                else
                    log.info("Connection " + nat.index + " could not be kept alive, " + e.getMessage(), e);
                try {
                    reconnectNativeConnection(nat, Long.MAX_VALUE);
                    assert !nat.isDead();
                } catch (SQLException ignored) {
                }
            } finally {
                nat.unlock();
            }
        }
    }

    /**
     * Reads the field once, since the event dispatch thread may set it to null at any time.
     */
    private void closeProgressMonitor() {
        final ProgressMonitorPlus progressMonitor = this.progressMonitor;
        if (progressMonitor == null)
            return;
        progressMonitor.close();
    }

    @Override
    public boolean isReusingDiskSpaceDeletedRows() {
        return true;
    }

    @SuppressWarnings("WeakerAccess")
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
     * Marks a repair as running and waits in 100 ms steps until every issued connection is closed.
     * It then closes all slots, runs repairCompactAndDefragImp and reopens all slots. The repair
     * lock makes other acquirers wait for the whole sequence, and checked exceptions from the
     * implementation become SQLException.
     */
    @Override
    public final void repairCompactAndDefrag() throws SQLException {
        try (AutoLock ignored = repairCompactAndDefragLock.lockInterruptibly()) {
            repairCompactAndDefragRunning = true;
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
        return 1.0;
    }

    /**
     * Does nothing by default; subclasses put the actual repair here, and it runs with all slots
     * closed.
     */
    protected void repairCompactAndDefragImp() throws Exception {
    }

    /**
     * True when no repair is running or the running one finishes within the timeout. The lock is
     * released again at once.
     */
    private boolean waitForRepairCompactAndDefragFinished(long timeout) {
        try (AutoLock ignored = repairCompactAndDefragLock.tryLock(timeout)) {
            return ignored != null;
        }
    }

    @Override
    public final boolean isRepairCompactAndDefragRunning() {
        return repairCompactAndDefragRunning;
    }

    /**
     * -1 means the size is not known.
     */
    @Override
    public long getSize() throws SQLException {
        return -1;
    }

    @Override
    public long getMaxSize() {
        return Long.MAX_VALUE;
    }

    @Override
    public PrintWriter getLogWriter() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setLogWriter(PrintWriter out) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setLoginTimeout(int seconds) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int getLoginTimeout() {
        return 10_000;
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
        return false;
    }

    @Override
    public boolean isBlobSupported() {
        return true;
    }

    /**
     * Only available when blob handles are supported, and retries without limit on recoverable
     * errors, each time with a new connection. On success the stream receives c::close and closes
     * the connection itself; if no stream is created, the connection is closed here.
     */
    @Override
    public BlobInputStream getBlobInputStream(long l) throws SQLException {
        if (!isBlobHandleSupported())
            throw new UnsupportedOperationException("Not implemented");
        for (; ; ) {
            try {
                ExtendedConnection c = getIORecoverableConnection();
                BlobInputStream r = null;
                try {
                    return r = c.getBlobInputStream(l, c::close);
                } finally {
                    if (r == null)
                        c.close();
                }
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern as above: the returned stream owns the connection and closes it, and a failed
     * attempt closes it here before a recoverable error triggers a retry.
     */
    @Override
    public <E extends Throwable> BlobInputStream getBlobInputStream(String blobSql, Consumer<ExtendedPreparedStatement, E> statementConsumer) throws SQLException, E {
        for (; ; ) {
            try {
                DefaultExtendedConnection c = getConnection();
                BlobInputStream r = null;
                try {
                    return r = c.getBlobInputStream(blobSql, statementConsumer, c::close);
                } finally {
                    if (r == null)
                        c.close();
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Same ownership and retry pattern, returning a reader that closes its connection when it is
     * closed.
     */
    @Override
    public <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                DefaultExtendedConnection c = getConnection();
                ClobReader reader = null;
                try {
                    return reader = c.getClobReader(sql, consumer, c::close);
                } finally {
                    if (reader == null)
                        c.close();
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Runs one query on a fresh connection and parses the result. The whole sequence is retried
     * without limit on SQLRecoverableException or IORecoverableException, while other errors
     * propagate. The parser may therefore run again after a partial run; the methods below follow
     * the same pattern.
     */
    @Override
    public <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> parser) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        try (ExtendedResultSet r = s.executeQuery()) {
                            return parser.apply(r);
                        }
                    }
                }
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Retries like parse and returns once the consumer has finished with the statement.
     */
    @Override
    public <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        consumer.accept(s);
                    }
                }
                return;
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        consumer.accept(c, s);
                    }
                }
                return;
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Retries like parse and returns the function's result, with both the connection and the
     * statement available to it.
     */
    @Override
    public <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        return consumer.apply(c, s);
                    }
                }
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        return consumer.apply(s);
                    }
                }
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Retries the whole consumer on a fresh connection; the consumer may run more than once.
     */
    @Override
    public <E extends Throwable> void execute(Consumer<ExtendedConnection, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    consumer.accept(c);
                }
                return;
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> consumer) throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    return consumer.apply(c);
                }
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * The preparer sets parameters before execution; on a recoverable error both preparer and
     * parser run again on a new connection.
     */
    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parse(
        String sql,
        Consumer<ExtendedPreparedStatement, E1> preparer,
        Function<ExtendedResultSet, T, E2> parser)
        throws SQLException, E1, E2 {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        preparer.accept(s);
                        try (ExtendedResultSet r = s.executeQuery()) {
                            return parser.apply(r);
                        }
                    }
                }
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void executeQuery(
        String sql,
        Consumer<ExtendedPreparedStatement, E1> preparer,
        Consumer<ExtendedResultSet, E2> parser)
        throws SQLException, E1, E2 {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        preparer.accept(s);
                        try (ExtendedResultSet r = s.executeQuery()) {
                            parser.accept(r);
                        }
                    }
                }
                return;
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    @Override
    public <E extends Throwable> void executeQuery(
        String sql,
        Consumer<ExtendedResultSet, E> parser)
        throws SQLException, E {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s = c.prepareStatement(sql)) {
                        try (ExtendedResultSet r = s.executeQuery()) {
                            parser.accept(r);
                        }
                    }
                }
                return;
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Inserts only when the exists check reports no row. A unique constraint violation on insert,
     * such as another writer inserting the same row between check and insert, is resolved by
     * checking again. If the row is still missing, an error naming both statements is thrown.
     */
    @Override
    public <E1 extends Throwable, E2 extends Throwable> void upsert(
        String existsSql,
        Predicate<ExtendedPreparedStatement, E1> preparer,
        String insertSql,
        Consumer<ExtendedPreparedStatement, E2> consumer)
        throws SQLException, E1, E2 {
        for (; ; ) {
            try {
                try (ExtendedConnection c = getIORecoverableConnection()) {
                    try (ExtendedPreparedStatement s1 = c.prepareStatement(existsSql)) {
                        if (preparer.test(s1))
                            return;
                    }
                    try (ExtendedPreparedStatement s2 = c.prepareStatement(insertSql)) {
                        consumer.accept(s2);
                    } catch (SQLUniqueConstraintViolationException e) {
                        try (ExtendedPreparedStatement s1 = c.prepareStatement(existsSql)) {
                            if (preparer.test(s1))
                                return;
                        }
                        throw new SQLException("upsert error\n" + existsSql + "\n" + insertSql);
                    }
                }
                return;
            } catch (SQLRecoverableException | IORecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Commits through a connection borrowed only for this call.
     */
    @Override
    public void commit(String sql) throws SQLException {
        execute(c -> c.commit(sql));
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
     * Long.MIN_VALUE when no connection is issued.
     */
    @Override
    public long getOldestOpenConnectionCreationTime() {
        long oldestCreationTime = Long.MAX_VALUE;
        for (DefaultExtendedConnection c : issuedConnections)
            oldestCreationTime = Math.min(oldestCreationTime, c.issuedTime);
        if (oldestCreationTime == Long.MAX_VALUE)
            return Long.MIN_VALUE;
        return oldestCreationTime;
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
     * A connection is borrowed only while the version is unknown. The version is recorded only
     * when that acquire has to (re)connect a slot, so null may still be returned.
     */
    @Override
    public String getDatabaseProductVersion() {
        if (databaseProductVersion != null)
            return databaseProductVersion;
        try {
            try (ExtendedConnection connection = getConnection()) {
                return databaseProductVersion;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasAtLeastVersion(int major, int minor) {
        // An unset version means not yet known, and borrowing a connection lets a reconnect read
        // it.
        if (databaseProductVersion == null && issuedConnection.get() == null) {
            try {
                ExtendedConnection connection = getConnection();
                if (connection != null)
                    connection.close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        // Compares the major number first, then the minor one: a 12.2 server satisfies (12, 1) and
        // (11, 9) but not (13, 0).
        if (databaseMajorVersion > major)
            return true;
        if (databaseMajorVersion < major)
            return false;
        return databaseMinorVersion >= minor;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * One round trip with SELECT 1; auto-commit mode is required, as asserted.
     */
    public void keepAlive(Connection c) throws SQLException {
        assert c.getAutoCommit();
        assert !isEmbedded();
        try (Statement statement = c.createStatement()) {
            try (ResultSet r = statement.executeQuery("SELECT 1")) {
                r.next();
            }
        }
    }

    /**
     * Lets callers bypass the one-connection-per-thread check in getConnection.
     */
    public void setConnectionIssuedCheckDisabled(boolean connectionIssuedCheckDisabled) {
        this.connectionIssuedCheckDisabled = connectionIssuedCheckDisabled;
    }

    @Override
    public int getIssuedConnectionCount() {
        return issuedConnections.size();
    }

    /**
     * Closes every issued wrapper, whichever thread holds it.
     */
    @Deprecated
    public void applySynchManagerRepairAndDefragLocalDataStoreHack() {
        for (DefaultExtendedConnection connection : issuedConnections) {
            connection.close();
        }
    }

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        return null;
    }

    /**
     * A slot counts as reconnecting while isDead reports true and it still holds a connection
     * other than the CLOSED marker.
     */
    @Override
    public boolean isReconnecting() {
        for (NativeConnection nativeConnection : connections)
            if (nativeConnection.isDead() && nativeConnection.connection != ClosedConnection.INSTANCE)
                return true;
        return false;
    }

    /**
     * First line of the first deadly exception found in slot order, or null.
     */
    private String getReconnectingMessage() {
        for (NativeConnection nativeConnection : connections) {
            final Exception deadlyException = nativeConnection.deadlyException;
            if (deadlyException != null)
                return TextUtils.getFirstLine(deadlyException.getMessage());
        }
        return null;
    }

    public static void setTimeFactorForCurrentThread(int timeFactor) {
        TIME_FACTOR_PER_THREAD.set(timeFactor);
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
    public double getAverageBytesPerSecondSince(long oldTimeValue) {
        return readMonitor.getAverageBytesPerSecondSince(oldTimeValue);
    }

    @Override
    public void resetAverageBytesPerSecond() {
        readMonitor.resetAverageBytesPerSecond();
    }

    @Override
    public long getTotalByteReadCount() {
        return readMonitor.getTotalByteCount();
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

    /**
     * Uses the connection the thread already holds, whose acquire has updated the server time, and
     * otherwise borrows one to update it.
     */
    @Override
    public long getCurrentServerTime() throws SQLException {
        if (serverTime == null)
            throw new UnsupportedOperationException("serverTime not set");
        DefaultExtendedConnection c = issuedConnection.get();
        if (c == null)
            execute(serverTime::update);
        return serverTime.get();
    }

    /**
     * Reuses the thread's held connection, since borrowing a second one there would break the
     * one-connection-per-thread rule.
     */
    @Override
    public long getTableModificationTime(String tableName) throws SQLException {
        if (tableModificationTimes == null)
            throw new UnsupportedOperationException("tableModificationTimeProvider not set");
        final DefaultExtendedConnection c = issuedConnection.get();
        if (c == null) {
            return tryExecute(connection ->
                tableModificationTimes.getModificationTime(connection, tableName));
        }
        return tableModificationTimes.getModificationTime(c, tableName);
    }

    /**
     * Long.MIN_VALUE means nothing is tracked: there is no provider or no table name.
     */
    long touchTableModificationTime(ExtendedConnection t, String tableName) throws SQLException {
        if (tableModificationTimes == null)
            return Long.MIN_VALUE;
        if (tableName == null)
            return Long.MIN_VALUE;
        return tableModificationTimes.touchTableModificationTime(t, tableName);
    }

    public void afterCommit(String tableName, long tableTouchedTransactionTime) throws SQLException {
        if (tableModificationTimes == null)
            return;
        if (tableName == null)
            return;
        tableModificationTimes.afterCommit(tableName, tableTouchedTransactionTime);
    }

    public TableModificationTimes getTableModificationTimes() {
        return tableModificationTimes;
    }

    /**
     * Fixed default of 15 minutes.
     */
    @Override
    public long getToleranceMillis() {
        return 900_000L; // 15 minutes
    }

    /**
     * rowIndex is added to the running row total as the row count of the query.
     */
    public void logQueryNanos(long nanos, int rowIndex) {
        totalQueryNanos.addAndGet(nanos);
        totalQueryRowCount.addAndGet(rowIndex);
        totalQueryCount.incrementAndGet();
    }

    /**
     * Searches every registered source for a slot bound to thread t with a running statement, and
     * returns that statement's SQL with parameters, or null.
     */
    public static String getRunningSqlWithParameters(Thread t) {
        for (DefaultExtendedDataSource ds : DATA_SOURCES) {
            for (NativeConnection connection : ds.connections) {
                if (connection.connection == ClosedConnection.INSTANCE || connection.thread != t)
                    continue;
                final DefaultExtendedStatement runningStatement = connection.runningStatement;
                if (runningStatement == null)
                    continue;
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

    /**
     * Lists the idle shared slot count, the issued shared slots, and every slot reserved for a
     * thread or owned by the dispatch thread.
     */
    @Override
    public String getIssuedAndPreAllocatedConnectionsInfo() {
        final List<String> list = new ArrayList<>();
        list.add("free " + backgroundFreeConnections.size());
        list.add("issued");
        CollectionUtils.forEachWhere(issuedConnections,
            iC -> ((DefaultExtendedConnection) iC).nativeConnection.freeConnections == backgroundFreeConnections,
            iC -> list.add(((DefaultExtendedConnection) iC).nativeConnection.toString(isEmbedded())));
        list.add("pre allocated to threads");
        ObjectArrayUtils.forEachWhere(connections,
            connection -> connection.freeConnections != backgroundFreeConnections,
            connection -> list.add(connection.toString(isEmbedded())));
        return TextUtils.join(list, '\n');
    }

    /**
     * The server-side connection list is added only for non-embedded sources that are not
     * reconnecting and whose getServerConnectionsInfos returns a list; the default returns null.
     */
    private String getInfoText() {
        List<String> texts = new ArrayList<>();
        texts.add(urlUserPassword.getLabelOrUrl());
        if (this.isEmbedded())
            texts.add("Connections");
        else
            texts.add("Connections from this client");
        texts.add("free " + getFreeConnectionCount());
        for (int i = 0; i < connections.length; i++)
            texts.add((i + 1) + " : " + connections[i].toString(this.isEmbedded()));

        if (this.isEmbedded() || isReconnecting())
            return TextUtils.join(texts, '\n');


        ServerConnectionInfos serverConnectionInfos;
        try {
            serverConnectionInfos = getServerConnectionsInfos();
            if (serverConnectionInfos == null)
                return TextUtils.join(texts, '\n');
        } catch (SQLException ignored) {
            return TextUtils.join(texts, '\n');
        }
        texts.add("All open connections");
        for (int i = 0, n = serverConnectionInfos.size(); i < n; i++)
            texts.add((i + 1) + " : " + serverConnectionInfos.get(i));
        return TextUtils.join(texts, '\n');
    }

    /**
     * Idle shared slots plus idle reserved slots, plus one for the dispatch slot whenever it
     * exists, busy or not.
     */
    private int getFreeConnectionCount() {
        int count = backgroundFreeConnections.size();
        for (QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> c : perThreadFreeConnections.values())
            count += c.getValue0().size();
        if (edtConnection != null)
            ++count;
        return count;
    }

    /**
     * Looks up an index by its column set regardless of case and order: columns ("b", "A") become
     * [A, B]. The stored unique flag must equal unique, otherwise null is returned.
     */
    @Override
    public String getIndexName(String tableName, boolean unique, String... columns) throws SQLException {
        final Map<ArrayWrapper<String>, Box<String, Boolean>> map = getIndexInfo(tableName);
        Box<String, Boolean> nameUniqueBox = map.get(createArrayWrapper(columns));
        if (nameUniqueBox == null)
            return null;
        if (nameUniqueBox.getObject1() != unique)
            return null;
        return nameUniqueBox.getObject0();
    }

    @Override
    public String[] getIndexNames(String tableName) throws SQLException {
        final Map<ArrayWrapper<String>, Box<String, Boolean>> map = getIndexInfo(tableName);
        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        for (Box<String, Boolean> box : map.values())
            builder.add(box.getObject0());
        return builder.build();
    }

    /**
     * Normalises columns the way readIndexInfo builds its keys: upper case, in natural order.
     */
    private static ArrayWrapper<String> createArrayWrapper(String[] columns) {
        final String[] copyColumns = Clasz.strings.copyOfArray(columns);
        for (int i = 0; i < copyColumns.length; i++)
            copyColumns[i] = copyColumns[i].toUpperCase();
        Arrays.sort(copyColumns);
        return new ArrayWrapper<>(copyColumns);
    }

    /**
     * Cached under the upper-cased table name. The real name is found case-insensitively, and a
     * missing table fails with the list of known names. putIfAbsent keeps the first stored result
     * when two threads read at once, and callers receive copyOfArray of the cached array.
     */
    @Override
    public String[] getPrimaryKey(String tableName) throws SQLException {
        final String[] cachedColumnNames = cachedPrimaryKeys.get(tableName.toUpperCase());
        if (cachedColumnNames != null)
            return Clasz.strings.copyOfArray(cachedColumnNames);
        final String realTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (realTableName == null)
            throw new SQLException("Table " + tableName + " not found in '" + TextUtils.join(getTableNamesSet(), ',') + "'");
        // Reuses the thread's held connection where present, because a second acquire would break
        // the one-connection-per-thread rule.
        final DefaultExtendedConnection connection = issuedConnection.get();
        final String[] columnNames = connection == null
            ? tryExecute(c -> readPrimaryKey(c, realTableName))
            : readPrimaryKey(connection, realTableName);
        cachedPrimaryKeys.putIfAbsent(tableName.toUpperCase(), columnNames);
        return Clasz.strings.copyOfArray(columnNames);
    }

    /**
     * Reads the primary key columns with their 1-based KEY_SEQ. When the driver returns them out
     * of order, each is placed at KEY_SEQ - 1: rows (B, 2), (A, 1) give indices [1, 0] and the
     * result [A, B]. The loop body runs once; the loop form lets interruption be checked while
     * rows are read.
     */
    private static String[] readPrimaryKey(Connection connection, String realTableName) throws SQLException {
        List<String> columnNamesList = new ArrayList<>(10);
        IntArrayList columnIndicesList = new IntArrayList(10);
        final DatabaseMetaData meta = connection.getMetaData();
        for (long c = ThreadUtils.checkInterrupted(); true; c = ThreadUtils.checkInterrupted(c)) {
            try (ResultSet r = meta.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), realTableName)) {
                while (r.next()) {
                    c = ThreadUtils.checkInterrupted(c);
                    columnNamesList.add(r.getString("COLUMN_NAME"));
                    columnIndicesList.add(r.getInt("KEY_SEQ") - 1);
                }
                break;
            }
        }
        final String[] columnNames = Clasz.strings.newArrayFrom(columnNamesList);
        final int[] columnIndices = columnIndicesList.toArray();
        if (IntArrayUtils.isAscending(columnIndices))
            return columnNames;
        final String[] sortedColumnNames = Clasz.strings.newArray(columnNamesList.size());
        for (int i = 0, len = columnIndices.length; i < len; i++)
            sortedColumnNames[columnIndices[i]] = columnNames[i];
        return sortedColumnNames;
    }

    /**
     * Finds the foreign key whose referencing columns match the given ones regardless of case and
     * order, and returns the referenced table and its columns, or null. All foreign keys of a
     * table are read and cached together on first use.
     */
    @Override
    public Box<String, String[]> getForeignKey(String tableName, String... columnNames) throws SQLException {
        final Map<StringArrayWrapper, Box<String, String[]>> map = cachedForeignKeys.get(tableName.toUpperCase());
        final String[] copyColumnNames = Clasz.strings.copyOfArray(columnNames);
        StringArrayUtils.toUpperCase(copyColumnNames);
        Arrays.sort(copyColumnNames);
        StringArrayWrapper stringArrayWrapper = new StringArrayWrapper(copyColumnNames);
        if (map != null)
            return map.get(stringArrayWrapper);
        final String realTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (realTableName == null)
            throw new SQLException("Table " + tableName + " not found");
        final DefaultExtendedConnection connection = issuedConnection.get();
        final Map<String, TripleBox<List<String>, String, List<String>>> metaDataMap
            = connection == null
            ? tryExecute(c -> readImportedKeysMetaData(c, realTableName))
            : readImportedKeysMetaData(connection, realTableName);
        Map<StringArrayWrapper, Box<String, String[]>> infoMap = getForeignKeyInfo(metaDataMap);
        cachedForeignKeys.putIfAbsent(tableName.toUpperCase(), infoMap);
        return infoMap.get(stringArrayWrapper);
    }

    /**
     * Groups imported-key rows by FK_NAME. Referencing and referenced columns are collected in row
     * order, with the referenced table taken from the first row of each key.
     */
    private static Map<String, TripleBox<List<String>, String, List<String>>> readImportedKeysMetaData(ExtendedConnection connection, String tableName) throws SQLException {
        final DatabaseMetaData meta = connection.getMetaData();
        for (long c = ThreadUtils.checkInterrupted(); true; c = ThreadUtils.checkInterrupted(c)) {
            Map<String, TripleBox<List<String>, String, List<String>>> map = new HashMap<>(10);
            try (ResultSet r = meta.getImportedKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
                while (r.next()) {
                    c = ThreadUtils.checkInterrupted(c);
                    final String fkName = r.getString("FK_NAME");
                    final String pkTableName = r.getString("PKTABLE_NAME");
                    final TripleBox<List<String>, String, List<String>> tCol = map.computeIfAbsent(fkName,
                        fkn -> new TripleBox<>(new ArrayList<>(), pkTableName, new ArrayList<>()));
                    tCol.getValue0().add(r.getString("FKCOLUMN_NAME"));
                    tCol.getValue2().add(r.getString("PKCOLUMN_NAME"));
                }
                return map;
            }
        }
    }

    /**
     * Keys each foreign key by its upper-cased, sorted referencing columns, so getForeignKey can
     * match any column order.
     */
    private static Map<StringArrayWrapper, Box<String, String[]>> getForeignKeyInfo(Map<String, TripleBox<List<String>, String, List<String>>> map) {
        Map<StringArrayWrapper, Box<String, String[]>> infoMap = new HashMap<>();
        for (TripleBox<List<String>, String, List<String>> box : map.values()) {
            final String[] strings = Clasz.strings.newArrayFrom(box.getValue0());
            StringArrayUtils.toUpperCase(strings);
            Arrays.sort(strings);
            String toTableName = box.getValue1();
            String[] toColumnNames = Clasz.strings.newArrayFrom(box.getValue2());
            infoMap.put(
                new StringArrayWrapper(strings),
                new Box<>(toTableName, toColumnNames)
            );
        }
        return infoMap;
    }

    /**
     * Case-insensitive check against the cached table names; a table created elsewhere is seen
     * only after the cache is cleared.
     */
    @Override
    public boolean tableExists(String tableName) throws SQLException {
        final String realTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        return realTableName != null;
    }

    /**
     * WHERE 1=2 selects no rows, so only the column metadata is fetched; a connection the thread
     * already holds is reused.
     */
    @Override
    public MemoryResultSetMetaData getTableMetaData(String tableName) throws SQLException {
        final DefaultExtendedConnection connection = issuedConnection.get();
        if (connection != null)
            return connection.tryExecute("SELECT * FROM " + tableName + " WHERE 1=2", s -> s.getMetaData());
        return tryExecute("SELECT * FROM " + tableName + " WHERE 1=2", s -> s.getMetaData());
    }

    /**
     * Uses the same cache, name resolution and connection reuse as getPrimaryKey, for index
     * information.
     */
    private Map<ArrayWrapper<String>, Box<String, Boolean>> getIndexInfo(String tableName) throws SQLException {
        Map<ArrayWrapper<String>, Box<String, Boolean>> indexInfoMap = cachedIndexInfo.get(tableName.toUpperCase());
        if (indexInfoMap != null)
            return indexInfoMap;
        final String realTableName = getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
        if (realTableName == null)
            throw new SQLException("Table " + tableName + " not found");
        final DefaultExtendedConnection connection = issuedConnection.get();
        final Map<ArrayWrapper<String>, Box<String, Boolean>> map = connection == null
            ? tryExecute(c -> readIndexInfo(realTableName, c))
            : readIndexInfo(realTableName, connection);
        cachedIndexInfo.putIfAbsent(tableName.toUpperCase(), map);
        return map;
    }

    private Map<ArrayWrapper<String>, Box<String, Boolean>> readIndexInfo(String tname, Connection connection) throws SQLException {
        final DatabaseMetaData meta = connection.getMetaData();
        Map<String, TreeSet<String>> columnNamesByIndex = new HashMap<>();
        Set<String> uniqueIndexNames = new HashSet<>();
        try (ResultSet r = meta.getIndexInfo(connection.getCatalog(), connection.getSchema(), tname, false, true)) {
            while (r.next()) {
                readIndexMetaDataRow(r, columnNamesByIndex, uniqueIndexNames);
            }
        }
        Map<ArrayWrapper<String>, Box<String, Boolean>> sortedIndexInfoMap = new HashMap<>();
        for (Map.Entry<String, TreeSet<String>> entry : columnNamesByIndex.entrySet()) {
            TreeSet<String> orderedColumnNames = entry.getValue();
            String indexName = entry.getKey();
            Box<String, Boolean> nameUniqueBox = new Box<>(indexName, uniqueIndexNames.contains(indexName));
            ArrayWrapper<String> sortedColumns = new ArrayWrapper<>(Clasz.strings.newArrayFrom(orderedColumnNames));
            try {
                CollectionUtils.extend(sortedIndexInfoMap, sortedColumns, nameUniqueBox);
            } catch (DuplicateException e) {
                if (isAutoGeneratedIndex(indexName)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Box<String, Boolean> existingIndex = (Box<String, Boolean>) e.getExistingValue();
                if (isAutoGeneratedIndex(existingIndex.getObject0())) {
                    CollectionUtils.replace(sortedIndexInfoMap, sortedColumns, nameUniqueBox);
                    continue;
                }
                if (!existingIndex.getObject1() && nameUniqueBox.getObject1())
                    CollectionUtils.replace(sortedIndexInfoMap, sortedColumns, nameUniqueBox);
                log.error("Duplicate indices {} and {} for table {} on the same columns {}", indexName, existingIndex.getObject0(), tname, TextUtils.join(orderedColumnNames, ' '));
            }
        }
        return sortedIndexInfoMap;
    }

    protected boolean isAutoGeneratedIndex(String indexName) {
        return false;
    }

    /**
     * Uses JDBC getIndexInfo columns 4 (NON_UNIQUE), 6 (INDEX_NAME) and 9 (COLUMN_NAME). A row is
     * skipped when it has no column or index name, a '$' in the column name, or a system index.
     */
    private void readIndexMetaDataRow(ResultSet r, Map<String, TreeSet<String>> columnNamesByIndex, Set<String> uniqueIndexNames) throws SQLException {
        final String columnName = r.getString(9);
        if (columnName == null)
            return;
        if (columnName.indexOf('$') != -1)
            return;
        final String indexName = r.getString(6);
        if (indexName == null)
            return;
        if (isSystemIndex(indexName))
            return;
        TreeSet<String> orderedColumnNames = columnNamesByIndex.get(indexName);
        if (orderedColumnNames == null)
            CollectionUtils.extend(columnNamesByIndex, indexName, orderedColumnNames = new TreeSet<>());
        orderedColumnNames.add(columnName.toUpperCase());
        boolean unique;
        try {
            // When the driver cannot read NON_UNIQUE as a boolean, the text "F" is taken to mean
            // unique.
            unique = !r.getBoolean(4);
        } catch (SQLException e) {
            unique = "F".equals(r.getString(4));
        }
        if (unique)
            uniqueIndexNames.add(indexName);
    }

    /**
     * Hook that by default treats no index as a system index.
     */
    protected boolean isSystemIndex(String indexName) {
        return false;
    }

    /**
     * Builds the set from a single read of the table names and publishes it through the volatile
     * field. Concurrent first calls may each read, and the last one stored wins.
     */
    private ReadOnlyHashSet<String> getTableNamesSet() throws SQLException {
        ReadOnlyHashSet<String> table = cachedTableNamesSet;
        if (table != null)
            return table;
        final DefaultExtendedConnection connection = issuedConnection.get();
        final String[] tableNames =
            connection == null
                ? tryExecute(c -> SqlUtils.getTableNames((Connection) c))
                : SqlUtils.getTableNames(connection);
        table = new ReadOnlyHashSet<>(tableNames, TextUtils::hash32IgnoreCase);
        cachedTableNamesSet = table;
        return table;
    }

    /**
     * After a table change: forget the table names, clear idle prepared statement pools or mark
     * busy ones dirty for newExtendedConnection, and notify the table modification times.
     */
    void afterTableAltered(String tableName) {
        cachedTableNamesSet = null;
        ObjectArrayUtils.forEach(connections, NativeConnection::clearOrMarkDirtyPreparedStatementPool);
        if (tableModificationTimes != null)
            tableModificationTimes.afterTableCreated(tableName);
    }

    /**
     * Empties every metadata cache and resets the table modification times, so all of it is read
     * again.
     */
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
        // obtaining a connection refreshes the invalidated modification times
        execute(c -> {
        });
    }

    /**
     * Throws an Error rather than an exception, carrying the stack of the thread that closed the
     * source.
     */
    protected void ensureOpen() {
        if (closedByStackTraceElements == null)
            return;
        throw new Error("dataSource is closed " + this + " by\n" + TextUtils.join(closedByStackTraceElements));
    }

    /**
     * Always throws; the SQLException return type lets callers write throw rethrow(...). Checks
     * run in a fixed order: missing driver method, recoverable error, other Error, interruption,
     * already wrapped, user cancel, fatal error, constraint violations, then a generic wrap. A
     * unique violation with a sequence name reports that sequence as corrupt.
     */
    protected SQLException rethrow(Throwable t, String context, String sequence) throws SQLException {
        if (t instanceof AbstractMethodError)
            throw new SQLFeatureNotSupportedException(t.getMessage(), t);
        if (isRecoverableThrowable(t))
            throw new SQLRecoverableException(t);
        if (t instanceof Error)
            throw (Error) t;
        if (ThreadUtils.interrupted())
            throw new Interruption();
        if (ExceptionUtils.isInterruption(ExceptionUtils.getDeepestCause(t)))
            throw new Interruption();
        if (isInterruptedException((Exception) t))
            throw new Interruption();
        if (t instanceof SQLRecoverableException)
            throw (SQLRecoverableException) t;
        if (t instanceof SQLLoginCanceledByUserException)
            throw (SQLLoginCanceledByUserException) t;
        if (isFatalException((Exception) t))
            throw new Error("Fatal " + databaseTypeName + " exception " + ExceptionUtils.getMessage(t) + ":" + context, t);
        if (t instanceof SQLException && isUniqueConstraintViolation((SQLException) t)) {
            if (sequence != null)
                throw new SQLUniqueConstraintViolationException("Sequence " + sequence + " is corrupt, " + ExceptionUtils.getMessage(t) + ":" + context, t);
            throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(t) + ":" + context, t);
        }
        if (t instanceof SQLException && isForeignKeyConstraintViolation((SQLException) t))
            throw new SQLForeignKeyConstraintViolationException(ExceptionUtils.getMessage(t) + ":" + context, t);
        // A SQLException whose message already contains the context is rethrown as is, so repeated
        // rethrows do not keep adding it.
        if (t instanceof SQLException && context != null && t.getMessage() != null && t.getMessage().contains(context))
            throw (SQLException) t;
        throw new SQLException(ExceptionUtils.getMessage(t) + ":" + context, t);
    }

    /**
     * An unknown host counts as recoverable only while the network is unavailable, so connecting
     * keeps waiting for the network instead of failing.
     */
    @SuppressWarnings({"UnusedParameters", "WeakerAccess"})
    protected boolean isRecoverableThrowable(Throwable t) {
        if (ExceptionUtils.getDeepestCause(t) instanceof UnknownHostException && !SystemUtils.isNetworkAvailable())
            return true;
        if (t instanceof SQLRecoverableException)
            return true;
        return false;
    }

    /**
     * Classification hooks for driver errors. By default no error is fatal or an interruption, and
     * subclasses override them per database.
     */
    @SuppressWarnings("UnusedParameters")
    protected boolean isFatalException(Exception exception) {
        return false;
    }

    protected boolean isInterruptedException(Exception exception) {
        return false;
    }

    /**
     * The defaults recognise only this package's own violation exception types; driver error codes
     * need overrides.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isUniqueConstraintViolation(SQLException exception) {
        return exception instanceof SQLUniqueConstraintViolationException;
    }

    @SuppressWarnings("WeakerAccess")
    protected boolean isForeignKeyConstraintViolation(SQLException exception) {
        return exception instanceof SQLForeignKeyConstraintViolationException;
    }

    /**
     * By default no error counts as a credential error, so the credentials dialog appears only in
     * subclasses that override this.
     */
    protected boolean isUserPasswordException(SQLException e) {
        return false;
    }
}
