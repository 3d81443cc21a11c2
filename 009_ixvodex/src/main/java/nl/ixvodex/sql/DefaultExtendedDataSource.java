/*
 * Pools a fixed array of JDBC connections behind a data source that lets each thread hold at most
 * one wrapped connection at a time. Ordinary threads take slots from a shared fair queue. A thread
 * can first reserve a private queue of slots with allocateConnectionsToCurrentThread. When
 * enabled, the Swing Event Dispatch Thread gets its own dedicated last slot. After construction,
 * startMonitorThread must be called. The monitor thread then wakes about once a second to ping
 * idle connections, reconnect dead ones, cancel statements of interrupted threads and log idle
 * connections. The retrying helpers such as execute, tryExecute and parse rerun their whole
 * callback on recoverable failures. Table, key and index metadata is cached until a schema change
 * or table alteration clears it.
 */
package nl.ixvodex.sql;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObfuscationUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.TriFunction;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply the database-specific hooks (native connection creation, exception
 * classification, schema switching, repair). They must call startMonitorThread before
 * testConnection, which throws IllegalStateException otherwise.
 */
public abstract class DefaultExtendedDataSource implements ExtendedDataSource {

	/**
	 * Shared by every instance; each data source gets one thread in this group, created in the
	 * constructor and stopped in close.
	 */
	public static final Clasz<DefaultExtendedDataSource> clasz = Clasz.get(DefaultExtendedDataSource.class);
	public static final ExtendedThreadGroup MONITOR_THREAD_GROUP = new ExtendedThreadGroup("_DatabaseConnectionMonitors");
	private static final Logger log = LogManager.getLogger();

	// lock and wait
	private volatile boolean wait = false;
	/**
	 * Set at the start of close; the monitor loop and keepConnectionsAlive check it so they stop
	 * touching connections during shutdown.
	 */
	private volatile boolean closing = false;
	/**
	 * Serializes native connection creation when the credentials popup is allowed, so only one
	 * thread prompts the user. While any thread owns it, cancelInterruptedStatements leaves
	 * running statements alone.
	 */
	private final AutoLock lock = new AutoLock();

	/**
	 * getOpenDataSources copies this set into an array; close removes the instance from it.
	 */
	protected static final Set<DefaultExtendedDataSource> DATA_SOURCES = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final long identityKey = IdentityKey.next();
	/**
	 * Held for the whole of repairCompactAndDefrag, backup and restore. Other threads wait on it
	 * through waitForRepairCompactAndDefragFinished, so they block until the operation ends or
	 * their timeout passes.
	 */
	private final AutoLock repairCompactAndDefragLock = new AutoLock();
	/**
	 * Only one slot reconnects to the server at a time, whichever thread (monitor or acquirer)
	 * triggers it.
	 */
	private final AutoLock reconnectLock = new AutoLock();
	/**
	 * A fair lock, so threads waiting for a background connection are served in arrival order.
	 * allocateConnectionsToCurrentThread also holds it so that a reservation's multiple takes are
	 * not interleaved with ordinary takes.
	 */
	private final AutoLock dispatchFairLock = new AutoLock(true);
	/**
	 * Accumulated acquisition time, each sample divided by the parallel thread count before it is
	 * added.
	 */
	private final AtomicLong connectionAcquireNanos = new AtomicLong(0);
	/**
	 * The constructor falls back to this instance when no separate local data source is given.
	 */
	private final ExtendedDataSource local;
	/**
	 * Read once per instance. When true, the unclosed-connection and idle-connection errors
	 * include the stack of the code that took the connection.
	 */
	final boolean logUnclosedConnectionStackTrace = System.getProperty("extendedDataSource.logUnclosedConnectionStackTrace", "false").equalsIgnoreCase("true");

	//connections
	protected final NativeConnection[] connections;
	/**
	 * The last array slot when Event Dispatch Thread connections are allowed, otherwise null. It
	 * is never put in a free queue; edtConnectionActive guards it instead.
	 */
	private final NativeConnection edtConnection;
	/**
	 * Free pooled slots that have no reservation. closeConnection puts returned slots back at the
	 * front with addFirst.
	 */
	private final LinkedBlockingDeque<NativeConnection> backgroundFreeConnections = new LinkedBlockingDeque<>();
	/**
	 * Keyed by reserving thread. The value holds the thread's private free queue, the reserved
	 * count, the strict-timeout flag and the reason text.
	 */
	private final ConcurrentHashMap<Thread, QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String>> perThreadFreeConnections = new ConcurrentHashMap<>();
	/**
	 * Number of threads with a reservation; while it is zero, privateGet and
	 * allocateConnectionsToCurrentThread skip the map lookup.
	 */
	private final AtomicInteger preAllocatedThreadCount = new AtomicInteger();
	/**
	 * When set for a thread, getConnection uses a timed acquisition that throws on timeout and
	 * takes priority over untimed waiters.
	 */
	private final ThreadLocal<Long> sqlTimeOutExceptionMillisThreadLocal = new ThreadLocal<>();
	private final Listeners<Thread> beforeGetConnectionListeners = new Listeners<>();
	private final Listeners<Thread> beforeCommitListeners = new Listeners<>();
	private final Listeners<Thread> queryFinishedListeners = new Listeners<>();
	/**
	 * Callbacks from executeLater. They run on the next connection issued by getConnection, in
	 * whichever thread that happens.
	 */
	private final ConcurrentLinkedQueue<Consumer<ExtendedConnection, Exception>> doLaterExecutes = new ConcurrentLinkedQueue<>();
	/**
	 * Registration token from SystemUtils.onAutoCloseableOpen, handed back in close.
	 */
	private final long handle;
	/**
	 * True while the Event Dispatch Thread slot is issued; getEdtConnection refuses a second issue
	 * and closeConnection clears the flag.
	 */
	private volatile boolean edtConnectionActive = false;

	protected final Driver driverInstance;
	protected final String applicationName;
	protected final UrlUserPassword urlUserPassword;
	protected String currentSchema;
	/**
	 * Kept here and exposed through getSqlPreprocessor; the constructor requires it to be
	 * non-null.
	 */
	private final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor;
	private final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes;
	/**
	 * Null while open. close stores the closing thread's stack here, and ensureOpen puts that
	 * stack in the Error it throws, so later callers see who closed the source.
	 */
	private final AtomicReference<StackTraceElement[]> closedByStackTraceElements = new AtomicReference<>();
	protected boolean readOnly = false;
	protected final ServerTime serverTime;
	private final TableModificationTimes tableModificationTimes;
	/**
	 * Long.MIN_VALUE means there is no current failure streak. Otherwise it holds the time at
	 * which connection attempts started failing, which drives the backoff in
	 * getRequiredSleepMillis; newNativeConnection resets it on success.
	 */
	private final AtomicLong recoverableExceptionTime = new AtomicLong(Long.MIN_VALUE);
	/**
	 * Total slots including the Event Dispatch Thread slot; the constructor requires at least 1.
	 */
	private final int connectionCount;
	protected final boolean allowEventDispatchThreadConnection;
	/**
	 * When false, credentials come only from the URL configuration and no dialog is shown.
	 */
	private final boolean allowCredentialsPopup;
	private final ElapsedTime elapsedTime = ElapsedTime.start();
	/**
	 * When true, getConnection no longer enforces the one-connection-per-thread rule.
	 */
	private boolean connectionIssuedCheckDisabled = false;
	/**
	 * Flips to true once and stays true. It switches newNativeConnection from a 10-second
	 * first-attempt budget to the caller's timeout, and makes unknown-host errors count as
	 * recoverable.
	 */
	protected volatile boolean oneNativeConnectionSuccessfullyCreated = false;
	/**
	 * Starts with no permits. It is released on the first successful connection or the first
	 * recorded connection exception, which wakes testConnection early.
	 */
	private final Semaphore testConnectionSemaphore = new Semaphore(0);
	/**
	 * Filled by readMetaData after the first successful reconnect; null until then.
	 */
	protected volatile String databaseProductVersion = null;
	protected volatile int databaseMajorVersion = 0, databaseMinorVersion = 0;

	// monitor data
	private final SpeedMonitor readMonitor = new SpeedMonitor(10000);
	/**
	 * getAverageBytesPerSecond combines this with readMonitor by taking the larger rate.
	 */
	private final SpeedMonitor writeMonitor = new SpeedMonitor(10000);
	private final AtomicLong connectingToServerNanos = new AtomicLong();
	private final AtomicLong totalQueryNanos = new AtomicLong();
	private final AtomicLong totalQueryCount = new AtomicLong();
	private final AtomicLong totalQueryRowCount = new AtomicLong();
	private final AtomicLong totalReadFromBlobHandleNanos = new AtomicLong();
	/**
	 * Long.MAX_VALUE by default; it is only read and written through its getter and setter here.
	 */
	private volatile long logQueryMinimalExecutionMillis = Long.MAX_VALUE;

	// caching info
	private volatile boolean repairCompactAndDefragRunning = false;
	/**
	 * Keyed by upper-case table name. Each value maps a sorted upper-case column list to the index
	 * name and the flag readIndexInfo derives from NON_UNIQUE.
	 */
	private final ConcurrentHashMap<String, Map<UnmodifiableList<String>, Box<String, Boolean>>> cachedIndexInfo = new ConcurrentHashMap<>();
	/**
	 * Keyed by upper-case table name; getPrimaryKey hands out copies so callers cannot change the
	 * cached arrays.
	 */
	private final ConcurrentHashMap<String, String[]> cachedPrimaryKeys = new ConcurrentHashMap<>();
	/**
	 * Keyed by upper-case table name. Each value maps a sorted upper-case list of foreign key
	 * columns to the referenced table and its key columns in KEY_SEQ order.
	 */
	private final ConcurrentHashMap<String, Map<UnmodifiableList<String>, Box<String, String[]>>> cachedForeignKeys = new ConcurrentHashMap<>();
	/**
	 * Keyed by SQL cut off before its first "WHERE", so queries that differ only in their filter
	 * share one entry.
	 */
	private final ConcurrentHashMap<String, DefaultExtendedResultSet.Recycled> recycledMap = new ConcurrentHashMap<>();
	/**
	 * Null means the table names must be reloaded; afterTableAltered and clearMetaDataCache reset
	 * it.
	 */
	private volatile UnmodifiableSet<String> cachedTableNamesSet = null;

	// progress
	private volatile ProgressMonitorPlus progressMonitor = null;

	// other
	private volatile Throwable connectionException = null;
	/**
	 * Once true, every getConnection call rethrows the stored connectionException instead of
	 * trying again; isRestartPossible decides whether the failure is final.
	 */
	private volatile boolean fatalExceptionOccurred = false;
	/**
	 * Counts threads currently inside a timed getConnection. The first one takes
	 * sqlTimeOutExceptionSleepSemaphore and the last releases it. While the count is above zero,
	 * untimed acquirers hand their connection back and block on that semaphore.
	 */
	private final AtomicInteger sqlTimeOutExceptionThreadCounter = new AtomicInteger();
	private final Semaphore sqlTimeOutExceptionSleepSemaphore = new Semaphore(1);
	/**
	 * Released to wake the monitor before its 1-second sleep ends, for example by
	 * lockEdtConnectionWithProgressBar.
	 */
	private final Semaphore monitorConnectionsSleepSemaphore = new Semaphore(0);
	/**
	 * Non-null only while the Event Dispatch Thread waits for one monitor pass; the monitor
	 * releases it after each round of checks.
	 */
	private volatile Semaphore testEdtConnectionSleepSemaphore = null;
	private volatile boolean monitorThreadStarted = false;
	/**
	 * Restarted at each monitor iteration and after each reconnect or ping. If it is older than 5
	 * seconds, isReconnecting reports true and acquirers wait for the monitor.
	 */
	private volatile ElapsedTime monitorThreadHeartbeatElapsedTime = ElapsedTime.start();
	/**
	 * Example: 5 slots with the Event Dispatch Thread slot gives 4 pooled slots and at most 3
	 * reservable, so one pooled slot always stays available to threads without a reservation.
	 */
	private final int maxThreadAllocatedConnectionsCount;
	/**
	 * One permit per reservable slot; allocateConnectionsToCurrentThread blocks here until enough
	 * permits are free.
	 */
	private final Semaphore threadAllocatedConnectionsSemaphore;
	private final Thread monitorThread;
	/**
	 * Set and read through setUnusedDiskspace and getUnusedDiskspace only.
	 */
	private volatile long unusedDiskspace = 0;

	/**
	 * monitor thread method
	 */
	private void monitorConnectionsRunnable() {
		// Runs until the monitor thread is interrupted, which ThreadUtils.stop in close is
		// expected to cause, or until a non-interruption failure ends it.
		while (!Thread.currentThread().isInterrupted()) {
			// Refreshed first so acquirers in getConnection do not treat a busy but live monitor
			// as stalled.
			monitorThreadHeartbeatElapsedTime = ElapsedTime.start();
			try {
				keepConnectionsAlive();
				cancelInterruptedStatements();
				logErrorsForIdleConnections();
				// The Event Dispatch Thread may be waiting for exactly one full pass of checks.
				// The field is read once into a local because the waiter sets it back to null in
				// its finally block.
				final Semaphore sema = testEdtConnectionSleepSemaphore;
				if (sema != null) {
					sema.release();
				}
				// Sleeps up to 1 second but wakes at once when monitorConnectionsSleepSemaphore is
				// released.
				ThreadUtils.tryAcquire(monitorConnectionsSleepSemaphore, Timeout.start(1000L));
			} catch (final Interruption | ThreadDeath e) {
				// Interruption and ThreadDeath end the thread normally instead of being recorded
				// as a connection failure.
				throw e;
			} catch (final Throwable e) {
				// Failures caused by shutdown are not recorded.
				if (closing) {
					return;
				}

				// Only the first recorded exception releases testConnectionSemaphore, so a waiting
				// testConnection wakes once instead of gaining extra permits.
				final boolean firstException = connectionException == null;
				connectionException = e;
				if (firstException) {
					testConnectionSemaphore.release();
				}
				// With the monitor gone, connections can no longer be kept alive, so all later
				// getConnection calls fail fast with this exception.
				fatalExceptionOccurred = true;
				log.error(e);
				return;
			}
		}
	}

	/**
	 * Returns true when no fatal failure was recorded. It also returns true when the recorded one
	 * is an OutOfMemoryError, an Interruption or any other non-Exception throwable. For an
	 * Exception, the subclass hook isFatalException decides; when that hook says fatal, the
	 * handler receives the exception and false is returned.
	 */
	public final boolean isRestartPossible(final Consumer<Throwable, RuntimeException> criticalExceptionHandler) {
		if (!fatalExceptionOccurred || connectionException == null) {
			return true;
		}

		if (connectionException instanceof OutOfMemoryError || connectionException instanceof Interruption) {
			return true;
		}

		if (!(connectionException instanceof Exception)) {
			return true;
		}

		final boolean possible = !isFatalException((Exception) connectionException);
		if (!possible) {
			criticalExceptionHandler.accept(connectionException);
		}

		return possible;
	}

	public static DefaultExtendedDataSource[] getOpenDataSources() {
		return clasz.newArrayFrom(DATA_SOURCES);
	}

	/**
	 * Creates the slot objects and the monitor thread without starting it. Callers must still call
	 * startMonitorThread, and only then testConnection.
	 */
	public DefaultExtendedDataSource(final Driver driverInstance, final UrlUserPassword urlUserPassword, final String applicationName,
			final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor,
			final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes, final String defaultSchema,
			final ServerTime serverTime, final TableModificationTimes tableModificationTimes, final int connectionCount, final boolean allowEventDispatchThreadConnection,
			final boolean allowCredentialsPopup, final ExtendedDataSource local) throws SQLException {

		// With connectionCount 1, the Event Dispatch Thread slot would take the only slot and
		// leave no pooled one, so that combination is rejected.
		Arguments.require.notNull(urlUserPassword).notNull(sqlPreprocessor).notNull(overrulingSqlTypes).notNull(defaultSchema).nullable(serverTime).nullable(tableModificationTimes).min(1,
				connectionCount).not(connectionCount == 1 && allowEventDispatchThreadConnection);

		// Rejects a URL the driver does not accept, before any slots or threads are created.
		if (!driverInstance.acceptsURL(urlUserPassword.getUrl())) {
			throw new SQLException(urlUserPassword.getLabelOrUrl() + " is not a valid url for " + getClass().getSimpleName().replace("ExtendedDataSource", ""));
		}

		this.driverInstance = driverInstance;
		this.urlUserPassword = urlUserPassword;
		this.sqlPreprocessor = sqlPreprocessor;
		this.overrulingSqlTypes = overrulingSqlTypes;
		this.applicationName = applicationName;
		this.connectionCount = connectionCount;
		this.currentSchema = urlUserPassword.getSchema();
		this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
		this.allowCredentialsPopup = allowCredentialsPopup;

		// Slots 0..n-2 (or 0..n-1) go into backgroundFreeConnections; see initConnections.
		this.connections = initConnections(connectionCount, allowEventDispatchThreadConnection, backgroundFreeConnections);
		this.edtConnection = allowEventDispatchThreadConnection ? connections[connectionCount - 1] : null;
		this.handle = SystemUtils.onAutoCloseableOpen(this);
		this.serverTime = serverTime;
		this.tableModificationTimes = tableModificationTimes;
		this.local = ObjectUtils.defaultIfNull(local, this);

		this.monitorThread = ThreadUtils.newThread(MONITOR_THREAD_GROUP, this::monitorConnectionsRunnable,
				"_Monitor database connections for " + this.applicationName);
		this.monitorThread.setPriority(Thread.MAX_PRIORITY);
		// Example: 2 slots with the Event Dispatch Thread slot gives max(1, 0) = 1, so the single
		// pooled slot can still be reserved.
		this.maxThreadAllocatedConnectionsCount = Math.max(1, allowEventDispatchThreadConnection ? connectionCount - 2 : connectionCount - 1);
		this.threadAllocatedConnectionsSemaphore = new Semaphore(maxThreadAllocatedConnectionsCount);
	}

	/**
	 * Builds the slot array. Pooled slots get a 24-hour query timeout (86,400,000 ms) and are
	 * queued in the shared free deque. The optional Event Dispatch Thread slot gets 15 seconds and
	 * a fixed reservation reason. Example: 4 slots with the Event Dispatch Thread slot gives
	 * pooled indices 0..2, and index 3 is the dedicated slot.
	 */
	private static NativeConnection[] initConnections(final int connectionCount, final boolean allowEventDispatchThreadConnection,
			final LinkedBlockingDeque<NativeConnection> backgroundFreeConnections) {

		final int pooledCount = allowEventDispatchThreadConnection ? connectionCount - 1 : connectionCount;
		assert backgroundFreeConnections.isEmpty();

		final NativeConnection[] connections = new NativeConnection[connectionCount];
		for (int i = 0; i < pooledCount; i++) {
			final NativeConnection connection = new NativeConnection(i);
			connection.queryTimeoutMillis = 86400000L;

			connection.freeConnections = backgroundFreeConnections;
			backgroundFreeConnections.add(connection);

			assert connections[i] == null;
			connections[i] = connection;
		}

		if (!allowEventDispatchThreadConnection) {
			return connections;
		}

		final NativeConnection edtConnection = new NativeConnection(pooledCount);

		// 15 seconds
		edtConnection.queryTimeoutMillis = 15000L;

		edtConnection.freeConnections = new LinkedBlockingDeque<>();
		edtConnection.reservationReason = "Event Dispatch Thread";
		connections[pooledCount] = edtConnection;
		edtConnection.freeConnections = null;

		return connections;
	}

	/**
	 * Sets the flag before start so that code on other threads never sees a running monitor with
	 * the flag still false. Call it only once.
	 */
	protected final void startMonitorThread() {
		monitorThreadStarted = true;
		monitorThread.start();
	}

	final boolean isMonitorThreadStarted() {
		return monitorThreadStarted;
	}

	/**
	 * Returns once any native connection has been made. Otherwise it waits for the first attempt
	 * and rethrows login-cancel and unknown-host errors as they are. Other recorded failures are
	 * wrapped with the URL label. When nothing was recorded, it throws a timeout whose wording
	 * depends on whether the URL contains "http".
	 */
	@Override
	public final void testConnection() throws SQLException {
		if (isEmbedded()) {
			return;
		}

		if (!monitorThreadStarted) {
			throw new IllegalStateException("!monitorThreadStarted");
		}

		ensureOpen();

		if (oneNativeConnectionSuccessfullyCreated) {
			return;
		}

		waitMaxTenSecondsForFirstConnectionAttempt();
		if (oneNativeConnectionSuccessfullyCreated) {
			return;
		}

		if (connectionException instanceof SQLLoginCanceledByUserException) {
			throw (SQLLoginCanceledByUserException) connectionException;
		}

		if (connectionException instanceof SQLUnknownHostException) {
			throw (SQLUnknownHostException) connectionException;
		}

		if (connectionException != null && connectionException.getCause() instanceof SQLUnknownHostException) {
			throw (SQLUnknownHostException) connectionException.getCause();
		}

		if (connectionException != null) {
			throw new SQLException("Failed to connect to " + urlUserPassword.getLabelOrUrl() + "\n" + connectionException.getMessage(), connectionException);
		}

		final boolean isHttps = urlUserPassword.getUrl().contains("http");
		final String server = isHttps ? "https proxy" : "database server";
		final String connectProtocol = isHttps ? "https" : "TCP / IP";
		throw new SQLTimeoutException(String.format(
				"Timeout after %s while connecting to %s, " + "Verify the connection url. " + "Make sure that an instance of a %s is running on the host and accepting %s connections at the port. "
						+ "Make sure that %s connections to the port are not blocked by a firewall.",
				elapsedTime, urlUserPassword.getLabelOrUrl(), server, connectProtocol, connectProtocol));
	}

	/**
	 * Waits in 10-second rounds until a connection succeeds or an exception is recorded. The
	 * permit is released again after each wake so other waiting threads also wake. It loops again
	 * only while a login attempt has set `wait`, for example while the credentials dialog is open,
	 * so a user typing a password does not cause a timeout.
	 */
	private void waitMaxTenSecondsForFirstConnectionAttempt() {
		while (true) {
			if (oneNativeConnectionSuccessfullyCreated) {
				return;
			}

			if (connectionException != null) {
				return;
			}

			// A successful acquire means a first success or failure was signalled; releasing keeps
			// that signal for other callers.
			if (ThreadUtils.tryAcquire(testConnectionSemaphore, Timeout.start(1000L * 10))) {
				testConnectionSemaphore.release();
			}

			if (!wait) {
				return;
			}
		}
	}

	@Override
	public final ExtendedDataSource getLocal() {
		return local;
	}

	@Override
	public final void setSqlTimeOutExceptionMillisForCurrentThread(final long millis) {
		sqlTimeOutExceptionMillisThreadLocal.set(millis);
	}

	@Override
	public final void removeTimeOutExceptionMillisForCurrentThread() {
		sqlTimeOutExceptionMillisThreadLocal.remove();
	}

	@Override
	public final long getIdentityKey() {
		return identityKey;
	}

	@Override
	public final void addBeforeGetConnectionListener(final Object owner, final Listener<Thread> listener) {
		beforeGetConnectionListeners.add(owner, listener);
	}

	public final int removeBeforeGetConnectionListener(final Object owner) {
		return beforeGetConnectionListeners.remove(owner);
	}

	@Override
	public final void addBeforeCommitListener(final Object owner, final Listener<Thread> listener) {
		beforeCommitListeners.add(owner, listener);
	}

	public final int removeBeforeCommitListener(final Object owner) {
		return beforeCommitListeners.remove(owner);
	}

	@Override
	public final void addQueryFinishedListener(final Object owner, final Listener<Thread> listener) {
		queryFinishedListeners.add(owner, listener);
	}

	public final int removeQueryFinishedListener(final Object owner) {
		return queryFinishedListeners.remove(owner);
	}

	/**
	 * Without a thread-local timeout, it waits indefinitely and the assert holds because the
	 * untimed path never returns null. With a timeout, the counter and sleep semaphore give this
	 * thread priority. Untimed acquirers that get a connection meanwhile return it and block until
	 * the last timed thread leaves.
	 */
	@Override
	public final DefaultExtendedConnection getConnection() throws SQLException {
		final Long sqlTimeOutExceptionMillis = sqlTimeOutExceptionMillisThreadLocal.get();
		if (sqlTimeOutExceptionMillis == null) {
			final DefaultExtendedConnection connection = getConnection(Thread.currentThread(), Timeout.INFINITE, false);
			assert connection != null;
			return connection;
		}

		if (sqlTimeOutExceptionThreadCounter.incrementAndGet() == 1) {
			ThreadUtils.acquire(sqlTimeOutExceptionSleepSemaphore);
		}

		try {
			final Timeout queryTimeout = Timeout.start(sqlTimeOutExceptionMillis);
			return getConnection(Thread.currentThread(), queryTimeout, true);
		} finally {
			if (sqlTimeOutExceptionThreadCounter.decrementAndGet() == 0) {
				sqlTimeOutExceptionSleepSemaphore.release();
			}
		}
	}

	/**
	 * Same as getConnection(). It declares IORecoverableException so the retry helpers can catch
	 * it next to SQLRecoverableException.
	 */
	private DefaultExtendedConnection getIORecoverableConnection() throws SQLException, IORecoverableException {
		return getConnection();
	}

	@Override
	public final ExtendedConnection getConnection(final Thread thread, final Timeout timeout) throws SQLException {
		// Refuses to acquire on behalf of the Event Dispatch Thread from another thread, because
		// that slot is handled only through getEdtConnection on the Event Dispatch Thread itself.
		Arguments.require.not(thread != Thread.currentThread() && ThreadUtils.isEventDispatchThread(thread));
		return getConnection(thread, timeout, false);
	}

	/**
	 * Runs the before-get listeners, then checks that the source is open and that no fatal failure
	 * was recorded. Next it enforces one connection per thread and the Event Dispatch Thread and
	 * repair rules, and only then takes a slot. The issued connection is bound to the calling
	 * thread. Server time, deferred callbacks and table modification times are refreshed on it
	 * before return. Returns null only on a timed path without throwOnTimeout.
	 */
	private DefaultExtendedConnection getConnection(final Thread thread, final Timeout timeout, final boolean throwOnTimeout) throws SQLException {

		beforeGetConnectionListeners.fire(thread);

		ensureOpen();

		if (fatalExceptionOccurred) {
			if (connectionException instanceof Error) {
				throw (Error) connectionException;
			}
			if (connectionException instanceof SQLLoginCanceledByUserException) {
				throw (SQLLoginCanceledByUserException) connectionException;
			}
			throw new SQLException("Fatal exception for " + urlUserPassword.getLabelOrUrl(), connectionException);
		}

		// Looks for a connection this thread already holds. Holding two could deadlock a thread
		// against its own locks, so a second request fails with the first holder's stack when it
		// was recorded.
		final DefaultExtendedConnection issued = (DefaultExtendedConnection) ObjectUtils.ignoreCloseableNullable(getCurrentThreadIssuedConnection());
		if (issued != null && !connectionIssuedCheckDisabled) {
			final StackTraceElement[] issuedStack = issued.stackTrace;
			if (issuedStack != null) {
				throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection. Connection not closed by:\n" + "at "
						+ TextUtils.join(issuedStack, "\n  at "));
			}

			throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection"
					+ ", to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments, ");
		}

		// The Event Dispatch Thread must not block on the repair lock, so it fails immediately
		// while repair, backup or restore runs.
		if (ThreadUtils.isEventDispatchThread()) {
			if (!allowEventDispatchThreadConnection) {
				throw new IllegalThreadStateException("Database connections on Swing Event Dispatch Thread are not allowed");
			}

			if (repairCompactAndDefragRunning) {
				throw new IllegalStateException("No connection available, repair, compact and defrag is running");
			}
		} else {
			if (!waitForRepairCompactAndDefragFinished(timeout)) {
				// as when no connection free
				return null;
			}
		}

		final ElapsedTime elapsed = ElapsedTime.start();
		boolean success = false;

		DefaultExtendedConnection connection = null;
		try {
			connection = privateGet(thread, timeout, throwOnTimeout);
			if (connection == null) {
				return null;
			}

			// Records the current thread even when another thread was passed, so
			// getCurrentThreadIssuedConnection and closeIssuedConnections find the slot through
			// its actual user.
			connection.nativeConnection.thread = Thread.currentThread();
			connection.nativeConnection.runningConnection = connection;

			if (serverTime != null) {
				serverTime.update(connection);
			}

			// Deferred callbacks and the modification-time refresh run before the caller gets the
			// connection. If one throws, the finally block below undoes the issue.
			doLaterExecutes(connection);
			if (tableModificationTimes != null && !tableModificationTimes.isValid(connection)) {
				// refresh when the cached modification times are no longer valid
				tableModificationTimes.refresh(connection);
			}

			success = true;
			return connection;
		} finally {
			// Undoes the binding and returns the slot to the queue it came from. The Event
			// Dispatch Thread slot is not queued, and its active flag is not cleared here.
			if (!success && connection != null) {
				connection.nativeConnection.thread = null;
				connection.nativeConnection.runningConnection = null;
				if (connection.nativeConnection != edtConnection) {
					connection.nativeConnection.freeConnections.add(connection.nativeConnection);
				}

				connection.nativeConnection.unlock();
			}

			// Example: 8 ms spent waiting with a parallel thread count of 4 adds 2 ms, which keeps
			// the total comparable to wall-clock time when threads wait concurrently.
			final long elapsedNanos = elapsed.toNanos() / ThreadUtils.getParallelThreadCount();
			connectionAcquireNanos.addAndGet(elapsedNanos);
		}
	}

	/**
	 * Picks the source of the slot: the dedicated slot on the Event Dispatch Thread, the thread's
	 * private queue when it has a reservation, otherwise the shared pool.
	 */
	private DefaultExtendedConnection privateGet(final Thread thread, final Timeout timeout, final boolean throwOnTimeout) throws SQLException {
		if (ThreadUtils.isEventDispatchThread()) {
			return getEdtConnection();
		}

		final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> reservation = //
				(preAllocatedThreadCount.get() == 0) ? null : perThreadFreeConnections.get(thread);
		if (reservation == null) {
			return getBackgroundConnectionWaitForHighPriority(timeout, throwOnTimeout);
		}

		final boolean strictTimeout = reservation.getValue2();
		final BlockingQueue<NativeConnection> freeConnections = reservation.getValue0();
		return getThreadAllocatedConnection(freeConnections, strictTimeout, timeout, throwOnTimeout);
	}

	/**
	 * Timed callers try the shared pool twice, logging the no-connection message between attempts,
	 * then throw. Untimed callers loop. Whenever a timed thread is waiting, they close the
	 * connection they just got, which hands the slot back, then block on the sleep semaphore until
	 * the last timed thread is done before trying again.
	 */
	private DefaultExtendedConnection getBackgroundConnectionWaitForHighPriority(final Timeout timeout, final boolean throwOnTimeout) throws SQLException {
		if (throwOnTimeout) {
			assert timeout != Timeout.INFINITE;
			final DefaultExtendedConnection prio1 = getBackgroundConnection(timeout, true);
			if (prio1 != null) {
				return prio1;
			}
			log.info(getNoConnectionAvailableMessage(timeout));

			final DefaultExtendedConnection prio2 = getBackgroundConnection(timeout, true);
			if (prio2 != null) {
				return prio2;
			}

			throw new SQLException(getNoConnectionAvailableMessage(timeout));
		} else {
			while (true) {
				final DefaultExtendedConnection connection = getBackgroundConnection(timeout, false);
				if (connection == null) {
					return null;
				}

				if (sqlTimeOutExceptionThreadCounter.get() == 0) {
					return connection;
				}

				// high priority threads are starved
				connection.close();

				// yield priority to waiting sql timeout thread
				ThreadUtils.acquire(sqlTimeOutExceptionSleepSemaphore);
				sqlTimeOutExceptionSleepSemaphore.release();
			}

		}
	}

	/**
	 * When some slot holds a deadly exception, the message blames a lost server connection.
	 * Otherwise it lists free, issued and reserved slots, so the log shows who holds them.
	 */
	private String getNoConnectionAvailableMessage(final Timeout timeout) {
		final String reconnecting = getReconnectingMessage();
		if (reconnecting != null) {
			return String.format("Connection to database server %s is lost for more than %s caused by %s", this, timeout, reconnecting);
		}

		return String.format("No connection available for %s more than %s due\n%s", this, timeout, getIssuedAndPreAllocatedConnectionsInfo());
	}

	/**
	 * Both the fair-lock wait and the queue poll use the caller's timeout and return null when it
	 * runs out. The untimed path checks for interruption before blocking on the lock. If wrapping
	 * the slot fails or returns null, the slot is put back in the shared deque.
	 */
	private DefaultExtendedConnection getBackgroundConnection(final Timeout timeout, final boolean throwOnTimeout) throws SQLException {

		final NativeConnection nativeConnection;
		if (timeout != Timeout.INFINITE) {
			try (AutoLock ignored = dispatchFairLock.tryLock(timeout)) {
				if (ignored == null) {
					return null;
				}

				// wait for available connection
				nativeConnection = ThreadUtils.poll(backgroundFreeConnections, timeout);
				if (nativeConnection == null) {
					return null;
				}
			}
		} else {
			ThreadUtils.checkInterrupted();

			try (AutoLock ignored = dispatchFairLock.lock()) {
				nativeConnection = ThreadUtils.take(backgroundFreeConnections);
			}
		}

		DefaultExtendedConnection connection = null;
		try {
			assert nativeConnection.reservationReason == null;
			assert nativeConnection.freeConnections == backgroundFreeConnections;

			connection = getConnection(nativeConnection, timeout, throwOnTimeout);
			return connection;
		} finally {
			if (connection == null) {
				backgroundFreeConnections.add(nativeConnection);
			}
		}
	}

	/**
	 * A non-strict reservation first polls its own queue without waiting, then tries the shared
	 * pool for the same short time, repeating every 10 ms until the overall timeout expires. Busy
	 * reservations therefore borrow from the shared pool instead of waiting. A strict reservation
	 * waits on its own queue only. A slot that cannot be wrapped goes back to the reserved queue.
	 */
	private DefaultExtendedConnection getThreadAllocatedConnection(final BlockingQueue<NativeConnection> freeConnections, final boolean strictTimeout, final Timeout timeout,
			final boolean throwOnTimeout) throws SQLException {

		NativeConnection nativeConnection;
		if (!strictTimeout) {
			int quickTimeoutMillis = 0;
			while (true) {
				nativeConnection = ThreadUtils.poll(freeConnections, Timeout.start(quickTimeoutMillis));
				if (nativeConnection != null) {
					break;
				}

				// reservations are starved
				final DefaultExtendedConnection highConnection = throwOnTimeout ? getBackgroundConnection(Timeout.start(quickTimeoutMillis), true)
						: getBackgroundConnectionWaitForHighPriority(Timeout.start(quickTimeoutMillis), false);
				if (highConnection != null) {
					return highConnection;
				}

				if (timeout.isExpired()) {
					if (throwOnTimeout) {
						throw new SQLException(getNoConnectionAvailableMessage(timeout));
					}
					return null;
				}

				// After the first round, each poll of either queue waits 10 ms, so the loop does
				// not spin.
				quickTimeoutMillis = 10;
			}
		}

		else {
			nativeConnection = ThreadUtils.poll(freeConnections, timeout);
			if (nativeConnection == null) {
				if (throwOnTimeout) {
					throw new SQLException(getNoConnectionAvailableMessage(timeout));
				}
				return null;
			}
		}

		DefaultExtendedConnection connection = null;
		try {
			assert nativeConnection.freeConnections == freeConnections;
			assert nativeConnection.reservationReason != null;

			connection = getConnection(nativeConnection, timeout, throwOnTimeout);
			return connection;
		} finally {
			if (connection == null) {
				freeConnections.add(nativeConnection);
			}
		}
	}

	/**
	 * Locks the slot within the timeout, waits in 1-second steps while the monitor heartbeat is
	 * older than 5 seconds, and then cleans up the slot. A dead slot is reconnected, and only with
	 * the caller's timeout when throwOnTimeout is set. The current schema is applied last before
	 * wrapping. Recoverable failures are retried without limit; the lock is released on any exit
	 * without a connection.
	 */
	private DefaultExtendedConnection getConnection(final NativeConnection nativeConnection, final Timeout timeout, final boolean throwOnTimeout) throws SQLException {

		final boolean pendingCleanupChanges = nativeConnection.tryLock(timeout);

		if (!pendingCleanupChanges) {
			if (throwOnTimeout) {
				throw new SQLTimeoutException(String.format("Connection timeout (%s) %s", timeout, urlUserPassword.getLabelOrUrl()));
			} else {
				return null;
			}
		}

		boolean waitForMonitor;
		while (true) {
			if (!monitorThreadStarted) {
				break;
			}

			// A stalled monitor means a reconnect or server problem is in progress, so new work
			// waits instead of piling onto broken connections.
			waitForMonitor = monitorThreadHeartbeatElapsedTime.toMillis() > 5000L;
			if (!waitForMonitor) {
				break;
			}

			ThreadUtils.sleep(1000L);

			if (timeout.isExpired()) {
				if (throwOnTimeout) {
					throw new SQLTimeoutException(String.format("Connection timeout (%s) %s", timeout, urlUserPassword.getLabelOrUrl()));
				} else {
					return null;
				}
			}
		}

		boolean success = false;
		try {
			int failCount = 0;
			while (true) {
				try {
					if (pendingCleanupChanges) {
						cleanupConnectionIfRequired(nativeConnection);
					}

					if (nativeConnection.isDead()) {
						reconnectNativeConnection(nativeConnection, throwOnTimeout ? timeout : Timeout.INFINITE);
					}
				} catch (final SQLRecoverableException e) {
					ThreadUtils.checkInterrupted();
					ensureOpen();

					final boolean firstException = connectionException == null;
					connectionException = e;
					if (firstException) {
						testConnectionSemaphore.release();
					}

					log.debug(e);
					// Backoff grows by one second per failure and is capped at 10: the waits are
					// 0, 1, 2, ... 10, 10 seconds.
					ThreadUtils.sleep(Math.min(failCount, 10) * 1000L);
					failCount++;
					continue;
				}

				assert !nativeConnection.isDead();

				assert nativeConnection.connection != ClosedConnection.INSTANCE;
				setSchema(nativeConnection);

				final DefaultExtendedConnection connection = newExtendedConnection(nativeConnection);
				success = true;
				return connection;
			}
		} finally {
			if (!success) {
				nativeConnection.unlock();
			}
		}
	}

	/**
	 * Switches the native connection only when its schema differs from the data source's current
	 * one. Cached and pending statements were prepared against the old schema, so they are closed
	 * and the pool is emptied.
	 */
	private void setSchema(final NativeConnection nativeConnection) throws SQLException {
		if (TextUtils.equals(nativeConnection.currentSchema, currentSchema)) {
			return;
		}

		setSchemaNativeConnection(nativeConnection.connection, currentSchema);

		nativeConnection.currentSchema = currentSchema;
		nativeConnection.closePendingToCloseStatements();
		nativeConnection.clearStatementPool(Timeout.INFINITE, true);
	}

	/**
	 * Allows only one Event Dispatch Thread connection at a time. Embedded sources use the normal
	 * locking path. Otherwise the slot is locked, with a progress dialog if needed, then switched
	 * to the current schema and wrapped. A failure unlocks the slot and clears the active flag so
	 * the next attempt can start.
	 */
	private DefaultExtendedConnection getEdtConnection() throws SQLException {
		ExceptionUtils.illegalStateWhen(edtConnectionActive, "EDT connection already active");
		edtConnectionActive = true;

		boolean success = false;
		try {
			if (isEmbedded()) {
				final DefaultExtendedConnection connection = getConnection(edtConnection, Timeout.INFINITE, true);
				success = true;
				return connection;
			}

			lockEdtConnectionWithProgressBar();

			try {
				setSchema(edtConnection);

				final DefaultExtendedConnection connection = newExtendedConnection(edtConnection);
				success = true;
				return connection;
			} finally {
				if (!success) {
					edtConnection.unlock();
				}
			}
		} finally {
			if (!success) {
				edtConnectionActive = false;
			}
		}
	}

	private DefaultExtendedConnection newExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
		final DefaultExtendedConnection connection = createExtendedConnection(nativeConnection);
		assert !connection.isClosed();
		return connection;
	}

	/**
	 * Spends up to about 2 seconds (20 rounds of at most 100 ms) trying to lock a live, clean
	 * slot. In each round it wakes the monitor and waits for one pass of its checks. It skips this
	 * while reconnecting. Then it shows a modal, cancelable progress dialog until locking
	 * succeeds; the monitor closes the dialog through closeProgressMonitorLater once the slot is
	 * healthy, and each close leads to another lock attempt.
	 */
	private void lockEdtConnectionWithProgressBar() throws SQLException {
		// wait max 2 seconds on edt connection
		for (int i = 0; i < 20; i++) {
			if (isReconnecting()) {
				break;
			}

			if (edtConnection.tryLockLivingCleanConnection()) {
				return;
			}

			// Must be assigned before the monitor is released; the monitor reads the field after
			// its checks and releases it.
			testEdtConnectionSleepSemaphore = new Semaphore(0);
			monitorConnectionsSleepSemaphore.release();
			try {
				ThreadUtils.tryAcquire(testEdtConnectionSleepSemaphore, Timeout.start(100L));
			} finally {
				testEdtConnectionSleepSemaphore = null;
			}
		}

		assert ThreadUtils.isEventDispatchThread();
		while (true) {
			if (progressMonitor != null) {
				progressMonitor.close();
			}
			// Closes a dialog left from a previous round before opening a new one, so only one is
			// ever shown.
			progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Establish database connection");

			try {
				progressMonitor.setModal(true);
				progressMonitor.setBlock(true);
				progressMonitor.setCancelable(true);
				progressMonitor.setIndeterminate(true);
				progressMonitor.show();

				if (progressMonitor.isCanceled()) {
					throw new SQLException("Establishing database connection canceled by user");
				}

				if (edtConnection.tryLockLivingCleanConnection()) {
					return;
				}
			} finally {
				progressMonitor.close();
				progressMonitor = null;
			}
		}
	}

	/**
	 * Reserves between 1 and maxThreadAllocatedConnectionsCount slots for the calling thread only.
	 * Permits are taken first, so the total reserved never exceeds that maximum. Then, under the
	 * fair lock, slots move from the shared deque into a private bounded deque tagged with the
	 * reason. If the takes fail, for example on interruption, permits and moved slots are
	 * returned. Fails if the thread already has a reservation.
	 */
	@Override
	public final void allocateConnectionsToCurrentThread(final int connectionCount, final boolean strictTimeout, final String reason) {
		Arguments.require.notNull(reason).inRange(1, maxThreadAllocatedConnectionsCount, connectionCount);
		ThreadUtils.ensureNotDispatchThread();
		ensureOpen();

		final ElapsedTime connectionAcquireElapsed = ElapsedTime.start();
		final Thread thread = Thread.currentThread();
		final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> reservation = //
				(preAllocatedThreadCount.get() == 0) ? null : perThreadFreeConnections.get(thread);
		if (reservation != null) {
			throw new IllegalStateException("Connection already reserved for current thread " + thread.getName() + " for reason " + reservation.getValue2());
		}

		// May block until other threads release reservations with
		// deallocateConnectionsFromCurrentThread.
		ThreadUtils.acquire(threadAllocatedConnectionsSemaphore, connectionCount);
		final LinkedBlockingDeque<NativeConnection> freeConnections = new LinkedBlockingDeque<>(connectionCount);

		try (AutoLock ignored = dispatchFairLock.lock()) {
			boolean success = false;
			try {
				for (int i = 0; i < connectionCount; i++) {
					// Blocks while all shared slots are issued, holding the fair lock so other
					// acquirers queue behind the reservation.
					final NativeConnection nativeConnection = ThreadUtils.take(backgroundFreeConnections);

					nativeConnection.reservationReason = reason;
					nativeConnection.freeConnections = freeConnections;
					freeConnections.add(nativeConnection);
				}

				success = true;
			} finally {
				if (!success) {
					threadAllocatedConnectionsSemaphore.release(connectionCount);

					for (final NativeConnection nativeConnection : freeConnections) {
						nativeConnection.reservationReason = null;
						nativeConnection.freeConnections = backgroundFreeConnections;
						backgroundFreeConnections.add(nativeConnection);
					}
					freeConnections.clear();
				}
			}
		} finally {
			final long elapsedNanos = connectionAcquireElapsed.toNanos() / ThreadUtils.getParallelThreadCount();
			connectionAcquireNanos.addAndGet(elapsedNanos);
		}

		assert freeConnections.size() == connectionCount;
		// Registers the reservation only after all slots were moved; privateGet can then see it
		// for this thread.
		CollectionUtils.extend(perThreadFreeConnections, thread, new QuadBox<>(freeConnections, connectionCount, strictTimeout, reason));
		preAllocatedThreadCount.incrementAndGet();
	}

	/**
	 * Removes this thread's reservation, force-closes connections still issued to this thread from
	 * it (which logs an unclosed-connection error), and returns every slot and permit to the
	 * shared pool. Does nothing on the Event Dispatch Thread and logs an error when no reservation
	 * exists.
	 */
	@Override
	public final void deallocateConnectionsFromCurrentThread() {
		if (ThreadUtils.isEventDispatchThread()) {
			return;
		}

		final Thread thread = Thread.currentThread();
		final QuadBox<BlockingQueue<NativeConnection>, Integer, Boolean, String> reservation = perThreadFreeConnections.remove(thread);
		if (reservation == null) {
			log.error("No connections allocated to %s", thread);
			return;
		}
		preAllocatedThreadCount.decrementAndGet();

		final BlockingQueue<NativeConnection> freeConnections = reservation.getValue0();
		final Integer connectionCount = reservation.getValue1();
		// Example: 3 reserved slots with 1 still free means 2 are issued and get closed before the
		// slots are handed back.
		final int issuedConnectionCount = connectionCount - freeConnections.size();
		if (issuedConnectionCount > 0) {
			closeIssuedConnections(thread, issuedConnectionCount);
			assert freeConnections.size() == connectionCount;
		}

		for (final NativeConnection nativeConnection : freeConnections) {
			nativeConnection.reservationReason = null;
			nativeConnection.freeConnections = backgroundFreeConnections;
			backgroundFreeConnections.add(nativeConnection);
		}

		threadAllocatedConnectionsSemaphore.release(connectionCount);
	}

	/**
	 * native connection methods
	 */
	private Connection newNativeConnection(final Timeout timeout) throws SQLException {
		// Marks the start of a failure streak only if none is running; a success below resets it
		// to Long.MIN_VALUE.
		recoverableExceptionTime.compareAndSet(Long.MIN_VALUE, System.currentTimeMillis());
		// Before the first success, an attempt gets a fixed 10-second budget, so a bad URL fails
		// quickly. Afterwards the caller's timeout applies, capped at one hour (3,600,000 ms).
		final Timeout connectionTimeout = oneNativeConnectionSuccessfullyCreated ? timeout.limitMillis(3600000L) : Timeout.start(10000L);

		final ElapsedTime elapsedTime = ElapsedTime.start();
		while (true) {
			try {
				ThreadUtils.checkInterrupted();

				final Connection connection;
				final Thread thread = Thread.currentThread();
				final int priority = thread.getPriority();
				try {
					// Connecting runs at maximum priority so login handshakes are not starved by
					// busy worker threads; the old priority is restored afterwards.
					thread.setPriority(Thread.MAX_PRIORITY);
					connection = createNativeConnection(connectionTimeout);
				} finally {
					thread.setPriority(priority);
				}

				// Only the thread that first sees the flag still false releases the permit that
				// wakes testConnection.
				final boolean oneNativeConnectionSuccessfullyCreated = this.oneNativeConnectionSuccessfullyCreated;
				this.oneNativeConnectionSuccessfullyCreated = true;
				if (!oneNativeConnectionSuccessfullyCreated) {
					this.testConnectionSemaphore.release();
				}

				recoverableExceptionTime.set(Long.MIN_VALUE);

				final long elapsedNanos = elapsedTime.toNanos();
				connectingToServerNanos.addAndGet(elapsedNanos);
				return connection;
			} catch (final Throwable e) {
				// rethrow classifies the failure and always throws; only recoverable failures are
				// handled here. If a streak is running and the caller's timeout has passed, the
				// result is a timeout. Early in a streak the attempt repeats at once. Later it
				// sleeps according to getRequiredSleepMillis and rethrows, so the caller's retry
				// loop decides what happens next.
				try {
					throw rethrow(e, urlUserPassword.getLabelOrUrl(), null);
				} catch (final SQLRecoverableException r) {
					if (recoverableExceptionTime.get() != Long.MIN_VALUE && timeout.isExpired()) {
						throw new SQLTimeoutException(String.format("Connection timeout (%s) %s\n%s", timeout, urlUserPassword.getLabelOrUrl(), e.getMessage()), e);
					}

					// Example: 30 seconds into a streak this returns 1000, so the thread sleeps 1
					// s and then rethrows the recoverable exception.
					final int timeOut = this.getRequiredSleepMillis();
					if (timeOut == 0) {
						continue;
					}

					assert timeOut % 10 == 0;
					ThreadUtils.sleep(timeOut);

					throw r;
				}
			}
		}
	}

	/**
	 * Backoff based on how long connecting has been failing: under 1 s gives 0, under 60 s gives 1
	 * s, under 10 minutes gives 10 s, after that 60 s. Without a streak it returns 0. All values
	 * are multiples of 10, as the caller asserts.
	 */
	private int getRequiredSleepMillis() {
		assert !ThreadUtils.isEventDispatchThread();

		final long failTime = recoverableExceptionTime.get();
		if (failTime == Long.MIN_VALUE) {
			return 0;
		}

		final long millisSinceFailure = System.currentTimeMillis() - failTime;

		if (millisSinceFailure < 1000) {
			return 0;
		}

		if (millisSinceFailure < 60_000) {
			return 1000;
		}

		if (millisSinceFailure < 600_000) {
			return 10_000;
		}

		return 60_000;
	}

	/**
	 * Hook for subclasses that need their own connection wrapper; the base returns a
	 * DefaultExtendedConnection over the given slot.
	 */
	protected DefaultExtendedConnection createExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
		return new DefaultExtendedConnection(this, nativeConnection);
	}

	/**
	 * creates a new connection
	 *
	 * @param timeout timeout
	 * @param password credentials added to the connection properties
	 * @return connection
	 * @throws SQLException database connection exception
	 */
	protected Connection createNativeConnection(final Timeout timeout, final UserPassword password) throws SQLException {

		// The base ignores the timeout; subclasses that support one must apply it themselves. The
		// credentials are copied into fresh Properties for the driver.
		final Properties properties = new Properties();
		password.addTo(properties);
		return driverInstance.connect(urlUserPassword.getUrl(), properties);
	}

	/**
	 * Hook for drivers without JDBC schema support; the base calls Connection.setSchema.
	 */
	protected void setSchemaNativeConnection(final Connection connection, final String schema) throws SQLException {
		connection.setSchema(schema);
	}

	/**
	 * Without the popup, it connects directly with the configured credentials. With it, the whole
	 * attempt runs under `lock` so one thread at a time talks to the user, and a fatal failure
	 * another thread recorded is rethrown first. Configured credentials are tried as they are;
	 * missing ones are loaded from the secrets file or asked for.
	 */
	private Connection createNativeConnection(final Timeout timeout) throws SQLException {
		if (!allowCredentialsPopup) {
			final ElapsedTime elapsedTime = ElapsedTime.start();
			final Connection result = createNativeConnection(timeout, urlUserPassword.getUserPassword());
			log.debug("Connected to %s in %s", urlUserPassword, elapsedTime);
			return result;
		}

		try (AutoLock ignored = lock.lock()) {
			if (fatalExceptionOccurred) {
				throw rethrow(connectionException, null, null);
			}

			if (!urlUserPassword.getUserPassword().isNone()) {
				return createConnectionAllowingUserToRespondToNonAuthenticationError(timeout);
			} else {
				return createConnectionWithAskingCredentials(timeout);
			}
		}
	}

	/**
	 * Retries with the configured credentials. While an error is being handled, `wait` keeps
	 * testConnection waiting. Unknown hosts and credential errors leave immediately.
	 * handleNonUserPasswordLoginException always throws in the base class, so the loop repeats
	 * only if a subclass override returns normally.
	 */
	private Connection createConnectionAllowingUserToRespondToNonAuthenticationError(final Timeout timeout) throws SQLException {
		assert lock.isHeldByCurrentThread();
		try {
			while (true) {
				try {
					return createNativeConnection(timeout, urlUserPassword.getUserPassword());
				} catch (final SQLException e) {
					wait = true;
					if (isUnknownHostException(e)) {
						throw new SQLUnknownHostException(("Database server host name does not exist or can't be reached" + "%n" + "%s").formatted(urlUserPassword.getLabelOrUrl()));
					}

					if (isUserPasswordException(e)) {
						throw e;
					}

					handleNonUserPasswordLoginException(e);
				}
			}
		} finally {
			wait = false;
		}
	}

	/**
	 * Reads saved credentials from a per-URL file under the user's home directory, named by the
	 * SHA-256 hex of the URL, and lets subclasses refresh them. A failed login is retried once
	 * with the stored password converted back by a utility call. If that also fails, a credential
	 * error opens the dialog, whose prompt depends on whether the user was already asked.
	 * Credentials that worked after asking, or after conversion, are saved back to the file.
	 */
	private Connection createConnectionWithAskingCredentials(final Timeout timeout) throws SQLException {
		assert lock.isHeldByCurrentThread();
		final File userNameFile = new File(System.getProperty("user.home"), ".fews/secrets/" + ChecksumUtils.toSha256BinHex(urlUserPassword.getUrl()));
		assert urlUserPassword.getUserPassword() == UserPassword.NONE;
		UserPassword userPassword = refreshPasswordWithToken(SqlUtils.getUserPassword(userNameFile));

		try {
			boolean userHasBeenAskedForPassword = false;
			while (true) {
				try {
					final ElapsedTime elapsedTime = ElapsedTime.start();

					// AutoCloseOnFailure closes the new connection if saving the credentials
					// throws, so no native connection is leaked before markSuccessful.
					try (AutoCloseOnFailure<Connection> refresh = new AutoCloseOnFailure<>(createNativeConnection(timeout, userPassword))) {
						log.debug("Connected to %s in %s", urlUserPassword, elapsedTime);
						if (userHasBeenAskedForPassword) {
							SqlUtils.saveUserPassword(userNameFile, userPassword);
						}
						return refresh.markSuccessful();
					} catch (final SQLException e) {
						// retry with the deobfuscated password
						final Box<Connection, UserPassword> userNameBox = tryDecrypted(timeout, userPassword, e);

						try (AutoCloseOnFailure<Connection> refresh = new AutoCloseOnFailure<>(userNameBox.getObject0())) {
							userPassword = userNameBox.getObject1();
							SqlUtils.saveUserPassword(userNameFile, userPassword);
							return refresh.markSuccessful();
						}
					}
				} catch (final SQLException e) {
					wait = true;
					if (isUserPasswordException(e)) {
						userPassword = askForNewUserPassword(userPassword, userHasBeenAskedForPassword);
						if (userPassword == UserPassword.NONE) {
							// A NONE result ends the whole process with exit status -1.
							System.exit(-1);
						}
						userHasBeenAskedForPassword = true;
					} else {
						handleNonUserPasswordLoginException(e);
					}
				}
			}
		} finally {
			wait = false;
		}
	}

	/**
	 * Hook for token-based logins; the base returns the credentials unchanged.
	 */
	protected UserPassword refreshPasswordWithToken(final UserPassword userPassword) throws SQLException {
		return userPassword;
	}

	/**
	 * Only credential errors with a non-null password get the second attempt. Any failure of that
	 * attempt, except ThreadDeath and Interruption, is dropped and the original exception is
	 * rethrown, so the caller sees the first login error.
	 */
	private Box<Connection, UserPassword> tryDecrypted(final Timeout timeout, final UserPassword userPassword, final SQLException e) throws SQLException {
		if (!isUserPasswordException(e)) {
			throw e;
		}

		if (userPassword.getPassword() == null) {
			throw e;
		}

		try {
			final UserPassword deobfuscated = UserPassword.create(userPassword.getUser(), ObfuscationUtils.deobfuscate(userPassword.getPassword()));

			final ElapsedTime elapsedTime = ElapsedTime.start();
			final Box<Connection, UserPassword> result = new Box<>(createNativeConnection(timeout, deobfuscated), deobfuscated);
			log.debug("Connected to %s in %s", urlUserPassword, elapsedTime);
			return result;
		} catch (ThreadDeath | Interruption se) {
			throw se;
		} catch (final Throwable ignored) {
		}
		throw e;
	}

	/**
	 * Replaces an unknown-host failure with a plain SQLException that carries only the message.
	 * Everything else is rethrown, so the base version always throws.
	 */
	protected void handleNonUserPasswordLoginException(final SQLException e) throws SQLException {
		if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException) {
			throw new SQLException(e.getMessage());
		}

		throw e;
	}

	/**
	 * Chooses the prompt: no credentials yet, credentials the user just typed were rejected, or
	 * saved credentials stopped working.
	 */
	protected UserPassword askForNewUserPassword(final UserPassword oldUserPassword, final boolean userHasBeenAskedForPassword) throws SQLException {
		if (oldUserPassword == UserPassword.NONE) {
			return askForNewUserPassword("Please enter database credentials", oldUserPassword);
		}

		if (userHasBeenAskedForPassword) {
			return askForNewUserPassword("Entered database credentials are invalid, please contact your administrator", oldUserPassword);
		}

		return askForNewUserPassword("Database credentials are expired. Please enter new credentials", oldUserPassword);
	}

	/**
	 * Pre-fills the fields from the old credentials. Labels are sized to the password label plus
	 * 10 scaled pixels so both rows line up, and fields are 200 scaled pixels wide. Cancelling
	 * sets the fatal flag, so every later getConnection call rethrows the cancel exception instead
	 * of asking again.
	 */
	private UserPassword askForNewUserPassword(final String prompt, final UserPassword oldUserPassword) throws SQLException {
		final JLabel userNameLabel = new JLabel("Database User");
		final JTextField userName = new JTextField();
		if (oldUserPassword.getUser() != null) {
			userName.setText(oldUserPassword.getUser());
		}

		final JLabel passwordFieldLabel = new JLabel("Database Password");
		final JPasswordField password = new JPasswordField();
		if (oldUserPassword.getPassword() != null) {
			password.setText(oldUserPassword.getPassword());
		}

		final Dimension preferredSize = passwordFieldLabel.getPreferredSize();
		final Dimension labelSize = new Dimension(preferredSize.width + SwingUtils.scale(10), preferredSize.height);
		userNameLabel.setPreferredSize(labelSize);
		passwordFieldLabel.setPreferredSize(labelSize);
		final Dimension textSize = new Dimension(SwingUtils.scale(200), preferredSize.height);
		userName.setPreferredSize(textSize);
		password.setPreferredSize(textSize);

		final JPanel p = new JPanel();
		p.setLayout(new VerticalFlowLayout());
		p.add(SwingUtils.alignHorizontal(userNameLabel, userName), BorderLayout.NORTH);
		p.add(SwingUtils.alignHorizontal(passwordFieldLabel, password), BorderLayout.SOUTH);

		final int result = JOptionPane.showConfirmDialog(App.getMainWindow(), p, prompt, JOptionPane.OK_CANCEL_OPTION);
		if (result != JOptionPane.OK_OPTION) {
			fatalExceptionOccurred = true;
			throw new SQLLoginCanceledByUserException("Login canceled by user: " + urlUserPassword.getLabelOrUrl());
		}

		return UserPassword.create(userName.getText(), new String(password.getPassword()));
	}

	/**
	 * Hook for drivers that need a different call; cleanupConnectionIfRequired uses it to restore
	 * auto-commit.
	 */
	protected void setNativeAutoCommit(final Connection connection, final boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	/**
	 * Hook for dialect rewriting; the base returns the SQL unchanged.
	 */
	public String toNativeSql(final String sql) throws Exception {
		return sql;
	}

	/**
	 * Detaches the wrapper by pointing it at the CLOSED marker, so later calls on it cannot reach
	 * the slot. The slot's per-use state is cleared and the slot is unlocked. An unlock failure is
	 * logged only if the closing thread was the owner or the slot is still locked. The dedicated
	 * slot just clears its active flag. Pooled slots go to the front of their own queue, shared or
	 * reserved.
	 */
	final void closeConnection(final DefaultExtendedConnection connection) {
		final NativeConnection nativeConnection = connection.nativeConnection;
		connection.nativeConnection = NativeConnection.CLOSED;

		nativeConnection.runningConnection = null;
		nativeConnection.runningStatement = null;
		nativeConnection.lastSql = null;
		final Thread thread = nativeConnection.thread;
		nativeConnection.thread = null;

		try {
			nativeConnection.unlock();
		} catch (final Exception e) {
			if (thread == Thread.currentThread() || nativeConnection.isLocked()) {
				log.error(e);
			}
		}

		if (nativeConnection == edtConnection) {
			edtConnectionActive = false;
		} else {
			nativeConnection.freeConnections.addFirst(nativeConnection);
		}
	}

	/**
	 * Closes a slot's existing native connection, after logging the reason and clearing its
	 * statement pool. Under reconnectLock it then opens a new one and resets auto-commit, pending
	 * statements and schema. A failure on a slot that never had a connection, with a
	 * non-recoverable error, is reported as a likely wrong URL or credentials. Other failures
	 * become SQLRecoverableException so callers retry.
	 */
	private void reconnectNativeConnection(final NativeConnection nativeConnection, final Timeout timeout) throws SQLException {
		ThreadUtils.checkInterrupted();
		ensureOpen();

		final Connection oldConnection = nativeConnection.connection;
		if (oldConnection != ClosedConnection.INSTANCE) {
			final Throwable throwable = nativeConnection.deadlyException;
			final String exceptionMessage = throwable != null && throwable.getMessage() != null ? " because of " + TextUtils.getFirstLine(throwable.getMessage()) : "";
			if (isEmbedded()) {
				if (log.isDebugEnabled()) {
					log.debug("Reconnecting " + ObjectArrayUtils.indexOfReference(connections, nativeConnection) + exceptionMessage + " " + TextUtils.defaultIfNull(nativeConnection.lastSql, ""));
				}
			} else {
				if (log.isInfoEnabled()) {
					log.info("Reconnecting " + ObjectArrayUtils.indexOfReference(connections, nativeConnection) + " " + this + exceptionMessage + " " + TextUtils.defaultIfNull(nativeConnection.lastSql, ""));
				}
			}
			// Statements are closed one by one only when the driver does not close them together
			// with the connection.
			nativeConnection.clearStatementPool(timeout, !isNativeStatementAutomaticallyClosedOnNativeConnectionClose());
			closeNativeConnection(nativeConnection);
		}

		// A timed caller that cannot get the reconnect lock in time gets a timeout instead of
		// queuing behind another slot's reconnect.
		try (AutoLock ignored = reconnectLock.tryLock(timeout)) {
			if (ignored == null) {
				throw new SQLTimeoutException(String.format("Connection timeout (%s) %s", timeout, urlUserPassword.getLabelOrUrl()));
			}

			nativeConnection.connection = newNativeConnection(timeout);
			nativeConnection.autoCommit = true;

			nativeConnection.pendingToCloseStatements.clear();
			nativeConnection.freePreparedStatementsDirty.set(false);
			nativeConnection.currentSchema = null;
			setSchema(nativeConnection);

			// update heartbeat time for monitor thread
			nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
		} catch (final SQLUnknownHostException e) {
			throw e;
		} catch (final Exception e) {
			ThreadUtils.checkInterrupted();

			// Only the first recorded exception releases testConnectionSemaphore, matching the
			// other recording sites.
			if (connectionException == null) {
				testConnectionSemaphore.release();
			}
			connectionException = e;

			ensureOpen();

			// check if exception is caused by an invalid connection url
			if (oldConnection == ClosedConnection.INSTANCE && !isRecoverableThrowable(e)) {
				if (e instanceof SQLLoginCanceledByUserException) {
					throw e;
				}

				final boolean isServlet = urlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet");
				final String clientText = isServlet ? "in a web browser" : " and the credentials in DbVisualizer";
				throw new SQLException(String.format("Failed to connect to %s\n" +
						"Check the correctness of this url %s.\n" +
						"%s", urlUserPassword.getLabelOrUrl(), clientText, e.getMessage()), e);
			} else {
				throw new SQLRecoverableException(e.getMessage(), e);
			}
		} finally {
			// If no new connection was stored, the slot gets back the reference read at entry.
			if (nativeConnection.connection == ClosedConnection.INSTANCE) {
				nativeConnection.connection = oldConnection;
			}
		}

		if (!isEmbedded()) {
			try {
				oldConnection.close();
			} catch (final SQLException ignore) {
				ThreadUtils.checkInterrupted();
			}
		}

		// The server version is read once, from the first connection that succeeds.
		if (databaseProductVersion == null) {
			// Didn't get the version before
			readMetaData(nativeConnection.connection.getMetaData());
		}

		assert nativeConnection.connection != ClosedConnection.INSTANCE;
		nativeConnection.deadlyException = null;
	}

	/**
	 * Example: major 12 and minor 3 give "12.3"; hasAtLeastVersion compares the two numbers.
	 */
	protected void readMetaData(final DatabaseMetaData metaData) throws SQLException {
		databaseMajorVersion = metaData.getDatabaseMajorVersion();
		databaseMinorVersion = metaData.getDatabaseMinorVersion();
		databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion;
	}

	/**
	 * Rolls back an open transaction before closing so no half-done work is left. All errors are
	 * ignored because the slot is being discarded. The deadly exception set here is what
	 * getReconnectingMessage reports.
	 */
	private static void closeNativeConnection(final NativeConnection nativeConnection) {

		try {
			if (!nativeConnection.connection.getAutoCommit()) {
				nativeConnection.connection.rollback();
			}
		} catch (final SQLException ignore) {
		}

		try {
			nativeConnection.connection.close();
		} catch (final Exception ignore) {
		}

		nativeConnection.connection = ClosedConnection.INSTANCE;
		nativeConnection.deadlyException = new IOException("Closed");
	}

	/**
	 * Fires with the thread bound to the slot, which closeConnection clears, so listeners see the
	 * thread that is using the connection.
	 */
	protected void beforeCommit(final DefaultExtendedConnection connection) throws SQLException {
		beforeCommitListeners.fire(connection.nativeConnection.thread);
	}

	final void afterQueryFinished(final DefaultExtendedResultSet resultSet) {
		queryFinishedListeners.fire(resultSet.getConnection().nativeConnection.thread);
	}

	/**
	 * Flags every other slot, so keepConnectionsAlive and endAllOtherTransactions know another
	 * connection committed. keepConnectionsAlive clears the flag after a ping.
	 */
	protected void afterCommit(final DefaultExtendedConnection connection) {
		for (final NativeConnection nativeConnection : connections) {
			if (nativeConnection != connection.nativeConnection) {
				nativeConnection.commitOccurredLocallyOnOtherConnection = true;
			}
		}
	}

	/**
	 * Rolls back the open transaction on each other slot it can lock, so those connections start a
	 * fresh snapshot that sees this connection's commit. A slot locked elsewhere is skipped unless
	 * a second tryLock succeeds while its flag is still set.
	 */
	public final void endAllOtherTransactions(final DefaultExtendedConnection connection) {
		// fully isolate each connection within its own transaction
		for (final NativeConnection nativeConnection : connections) {
			if (nativeConnection != connection.nativeConnection) {
				nativeConnection.commitOccurredLocallyOnOtherConnection = true;
				if (!nativeConnection.tryLock()) {
					if (!nativeConnection.tryLock()) {
						continue;
					}

					if (!nativeConnection.commitOccurredLocallyOnOtherConnection) {
						nativeConnection.unlock();
						continue;
					}
					nativeConnection.commitOccurredLocallyOnOtherConnection = false;
				}

				try {
					if (nativeConnection.connection != ClosedConnection.INSTANCE) {
						nativeConnection.connection.rollback();
					}
				} catch (final Exception ignore) {
				} finally {
					nativeConnection.unlock();
				}
			}
		}
	}

	/**
	 * Only the configured credentials are supported; per-call credentials always throw.
	 */
	public final Connection getConnection(final String username, final String password) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Waits for repair, backup or restore to end first, and returns at once if already closed. It
	 * then records the closer's stack and stops the monitor: within 5 seconds when healthy, 1
	 * second otherwise. Issued connections are force-closed, statement pools cleared and native
	 * connections closed; non-embedded sources do this within 10 seconds and skip it while
	 * reconnecting. Finally the slots are emptied and the source leaves the open set.
	 */
	@Override
	public final void close() {
		waitForRepairCompactAndDefragFinished(Timeout.INFINITE); // embedded case
		if (closedByStackTraceElements.get() != null) {
			return;
		}

		log.debug("Close data source %s", urlUserPassword.getLabelOrUrl());

		SystemUtils.onAutoCloseableClose(handle, this);

		closing = true;
		closedByStackTraceElements.set(Thread.currentThread().getStackTrace());

		// Shutdown must finish even if the closing thread is interrupted.
		try (UncheckedAutoCloseable ignored = ThreadUtils.uninterruptible()) {
			ThreadUtils.stop(Timeout.start(1000L * (oneNativeConnectionSuccessfullyCreated && !isReconnecting() ? 5 : 1)), Consumer.none(), () -> !isReconnecting(),
					new Thread[] { monitorThread });

			if (isEmbedded()) {
				try {
					closeIssuedConnections(null, getIssuedConnectionCount());
					ObjectArrayUtils.forEach(connections, nativeConnection -> nativeConnection.clearStatementPool(Timeout.INFINITE, !isNativeStatementAutomaticallyClosedOnNativeConnectionClose()));
					closeNativeConnections();
				} catch (SQLException e) {
					log.error("%s\n%s", e, urlUserPassword.getLabelOrUrl());
				}
			} else {
				try {
					ThreadUtils.runWithinTime("Close native connections " + urlUserPassword.getLabelOrUrl(), Timeout.start(10_000L), () -> {
						if (!isReconnecting()) {
							closeIssuedConnections(null, getIssuedConnectionCount());
							// One 3-second budget shared by all slots' statement-pool cleanup, so
							// a hanging server cannot stretch the close.
							final Timeout countdown = Timeout.start(3000L);
							ObjectArrayUtils.forEach(connections, nativeConnection -> nativeConnection.clearStatementPool(countdown, !isNativeStatementAutomaticallyClosedOnNativeConnectionClose()));
							closeNativeConnections();
						}
						return null;
					});
				} catch (Exception e1) {
					if (!isReconnecting()) {
						log.error("%s\n%s", e1, urlUserPassword.getLabelOrUrl());
					}
				} catch (Interruption e1) {
					// Restores the interrupt status that the close swallowed, so the caller still
					// sees it.
					ThreadUtils.interrupt(Thread.currentThread());
				}
			}

		} finally {
			// After this, the slot array holds only nulls; closeNativeConnections and
			// getOpenConnectionCount skip null entries.
			Arrays.fill(connections, null);
			backgroundFreeConnections.clear();
			DATA_SOURCES.remove(this);
		}
	}

	/**
	 * For each slot: cancel its running statement, interrupt the owning thread unless it is this
	 * thread or the Event Dispatch Thread, and try to lock it for 1 second. The connection is
	 * closed even without the lock, so a stuck holder cannot keep it open; the lock is released
	 * only if it was taken.
	 */
	protected void closeNativeConnections() throws SQLException {
		for (final NativeConnection nativeConnection : connections) {
			if (nativeConnection == null) {
				continue;
			}

			final DefaultExtendedStatement runningStatement = nativeConnection.runningStatement;
			if (runningStatement != null && !runningStatement.isClosed()) {
				try {
					runningStatement.cancel();
				} catch (final SQLException ignore) {
				}
			}

			final Thread thread = nativeConnection.thread;
			if (thread != null) {
				if (thread != Thread.currentThread() && thread.isAlive() && !ThreadUtils.isEventDispatchThread(thread)) {
					ThreadUtils.interrupt(thread);
				}
			}

			boolean tryLock;
			try {
				tryLock = nativeConnection.tryLock(Timeout.start(1000L)); // tryLock on interrupted thread
			} catch (final Interruption ignore) {
				ThreadUtils.interrupt(Thread.currentThread());
				tryLock = false;
			}

			try {
				closeNativeConnection(nativeConnection);
			} finally {
				if (tryLock) {
					nativeConnection.unlock();
				}
			}
		}
	}

	/**
	 * Reconnects every slot without a time limit; repair, backup and restore call it to reopen
	 * after their file work.
	 */
	protected final void openNativeConnections() throws SQLException {
		for (final NativeConnection nativeConnection : connections) {
			reconnectNativeConnection(nativeConnection, Timeout.INFINITE);
		}
	}

	/**
	 * Closes connections issued to the given thread, or to any thread when it is null; limit is
	 * only used for the zero check and the logged count. The IOException is never thrown; it
	 * captures the stack of the code that triggered the cleanup for the log.
	 */
	private void closeIssuedConnections(final Thread thread, final int limit) {
		if (limit == 0) {
			return;
		}

		final IOException e = new IOException();
		e.fillInStackTrace();

		if (logUnclosedConnectionStackTrace) {
			log.error("%d JDBC connections not closed %s", limit, e);
		} else {
			log.error("%d JDBC connections not closed, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments %s", limit, e);
		}

		for (final NativeConnection nativeConnection : connections) {
			if (thread == null || nativeConnection.thread == thread) {
				final DefaultExtendedConnection issued = nativeConnection.runningConnection;
				if (issued != null) {
					issued.close();
					final StackTraceElement[] stack = issued.stackTrace;
					if (stack != null) {
						log.error("Connections not closed by:\n" + "at " + TextUtils.join(stack, "\n  at "));
					}
				}
			}
		}
	}

	/**
	 * Cancels a running statement on a live slot when its owning thread is interrupted and the
	 * statement was not already handled. Slots pinged within the last second are skipped, and
	 * nothing is done while a connection is being created under `lock`. After cancelling, it waits
	 * up to 2 seconds (100 checks of 20 ms) for the statement to finish. If it is still running,
	 * the slot is marked closed and its statement and connection are closed, so the next use
	 * reconnects.
	 */
	private void cancelInterruptedStatements() {
		assert !isEmbedded();

		for (final NativeConnection nativeConnection : connections) {
			final Connection connection = nativeConnection.connection;
			if (connection != ClosedConnection.INSTANCE) {
				final DefaultExtendedStatement runningStatement = nativeConnection.runningStatement;
				if (runningStatement == null || nativeConnection.lastHeartbeatElapsedTime.toMillis() < 1000L) {
					continue;
				}

				if (runningStatement.isInterrupted()) {
					continue;
				}

				final Thread thread = nativeConnection.thread;
				if (thread == null || !ThreadUtils.isInterrupted(thread)) {
					continue;
				}

				if (lock.getOwner() != null) {
					continue;
				}

				runningStatement.markInterrupted();

				try {
					runningStatement.cancel();
				} catch (final SQLException ignore) {
				}

				for (int i = 0; i < 100 && nativeConnection.runningStatement != null; i++) {
					ThreadUtils.sleep(20L);
				}

				// network sockets can hang on cancel
				final DefaultExtendedStatement stillRunningStatement = nativeConnection.runningStatement;
				if (stillRunningStatement != null) {
					nativeConnection.connection = ClosedConnection.INSTANCE;
					nativeConnection.deadlyException = new IOException("Canceled");
					try {
						stillRunningStatement.n.nativeStatement.close();
						connection.close();
					} catch (final Exception ignore) {
					}
				}
			}
		}
	}

	/**
	 * Logs each slot that isIdle reports only once, using the flag, so a forgotten connection does
	 * not flood the log. Skipped while reconnecting because slots look idle then.
	 */
	private void logErrorsForIdleConnections() {
		assert Thread.currentThread() == monitorThread;
		if (isReconnecting()) {
			// wait until reconnected
			return;
		}

		for (final NativeConnection nativeConnection : connections) {
			if (nativeConnection.errorIdleConnectionLogged || !nativeConnection.isIdle()) {
				continue;
			}

			if (logUnclosedConnectionStackTrace) {
				final DefaultExtendedConnection runningConnection = nativeConnection.runningConnection;
				final StackTraceElement[] stack = runningConnection == null ? Clasz.stackTraceElements.emptyArray()
						: ObjectUtils.defaultIfNull(runningConnection.stackTrace, Clasz.stackTraceElements.emptyArray());

				log.error("Idle connection detected %s for thread %s%nat  %s", nativeConnection.lastSql, nativeConnection.thread, TextUtils.join(stack, "\n  at "));
			} else {
				log.error("Idle connection detected %s for thread %s%nTo find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments",
						nativeConnection.lastSql, nativeConnection.thread);
			}
			nativeConnection.errorIdleConnectionLogged = true;
		}
	}

	/**
	 * For each unlocked slot, skips work when the slot was pinged within 60 seconds, no retest was
	 * requested and nothing is pending. Otherwise it locks the slot and either reconnects a dead
	 * one or cleans up a live one. A live slot is pinged with SELECT 1 when a retest was requested
	 * or 60 seconds have passed. A failed ping marks the slot dead and tries one reconnect. It
	 * returns early once the source is closed.
	 */
	private void keepConnectionsAlive() {
		if (closedByStackTraceElements.get() != null) {
			return;
		}
		assert !isEmbedded();

		for (final NativeConnection nativeConnection : connections) {
			if (closing) {
				break;
			}

			if (nativeConnection.isLocked()) {
				continue;
			}

			// Pending work means an uncommitted transaction or statements waiting to be closed on
			// this slot.
			final boolean pendingChanges =
					(nativeConnection.autoCommit && nativeConnection.pendingToCloseStatements.isEmpty()) || nativeConnection.isLocked() ? false : true;

			if (nativeConnection.lastHeartbeatElapsedTime.toMillis() < 1000L * 60 && !nativeConnection.retestRequested.get() && !pendingChanges) {
				// A healthy dedicated slot means the Event Dispatch Thread can stop showing its
				// "Establish database connection" dialog.
				if (nativeConnection == edtConnection && !edtConnection.isDead()) {
					closeProgressMonitorLater();
				}
				continue;
			}

			if (nativeConnection.tryLock()) {
				try {
					if (closedByStackTraceElements.get() != null) {
						return;
					}

					if (nativeConnection.isDead()) {
						try {
							reconnectNativeConnection(nativeConnection, Timeout.INFINITE);
							monitorThreadHeartbeatElapsedTime = ElapsedTime.start();
							if (!closing) {
								// A successful reconnect clears the recorded failure, so
								// testConnection no longer reports it.
								connectionException = null;

								if (nativeConnection == edtConnection) {
									closeProgressMonitorLater();
								}
								continue;
							}
						} catch (SQLException e) {
							// occurs when server down
							connectionException = e;

							// A fresh heartbeat delays the next reconnect attempt for this slot
							// until the 60-second check passes again, unless a retest or pending
							// work asks for it sooner.
							nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
							continue;
						}
					} else {
						if (closing) {
							break;
						}

						cleanupConnectionIfRequired(nativeConnection);
						if (nativeConnection.retestRequested.getAndSet(false) || nativeConnection.lastHeartbeatElapsedTime.toMillis() >= 1000L * 60) {
							keepAlive(nativeConnection.connection);
							monitorThreadHeartbeatElapsedTime = ElapsedTime.start();

							nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
							nativeConnection.commitOccurredLocallyOnOtherConnection = false;
							if (nativeConnection == edtConnection) {
								closeProgressMonitorLater();
							}
						}
						continue;
					}
				} catch (final SQLException e) {
					if (closing) {
						break;
					}
					if (closedByStackTraceElements.get() != null) {
						return;
					}

					ThreadUtils.checkInterrupted();

					// occurs when the connection is dropped by the database server
					nativeConnection.deadlyException = e;

					if (isRecoverableThrowable(e)) {
						log.info("Reconnect connection " + nativeConnection.index);
					} else {
						log.info("Connection %d could not be kept alive, %s", nativeConnection.index, e);
					}

					try {
						reconnectNativeConnection(nativeConnection, Timeout.INFINITE);
						assert !nativeConnection.isDead();
					} catch (SQLException e1) {
						// occurs when server down
						ThreadUtils.checkInterrupted();
					}
					continue;
				} finally {
					nativeConnection.unlock();
				}

				// reconnected while closing
				break;
			}
		}
	}

	/**
	 * Called with the slot locked by the caller. It closes pending statements and empties the
	 * statement pool if it was marked dirty. It then rolls back any transaction a previous holder
	 * left open and restores auto-commit. A dead slot is skipped. Any failure is stored as the
	 * slot's deadly exception, so the caller reconnects instead of handing out a broken
	 * connection.
	 */
	private void cleanupConnectionIfRequired(final NativeConnection nativeConnection) {
		assert nativeConnection.isLocked();
		if (nativeConnection.deadlyException != null) {
			return;
		}

		try {
			nativeConnection.closePendingToCloseStatements();

			if (nativeConnection.freePreparedStatementsDirty.getAndSet(false)) {
				nativeConnection.clearStatementPool(Timeout.INFINITE, true);
			}

			// connection issued and left uncommitted
			if (!nativeConnection.autoCommit) {
				nativeConnection.connection.rollback();
				setNativeAutoCommit(nativeConnection.connection, true);
				nativeConnection.autoCommit = true;
			}
		} catch (final Exception e) {
			nativeConnection.deadlyException = e;
		}
	}

	/**
	 * Called from non-Event Dispatch Thread code such as the monitor. The field is read again on
	 * the Event Dispatch Thread because lockEdtConnectionWithProgressBar may already have closed
	 * the dialog and cleared it.
	 */
	private void closeProgressMonitorLater() {
		assert !ThreadUtils.isEventDispatchThread();

		if (progressMonitor == null) {
			return;
		}

		EventQueue.invokeLater(() -> {
			final ProgressMonitorPlus p = progressMonitor;
			if (p == null) {
				return;
			}

			p.close();
		});
	}

	public final boolean isReusingDiskSpaceDeletedRows() {
		return true;
	}

	public final BiFunction<ExtendedConnection, String, String, Exception> getSqlPreprocessor() {
		return this.sqlPreprocessor;
	}

	final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> getOverrulingSqlTypes() {
		return overrulingSqlTypes;
	}

	/**
	 * Holds the repair lock and sets the flag so Event Dispatch Thread requests fail and other
	 * threads wait. It waits in 100 ms steps until no connection is issued, then clears the
	 * statement pools, closes every native connection and runs the subclass hook. Non-SQL failures
	 * of the hook are wrapped in SQLException. openNativeConnections is reached only when the hook
	 * succeeds.
	 */
	public void repairCompactAndDefrag() throws SQLException {
		// close available connections / open functionality for embedded databases
		try (AutoLock ignored = repairCompactAndDefragLock.lock()) {
			repairCompactAndDefragRunning = true;
			while (getOpenConnectionCount() > 0) {
				ThreadUtils.sleep(100L);
			}

			ObjectArrayUtils.forEach(connections, nativeConnection -> nativeConnection.clearStatementPool(Timeout.INFINITE, !isNativeStatementAutomaticallyClosedOnNativeConnectionClose()));
			closeNativeConnections();

			try {
				repairCompactAndDefragImp();
			} catch (final SQLException e) {
				throw e;
			} catch (final Exception e) {
				throw new SQLException(e);
			}

			openNativeConnections();
		} finally {
			repairCompactAndDefragRunning = false;
		}
	}

	/**
	 * Same close-everything protocol as repairCompactAndDefrag. getFile() is zipped, a directory
	 * with all its contents or a single file, with paths relative to its parent, and then the
	 * connections are reopened.
	 */
	@Override
	public void backup(final File file) throws SQLException {
		// close available connections / open functionality for embedded databases
		try (AutoLock ignored = repairCompactAndDefragLock.lock()) {
			repairCompactAndDefragRunning = true;
			while (getOpenConnectionCount() > 0) {
				ThreadUtils.sleep(100L);
			}

			ObjectArrayUtils.forEach(connections, nativeConnection -> nativeConnection.clearStatementPool(Timeout.INFINITE, !isNativeStatementAutomaticallyClosedOnNativeConnectionClose()));
			closeNativeConnections();

			final File baseFile = getFile();
			final File[] files = baseFile.isDirectory() ? FileUtils.searchDirectoryStructure(baseFile, FileUtils.ALL_FILES, true) : new File[] { baseFile };
			try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(file))) {
				ZipUtils.zipFiles(files, baseFile.getParentFile(), zipOutputStream);
			} catch (final Exception e) {
				throw new SQLException(e);
			}

			openNativeConnections();
		} finally {
			repairCompactAndDefragRunning = false;
		}
	}

	/**
	 * Same close-everything protocol. Deletes the database location, unzips the archive into its
	 * parent, drops every metadata cache because tables may differ, and reopens the connections.
	 */
	@Override
	public void restore(final File file) throws SQLException {
		// close available connections / open functionality for embedded databases
		try (AutoLock ignored = repairCompactAndDefragLock.lock()) {
			repairCompactAndDefragRunning = true;
			while (getOpenConnectionCount() > 0) {
				ThreadUtils.sleep(100L);
			}

			ObjectArrayUtils.forEach(connections, nativeConnection -> nativeConnection.clearStatementPool(Timeout.INFINITE, !isNativeStatementAutomaticallyClosedOnNativeConnectionClose()));
			closeNativeConnections();

			final File baseFile = getFile();
			try {
				FileUtils.delete(baseFile);
				ZipUtils.unzipFiles(file, baseFile.getParentFile());
			} catch (final Exception e) {
				throw new SQLException(e);
			}

			clearMetaDataCache();

			openNativeConnections();
		} finally {
			repairCompactAndDefragRunning = false;
		}
	}

	public double getRepairCompactAndDefragProgress() {
		return 1d;
	}

	protected void repairCompactAndDefragImp() throws Exception {
	}

	/**
	 * Returns true at once when nothing is running. Otherwise it takes and releases the repair
	 * lock within the timeout, so true means the operation finished in time.
	 */
	private boolean waitForRepairCompactAndDefragFinished(final Timeout timeout) {
		if (!repairCompactAndDefragRunning) {
			return true;
		}

		try (AutoLock ignored = repairCompactAndDefragLock.tryLock(timeout)) {
			return ignored != null;
		}
	}

	public final boolean isRepairCompactAndDefragRunning() {
		return repairCompactAndDefragRunning;
	}

	@Override
	public long getSize() throws SQLException {
		return -1;
	}

	public long getUnusedDiskspace() {
		return unusedDiskspace;
	}

	@Override
	public void setUnusedDiskspace(final long unusedDiskspace) {
		this.unusedDiskspace = unusedDiskspace;
	}

	public PrintWriter getLogWriter() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public void setLogWriter(final PrintWriter out) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public void setLoginTimeout(final int seconds) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public int getLoginTimeout() {
		return 10 * 1000;
	}

	public java.util.logging.Logger getParentLogger() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public <T> T unwrap(final Class<T> iface) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public boolean isWrapperFor(final Class<?> iface) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/*
	 * blob handle support
	 */
	@Override
	public boolean isBlobHandleSupported() {
		return false;
	}

	/*
	 * blob support
	 */
	public boolean isBlobSupported() {
		return true;
	}

	/**
	 * Connections are switched lazily: setSchema(NativeConnection) applies the new schema the next
	 * time each slot is issued. Cached metadata, server time and modification times belong to the
	 * old schema, so they are reset.
	 */
	@Override
	public void setSchema(final String currentSchema) {
		this.currentSchema = currentSchema;
		clearMetaDataCache();
		if (serverTime != null) {
			serverTime.reset();
		}
		if (tableModificationTimes != null) {
			tableModificationTimes.reset();
		}
	}

	@Override
	public String getSchema() {
		return currentSchema;
	}

	/**
	 * Runs through tryExecute, so a recoverable failure repeats the whole schema listing.
	 */
	public String[] getSchemas() throws SQLException {
		return tryExecute(connection -> {
			final ArrayBuilder<String> schemas = clasz.strings.newArrayBuilder();
			try (final ResultSet resultSet = connection.getMetaData().getSchemas()) {
				while (resultSet.next()) {
					schemas.add(resultSet.getString(1));
				}
			}
			return schemas.build();
		});
	}

	/*
	 * expose direct stream
	 */
	public FastBufferedInputStream getBlobInputStream(final long blobHandle) throws SQLException {
		// The returned stream owns the connection and closes it through connection::close when the
		// stream is closed. If building the stream fails, AutoCloseOnFailure closes the connection
		// and the loop retries on recoverable errors.
		if (!isBlobHandleSupported()) {
			throw new UnsupportedOperationException("Not implemented");
		}

		while (true) {
			try (final AutoCloseOnFailure<DefaultExtendedConnection> onFailure = new AutoCloseOnFailure<>(getIORecoverableConnection())) {
				final DefaultExtendedConnection connection = ObjectUtils.ignoreCloseable(onFailure.get());
				return onFailure.markSuccessful(connection.getBlobInputStream(blobHandle, connection::close));
			} catch (final SQLRecoverableException | IORecoverableException e) {
				log.debug("Retry on SQLRecoverableException %s", e.getMessage());
			}
		}
	}

	@Override
	public <E extends Throwable> FastBufferedInputStream getBlobInputStream(final String sql, final Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
		while (true) {
			try (final AutoCloseOnFailure<DefaultExtendedConnection> onFailure = new AutoCloseOnFailure<>(getConnection())) {
				return onFailure.markSuccessful(onFailure.get().getBlobInputStream(sql, consumer, () -> onFailure.get().close()));
			} catch (final SQLRecoverableException e) {
				log.debug("Retry on SQLRecoverableException %s", e.getMessage());
			}
		}
	}

	/**
	 * Same ownership and retry rule as getBlobInputStream(String, Consumer), but returns a
	 * character Reader.
	 */
	public <E extends Throwable> Reader getClobReader(final String sql, final Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
		while (true) {
			try (final AutoCloseOnFailure<DefaultExtendedConnection> onFailure = new AutoCloseOnFailure<>(getConnection())) {
				return onFailure.markSuccessful(onFailure.get().getClobReader(sql, consumer, () -> onFailure.get().close()));
			} catch (final SQLRecoverableException e) {
				log.debug("Retry on SQLRecoverableException %s", e.getMessage());
			}
		}
	}

	/**
	 * Each retry reruns connect, prepare, execute and the callback, so the callback must tolerate
	 * running more than once. Non-recoverable exceptions end the loop.
	 */
	@Override
	public <T, E extends Throwable> T parse(final String sql, final Function<ExtendedResultSet, T, E> consumer) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql);
					final ExtendedResultSet resultSet = statement.executeQuery()) {
				return consumer.apply(resultSet);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				log.debug("Retry on SQLRecoverableException %s", e.getMessage());
			}
		}
	}

	/**
	 * Retries the whole prepare-and-callback on recoverable failures; break is reached only after
	 * a run without one.
	 */
	@Override
	public <E extends Throwable> void execute(final String sql, final Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				consumer.accept(statement);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				log.debug("Retry on SQLRecoverableException %s", e.getMessage());
				continue;
			}
			break;
		}
	}

	@Override
	public <E extends Throwable> void execute(final String sql, final BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> consumer) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				consumer.accept(connection, statement);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				log.debug("Retry on SQLRecoverableException %s", e.getMessage());
				continue;
			}
			break;
		}
	}

	@Override
	public <T, E extends Throwable> T tryExecute(final String sql, final BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> function) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				return function.apply(connection, statement);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	@Override
	public <T, E extends Throwable> T tryExecute(final String sql, final Function<ExtendedPreparedStatement, T, E> function) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				return function.apply(statement);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}

			}
		}
	}

	@Override
	public <E extends Throwable> void execute(final Consumer<ExtendedConnection, E> consumer) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();) {
				consumer.accept(connection);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
				continue;
			}
			break;
		}
	}

	@Override
	public void executeLater(final Consumer<ExtendedConnection, Exception> consumer) {
		doLaterExecutes.add(consumer);
	}

	@Override
	public <T, E extends Throwable> T tryExecute(final Function<ExtendedConnection, T, E> function) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection()) {
				return function.apply(connection);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	@Override
	public <T, E1 extends Throwable, E2 extends Throwable> T parse(final String sql, final Consumer<ExtendedPreparedStatement, E1> consumer, final Function<ExtendedResultSet, T, E2> function)
			throws SQLException, E1, E2 {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				consumer.accept(statement);
				try (final ExtendedResultSet resultSet = statement.executeQuery()) {
					return function.apply(resultSet);
				}
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}

			}
		}
	}

	@Override
	public <E1 extends Throwable, E2 extends Throwable> void executeQuery(final String sql, final Consumer<ExtendedPreparedStatement, E1> prepare, final Consumer<ExtendedResultSet, E2> consumer)
			throws SQLException, E1, E2 {

		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				prepare.accept(statement);
				try (final ExtendedResultSet resultSet = statement.executeQuery()) {
					consumer.accept(resultSet);
				}
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
				continue;
			}
			break;
		}
	}

	@Override
	public <E extends Throwable> void executeQuery(final String sql, final Consumer<ExtendedResultSet, E> consumer) throws SQLException, E {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection();
					final ExtendedPreparedStatement statement = connection.prepareStatement(sql);
					final ExtendedResultSet resultSet = statement.executeQuery()) {
				consumer.accept(resultSet);
			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
				continue;
			}
			break;
		}
	}

	@Override
	public <E1 extends Throwable, E2 extends Throwable> void upsert(final String selectSql, final Predicate<ExtendedPreparedStatement, E1> predicate, final String insert,
			final Consumer<ExtendedPreparedStatement, E2> consumer) throws SQLException, E1, E2 {
		while (true) {
			try (final ExtendedConnection connection = getIORecoverableConnection()) {
				try (final ExtendedPreparedStatement statement = connection.prepareStatement(selectSql)) {
					if (predicate.test(statement)) {
						return;
					}
				}

				try (final ExtendedPreparedStatement statement = connection.prepareStatement(insert)) {
					consumer.accept(statement);
				} catch (final SQLUniqueConstraintViolationException e) {
					try (final ExtendedPreparedStatement statement = connection.prepareStatement(selectSql)) {
						if (predicate.test(statement)) {
							return;
						}
					}
					throw new SQLException("upsert error\n" + selectSql + "\n" + insert);
				}

			} catch (final SQLRecoverableException | IORecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
				continue;
			}

			break;
		}
	}

	@Override
	public void commit(final String sql) throws SQLException {
		execute(connection -> connection.commit(sql));
	}

	/*
	 * connection information
	 */
	@Override
	public String getUrl() {
		return urlUserPassword.getUrl();
	}

	@Override
	public int getOpenConnectionCount() {
		// The null check covers the slot array after close has emptied it.
		return ObjectArrayUtils.count(connections, connection -> connection != null && connection.runningConnection != null);
	}

	@Override
	public long getMaxOpenConnectionRunningMillis() {
		// Scans issued connections; the compareTo test with <= keeps the longer-running one.
		// Returns 0 when none is issued.
		ElapsedTime maxElapsedTime = null;
		for (final NativeConnection connection : connections) {
			final DefaultExtendedConnection issued = connection.runningConnection;
			if (issued == null) {
				continue;
			}

			if (maxElapsedTime == null || maxElapsedTime.compareTo(issued.elapsedTime) <= 0) {
				maxElapsedTime = issued.elapsedTime;
			}
		}

		if (maxElapsedTime == null) {
			return 0;
		}

		return maxElapsedTime.toMillis();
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

	@Override
	public String toString() {
		return applicationName + " " + urlUserPassword.getLabelOrUrl();
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public DatabaseType getDatabaseType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDatabaseProductVersion() {
		if (databaseProductVersion != null) {
			return databaseProductVersion;
		}

		try (ExtendedConnection connection = getConnection()) {
			return databaseProductVersion;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Example: with version 12.3, a request for (12, 1) returns true and one for (13, 0) returns
	 * false. If the numbers are not yet known, a connection is borrowed first so readMetaData can
	 * fill them.
	 */
	public boolean hasAtLeastVersion(int major, int minor) {
		if (databaseMajorVersion == 0 || databaseMinorVersion == 0) {
			try (ExtendedConnection connection = getConnection()) {
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		if (databaseMajorVersion > major) {
			return true;
		}

		if (databaseMajorVersion < major) {
			return false;
		}

		return databaseMinorVersion >= minor;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * A cheap SELECT 1 round trip proves the connection still works. The caller must hold the slot
	 * in auto-commit mode.
	 */
	public void keepAlive(final Connection connection) throws SQLException {
		assert connection.getAutoCommit();
		assert !isEmbedded();

		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("SELECT 1")) {
			resultSet.next();
		}
	}

	public void setConnectionIssuedCheckDisabled(final boolean connectionIssuedCheckDisabled) {
		this.connectionIssuedCheckDisabled = connectionIssuedCheckDisabled;
	}

	public int getIssuedConnectionCount() {
		return ObjectArrayUtils.count(connections, connection -> connection.runningConnection != null);
	}

	@Deprecated
	public void applySynchManagerRepairAndDefragLocalDataStoreHack() {
		for (final NativeConnection nativeConnection : connections) {
			final DefaultExtendedConnection issued = nativeConnection.runningConnection;
			if (issued != null) {
				issued.close();
			}
		}
	}

	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		// Null tells getInfoText that the database cannot list server-side connections; subclasses
		// may override.
		return null;
	}

	@Override
	public boolean isReconnecting() {
		if (!monitorThreadStarted) {
			// always alive when monitor thread not started
			return false;
		}

		if (monitorThreadHeartbeatElapsedTime.toMillis() > 5000L) {
			return true;
		}

		for (final NativeConnection nativeConnection : connections) {
			if (nativeConnection.runningStatement != null && nativeConnection.lastHeartbeatElapsedTime.toMillis() > 10000L) {
				return true;
			}

			if (nativeConnection.isDead()) {
				if (nativeConnection.connection != ClosedConnection.INSTANCE) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean isOneNativeConnectionSuccessfullyCreated() {
		return oneNativeConnectionSuccessfullyCreated;
	}

	private String getReconnectingMessage() {
		// Returns the first line of the first deadly exception found in slot order, or null when
		// every slot is healthy.
		for (final NativeConnection nativeConnection : connections) {
			final Throwable throwable = nativeConnection.deadlyException;
			if (throwable != null) {
				return TextUtils.getFirstLine(throwable.getMessage());
			}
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

	SpeedMonitor getWriteMonitor() {
		return writeMonitor;
	}

	@Override
	public double getAverageBytesPerSecond(final long bucketMillis) {
		final double readSpeed = readMonitor.getAverageBytesPerSecond(bucketMillis);
		final double writeSpeed = writeMonitor.getAverageBytesPerSecond(bucketMillis);
		return Math.max(readSpeed, writeSpeed);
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
	public void setLogQueryMinimalExecutionMillis(final long logQueryMinimalExecutionMillis) {
		this.logQueryMinimalExecutionMillis = logQueryMinimalExecutionMillis;
	}

	@Override
	public long getCurrentServerTime() throws SQLException {
		if (serverTime == null) {
			throw new UnsupportedOperationException("serverTime not set");
		}

		final DefaultExtendedConnection thisThreadConnection = (DefaultExtendedConnection) //
				ObjectUtils.ignoreCloseableNullable(getCurrentThreadIssuedConnection());
		if (thisThreadConnection == null) {
			execute(serverTime::update);
		}
		return serverTime.get();
	}

	ServerTime getServerTime() {
		if (serverTime == null) {
			throw new UnsupportedOperationException("serverTime not set");
		}
		return serverTime;
	}

	@Override
	public long getTableModificationTime(final String table) throws SQLException {
		if (tableModificationTimes == null) {
			throw new UnsupportedOperationException("tableModificationTimeProvider not set");
		}

		final DefaultExtendedConnection thisThreadConnection = getCurrentThreadIssuedConnection();
		if (thisThreadConnection == null) {
			return tryExecute(connection -> tableModificationTimes.getModificationTime(connection, table));
		} else {
			return tableModificationTimes.getModificationTime(thisThreadConnection, table);
		}
	}

	public TableModificationTimes getTableModificationTimes() {
		return tableModificationTimes;
	}

	@Override
	public long getToleranceMillis() {
		return 900000L;
	}

	/**
	 * Adds one query to the totals read by getTotalQueryNanos, getTotalQueryRowCount and
	 * getTotalQueryCount.
	 */
	public void logQueryTime(final ElapsedTime elapsedTime, final int rowCount) {
		totalQueryNanos.addAndGet(elapsedTime.toNanos());
		totalQueryRowCount.addAndGet(rowCount);
		totalQueryCount.incrementAndGet();
	}

	public void logReadFromBlobHandleNanos(final ElapsedTime elapsedTime) {
		totalReadFromBlobHandleNanos.addAndGet(elapsedTime.toNanos());
	}

	@Override
	public void logInfo() {
		if (log.isInfoEnabled()) {
			log.info(getInfoText());
		}
	}

	@Override
	public String getIssuedAndPreAllocatedConnectionsInfo() {

		final StringJoiner connectionsInfo = StringJoiner.newSkipMissing("\n");
		connectionsInfo.add("free " + backgroundFreeConnections.size());

		connectionsInfo.add("issued");
		ObjectArrayUtils.forEachWhere(connections, c -> c.freeConnections == backgroundFreeConnections && c.runningConnection != null,
				c -> connectionsInfo.add(c.toString()));

		connectionsInfo.add("pre allocated to threads");
		ObjectArrayUtils.forEachWhere(connections, c -> c.freeConnections != backgroundFreeConnections, //
				c -> connectionsInfo.add(c.toString()));

		return connectionsInfo.toString();
	}

	/**
	 * Builds a report: the URL label, the clock difference to the server for non-embedded sources,
	 * and every slot. Server-side connection details are added only when not embedded, not
	 * reconnecting and supported by getServerConnectionsInfos.
	 */
	private String getInfoText() {
		final StringJoiner connectionsInfo = StringJoiner.newSkipMissing("\n");

		// Add general data source info
		connectionsInfo.add(urlUserPassword.getLabelOrUrl());

		// Add server time info
		if (isEmbedded()) {
			connectionsInfo.add("Connections");
		} else {
			try {
				connectionsInfo.format("Difference between JVM and database time %s", DateUtils.formatTimeSpanMillis(Math.abs(System.currentTimeMillis() - getCurrentServerTime())));
			} catch (final SQLException ignore) {
			}
			connectionsInfo.add("Connections from this client");
		}

		// Add connections to current computer
		connectionsInfo.format("free %d", ObjectArrayUtils.count(connections, c -> c.runningConnection == null));
		for (int i = 0; i < connections.length; i++) {
			connectionsInfo.add(String.format("%d : %s", i + 1, connections[i]));
		}

		if (isEmbedded() || isReconnecting()) {
			// Remaining data requires remote calls
			return connectionsInfo.toString();
		}

		// Add connection info from database
		ServerConnectionInfos serverConnectionsInfos;
		try {
			serverConnectionsInfos = getServerConnectionsInfos();
		} catch (SQLException e1) {
			// Can't get extra data from server.
			// Return what we have so far.
			return connectionsInfo.toString();
		}

		if (serverConnectionsInfos == null) {
			// Database type not supporting
			// this functionality.
			return connectionsInfo.toString();
		}

		// Server functionality is supported by the database.
		// Add server & client connection info to String
		connectionsInfo.add("All open connections");

		final int addressCount = serverConnectionsInfos.size();
		for (int i = 0; i < addressCount; i++) {
			connectionsInfo.add((i + 1) + " : " + serverConnectionsInfos.get(i));
		}

		return connectionsInfo.toString();
	}

	@Override
	public String getIndexName(final String tableName, final boolean cluster, final String... columns) throws SQLException {
		final Box<String, Boolean> nameClusterBox = getIndexInfo(tableName).get(createList(columns));
		if (nameClusterBox == null) {
			return null;
		}

		if (nameClusterBox.getObject1() != cluster) {
			return null;
		}

		return nameClusterBox.getObject0();
	}

	public String[] getIndexNames(final String tableName) throws SQLException {
		final Map<UnmodifiableList<String>, Box<String, Boolean>> indexInfo = getIndexInfo(tableName);
		final ArrayBuilder<String> indexNames = clasz.strings.newArrayBuilder();
		for (final Box<String, Boolean> nameClusterBox : indexInfo.values()) {
			indexNames.add(nameClusterBox.getObject0());
		}
		return indexNames.build();
	}

	/**
	 * Builds an order- and case-independent key. Example: ("b", "a") becomes [A, B]. The input
	 * array is copied first, so the caller's array is not changed.
	 */
	private static UnmodifiableList<String> createList(final String[] columns) {
		final String[] copy = clasz.strings.copyOfArray(columns);

		for (int i = 0; i < copy.length; i++) {
			copy[i] = copy[i].toUpperCase();
		}

		Arrays.sort(copy);
		return clasz.strings.listUnsafe(copy);
	}

	@Override
	public String[] getPrimaryKey(final String tableName) throws SQLException {
		final String[] primaryKey = cachedPrimaryKeys.get(tableName.toUpperCase());
		if (primaryKey != null) {
			return clasz.strings.copyOfArray(primaryKey);
		}

		final String canonicalTableName = getCanonicalTableName(tableName);
		if (canonicalTableName == null) {
			throw new SQLException("Table " + tableName + " not found in '" + TextUtils.join(getTableNamesSet(), ',') + "'");
		}

		String[] ret;
		final DefaultExtendedConnection conn = getCurrentThreadIssuedConnection();

		if (conn == null) {
			ret = tryExecute(connection -> readPrimaryKey(connection, canonicalTableName));
		} else {
			// use the current open connection when available
			ret = readPrimaryKey(conn, canonicalTableName);
		}

		cachedPrimaryKeys.putIfAbsent(tableName.toUpperCase(), ret);
		return clasz.strings.copyOfArray(ret);
	}

	/**
	 * KEY_SEQ is 1-based, so it is shifted to an array index. If the driver returns rows out of
	 * key order, they are rearranged. Example: rows (B, 2) and (A, 1) give indices [1, 0] and the
	 * result [A, B].
	 */
	private static String[] readPrimaryKey(final Connection connection, final String tableName) throws SQLException {
		final ArrayBuilder<String> columnNamesArray = clasz.strings.newArrayBuilder();
		final IntArrayBuilder indexArray = clasz.ints.newArrayBuilder();
		final DatabaseMetaData metaData = connection.getMetaData();
		ThreadUtils.checkInterrupted();

		try (ResultSet resultSet = metaData.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
			while (resultSet.next()) {
				ThreadUtils.checkInterrupted();
				final String column = resultSet.getString("COLUMN_NAME");
				columnNamesArray.add(column);
				indexArray.add(resultSet.getInt("KEY_SEQ") - 1);
			}
		}

		final String[] columnNames = columnNamesArray.build();
		final int[] indices = indexArray.build();

		if (IntArrayUtils.isAscending(indices)) {
			return columnNames;
		}

		final String[] arrangedColumnNames = clasz.strings.newArray(columnNames.length);
		for (int i = 0; i < indices.length; i++) {
			arrangedColumnNames[indices[i]] = columnNames[i];
		}

		return arrangedColumnNames;
	}

	//
	// get foreign key
	//
	@Override
	public Box<String, String[]> getForeignKey(final String tableName, final String... columns) throws SQLException {
		// Once a table's foreign keys are cached, a lookup for columns that form no foreign key
		// returns null without reading metadata again. The column key is normalized the same way
		// as createList.
		final Map<UnmodifiableList<String>, Box<String, String[]>> foreignKeyMap = cachedForeignKeys.get(tableName.toUpperCase());
		final String[] copyOfColumns = clasz.strings.copyOfArray(columns);
		StringArrayUtils.toUpperCase(copyOfColumns);
		Arrays.sort(copyOfColumns);
		final UnmodifiableList<String> key = clasz.strings.listUnsafe(copyOfColumns);
		if (foreignKeyMap != null) {
			return foreignKeyMap.get(key);
		}

		final String canonicalTableName = getCanonicalTableName(tableName);
		if (canonicalTableName == null) {
			throw new SQLException("Table " + tableName + " not found");
		}

		Map<String, TripleBox<ArrayBuilder<String>, String, TreeMap<Integer, String>>> importedKeysByName;
		final DefaultExtendedConnection conn = getCurrentThreadIssuedConnection();
		if (conn == null) {
			importedKeysByName = tryExecute(connection -> readImportedKeysMetaData(connection, canonicalTableName));
		} else {
			importedKeysByName = readImportedKeysMetaData(conn, canonicalTableName);
		}
		final Map<UnmodifiableList<String>, Box<String, String[]>> newForeignKeyMap = getForeignKeyInfo(importedKeysByName);

		cachedForeignKeys.putIfAbsent(tableName.toUpperCase(), newForeignKeyMap);

		return newForeignKeyMap.get(key);
	}

	/**
	 * Case-insensitive lookup in the cached table-name set; returns the name as the database
	 * spells it, or null when the table does not exist.
	 */
	public String getCanonicalTableName(final String tableName) throws SQLException {
		final int hashCode = TextUtils.hashIgnoreCase(tableName);
		return getTableNamesSet().get(hashCode, tableName, String::equalsIgnoreCase);
	}

	/**
	 * Groups imported-key rows by FK_NAME. Foreign key columns are kept in row order and
	 * referenced columns by KEY_SEQ in a TreeMap. The referenced table comes from the first row of
	 * each group.
	 */
	private static Map<String, TripleBox<ArrayBuilder<String>, String, TreeMap<Integer, String>>> readImportedKeysMetaData(final ExtendedConnection connection, final String tableName)
			throws SQLException {

		final DatabaseMetaData dbmd = connection.getMetaData();
		ThreadUtils.checkInterrupted();

		final Map<String, TripleBox<ArrayBuilder<String>, String, TreeMap<Integer, String>>> importedKeysByName = new HashMap<>(10);
		try {
			try (ResultSet resultSet = dbmd.getImportedKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
				while (resultSet.next()) {
					ThreadUtils.checkInterrupted();
					final String fkName = resultSet.getString("FK_NAME");
					final String pkTableName = resultSet.getString("PKTABLE_NAME");
					TripleBox<ArrayBuilder<String>, String, TreeMap<Integer, String>> grouper = importedKeysByName.computeIfAbsent(fkName,
							key -> new TripleBox<>(clasz.strings.newArrayBuilder(), pkTableName, new TreeMap<>()));
					final String fkColumnName = resultSet.getString("FKCOLUMN_NAME");
					grouper.getValue0().add(fkColumnName);
					final int keySeq = resultSet.getInt("KEY_SEQ");
					final String pkColumnName = resultSet.getString("PKCOLUMN_NAME");
					grouper.getValue2().put(keySeq, pkColumnName);
				}
			}
			return importedKeysByName;
		} catch (final SQLException e) {
			ThreadUtils.checkInterrupted();
			throw e;
		}
	}

	/**
	 * Sorts the foreign key columns in upper case to form the lookup key. The referenced key
	 * columns keep KEY_SEQ order, so the key order and the value order are independent.
	 */
	private static Map<UnmodifiableList<String>, Box<String, String[]>> getForeignKeyInfo(
			final Map<String, TripleBox<ArrayBuilder<String>, String, TreeMap<Integer, String>>> importedKeysByName) {

		final Map<UnmodifiableList<String>, Box<String, String[]>> map = new HashMap<>();
		for (final TripleBox<ArrayBuilder<String>, String, TreeMap<Integer, String>> grouper : importedKeysByName.values()) {
			final String[] fkColumns = grouper.getValue0().build();
			StringArrayUtils.toUpperCase(fkColumns);
			Arrays.sort(fkColumns);
			final String tableName = grouper.getValue1();
			final Collection<String> pkColumns = grouper.getValue2().values();
			final String[] pkColumnsArray = clasz.strings.newArrayFrom(pkColumns);
			map.put(clasz.strings.listUnsafe(fkColumns), new Box<>(tableName, pkColumnsArray));
		}
		return map;
	}

	@Override
	public boolean tableExists(final String tableName) throws SQLException {
		return getCanonicalTableName(tableName) != null;
	}


	@Override
	public MemoryResultSetMetaData getTableMetaData(final String tableName) throws SQLException {
		DefaultExtendedResultSet.Recycled recycled = recycledMap.get(String.format("SELECT * FROM %s", tableName));
		if (recycled != null && recycled.resultSetMetaData != null) {
			return recycled.resultSetMetaData;
		}

		DefaultExtendedConnection connection = (DefaultExtendedConnection) ObjectUtils.ignoreCloseableNullable(getCurrentThreadIssuedConnection());
		if (connection != null) {
			return connection.tryExecute(String.format("SELECT * FROM %s WHERE 1=2", tableName), ExtendedPreparedStatement::getMetaData);
		} else {
			return tryExecute(String.format("SELECT * FROM %s WHERE 1=2", tableName), ExtendedPreparedStatement::getMetaData);
		}
	}

	@Override
	public Names getTableColumnNames(final String tableName) throws SQLException {
		DefaultExtendedResultSet.Recycled recycled = recycledMap.get(String.format("SELECT * FROM %s", tableName));
		if (recycled != null) {
			return recycled.getColumnNames();
		}

		DefaultExtendedConnection connection = (DefaultExtendedConnection) ObjectUtils.ignoreCloseableNullable(getCurrentThreadIssuedConnection());
		if (connection != null) {
			return connection.tryExecute(String.format("SELECT * FROM %s WHERE 1=2", tableName), ExtendedPreparedStatement::getColumnNames);
		} else {
			return tryExecute(String.format("SELECT * FROM %s WHERE 1=2", tableName), ExtendedPreparedStatement::getColumnNames);
		}
	}

	/**
	 * Cached by upper-case table name and read on this thread's issued connection when present.
	 * Unknown tables throw instead of caching an empty result.
	 */
	private Map<UnmodifiableList<String>, Box<String, Boolean>> getIndexInfo(final String tableName) throws SQLException {
		final Map<UnmodifiableList<String>, Box<String, Boolean>> indexInfo = cachedIndexInfo.get(tableName.toUpperCase());
		if (indexInfo != null) {
			return indexInfo;
		}

		final String canonicalTableName = getCanonicalTableName(tableName);
		if (canonicalTableName == null) {
			throw new SQLException("Table " + tableName + " not found");
		}

		Map<UnmodifiableList<String>, Box<String, Boolean>> ret;
		final DefaultExtendedConnection conn = getCurrentThreadIssuedConnection();
		if (conn == null) {
			ret = tryExecute(connection -> readIndexInfo(canonicalTableName, connection));
		} else {
			ret = readIndexInfo(canonicalTableName, conn);
		}

		cachedIndexInfo.putIfAbsent(tableName.toUpperCase(), ret);
		return ret;
	}

	private Map<UnmodifiableList<String>, Box<String, Boolean>> readIndexInfo(final String tableName, final Connection connection) throws SQLException {
		final DatabaseMetaData dbmd = connection.getMetaData();

		final Map<String, TreeSet<String>> index2col = new HashMap<>();
		final Set<String> nonUniqueIndexNames = new HashSet<>();
		try (final ResultSet resultSet = dbmd.getIndexInfo(connection.getCatalog(), connection.getSchema(), tableName, false, true)) {
			while (resultSet.next()) {
				readIndexMetaDataRow(resultSet, index2col, nonUniqueIndexNames);
			}
		}

		final Map<UnmodifiableList<String>, Box<String, Boolean>> index2colSet = new HashMap<>();
		for (final Map.Entry<String, TreeSet<String>> entry : index2col.entrySet()) {
			final TreeSet<String> columns = entry.getValue();
			final String name = entry.getKey();

			final Box<String, Boolean> nameClusterBox = new Box<>(name, nonUniqueIndexNames.contains(name));
			final UnmodifiableList<String> key = clasz.strings.listUnsafe(clasz.strings.newArrayFrom(columns));
			try {
				// verwijder dubbele records
				CollectionUtils.extend(index2colSet, key, nameClusterBox);
			} catch (final DuplicateException e) {
				if (isAutoGeneratedIndex(name)) {
					continue;
				}

				@SuppressWarnings("unchecked")
				final Box<String, Boolean> existingBox = (Box<String, Boolean>) e.getExistingValue();

				final String existingName = existingBox.getObject0();
				final boolean exisingPk = existingBox.getObject1();
				final boolean nonUnique = nameClusterBox.getObject1();
				if (isAutoGeneratedIndex(existingName)) {
					// replace auto generated index by the named one
					CollectionUtils.replace(index2colSet, key, nameClusterBox);
					continue;
				}

				if (exisingPk && !nonUnique) {
					// primary key has precedence
					CollectionUtils.replace(index2colSet, key, existingBox);
				}
				log.error("Duplicate indices %s and %s for table %s on the same columns %s", name, existingName, tableName, TextUtils.join(columns, ' '));
			}
		}
		return index2colSet;
	}

	protected boolean isAutoGeneratedIndex(final String name) {
		return false;
	}

	/**
	 * Uses JDBC getIndexInfo column positions: 9 is COLUMN_NAME, 6 is INDEX_NAME and 4 is
	 * NON_UNIQUE. Statistic rows without a column or index name are skipped. Expression columns
	 * containing '$' are dropped. COALESCE(x, ...) is reduced to x: example "COALESCE(NAME,'')"
	 * cuts from index 9, the length of "COALESCE(", up to the first comma, giving "NAME".
	 */
	private void readIndexMetaDataRow(final ResultSet resultSet, final Map<String, TreeSet<String>> index2col, final Set<String> nonUniqueIndexNames) throws SQLException {
		final String column = resultSet.getString(9);
		if (column == null) {
			return;
		}
		if (column.indexOf('$') != -1) {
			return; // to(text) index ignore
		}
		final String col;
		if (TextUtils.startsWithIgnoreCase(column, "COALESCE(")) {
			col = column.substring(9, column.indexOf(','));
		} else {
			col = column;
		}
		final String index = resultSet.getString(6);
		if (index == null) {
			return;
		}

		// Subclass hook to drop database-internal indexes; the base keeps all of them.
		if (isSystemIndex(index)) {
			return;
		}

		TreeSet<String> colSet = index2col.get(index);
		if (colSet == null) {
			colSet = new TreeSet<>();
			CollectionUtils.extend(index2col, index, colSet);
		}
		colSet.add(col.toUpperCase());
		// NON_UNIQUE may be returned as 'F' instead of a boolean
		boolean nonUnique;
		try {
			nonUnique = !resultSet.getBoolean(4);
		} catch (final SQLException e) {
			nonUnique = "F".equals(resultSet.getString(4));
		}
		if (nonUnique) {
			nonUniqueIndexNames.add(index);
		}
	}

	protected boolean isSystemIndex(final String indexName) {
		return false;
	}

	/**
	 * Loaded lazily on this thread's issued connection when present. Two threads may both load the
	 * set; the later assignment wins with equal content.
	 */
	private UnmodifiableSet<String> getTableNamesSet() throws SQLException {
		final UnmodifiableSet<String> set = cachedTableNamesSet;
		if (set != null) {
			return set;
		}

		final DefaultExtendedConnection conn = getCurrentThreadIssuedConnection();
		final String[] names;
		if (conn == null) {
			names = tryExecute(SqlUtils::getTableNames);
		} else {
			names = SqlUtils.getTableNames(conn);
		}

		final UnmodifiableSet<String> newSet = new UnmodifiableSet<>(names, TextUtils::hashIgnoreCase);
		cachedTableNamesSet = newSet;
		return newSet;
	}

	/**
	 * Called after DDL. Table names are reloaded, prepared statements are cleared or marked dirty
	 * per slot, modification times are told about the table, and recycled result metadata is
	 * dropped because columns may have changed.
	 */
	void afterTableAltered(final String tableName) {
		cachedTableNamesSet = null;
		ObjectArrayUtils.forEach(connections, c -> c.clearOrMarkDirtyPreparedStatementPool());
		if (tableModificationTimes != null) {
			tableModificationTimes.afterTableCreated(tableName);
		}
		recycledMap.clear();
	}

	/**
	 * Drops every metadata cache and marks each slot's prepared-statement pool for clearing. Used
	 * on schema change and restore.
	 */
	public void clearMetaDataCache() {
		cachedTableNamesSet = null;
		cachedPrimaryKeys.clear();
		cachedIndexInfo.clear();
		cachedForeignKeys.clear();
		if (tableModificationTimes != null) {
			tableModificationTimes.reset();
		}

		ObjectArrayUtils.forEach(connections, c -> c.clearOrMarkDirtyPreparedStatementPool());

		recycledMap.clear();
	}

	/**
	 * Runs queued callbacks in queue order on the connection being issued. A recoverable failure
	 * or Interruption puts the callback back at the tail and rethrows it, so it runs again on a
	 * later connection. Other failures propagate through rethrow and the callback is dropped.
	 */
	private void doLaterExecutes(final ExtendedConnection connection) throws SQLException {
		Consumer<ExtendedConnection, Exception> consumer;
		while ((consumer = doLaterExecutes.poll()) != null) {
			try {
				consumer.accept(connection);
			} catch (final Throwable e) {
				try {
					throw rethrow(e, null, null);
				} catch (SQLRecoverableException | Interruption ex) {
					doLaterExecutes.add(consumer);
					throw ex;
				}
			}
		}
	}

	@Override
	public void refreshTableModificationTimesNow() throws SQLException {
		if (tableModificationTimes == null) {
			throw new UnsupportedOperationException("tableModificationTimeProvider not set");
		}

		tableModificationTimes.invalidate();
		execute(connection -> {
		});
	}

	/*
	 * methods coping with database specific limitations
	 */

	private void ensureOpen() {
		// Throws an Error rather than an SQLException so code that handles SQL failures cannot
		// carry on with a closed source; the message carries the stack of whoever closed it.
		if (closedByStackTraceElements.get() == null) {
			return;
		}

		throw new Error("dataSource is closed " + this + " by\n" + TextUtils.join(closedByStackTraceElements.get()));
	}

	/**
	 * Always throws; the SQLException return type lets callers write "throw rethrow(...)". The
	 * checks run in order: interruption, missing driver methods reported as unsupported features,
	 * recoverable failures tagged with the SQL's table name, Errors, login cancel, subclass-fatal
	 * ones as SQLError, then unique and foreign key violations, then unknown hosts. SQL already in
	 * the message is not appended again.
	 */
	protected SQLException rethrow(final Throwable throwable, final String sql, final String sequence) throws SQLException {
		ThreadUtils.checkInterrupted();
		if (ExceptionUtils.getDeepestCause(throwable).getClass() == Interruption.class) {
			throw new Interruption();
		}

		if (throwable instanceof AbstractMethodError) {
			throw new SQLFeatureNotSupportedException(ExceptionUtils.getMessage(throwable), throwable);
		}

		if (isRecoverableThrowable(throwable)) {
			final String tableName = sql == null ? "" : TextUtils.defaultIfNull(SqlUtils.getSqlStatementTableName(sql), "");
			throw new SQLRecoverableException(String.format("%s %s", throwable.getMessage(), tableName), throwable);
		}

		if (throwable instanceof Error) {
			throw (Error) throwable;
		}

		if (throwable instanceof SQLRecoverableException) {
			throw (SQLRecoverableException) throwable;
		}

		if (throwable instanceof SQLLoginCanceledByUserException) {
			throw (SQLLoginCanceledByUserException) throwable;
		}

		if (isFatalException((Exception) throwable)) {
			throw new SQLError("Fatal " + getClass().getSimpleName() + " exception " + ExceptionUtils.getMessage(throwable) + ":" + sql, throwable);
		}

		if (throwable instanceof SQLException && isUniqueConstraintViolation((SQLException) throwable)) {
			if (sequence != null) {
				throw new SQLUniqueConstraintViolationException("Sequence " + sequence + " is corrupt, " + ExceptionUtils.getMessage(throwable) + ":" + sql, throwable);
			}
			throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(throwable) + ":" + sql, throwable);
		}

		if (throwable instanceof SQLException && isForeignKeyConstraintViolation((SQLException) throwable)) {
			throw new SQLForeignKeyConstraintViolationException(ExceptionUtils.getMessage(throwable) + ":" + sql, throwable);
		}

		if (throwable instanceof SQLException && sql != null && throwable.getMessage() != null && throwable.getMessage().contains(sql)) {
			throw (SQLException) throwable;
		}

		if (throwable instanceof SQLException && isUnknownHostException((SQLException) throwable)) {
			throw new SQLUnknownHostException(("Database server host name does not exist or can't be reached" + "%n" + "%s").formatted(urlUserPassword.getLabelOrUrl()));
		}

		throw new SQLException(ExceptionUtils.getMessage(throwable) + ":" + sql, throwable);
	}

	/**
	 * An unknown host counts as recoverable only when the network is down or a connection has
	 * worked before, so a mistyped host at first start fails instead of retrying forever.
	 */
	public boolean isRecoverableThrowable(final Throwable e) {
		if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException) {
			if (!SystemUtils.isNetworkAvailable() || oneNativeConnectionSuccessfullyCreated) {
				return true;
			}
		}

		if (e instanceof IORecoverableException) {
			return true;
		}

		return e instanceof SQLRecoverableException;
	}

	protected boolean isFatalException(@SuppressWarnings("UnusedParameters") final Exception e) {
		return false;
	}

	protected boolean isUniqueConstraintViolation(final SQLException e) {
		return (Object) e instanceof SQLUniqueConstraintViolationException;
	}

	protected boolean isForeignKeyConstraintViolation(final SQLException e) {
		return (Object) e instanceof SQLForeignKeyConstraintViolationException;
	}

	protected boolean isUserPasswordException(@SuppressWarnings("UnusedParameters") final SQLException e) {
		return false;
	}

	/**
	 * Detects an unknown host from the deepest cause or from "Unknown host" in the message, for
	 * drivers that wrap the error as text only.
	 */
	protected boolean isUnknownHostException(final SQLException e) {
		if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException) {
			return true;
		}

		return ExceptionUtils.messageContains(e, "Unknown host");
	}

	/**
	 * Subclasses return true when the driver closes statements together with the connection, which
	 * skips closing them one by one.
	 */
	protected boolean isNativeStatementAutomaticallyClosedOnNativeConnectionClose() {
		return false;
	}

	/**
	 * Scans the slots for one bound to this thread and returns its issued connection, or null. The
	 * one-connection rule and the metadata helpers that reuse an open connection both rely on it.
	 */
	private DefaultExtendedConnection getCurrentThreadIssuedConnection() {
		final Thread thisThread = Thread.currentThread();
		for (final NativeConnection nativeConnection : connections) {
			assert nativeConnection != null;
			if (nativeConnection.thread == thisThread) {
				return nativeConnection.runningConnection;
			}
		}
		return null;
	}

	/**
	 * Uses the same cut-at-WHERE key as internRecycled, so filtered variants of a query share
	 * metadata.
	 */
	DefaultExtendedResultSet.Recycled getRecycled(final String sql) {
		if (sql == null) {
			return null;
		}

		final String key = getSqlWithoutWhere(sql);
		return recycledMap.get(key);
	}

	/**
	 * Keeps the first entry stored for a key; later callers get that shared instance instead of
	 * their own.
	 */
	DefaultExtendedResultSet.Recycled internRecycled(final String sql, final DefaultExtendedResultSet.Recycled newRecycled) {
		if (sql == null) {
			return newRecycled;
		}

		final String key = getSqlWithoutWhere(sql);
		return CollectionUtils.intern(recycledMap, key, newRecycled);
	}

	/**
	 * Cuts at the first "WHERE", matched case-sensitively. Example: "SELECT * FROM T WHERE ID=?"
	 * becomes "SELECT * FROM T"; SQL without it is returned unchanged.
	 */
	private static String getSqlWithoutWhere(final String sql) {
		final int whereIndex = sql.indexOf("WHERE");
		if (whereIndex == -1) {
			return sql;
		}
		return sql.substring(0, whereIndex).trim();
	}

}
