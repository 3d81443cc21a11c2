/*
 * Pools a fixed number of JDBC connections to one database URL and hands them out one per thread,
 * each native connection wrapped in a DefaultExtendedConnection. A native connection sits in one
 * of three places: the shared background queue, a private queue reserved for one thread by
 * allocateConnectionsToCurrentThread, or the single connection bound to the Swing Event Dispatch
 * Thread. closeConnection sends it back to the queue it came from. Subclasses call initConnections
 * and then startMonitorThread; the monitor thread pings idle connections, reconnects dead ones,
 * cancels statements of interrupted threads and logs connections left idle. Failed connects are
 * retried with growing sleeps, credentials can be asked for in a Swing dialog, and retrying query
 * helpers and per-table metadata caches sit on top.
 */
package nl.ixvodex.sql;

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
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.TripleBox;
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
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DefaultExtendedDataSource implements ExtendedDataSource {
	public static final Clasz<DefaultExtendedDataSource> clasz = Clasz.get(DefaultExtendedDataSource.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * True while a failed login is being handled or the user is being asked for credentials. It
	 * keeps waitMaxTenSecondsForFirstConnectionAttempt looping past its 10 second slices, so a
	 * user still typing is not cut off by a timeout.
	 */
	private volatile boolean wait = false;
	/**
	 * Set by close before the monitor is stopped. keepConnectionsAlive checks it between steps so
	 * it stops touching connections during shutdown.
	 */
	private volatile boolean closing = false;
	/**
	 * Held while connecting with the credentials popup enabled, so at most one thread at a time
	 * talks to the user or retries a login.
	 */
	private final AutoLock lock = new AutoLock();

	/**
	 * Registry of open data sources, read by getOpenDataSources and getRunningSqlWithParameters;
	 * close removes this instance.
	 */
	protected static final Set<DefaultExtendedDataSource> DATA_SOURCES
			= Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * Per-thread divisor for the measured time spent acquiring connections. For example, factor 4
	 * and a 8 ms wait adds 2 ms to connectionAcquireNanos.
	 */
	private static final ThreadLocal<Integer> TIME_FACTOR_PER_THREAD
			= new ThreadLocal<>();

	private final long identityKey = IdentityKey.next();

	/**
	 * Held for the whole of repairCompactAndDefrag. Non-EDT getConnection calls and close take it
	 * briefly through waitForRepairCompactAndDefragFinished, so they wait until a repair ends.
	 */
	private final AutoLock repairCompactAndDefragLock = new AutoLock();
	/**
	 * Serializes creation of new native connections across all slots, so reconnects happen one at
	 * a time.
	 */
	private final AutoLock reconnectLock = new AutoLock();
	/**
	 * Fair lock taken around every take from the background queue. Waiting threads are served in
	 * arrival order, and a multi-connection allocation gets all its connections without single
	 * takes interleaving.
	 */
	private final AutoLock dispatchFairLock = new AutoLock(true);
	private final AtomicLong connectionAcquireNanos = new AtomicLong(0);
	/**
	 * Either the data source given to the constructor or this instance itself when that argument
	 * was null.
	 */
	private final ExtendedDataSource local;

	/**
	 * Read from the system property once per instance. It selects whether leak and idle logging
	 * prints the issuing stack or only a hint on how to enable it.
	 */
	protected final boolean logUnclosedConnectionStackTrace
			= System.getProperty("extendedDataSource.logUnclosedConnectionStackTrace", "false").equalsIgnoreCase("true");

	/**
	 * Every native connection by index, sized connectionCount. When EDT connections are allowed,
	 * the last slot is the EDT connection.
	 */
	protected final NativeConnection[] connections;
	/**
	 * Idle connections not reserved for any thread; each of them has freeConnections pointing back
	 * at this queue.
	 */
	protected final BlockingQueue<NativeConnection> backgroundFreeConnections
			= new LinkedBlockingDeque<>();
	/**
	 * Per reserving thread: its private queue of free connections, how many were reserved, and the
	 * reason text. deallocate compares the queue size with that count.
	 */
	protected final ConcurrentHashMap<Thread, TripleBox<BlockingQueue<NativeConnection>, Integer, String>> perThreadFreeConnections
			= new ConcurrentHashMap<>();
	/**
	 * Wrappers handed out and not yet closed; used for leak logging, repair waiting and
	 * open-connection statistics.
	 */
	protected final Set<DefaultExtendedConnection> issuedConnections
			= Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * Token from SystemUtils.onAutoCloseableOpen, returned to SystemUtils.onAutoCloseableClose
	 * when this source is closed.
	 */
	private final long handle;
	/**
	 * Connection reserved for the Event Dispatch Thread. It is null when that is not allowed, and
	 * also after close.
	 */
	protected volatile NativeConnection edtConnection = null;

	protected final Driver driver;
	protected final String applicationName;
	protected final UrlUserPassword urlUserPassword;
	private final String databaseTypeName;
	private final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor;
	private final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes;

	/**
	 * Non-null means closed. It holds the stack of the thread that closed the source, which
	 * ensureOpen includes in its error.
	 */
	protected volatile StackTraceElement[] closedByStackTraceElements = null;

	protected Charset charSet = null;
	protected boolean readOnly = false;
	private final ServerTime serverTime;
	private final TableModificationTimes tableModificationTimes;
	/**
	 * Wall-clock millis when the current run of failed connect attempts began, or Long.MIN_VALUE
	 * after a success. It drives getRequiredSleepMillis and the connect timeout in
	 * newNativeConnection.
	 */
	private final AtomicLong recoverableExceptionTime = new AtomicLong(Long.MIN_VALUE);
	private final int connectionCount;
	protected final boolean allowEventDispatchThreadConnection;
	private final boolean allowCredentialsPopup;

	/**
	 * The wrapper this thread currently holds. It enforces the one-connection-per-thread rule and
	 * lets the metadata helpers reuse the held connection instead of asking for a second one.
	 */
	private final ThreadLocal<DefaultExtendedConnection> issuedConnection
			= new ThreadLocal<>();
	/**
	 * Construction time; testConnection reports the elapsed time since then in its timeout
	 * message.
	 */
	private final long startTime = System.currentTimeMillis();
	private boolean connectionIssuedCheckDisabled = false;
	/**
	 * Becomes true after the first successful connect. From then on the connect timeout grows from
	 * 10 seconds to one hour, and close gives the monitor 5 seconds instead of 1 to stop.
	 */
	protected volatile boolean oneNativeConnectionSuccessfullyCreated = false;
	/**
	 * Receives a permit at the first success or the first recorded failure. Each waiter puts the
	 * permit back after waking, so one release wakes all current and later waiters in turn.
	 */
	private final Semaphore testConnectionSemaphore = new Semaphore(0);

	private volatile String databaseProductVersion = null;
	/**
	 * Filled from driver metadata on the first non-embedded reconnect; zero until then.
	 */
	private volatile int databaseMajorVersion = 0, databaseMinorVersion = 0;

	private final SpeedMonitor readMonitor = new SpeedMonitor(10 * 1000);
	private final AtomicLong connectingToServerNanos = new AtomicLong();
	private final AtomicLong totalQueryNanos = new AtomicLong();
	private final AtomicLong totalQueryCount = new AtomicLong();
	private final AtomicLong totalQueryRowCount = new AtomicLong();
	private volatile long logQueryMinimalExecutionMillis = Long.MAX_VALUE;

	private volatile boolean repairCompactAndDefragRunning = false;
	/**
	 * Keyed by upper-cased table name. The inner key is the sorted upper-cased column set; the
	 * value is the index name and whether the index is unique.
	 */
	private final ConcurrentHashMap<String, Map<ArrayWrapper<String>, Box<String, Boolean>>> cachedIndexInfo
			= new ConcurrentHashMap<>();
	/**
	 * Upper-cased table name to primary-key columns in key order; callers only ever receive
	 * copies.
	 */
	private final ConcurrentHashMap<String, String[]> cachedPrimaryKeys
			= new ConcurrentHashMap<>();
	/**
	 * Upper-cased table name to a map from sorted upper-cased foreign-key columns to the
	 * referenced table and its columns.
	 */
	private final ConcurrentHashMap<String, Map<StringArrayWrapper, Box<String, String[]>>> cachedForeignKeys
			= new ConcurrentHashMap<>();
	/**
	 * Case-insensitive set of table names, read lazily. afterTableAltered and clearMetaDataCache
	 * set it back to null.
	 */
	private volatile ReadOnlyHashSet<String> cachedTableNamesSet = null;
	/**
	 * Modal dialog the EDT shows while it waits for a live connection. The monitor closes it once
	 * the EDT connection has been tested alive.
	 */
	private volatile ProgressMonitorPlus progressMonitor = null;
	/**
	 * Last failure seen while connecting or monitoring. A successful reconnect in
	 * keepConnectionsAlive sets it back to null.
	 */
	private volatile Throwable connectionException = null;
	/**
	 * Once set, getConnection rethrows connectionException instead of trying. It is set when the
	 * monitor thread dies on an unexpected throwable or the user cancels the login dialog.
	 */
	private volatile boolean fatalExceptionOccurred = false;
	/**
	 * The monitor sleeps on this for up to one second between rounds; a release wakes it for an
	 * immediate round.
	 */
	private final Semaphore monitorConnectionsSleepSemaphore = new Semaphore(0);
	/**
	 * Set by the EDT while it waits for its connection. The monitor releases it after each round
	 * so the EDT can retry the lock right away.
	 */
	private volatile Semaphore testEdtConnectionSleepSemaphore = null;
	private volatile boolean monitorThreadStarted = false;

	private final Thread monitorThread;

	/**
	 * Runs one monitoring round per second, or sooner when woken. Interruption or ThreadDeath ends
	 * the thread quietly, which is how close stops it. Any other throwable is recorded,
	 * testConnection waiters are woken, the source is marked fatal so getConnection fails fast,
	 * and the thread ends with no further monitoring.
	 */
	private void monitorConnectionsRunnable() {
		while (true) {
			try {
				this.keepConnectionsAlive();
				this.cancelInterruptedStatements();
				this.logErrorsForIdleConnections();
				Semaphore testEdtConnectionSleepSemaphore = this.testEdtConnectionSleepSemaphore;
				if (testEdtConnectionSleepSemaphore != null) {
					testEdtConnectionSleepSemaphore.release();
				}

				// Returns after 1000 ms or as soon as lockEdtConnectionWithProgressBar releases
				// the semaphore.
				ThreadUtils.tryAcquire(this.monitorConnectionsSleepSemaphore, 1000L);
			} catch (Interruption | ThreadDeath e) {
				return;
			} catch (Throwable e) {
				// Only the first recorded failure adds a permit; waiters pass it on themselves.
				boolean firstException = this.connectionException == null;
				this.connectionException = e;
				if (firstException) {
					this.testConnectionSemaphore.release();
				}

				this.fatalExceptionOccurred = true;
				log.error(e.getMessage(), e);
				return;
			}
		}
	}

	/**
	 * Returns false only when a fatal failure is recorded and it is an Exception that
	 * isFatalException classifies as fatal; in that case errorConsumer receives it first.
	 * OutOfMemoryError, Interruption and other non-Exception throwables all count as restartable.
	 */
	public boolean isRestartPossible(Consumer<Throwable, RuntimeException> errorConsumer) {
		if (!this.fatalExceptionOccurred || this.connectionException == null) {
			return true;
		} else if (!(this.connectionException instanceof OutOfMemoryError) && !(this.connectionException instanceof Interruption)) {
			if (!(this.connectionException instanceof Exception)) {
				return true;
			} else {
				boolean fatalException = this.isFatalException((Exception)this.connectionException);
				if (fatalException) {
					errorConsumer.accept(this.connectionException);
				}

				return !fatalException;
			}
		} else {
			return true;
		}
	}

	/**
	 * Snapshot array of the registry, so callers can iterate while sources are closed
	 * concurrently.
	 */
	public static DefaultExtendedDataSource[] getOpenDataSources() {
		return clasz.newArrayFrom(DATA_SOURCES);
	}

	/**
	 * Validates arguments and stores configuration only; no connection or queue entry exists yet.
	 * A single connection together with an EDT connection is rejected because that would leave no
	 * background connection. The monitor thread is created at priority 10 but not started;
	 * initConnections and startMonitorThread must follow, in that order.
	 */
	public DefaultExtendedDataSource(Driver driver, UrlUserPassword urlUserPassword, String applicationName, BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor, TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes, String databaseTypeName, ServerTime serverTime, TableModificationTimes tableModificationTimes, int connectionCount, boolean allowEventDispatchThreadConnection, boolean allowCredentialsPopup, ExtendedDataSource local) throws SQLException {
		Arguments.require.notNull(urlUserPassword).notNull(sqlPreprocessor).notNull(overrulingSqlTypes).notNull(databaseTypeName).min(1, connectionCount).not(connectionCount == 1 && allowEventDispatchThreadConnection);
		// The driver must accept the URL. The message names the subclass with "ExtendedDataSource"
		// removed from its simple name.
		if (!driver.acceptsURL(urlUserPassword.getUrl())) {
			throw new SQLException(urlUserPassword.getLabelOrUrl() + " is not a valid url for " + this.getClass().getSimpleName().replace("ExtendedDataSource", ""));
		} else {
			this.driver = driver;
			this.urlUserPassword = urlUserPassword;
			this.sqlPreprocessor = sqlPreprocessor;
			this.overrulingSqlTypes = overrulingSqlTypes;
			this.applicationName = applicationName;
			this.databaseTypeName = databaseTypeName;
			this.connectionCount = connectionCount;
			this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
			this.allowCredentialsPopup = allowCredentialsPopup;
			this.connections = new NativeConnection[connectionCount];
			this.handle = SystemUtils.onAutoCloseableOpen(this);
			this.serverTime = serverTime;
			this.tableModificationTimes = tableModificationTimes;
			this.local = (ExtendedDataSource)ObjectUtils.defaultIfNull(local, this);
			this.monitorThread = new Thread(this::monitorConnectionsRunnable, "_Monitor database connections for " + this.applicationName);
			this.monitorThread.setPriority(10);
		}
	}

	/**
	 * Creates the NativeConnection objects once for a fresh source, as the asserts require.
	 * Background connections get a 24 hour query timeout and go into the background queue. The EDT
	 * connection gets 15 seconds, is bound to the Event Dispatch Thread and is never queued.
	 * Example: connectionCount 4 with EDT allowed gives background slots 0 to 2 and the EDT
	 * connection in slot 3.
	 */
	protected void initConnections() {
		int backgroundCount = this.allowEventDispatchThreadConnection ? this.connectionCount - 1 : this.connectionCount;
		assert this.backgroundFreeConnections.isEmpty();

		assert this.issuedConnections.isEmpty();

		int index;
		NativeConnection connection;
		for(index = 0; index < backgroundCount; ++index) {
			connection = new NativeConnection(index);
			connection.queryTimeoutMillis = 86400000L;
			connection.freeConnections = this.backgroundFreeConnections;
			connection.thread = null;
			this.backgroundFreeConnections.add(connection);
			this.connections[index] = connection;
		}

		if (this.allowEventDispatchThreadConnection) {
			index = backgroundCount;
			connection = new NativeConnection(index);
			connection.queryTimeoutMillis = 15000L;
			connection.freeConnections = this.backgroundFreeConnections;
			connection.thread = SystemUtils.getEventDispatchThread();
			connection.allocatedToThreadForReason = "Event Dispatch Thread";
			this.connections[index] = connection;
			// With freeConnections left null, closeConnection keeps the EDT binding, and both it
			// and the failure path of getConnection skip requeueing by comparing against
			// edtConnection.
			connection.freeConnections = null;
			this.edtConnection = connection;
		}
	}

	/**
	 * Must run once after initConnections; testConnection refuses to run until this flag is set.
	 */
	protected void startMonitorThread() {
		this.monitorThreadStarted = true;
		this.monitorThread.start();
	}

	/**
	 * Blocks until the first connect attempt has an outcome, then throws if it failed. It returns
	 * at once for embedded sources or after an earlier success. A cancelled login is rethrown as
	 * is, any other recorded failure is wrapped with the URL label, and if neither success nor
	 * failure happened within the waiting slices it throws SQLTimeOutException with the time
	 * elapsed since construction.
	 */
	public void testConnection() throws SQLException {
		if (this.isEmbedded()) {
			return;
		}

		if (!this.monitorThreadStarted) {
			throw new IllegalStateException("!monitorThreadStarted");
		}

		this.ensureOpen();
		if (this.oneNativeConnectionSuccessfullyCreated) {
			return;
		}

		if (this.isEmbedded()) {
			ExtendedConnection connection = this.getConnection();
			if (connection != null) {
				connection.close();
			}

			return;
		}

		this.waitMaxTenSecondsForFirstConnectionAttempt();
		if (this.oneNativeConnectionSuccessfullyCreated) {
			return;
		}

		if (this.connectionException instanceof SQLLoginCanceledByUserException) {
			throw (SQLLoginCanceledByUserException)this.connectionException;
		}

		if (this.connectionException != null) {
			throw new SQLException("Failed to connect to " + this.urlUserPassword.getLabelOrUrl() + "\n" + this.connectionException.getMessage(), this.connectionException);
		}

		throw new SQLTimeOutException(String.format("Timeout after %s while connecting to %s", TimeSpan.formatTimeSpan(System.currentTimeMillis() - this.startTime, new ArrayList()), this.urlUserPassword.getLabelOrUrl()));
	}

	/**
	 * Waits in slices of up to 10 seconds for the first success or failure. A permit that arrives
	 * is put back, so other and later callers also pass. The loop repeats only while wait is true,
	 * i.e. while a login problem or the credentials dialog is being handled.
	 */
	protected void waitMaxTenSecondsForFirstConnectionAttempt() {
		do {
			if (this.oneNativeConnectionSuccessfullyCreated) {
				return;
			}

			if (this.connectionException != null) {
				return;
			}

			if (ThreadUtils.tryAcquire(this.testConnectionSemaphore, 10000L)) {
				this.testConnectionSemaphore.release();
			}
		} while(this.wait);

	}

	public ExtendedDataSource getLocal() {
		return this.local;
	}

	public long getIdentityKey() {
		return this.identityKey;
	}

	/**
	 * Acquires for the current thread with no time limit; this thread's EDT status selects the EDT
	 * connection.
	 */
	public final DefaultExtendedConnection getConnection() throws SQLException {
		return this.getConnection(Thread.currentThread(), ThreadUtils.isEventDispatchThread(), Long.MAX_VALUE);
	}

	/**
	 * Lets a caller acquire on behalf of another thread, to which the native connection is then
	 * bound, but never on behalf of the EDT from another thread. EDT mode applies only when the
	 * target is the current thread and that thread is the EDT.
	 */
	public final ExtendedConnection getConnection(Thread thread, long timeoutMillis) throws SQLException {
		Thread currentThread = Thread.currentThread();
		Arguments.require.not(thread != currentThread && this.edtConnection != null && thread == this.edtConnection.thread);

		assert thread == currentThread || !thread.getName().startsWith("AWT-EventQueue");

		return this.getConnection(thread, thread == currentThread && ThreadUtils.isEventDispatchThread(), timeoutMillis);
	}

	/**
	 * Main acquisition path. It fails fast when the source is closed or fatal, or when this thread
	 * already holds a connection (unless that check is disabled). The EDT never waits for a
	 * running repair and throws instead; other threads wait up to timeoutMillis and get null if
	 * the repair is still running. The chosen wrapper is registered, remembered per thread,
	 * refreshed for server time and table modification times, and bound to the target thread.
	 */
	private DefaultExtendedConnection getConnection(Thread thread, boolean edt, long timeoutMillis) throws SQLException {
		this.ensureOpen();
		if (this.fatalExceptionOccurred) {
			throw this.rethrow(this.connectionException, null);
		}

		DefaultExtendedConnection issuedConnection = (DefaultExtendedConnection)this.issuedConnection.get();
		StackTraceElement[] stackTrace;
		if (issuedConnection != null && !this.connectionIssuedCheckDisabled) {
			stackTrace = issuedConnection.stackTrace;
			if (stackTrace != null) {
				throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection. Connection not closed by:\nat " + TextUtils.join(stackTrace, "\n  at "));
			} else {
				throw new IllegalThreadStateException("Only one connection allowed per thread, first close the open connection, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments, ");
			}
		} else {
			if (edt) {
				if (!this.allowEventDispatchThreadConnection) {
					throw new IllegalThreadStateException("Database connections on Swing Event Dispatch Thread are not allowed");
				}

				if (this.repairCompactAndDefragRunning) {
					throw new IllegalStateException("No connection available, repair, compact and defrag is running");
				}
			} else if (!this.waitForRepairCompactAndDefragFinished(timeoutMillis)) {
				return null;
			}

			long start = System.nanoTime();
			boolean ok = false;

			DefaultExtendedConnection thisIssuedConnection = null;
			try {
				thisIssuedConnection = this.privateGet(thread, edt, timeoutMillis);
				if (thisIssuedConnection == null) return null;
				ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
				this.issuedConnections.add(thisIssuedConnection);
				// Threads of the asynchronous stream thread groups are not recorded in the
				// per-thread holder, so the one-connection rule and the server time update are
				// skipped for them.
				if (threadGroup != AsynchronousInputStream.THREAD_GROUP && threadGroup != AsynchronousOutputStream.THREAD_GROUP) {
					this.issuedConnection.set(thisIssuedConnection);
					if (this.serverTime != null) {
						this.serverTime.update(thisIssuedConnection);
					}
				}

				if (this.tableModificationTimes != null && !this.tableModificationTimes.isValid(thisIssuedConnection)) {
					this.refreshTableModificationTimes(thisIssuedConnection);
				}

				ok = true;
				// The binding is what cancelInterruptedStatements and getRunningSqlWithParameters
				// use to find the thread of a running statement.
				thisIssuedConnection.nativeConnection.thread = thread;
				return thisIssuedConnection;
			} finally {
				// Any failure after a wrapper was made undoes the registration, returns the native
				// connection to its queue (the EDT one is never queued) and releases its lock, so
				// the slot is not lost.
				if (!ok) {
					this.issuedConnection.set(null);
					if (thisIssuedConnection != null) {
						this.issuedConnections.remove(thisIssuedConnection);
						if (thisIssuedConnection.nativeConnection != this.edtConnection) {
							thisIssuedConnection.nativeConnection.freeConnections.add(thisIssuedConnection.nativeConnection);
						}

						thisIssuedConnection.nativeConnection.unlock();
					}

				}

				// Acquire time is added on success and failure alike, scaled down by this thread's
				// time factor if one is set.
				Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
				long elapsedNanos = System.nanoTime() - start;
				if (timeFactor != null) {
					elapsedNanos /= (long)timeFactor;
				}

				this.connectionAcquireNanos.addAndGet(elapsedNanos);
			}
		}
	}

	private void refreshTableModificationTimes(ExtendedConnection thisIssuedConnection) throws SQLException {
		this.tableModificationTimes.refresh(thisIssuedConnection);
	}

	/**
	 * EDT threads use the EDT connection. Threads with a reservation draw from their private queue
	 * with no time limit, ignoring timeoutMillis. All other threads use the background queue with
	 * the given timeout.
	 */
	private DefaultExtendedConnection privateGet(Thread t, boolean edt, long timeoutMillis) throws SQLException {
		if (edt) {
			return this.getEdtConnection();
		} else {
			TripleBox<BlockingQueue<NativeConnection>, Integer, String> queueBox = this.perThreadFreeConnections.get(t);
			return queueBox == null ? this.getBackgroundConnection(timeoutMillis) : this.getThreadAllocatedConnection(queueBox.getValue0(), t, Long.MAX_VALUE);
		}
	}

	/**
	 * With a finite timeout, first the fair lock and then the queue poll may each wait the full
	 * timeoutMillis, so the worst case is about twice that; null means nothing was free in time. A
	 * timeout of 0 returns null at once if the lock is held or the queue is empty. Without a
	 * limit, it checks for interruption and then waits interruptibly.
	 */
	private DefaultExtendedConnection getBackgroundConnection(long timeoutMillis) throws SQLException {
		NativeConnection connection;
		if (timeoutMillis != Long.MAX_VALUE) {
			try (AutoLock lck = this.dispatchFairLock.tryLock(timeoutMillis)) {
				if (lck == null) {
					return null;
				}

				connection = ThreadUtils.poll(this.backgroundFreeConnections, timeoutMillis, TimeUnit.MILLISECONDS);
				if (connection == null) {
					return null;
				}
			}
		} else {
			ThreadUtils.checkInterrupted();

			try (AutoLock lck = this.dispatchFairLock.lockInterruptibly()) {
				connection = ThreadUtils.take(this.backgroundFreeConnections);
			}
		}

		DefaultExtendedConnection result = null;

		try {
			assert connection.thread == null;

			assert connection.freeConnections == this.backgroundFreeConnections;

			result = this.getConnection(connection);
			return result;
		} finally {
			// If wrapping or reconnecting failed, the native connection goes back to the
			// background queue instead of disappearing from the pool.
			if (result == null) {
				this.backgroundFreeConnections.add(connection);
			}

		}
	}

	/**
	 * Polls the thread's private queue and, when it is empty, also tries a background connection,
	 * so a thread that reserved connections can still get one from the shared pool. The first
	 * round does not wait; later rounds poll each source for 10 ms. With Long.MAX_VALUE, as
	 * privateGet passes it, it keeps polling until a connection frees.
	 */
	private DefaultExtendedConnection getThreadAllocatedConnection(BlockingQueue<NativeConnection> originFreeConnections, Thread t, long timeoutMillis) throws SQLException {
		long start = System.currentTimeMillis();
		int pollTimeoutMillis = 0;

		while(true) {
			NativeConnection dedicatedConnection = ThreadUtils.poll(originFreeConnections, (long)pollTimeoutMillis, TimeUnit.MILLISECONDS);
			DefaultExtendedConnection issuedConnection;
			if (dedicatedConnection != null) {
				issuedConnection = null;

				try {
					assert dedicatedConnection.freeConnections == originFreeConnections;

					assert dedicatedConnection.thread == t;

					issuedConnection = this.getConnection(dedicatedConnection);
					return issuedConnection;
				} finally {
					if (issuedConnection == null) {
						originFreeConnections.add(dedicatedConnection);
					}

				}
			}

			issuedConnection = this.getBackgroundConnection(pollTimeoutMillis);
			if (issuedConnection != null) {
				return issuedConnection;
			}

			if (System.currentTimeMillis() - start > timeoutMillis) {
				return null;
			}

			pollTimeoutMillis = 10;
		}
	}

	/**
	 * Locks the native connection, reconnecting first if it is marked dead or its JDBC connection
	 * is closed. Recoverable reconnect failures are retried without limit, sleeping i seconds
	 * capped at 10 (0, 1, 2, ... 10, 10, ...). Interruption and closing end the retries. The lock
	 * stays held on success, for closeConnection to release, and is released here on any failure.
	 */
	private DefaultExtendedConnection getConnection(NativeConnection connection) throws SQLException {
		connection.tryLock(86400000000L);
		boolean success = false;

		try {
			if (connection.dead || connection.connection.isClosed()) {
				for(int i = 0; true; ++i) {
					try {
						this.reconnectNativeConnection(connection);
						break;
					} catch (SQLRecoverableException e) {
						ThreadUtils.checkInterrupted();
						this.ensureOpen();
						boolean firstException = this.connectionException == null;
						this.connectionException = e;
						if (firstException) {
							this.testConnectionSemaphore.release();
						}

						if (log.isDebugEnabled()) {
							log.debug(e.getMessage(), e);
						}

						ThreadUtils.sleep((long)Math.min(i, 10) * 1000L);
					}
				}
			}

			assert !connection.dead;

			assert !connection.connection.isClosed();

			DefaultExtendedConnection result = this.newExtendedConnection(connection);
			success = true;
			return result;
		} finally {
			if (!success) {
				connection.unlock();
			}

		}
	}

	/**
	 * Embedded sources lock and, if needed, reconnect the EDT connection directly. Otherwise the
	 * EDT never reconnects itself: it waits until the monitor has a live connection and only wraps
	 * it.
	 */
	private DefaultExtendedConnection getEdtConnection() throws SQLException {
		if (this.isEmbedded()) {
			return this.getConnection(this.edtConnection);
		} else {
			this.lockEdtConnectionWithProgressBar();

			boolean ok = false;

			DefaultExtendedConnection result;
			try {
				result = this.newExtendedConnection(this.edtConnection);
				ok = true;
			} finally {
				if (!ok) {
					this.edtConnection.unlock();
				}

			}

			return result;
		}
	}

	private DefaultExtendedConnection newExtendedConnection(NativeConnection connection) throws SQLException {
		DefaultExtendedConnection issuedConnection = this.createExtendedConnection(connection);
		assert !issuedConnection.isClosed();

		return issuedConnection;
	}

	/**
	 * Makes up to 20 attempts of about 100 ms each, stopping early if a connection is being
	 * reconnected. Each failed attempt wakes the monitor for an immediate round and waits for its
	 * signal. After that it shows a cancelable indeterminate progress dialog, which the monitor
	 * closes once it has tested the EDT connection alive, and retries the lock; if that still
	 * fails, a new dialog is shown. Cancelling throws SQLException.
	 */
	private void lockEdtConnectionWithProgressBar() throws SQLException {
		int i;
		for(i = 0; i < 20 && !this.isReconnecting(); ++i) {
			if (this.edtConnection.tryLockLivingConnection()) {
				return;
			}

			this.testEdtConnectionSleepSemaphore = new Semaphore(0);
			this.monitorConnectionsSleepSemaphore.release();

			try {
				ThreadUtils.tryAcquire(this.testEdtConnectionSleepSemaphore, 100L);
			} finally {
				this.testEdtConnectionSleepSemaphore = null;
			}
		}

		while (true) {
			this.closeProgressMonitor();
			this.progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Establish database connection");

			try {
				this.progressMonitor.setModal(true);
				this.progressMonitor.setBlock(true);
				this.progressMonitor.setCancelable(true);
				this.progressMonitor.setIndeterminate(true);
				this.progressMonitor.show();
				if (this.progressMonitor.isCanceled()) {
					throw new SQLException("Establishing database connection canceled by user");
				}

				if (!this.edtConnection.tryLockLivingConnection()) {
					continue;
				}
			} finally {
				this.progressMonitor.close();
				this.progressMonitor = null;
			}

			return;
		}
	}

	/**
	 * Moves neededNumberOfConnections from the background queue into a private bounded queue for
	 * this thread, tagged with reason; getConnection from this thread then draws from it first. On
	 * the EDT, a request for one connection is a no-op because the EDT connection already exists,
	 * and any larger request throws. A thread may hold only one reservation at a time. It must be
	 * paired with deallocateConnectionsFromCurrentThread after the connections are closed.
	 */
	public void allocateConnectionsToCurrentThread(int neededNumberOfConnections, String reason) {
		this.ensureOpen();
		Arguments.require.inRange(1, this.connectionCount, neededNumberOfConnections);

		if (ThreadUtils.isEventDispatchThread()) {
			if (neededNumberOfConnections == 1) {
				return;
			}

			throw new IllegalThreadStateException("EventQueue.isDispatchThread()");
		} else {
			long start = System.nanoTime();
			Thread allocatedToThread = Thread.currentThread();
			TripleBox<BlockingQueue<NativeConnection>, Integer, String> allocated = (TripleBox)this.perThreadFreeConnections.get(allocatedToThread);
			if (allocated != null) {
				throw new IllegalStateException("Connection already reserved for current thread " + allocatedToThread.getName() + " for reason " + (String)allocated.getValue2());
			} else {
				BlockingQueue<NativeConnection> allocatedFreeConnections = new LinkedBlockingDeque(neededNumberOfConnections);

				try {
					boolean successfullyCompleted = false;

					// All connections are taken under the fair lock, so two reserving threads
					// cannot each end up holding part of what they need.
					try (AutoLock lck = this.dispatchFairLock.lockInterruptibly()) {
						try {
							for(int i = 0; i < neededNumberOfConnections; ++i) {
								NativeConnection connection = ThreadUtils.take(this.backgroundFreeConnections);
								connection.thread = allocatedToThread;
								connection.allocatedToThreadForReason = reason;
								connection.freeConnections = allocatedFreeConnections;
								allocatedFreeConnections.add(connection);
							}

							successfullyCompleted = true;
						} finally {
							// If taking was interrupted part way, the connections already taken
							// are given back to the background pool unbound.
							if (!successfullyCompleted) {
								for (NativeConnection connection : allocatedFreeConnections) {
									connection.thread = null;
									connection.allocatedToThreadForReason = null;
									connection.freeConnections = this.backgroundFreeConnections;
									this.backgroundFreeConnections.add(connection);
								}

								allocatedFreeConnections.clear();
							}

						}
					}
				} finally {
					long nanos = System.nanoTime() - start;
					Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
					if (timeFactor != null) {
						nanos /= (long)timeFactor;
					}

					this.connectionAcquireNanos.addAndGet(nanos);
				}

				assert allocatedFreeConnections.size() == neededNumberOfConnections;

				this.perThreadFreeConnections.put(allocatedToThread, new TripleBox(allocatedFreeConnections, neededNumberOfConnections, reason));
			}
		}
	}

	/**
	 * Gives a reservation back to the background pool. It does nothing on the EDT or without a
	 * reservation. Every reserved connection must have been closed back into the private queue
	 * first, otherwise it throws and leaves the reservation in place.
	 */
	public void deallocateConnectionsFromCurrentThread() {
		if (ThreadUtils.isEventDispatchThread()) {
			return;
		}

		Thread t = Thread.currentThread();
		TripleBox<BlockingQueue<NativeConnection>, Integer, String> queueBox = (TripleBox)this.perThreadFreeConnections.get(t);
		if (queueBox == null) {
			return;
		}

		BlockingQueue<NativeConnection> dedicatedFreeConnections = queueBox.getValue0();
		if (dedicatedFreeConnections.size() != (Integer)queueBox.getValue1()) {
			throw new IllegalStateException("Close connections before calling deallocateConnectionsFromCurrentThread(), " + dedicatedFreeConnections.size() + " != " + queueBox.getValue1());
		}

		this.perThreadFreeConnections.remove(t);

		for (NativeConnection connection : dedicatedFreeConnections) {
			connection.thread = null;
			connection.allocatedToThreadForReason = null;
			connection.freeConnections = this.backgroundFreeConnections;
			this.backgroundFreeConnections.add(connection);
		}
	}

	/**
	 * Opens one JDBC connection. The thread runs at priority 10 during the attempt and its
	 * priority is restored afterwards. The first failure in a run records the run's start; success
	 * clears it, sets the success flag, wakes testConnection waiters the first time and adds the
	 * connect time. A recoverable failure becomes SQLTimeOutException once the run is longer than
	 * the timeout (10 s before any success, 1 h after). Within the first second it is retried here
	 * at once; later the method sleeps and rethrows so the caller retries.
	 */
	private Connection newNativeConnection() throws SQLException {
		this.recoverableExceptionTime.compareAndSet(Long.MIN_VALUE, System.currentTimeMillis());
		long timeout = this.oneNativeConnectionSuccessfullyCreated ? 3600000L : 10000L;

		long nanos = Long.MIN_VALUE;

		long start = System.nanoTime();
		while (true) {
			try {
				nanos = ThreadUtils.checkInterrupted(nanos);
				Thread thread = Thread.currentThread();
				int priority = thread.getPriority();

				Connection connection;
				try {
					thread.setPriority(10);
					connection = this.createNativeConnection(timeout);
				} finally {
					thread.setPriority(priority);
				}

				boolean createdBefore = this.oneNativeConnectionSuccessfullyCreated;
				this.oneNativeConnectionSuccessfullyCreated = true;
				if (!createdBefore) {
					this.testConnectionSemaphore.release();
				}

				this.recoverableExceptionTime.set(Long.MIN_VALUE);
				this.connectingToServerNanos.addAndGet(System.nanoTime() - start);
				return connection;
			} catch (Throwable e) {
				try {
					// rethrow always throws; only its recoverable outcome is caught below, so
					// every other classification leaves this method.
					throw this.rethrow(e, this.urlUserPassword.getLabelOrUrl());
				} catch (SQLRecoverableException recoverable) {
					long recoverableExceptionTime = this.recoverableExceptionTime.get();
					if (recoverableExceptionTime != Long.MIN_VALUE && System.currentTimeMillis() - recoverableExceptionTime > timeout) {
						throw new SQLTimeOutException("Connection timeout (" + DateUtils.formatTimeSpanMillis(timeout) + ") " + this.urlUserPassword.getLabelOrUrl() + "\n" + e.getMessage(), e);
					}

					int sleepTime = this.getRequiredSleepMillis();
					if (sleepTime == 0) {
						continue;
					}

					assert sleepTime % 10 == 0;

					ThreadUtils.sleep((long)sleepTime);
					throw recoverable;
				}
			}
		}
	}

	/**
	 * Backoff by age of the current failure run: under 1 s no sleep, under 60 s 1000 ms, under 600
	 * s 10000 ms, otherwise 60000 ms. Example: failing for 90 s gives 10000 ms. Every value is a
	 * multiple of 10, as the caller asserts.
	 */
	private int getRequiredSleepMillis() {
		assert !ThreadUtils.isEventDispatchThread();

		long exceptionTime = this.recoverableExceptionTime.get();
		if (exceptionTime == Long.MIN_VALUE) {
			return 0;
		} else {
			long delta = System.currentTimeMillis() - exceptionTime;
			if (delta < 1000L) {
				return 0;
			} else if (delta < 60000L) {
				return 1000;
			} else {
				return delta < 600000L ? 10000 : 60000;
			}
		}
	}

	/**
	 * Hook for subclasses to return their own wrapper type.
	 */
	protected DefaultExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
		return new DefaultExtendedConnection(this, connection);
	}

	/**
	 * Default connect passes the credentials as driver Properties and does not use timeoutMillis;
	 * subclasses can override both.
	 */
	protected Connection createNativeConnection(long timeoutMillis, UserPassword userPassword) throws SQLException {
		Properties info = new Properties();
		userPassword.addTo(info);
		return this.driver.connect(this.urlUserPassword.getUrl(), info);
	}

	/**
	 * Without the popup, the URL's credentials are used directly. With it, attempts are serialized
	 * by lock and the fatal flag is checked again under the lock, so threads that waited behind a
	 * cancelled login fail instead of opening another dialog. URLs with credentials never ask;
	 * URLs without them go through the stored-secret and dialog path.
	 */
	private Connection createNativeConnection(long timeoutMillis) throws SQLException {
		if (!this.allowCredentialsPopup) {
			return this.createNativeConnection(timeoutMillis, this.urlUserPassword.getUserPassword());
		} else {
			try (AutoLock lck = this.lock.lock()) {
				if (this.fatalExceptionOccurred) {
					throw this.rethrow(this.connectionException, null);
				} else {
					return this.urlUserPassword.getUserPassword() != UserPassword.NONE ? this.createConnectionAllowingUserToRespondToNonAuthenticationError(timeoutMillis) : this.createConnectionWithAskingCredentials(timeoutMillis);
				}
			}
		}
	}

	/**
	 * Authentication failures propagate to the caller. Other failures go to
	 * handleNonUserPasswordLoginException, whose default always throws; the loop retries only if a
	 * subclass's handler returns normally. wait is true during handling so testConnection keeps
	 * waiting, and it is cleared on exit.
	 */
	private Connection createConnectionAllowingUserToRespondToNonAuthenticationError(long timeoutMillis) throws SQLException {
		assert this.lock.isHeldByCurrentThread();

		try {
			while(true) {
				try {
					return this.createNativeConnection(timeoutMillis, this.urlUserPassword.getUserPassword());
				} catch (SQLException e) {
					this.wait = true;
					if (this.isUserPasswordException(e)) {
						throw e;
					}

					this.handleNonUserPasswordLoginException(e);
				}
			}
		} finally {
			this.wait = false;
		}
	}

	/**
	 * Credentials for a URL without them are kept in a per-URL file in a secrets directory under
	 * the user's home, named by the SHA-256 hex of the URL and stored through
	 * SystemUtils.protectUserSecret. Stored credentials are tried first, then a decrypted form of
	 * the stored password. On an authentication failure the user is asked, with a message that
	 * depends on whether they were asked before. Credentials the user typed, or a decrypted form
	 * that worked, are saved back. A NONE answer ends the process.
	 */
	private Connection createConnectionWithAskingCredentials(long timeoutMillis) throws SQLException {
		assert this.lock.isHeldByCurrentThread();

		File secretFile = new File(System.getProperty("user.home"), ".fews/secrets/" + ChecksumUtils.toSha256BinHex(this.urlUserPassword.getUrl()));

		assert this.urlUserPassword.getUserPassword() == UserPassword.NONE;

		UserPassword userPassword = getUserPassword(secretFile);
		boolean passwordAskedFromUser = false;

		try {
			while (true) {
				try {
					Connection connection;
					try {
						connection = this.createNativeConnection(timeoutMillis, userPassword);
					} catch (SQLException loginException) {
						Box<Connection, UserPassword> decrypted = this.tryDecrypted(timeoutMillis, userPassword, loginException);
						connection = (Connection)decrypted.getObject0();
						userPassword = (UserPassword)decrypted.getObject1();
						saveUserPassword(secretFile, userPassword);
					}

					if (passwordAskedFromUser) {
						saveUserPassword(secretFile, userPassword);
					}

					return connection;
				} catch (SQLException e) {
					this.wait = true;
					if (this.isUserPasswordException(e)) {
						userPassword = this.askForNewUserPassword(userPassword, passwordAskedFromUser);
						if (userPassword == UserPassword.NONE) {
							System.exit(-1);
						}

						passwordAskedFromUser = true;
						continue;
					}

					this.handleNonUserPasswordLoginException(e);
				}
			}
		} finally {
			this.wait = false;
		}
	}

	/**
	 * Only for authentication failures with a stored password. It decrypts that password with a
	 * fixed key and connects with it. Any failure other than interruption rethrows the original
	 * login exception, so the caller falls back to asking the user.
	 */
	private Box<Connection, UserPassword> tryDecrypted(long timeoutMillis, UserPassword userPassword, SQLException e) throws SQLException {
		if (!this.isUserPasswordException(e)) {
			throw e;
		} else if (userPassword.getPassword() == null) {
			throw e;
		} else {
			try {
				UserPassword decryptedUserPassword = UserPassword.create(userPassword.getUser(), EncryptionUtils.decrypt(userPassword.getPassword(), "ENCRYPTION_KEY_PLACEHOLDER"));
				return new Box(this.createNativeConnection(timeoutMillis, decryptedUserPassword), decryptedUserPassword);
			} catch (ThreadDeath | Interruption interruption) {
				throw interruption;
			} catch (Throwable decryptException) {
				throw e;
			}
		}
	}

	/**
	 * For an unknown host, the deepest cause is reported as a new SQLException with only the
	 * message and no cause chain; everything else is rethrown unchanged.
	 */
	protected void handleNonUserPasswordLoginException(SQLException e) throws SQLException {
		Throwable cause = ExceptionUtils.getDeepestCause(e);
		if (cause instanceof UnknownHostException) {
			throw new SQLException(e.getMessage());
		} else {
			throw e;
		}
	}

	/**
	 * Picks the dialog text: no credentials yet asks for them; otherwise true for the second
	 * argument (the user was already asked once) reports them invalid, and false reports them
	 * expired.
	 */
	protected UserPassword askForNewUserPassword(UserPassword userPassword, boolean decryptedAlreadyTried) throws SQLException {
		if (userPassword == UserPassword.NONE) {
			return this.askForNewUserPassword("Please enter database credentials", userPassword);
		} else {
			return decryptedAlreadyTried ? this.askForNewUserPassword("Entered database credentials are invalid, please contact your administrator", userPassword) : this.askForNewUserPassword("Database credentials are expired. Please enter new credentials", userPassword);
		}
	}

	/**
	 * Builds a small form with both labels sized to the password label width plus 10 and both
	 * fields 200 wide, prefilled from the suggestion. Option type 2 is
	 * JOptionPane.OK_CANCEL_OPTION and 0 is OK_OPTION. Any other answer, including closing the
	 * dialog, marks the source fatal and throws SQLLoginCanceledByUserException.
	 */
	private UserPassword askForNewUserPassword(String message, UserPassword suggestion) throws SQLException {
		SystemUtils.initLookAndFeelManager();
		JLabel userLabel = new JLabel("Database User");
		JTextField userTextField = new JTextField();
		if (suggestion.getUser() != null) {
			userTextField.setText(suggestion.getUser());
		}

		JLabel passwordLabel = new JLabel("Database Password");
		JPasswordField passwordTextField = new JPasswordField();
		if (suggestion.getPassword() != null) {
			passwordTextField.setText(suggestion.getPassword());
		}

		Dimension preferredSize = passwordLabel.getPreferredSize();
		Dimension labelSize = new Dimension(preferredSize.width + 10, preferredSize.height);
		userLabel.setPreferredSize(labelSize);
		passwordLabel.setPreferredSize(labelSize);
		Dimension fieldSize = new Dimension(200, preferredSize.height);
		userTextField.setPreferredSize(fieldSize);
		passwordTextField.setPreferredSize(fieldSize);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalFlowLayout());
		mainPanel.add(SwingUtils.alignHorizontal(userLabel, userTextField), "North");
		mainPanel.add(SwingUtils.alignHorizontal(passwordLabel, passwordTextField), "South");
		int answer = JOptionPane.showConfirmDialog(null, mainPanel, message, 2);
		if (answer != 0) {
			this.fatalExceptionOccurred = true;
			throw new SQLLoginCanceledByUserException("Login canceled by user: " + this.urlUserPassword.getLabelOrUrl());
		} else {
			return UserPassword.create(userTextField.getText(), passwordTextField.getText());
		}
	}

	/**
	 * Reads user and password from the first two lines, with blank values becoming null. A missing
	 * file, a file with fewer than two lines, or any read or unprotect error yields NONE, which
	 * makes the caller ask the user.
	 */
	private static UserPassword getUserPassword(File secretFile) {
		if (!secretFile.exists()) {
			return UserPassword.NONE;
		} else {
			try {
				String content = new String(SystemUtils.unprotectUserSecret(FileUtils.readBytes(secretFile)), StandardCharsets.UTF_8);
				String[] lines = TextUtils.split(content, '\n');
				return UserPassword.create(TextUtils.trimToNull(lines[0]), TextUtils.trimToNull(lines[1]));
			} catch (Exception e) {
				return UserPassword.NONE;
			}
		}
	}

	/**
	 * Null user or password is written as an empty line, which getUserPassword reads back as null.
	 * Failures are only logged, so a working login is never lost because saving failed.
	 */
	private static void saveUserPassword(File secretFile, UserPassword userPassword) {
		try {
			FileUtils.ensureDirExists(secretFile.getParent());
			String content = TextUtils.defaultIfNull(userPassword.getUser(), "") + "\n" + TextUtils.defaultIfNull(userPassword.getPassword(), "");
			FileUtils.writeBytes(secretFile, SystemUtils.protectUserSecret(content.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
		}

	}

	public String toNativeSql(String sql) throws Exception {
		return sql;
	}

	/**
	 * Releases a wrapper in this order. The wrapper is pointed at the CLOSED sentinel so later use
	 * of it cannot reach the pooled connection. The thread binding is cleared only for background
	 * connections; reserved and EDT connections stay bound. The per-thread holder and the
	 * registration are removed. The lock is released before the connection goes back to its queue,
	 * so the next taker finds it unlocked; the EDT connection is never queued. Finally table
	 * modification times are told about the close if a table was touched.
	 */
	protected void closeConnection(DefaultExtendedConnection issuedConnection) {
		NativeConnection connection = issuedConnection.nativeConnection;
		issuedConnection.nativeConnection = NativeConnection.CLOSED;
		if (connection.freeConnections == this.backgroundFreeConnections) {
			connection.thread = null;
		}

		this.issuedConnection.set(null);
		this.issuedConnections.remove(issuedConnection);

		try {
			connection.unlock();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		if (connection != this.edtConnection) {
			connection.freeConnections.add(connection);
		}

		if (this.tableModificationTimes != null) {
			if (issuedConnection.tableTouchedTransactionTime != Long.MIN_VALUE) {
				try {
					this.tableModificationTimes.afterConnectionClose(this, issuedConnection.tableTouchedTransactionTime);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Replaces the JDBC connection of one slot: the current one is closed unless the slot already
	 * holds the sentinel, and a new one is opened under reconnectLock. Failures are recorded and
	 * wake testConnection waiters. A first connect (the slot held the sentinel) that fails
	 * non-recoverably becomes an SQLException with a hint to check the URL and credentials, and a
	 * cancelled login propagates unchanged. Every other failure becomes SQLRecoverableException so
	 * callers retry.
	 */
	private void reconnectNativeConnection(NativeConnection connection) throws SQLException {
		ThreadUtils.checkInterrupted();
		this.ensureOpen();
		Connection oldConnection = connection.connection;
		if (oldConnection != ClosedConnection.INSTANCE) {
			if (this.isEmbedded()) {
				if (log.isDebugEnabled()) {
					log.debug("Reconnecting " + ObjectArrayUtils.indexOfReference(this.connections, connection) + " " + this);
				}
			} else if (log.isInfoEnabled()) {
				log.info("Reconnecting " + ObjectArrayUtils.indexOfReference(this.connections, connection) + " " + this);
			}

			this.closeNativeConnection(connection);
		}

		try (AutoLock lck = this.reconnectLock.lockInterruptibly()) {
			connection.connection = this.newNativeConnection();
			connection.testedTime.set(System.currentTimeMillis());
		} catch (Exception e) {
			boolean firstException = this.connectionException == null;
			this.connectionException = e;
			if (firstException) {
				this.testConnectionSemaphore.release();
			}

			ThreadUtils.checkInterrupted();
			this.ensureOpen();
			if (oldConnection == ClosedConnection.INSTANCE && !this.isRecoverableThrowable(e)) {
				if (e instanceof SQLLoginCanceledByUserException) {
					throw e;
				} else {
					String hint = this.urlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet") ? "in a web browser" : " and the credentials in DbVisualizer";
					throw new SQLException(String.format("Failed to connect to %s\nCheck the correctness of this url %s.\n%s", this.urlUserPassword.getLabelOrUrl(), hint, e.getMessage()), e);
				}
			} else {
				throw new SQLRecoverableException(e.getMessage(), e);
			}
		} finally {
			if (connection.connection == ClosedConnection.INSTANCE) {
				connection.connection = oldConnection;
			}

		}

		// Errors from closing the previous object are ignored; closeNativeConnection has already
		// closed it unless it was the sentinel.
		if (!this.isEmbedded()) {
			try {
				oldConnection.close();
			} catch (SQLException e) {
			}
		}

		// Version numbers are read once, from the first non-embedded connection that succeeds.
		if (this.databaseProductVersion == null && !this.isEmbedded()) {
			DatabaseMetaData metaData = connection.connection.getMetaData();
			this.databaseMajorVersion = metaData.getDatabaseMajorVersion();
			this.databaseMinorVersion = metaData.getDatabaseMinorVersion();
			this.databaseProductVersion = this.databaseMajorVersion + "." + this.databaseMinorVersion;
		}

		// The dead mark is cleared only after a new connection is in place.
		connection.dead = false;
	}

	/**
	 * Pooled prepared statements are dropped first, since they belong to the JDBC connection being
	 * closed. An open transaction is rolled back and errors are ignored, so closing always
	 * finishes. The sentinel then marks the slot as having nothing to close and makes
	 * isReconnecting ignore it.
	 */
	protected void closeNativeConnection(NativeConnection connection) {
		connection.clearPreparedStatementPool();

		try {
			if (!connection.connection.getAutoCommit()) {
				connection.connection.rollback();
			}
		} catch (SQLException e) {
		}

		try {
			connection.connection.close();
		} catch (Exception e) {
		}

		connection.connection = ClosedConnection.INSTANCE;
	}

	/**
	 * Marks every other connection with commitOccurredLocallyOnOtherConnection;
	 * keepConnectionsAlive clears the mark after a successful ping.
	 */
	protected void afterCommit(DefaultExtendedConnection from) {
		for (NativeConnection connection : this.connections) {
			if (connection != from.nativeConnection) {
				connection.commitOccurredLocallyOnOtherConnection = true;
			}
		}

	}

	/**
	 * Marks every other connection and rolls back those it can lock without waiting, so idle
	 * connections drop any transaction they have open. Connections in use are skipped.
	 */
	public void endAllOtherTransactions(DefaultExtendedConnection from) {
		for (NativeConnection connection : this.connections) {
			if (connection != from.nativeConnection) {
				connection.commitOccurredLocallyOnOtherConnection = true;
				if (!connection.tryLock(0L)) {
					if (!connection.tryLock(0L)) {
						continue;
					}

					if (!connection.commitOccurredLocallyOnOtherConnection) {
						connection.unlock();
						continue;
					}

					connection.commitOccurredLocallyOnOtherConnection = false;
				}

				try {
					connection.connection.rollback();
				} catch (Exception e) {
				} finally {
					connection.unlock();
				}
			}
		}

	}

	/**
	 * Credentials come only from the URL or the login dialog, so this DataSource variant is
	 * refused.
	 */
	public final Connection getConnection(String username, String password) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Waits for any repair to finish and runs only once. The steps in order: deregister, set
	 * closing, stop the monitor (5 s grace after a successful connect, 1 s otherwise), record the
	 * closing stack so ensureOpen fails from then on, then close issued and native connections.
	 * Non-embedded closes get 10 seconds and skip native closing while a reconnect is in progress.
	 * An interruption sets the interrupt flag again. The queues and the registry entry are always
	 * cleared.
	 */
	public void close() {
		this.waitForRepairCompactAndDefragFinished(Long.MAX_VALUE);
		if (this.closedByStackTraceElements == null) {
			if (log.isDebugEnabled()) {
				log.debug("Close data source " + this.urlUserPassword.getLabelOrUrl());
			}

			SystemUtils.onAutoCloseableClose(this.handle, this);
			this.closing = true;
			ThreadUtils.stop(1000L * (long)(this.oneNativeConnectionSuccessfullyCreated ? 5 : 1), new Thread[]{this.monitorThread});
			this.closedByStackTraceElements = Thread.currentThread().getStackTrace();

			try {
				if (this.isEmbedded()) {
					try {
						this.closeIssuedConnections();
						this.closeNativeConnections();
					} catch (SQLException e) {
						log.error(e.getMessage() + "\n" + this.urlUserPassword.getLabelOrUrl(), e);
					}
				} else {
					try {
						ThreadUtils.runWithinTime("Close native connections " + this.urlUserPassword.getLabelOrUrl(), 10000L, () -> {
							this.closeIssuedConnections();
							if (!this.isReconnecting()) {
								this.closeNativeConnections();
							}

							return null;
						});
					} catch (Exception e) {
						log.error(e.getMessage() + "\n" + this.urlUserPassword.getLabelOrUrl(), e);
					} catch (Interruption interruption) {
						Thread.currentThread().interrupt();
					}
				}
			} finally {
				this.issuedConnections.clear();
				this.backgroundFreeConnections.clear();
				this.edtConnection = null;
				DATA_SOURCES.remove(this);
			}

		}
	}

	/**
	 * For each slot, cancels the running statement and interrupts the bound thread so it stops
	 * using the connection. It then waits up to one second for the lock and closes the connection
	 * even if the lock was not obtained. An interruption during that wait sets the flag again and
	 * carries on.
	 */
	protected void closeNativeConnections() throws SQLException {
		for (NativeConnection connection : this.connections) {
			if (connection != null) {
				DefaultExtendedStatement statement = connection.runningStatement;
				if (statement != null && !statement.isClosed()) {
					try {
						statement.cancel();
					} catch (SQLException e) {
					}
				}

				Thread thread = connection.thread;
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}

				try {
					connection.tryLock(1000L);
				} catch (Interruption interruption) {
					Thread.currentThread().interrupt();
				}

				try {
					this.closeNativeConnection(connection);
				} finally {
					connection.unlock();
				}
			}
		}

	}

	/**
	 * Reconnects every slot; repairCompactAndDefrag uses it after closeNativeConnections.
	 */
	protected void openNativeConnections() throws SQLException {
		for (NativeConnection connection : this.connections) {
			this.reconnectNativeConnection(connection);
		}

	}

	/**
	 * Logs leaked wrappers with the current stack, then closes each one from a snapshot array,
	 * because close removes it from the live set. When a wrapper recorded its issuing stack, that
	 * stack is logged too.
	 */
	private void closeIssuedConnections() {
		if (!this.issuedConnections.isEmpty()) {
			Exception ex = new Exception();
			ex.fillInStackTrace();
			if (this.logUnclosedConnectionStackTrace) {
				log.error(this.issuedConnections.size() + " JDBC connections not closed", ex);
			} else {
				log.error(this.issuedConnections.size() + " JDBC connections not closed, to find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments", ex);
			}

			for (DefaultExtendedConnection issuedConnection : DefaultExtendedConnection.clasz.newArrayFrom(this.issuedConnections)) {
				issuedConnection.close();
				StackTraceElement[] stackTrace = issuedConnection.stackTrace;
				if (stackTrace != null) {
					log.error("Connections not closed by:\nat " + TextUtils.join(stackTrace, "\n  at "));
				}
			}

			assert this.issuedConnections.isEmpty();

		}
	}

	/**
	 * For each open connection running a statement whose bound thread or the statement itself is
	 * interrupted, the statement is marked interrupted. Once it has run at least one second, it is
	 * cancelled and the monitor polls 100 times at 20 ms, up to about 2 seconds, for it to finish.
	 * If it is still running, the slot is set to the sentinel first so the next acquisition
	 * reconnects, and then the statement and the JDBC connection are closed.
	 */
	private void cancelInterruptedStatements() {
		assert !this.isEmbedded();

		for (NativeConnection connection : this.connections) {
			Connection jdbcConnection = connection.connection;
			if (jdbcConnection != ClosedConnection.INSTANCE) {
				DefaultExtendedStatement statement = connection.runningStatement;
				if (statement != null) {
					Thread thread = connection.thread;
					if (thread != null && (thread.isInterrupted() || statement.isInterrupted())) {
						statement.markInterrupted();
						if (System.currentTimeMillis() - connection.startRunningTime >= 1000L) {
							try {
								statement.cancel();
							} catch (SQLException e) {
							}

							for(int i = 0; i < 100 && connection.runningStatement != null; ++i) {
								ThreadUtils.sleep(20L);
							}

							// cancel did not stop the statement, close it and its connection forcefully
							DefaultExtendedStatement runningStatement = connection.runningStatement;
							if (runningStatement != null) {
								connection.connection = ClosedConnection.INSTANCE;

								try {
									runningStatement.n.nativeStatement.close();
									jdbcConnection.close();
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Logs each idle connection once, using the per-connection flag. With stack logging enabled,
	 * it looks up the issued wrapper of that connection and prints the stack recorded when it was
	 * issued.
	 */
	private void logErrorsForIdleConnections() {
		assert !this.isEmbedded();

		long currentTimeMillis = System.currentTimeMillis();
		for (NativeConnection connection : this.connections) {
			if (!connection.errorIdleConnectionLogged && connection.isIdle(currentTimeMillis)) {
				if (this.logUnclosedConnectionStackTrace) {
					DefaultExtendedConnection first = (DefaultExtendedConnection)CollectionUtils.getFirst(this.issuedConnections, t1 -> t1.nativeConnection == connection);
					StackTraceElement[] elements = first == null ? Clasz.stackTraceElements.emptyArray() : (StackTraceElement[])ObjectUtils.defaultIfNull(first.stackTrace, (StackTraceElement[]) Clasz.stackTraceElements.emptyArray());
					log.error("Idle connection detected " + connection.lastSql + "\nat  " + TextUtils.join(elements, "\n  at "));
				} else {
					log.error("Idle connection detected " + connection.lastSql + "\nTo find cause add -DextendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments");
				}

				connection.errorIdleConnectionLogged = true;
			}
		}

	}

	/**
	 * Connections tested within the last 60 seconds are skipped, and connections locked by a user
	 * are skipped too. An idle live connection is pinged and gets a new tested time. A dead one is
	 * reconnected; if that fails, the tested time is still set, so the next try comes about 60 s
	 * later. A failed ping marks the connection dead and tries one immediate reconnect; if that
	 * fails as well, the dead mark makes the next acquisition reconnect. A live EDT connection
	 * closes the waiting progress dialog.
	 */
	private void keepConnectionsAlive() {
		if (this.closedByStackTraceElements != null) {
			return;
		}

		assert !this.isEmbedded();

		long currentTimeMillis = System.currentTimeMillis();
		for (NativeConnection connection : this.connections) {
			if (this.closing) {
				return;
			}

			if (connection.testedTime.get() > currentTimeMillis - 60000L) {
				if (connection == this.edtConnection && !this.edtConnection.dead) {
					this.closeProgressMonitor();
				}
				continue;
			}

			if (!connection.tryLock(0L)) {
				continue;
			}

			try {
				if (this.closedByStackTraceElements != null) {
					return;
				}

				if (!connection.dead) {
					if (this.closing) {
						return;
					}

					this.keepAlive(connection.connection);
					connection.testedTime.set(System.currentTimeMillis());
					connection.commitOccurredLocallyOnOtherConnection = false;
					if (connection == this.edtConnection) {
						this.closeProgressMonitor();
					}
					continue;
				}

				try {
					this.reconnectNativeConnection(connection);
				} catch (SQLException e) {
					this.connectionException = e;
					connection.testedTime.set(System.currentTimeMillis());
					continue;
				}

				if (this.closing) {
					return;
				}

				this.connectionException = null;
				if (connection == this.edtConnection) {
					this.closeProgressMonitor();
				}
			} catch (SQLException e) {
				if (this.closing) {
					return;
				}

				if (this.closedByStackTraceElements != null) {
					return;
				}

				connection.dead = true;
				if (this.isRecoverableThrowable(e)) {
					log.info("Reconnect connection " + connection.index);
				} else {
					log.info("Connection " + connection.index + " could not be kept alive, " + e.getMessage(), e);
				}

				try {
					this.reconnectNativeConnection(connection);

					assert !connection.dead;
				} catch (SQLException reconnectException) {
				}
			} finally {
				connection.unlock();
			}
		}
	}

	/**
	 * The volatile field is read once into a local, so the EDT setting it to null at the same time
	 * cannot cause a NullPointerException here.
	 */
	private void closeProgressMonitor() {
		ProgressMonitorPlus temp = this.progressMonitor;
		if (temp == null) {
		} else {
			temp.close();
		}
	}

	public boolean isReusingDiskSpaceDeletedRows() {
		return true;
	}

	public BiFunction<ExtendedConnection, String, String, Exception> getSqlPreprocessor() {
		return this.sqlPreprocessor;
	}

	TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> getOverrulingSqlTypes() {
		return this.overrulingSqlTypes;
	}

	public String getDatabaseTypeName() {
		return this.databaseTypeName;
	}

	/**
	 * With the lock held, the running flag makes EDT acquisitions fail fast while other threads
	 * wait on the lock. It then waits in 100 ms steps until every issued connection is closed,
	 * closes all native connections, runs the subclass repair (non-SQL exceptions wrapped in
	 * SQLException) and reopens the connections. The flag is cleared however this ends.
	 */
	public final void repairCompactAndDefrag() throws SQLException {
		try (AutoLock lck = this.repairCompactAndDefragLock.lockInterruptibly()) {
			this.repairCompactAndDefragRunning = true;

			while (!this.issuedConnections.isEmpty()) {
				ThreadUtils.sleep(100L);
			}

			this.closeNativeConnections();

			try {
				this.repairCompactAndDefragImp();
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException(e);
			}

			this.openNativeConnections();
		} finally {
			this.repairCompactAndDefragRunning = false;
		}
	}

	/**
	 * The default has no repair work, so it always reports 1.0.
	 */
	public double getRepairCompactAndDefragProgress() {
		return 1.0D;
	}

	protected void repairCompactAndDefragImp() throws Exception {
	}

	/**
	 * Takes and immediately releases the repair lock; true means no repair held it within
	 * timeoutMillis. Long.MAX_VALUE waits without limit.
	 */
	private boolean waitForRepairCompactAndDefragFinished(long timeoutMillis) {
		try (AutoLock lck = this.repairCompactAndDefragLock.tryLock(timeoutMillis)) {
			return lck != null;
		}
	}

	public final boolean isRepairCompactAndDefragRunning() {
		return this.repairCompactAndDefragRunning;
	}

	public long getSize() throws SQLException {
		return -1L;
	}

	public long getMaxSize() {
		return Long.MAX_VALUE;
	}

	public PrintWriter getLogWriter() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public void setLogWriter(PrintWriter out) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public void setLoginTimeout(int seconds) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Fixed value; setLoginTimeout is refused, so it cannot change.
	 */
	public int getLoginTimeout() {
		return 10000;
	}

	public java.util.logging.Logger getParentLogger() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public <T> T unwrap(Class<T> iface) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public boolean isWrapperFor(Class<?> iface) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public boolean isBlobHandleSupported() {
		return false;
	}

	public boolean isBlobSupported() {
		return true;
	}

	/**
	 * Only for subclasses that support blob handles; the default throws. The stream receives the
	 * connection's close as its callback and owns the connection from then on; the connection is
	 * closed here only when no stream was created. Recoverable failures retry with a new
	 * connection without limit.
	 */
	public BlobInputStream getBlobInputStream(long blobId) throws SQLException {
		if (!this.isBlobHandleSupported()) {
			throw new UnsupportedOperationException("Not implemented");
		} else {
			while (true) {
				try {
					ExtendedConnection connection = this.getConnection();
					BlobInputStream result = null;

					// the stream closes the connection when it is closed itself
					try {
						result = connection.getBlobInputStream(blobId, connection::close);
						return result;
					} finally {
						if (result == null) {
							connection.close();
						}

					}
				} catch (SQLRecoverableException e) {
					if (log.isDebugEnabled()) {
						log.debug("Retry on SQLRecoverableException " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Same ownership hand-over as the blob-handle variant: a returned stream closes the connection
	 * when it is closed, and a failure closes it here before any retry.
	 */
	public <E extends Throwable> BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> binder) throws SQLException, E {
		while (true) {
			try {
				DefaultExtendedConnection connection = this.getConnection();
				BlobInputStream result = null;

				try {
					result = connection.getBlobInputStream(sql, binder, connection::close);
					return result;
				} finally {
					if (result == null) {
						connection.close();
					}

				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Like getBlobInputStream, but returns a reader over a character column; the reader owns and
	 * closes the connection.
	 */
	public <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> binder) throws SQLException, E {
		while (true) {
			try {
				DefaultExtendedConnection connection = this.getConnection();
				ClobReader result = null;

				try {
					result = connection.getClobReader(sql, binder, connection::close);
					return result;
				} finally {
					if (result == null) {
						connection.close();
					}

				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Each attempt opens a new connection, statement and result set and closes them all. A
	 * recoverable failure reruns the whole unit, including the parser, with no retry limit. All
	 * other exceptions propagate.
	 */
	public <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> parser) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql); ExtendedResultSet resultSet = statement.executeQuery()) {
					return parser.apply(resultSet);
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The binder gets a prepared statement and does its own binding and execution; a recoverable
	 * failure reruns the binder on a new connection.
	 */
	public <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> binder) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
					binder.accept(statement);
				}

				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * As the statement-only execute, but the binder also receives the connection.
	 */
	public <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> binder) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
					binder.accept(connection, statement);
				}

				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the binder's value from the attempt that succeeded.
	 */
	public <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> binder) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
					return binder.apply(connection, statement);
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	public <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> function) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
					return function.apply(statement);
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Because of erasure, the cast to E checks nothing at runtime, so SQLException and
	 * RuntimeException propagate unchanged. Other checked exceptions from the consumer are wrapped
	 * in SQLException.
	 */
	public <E extends Throwable> void execute(Consumer<ExtendedConnection, E> consumer) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection()) {
					consumer.accept(connection);
				}

				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (SQLException | RuntimeException e) {
				throw (E) e;
			} catch (Exception e) {
				throw new SQLException(e);
			}
		}
	}

	/**
	 * Like execute with a consumer but returns the function's value; exceptions other than
	 * recoverable ones propagate without wrapping.
	 */
	public <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> function) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection()) {
					return function.apply(connection);
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Binding happens before executeQuery, and the result set is closed before the statement and
	 * connection.
	 */
	public <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql, Consumer<ExtendedPreparedStatement, E1> binder, Function<ExtendedResultSet, T, E2> parser) throws SQLException, E1, E2 {
		while (true) {
			try {
				T result;
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
					binder.accept(statement);
					try (ExtendedResultSet resultSet = statement.executeQuery()) {
						result = parser.apply(resultSet);
					}
				}

				return result;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Same error handling as execute with a consumer: SQLException and RuntimeException pass
	 * through and other checked exceptions are wrapped.
	 */
	public <E1 extends Throwable, E2 extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E1> binder, Consumer<ExtendedResultSet, E2> dispatcher) throws SQLException, E1, E2 {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
					binder.accept(statement);
					try (ExtendedResultSet resultSet = statement.executeQuery()) {
						dispatcher.accept(resultSet);
					}
				}

				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (SQLException | RuntimeException e) {
				throw (E1) e;
			} catch (Exception e) {
				throw new SQLException(e);
			}
		}
	}

	/**
	 * For queries without parameters; the dispatcher sees the open result set.
	 */
	public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> dispatcher) throws SQLException, E {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql); ExtendedResultSet resultSet = statement.executeQuery()) {
					dispatcher.accept(resultSet);
				}

				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (SQLException | RuntimeException e) {
				throw (E) e;
			} catch (Exception e) {
				throw new SQLException(e);
			}
		}
	}

	/**
	 * The predicate binds and runs the update and reports whether a row existed; true ends the
	 * upsert. Otherwise the insert runs. If it fails on a unique constraint, the update is tried
	 * again, and SQLException is thrown if that update also reports no row. Update, insert and
	 * re-update share one connection per attempt, and a recoverable failure repeats the whole
	 * sequence.
	 */
	public <E1 extends Throwable, E2 extends Throwable> void upsert(String updateSql, Predicate<ExtendedPreparedStatement, E1> existingRowBinder, String insertSql, Consumer<ExtendedPreparedStatement, E2> binder) throws SQLException, E1, E2 {
		while (true) {
			try {
				try (ExtendedConnection connection = this.getConnection()) {
					try (ExtendedPreparedStatement updateStatement = connection.prepareStatement(updateSql)) {
						if (existingRowBinder.test(updateStatement)) {
							return;
						}
					}

					try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(insertSql)) {
						binder.accept(insertStatement);
					} catch (SQLUniqueConstraintViolationException e) {
						// the row was inserted concurrently, update it instead
						try (ExtendedPreparedStatement reupdateStatement = connection.prepareStatement(updateSql)) {
							if (!existingRowBinder.test(reupdateStatement)) {
								throw new SQLException("upsert error\n" + updateSql + "\n" + insertSql);
							}
						}
					}
				}

				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Runs on a newly acquired connection, so a thread that already holds one hits the
	 * one-connection-per-thread check.
	 */
	public void commit(String tableName) throws SQLException {
		this.execute((t) -> {
			t.commit(tableName);
		});
	}

	public Period getSupportedTimeStampPeriod() {
		return Period.ANY_TIME;
	}

	public String getUrl() {
		return this.urlUserPassword.getUrl();
	}

	public int getOpenConnectionCount() {
		return this.issuedConnections.size();
	}

	/**
	 * Long.MIN_VALUE when no connection is issued.
	 */
	public long getOldestOpenConnectionCreationTime() {
		long minTime = Long.MAX_VALUE;
		for (DefaultExtendedConnection issuedConnection : this.issuedConnections) {
			minTime = Math.min(minTime, issuedConnection.issuedTime);
		}

		if (minTime == Long.MAX_VALUE) {
			return Long.MIN_VALUE;
		} else {
			return minTime;
		}
	}

	public int getConnectionCount() {
		return this.connectionCount;
	}

	public boolean isEmbedded() {
		return false;
	}

	public boolean isBlobInline() {
		return false;
	}

	public Charset getCharSet() {
		return this.charSet;
	}

	public String toString() {
		return this.applicationName + ' ' + this.urlUserPassword.getLabelOrUrl();
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public String getTypeName() {
		return this.databaseTypeName;
	}

	/**
	 * May still return null for embedded sources, since the version is read only on non-embedded
	 * reconnects. A failure to connect is rethrown as RuntimeException.
	 */
	public String getDatabaseProductVersion() {
		if (this.databaseProductVersion != null) {
			return this.databaseProductVersion;
		} else {
			// acquiring a connection connects to the server, which reads the version
			try (DefaultExtendedConnection connection = this.getConnection()) {
				return this.databaseProductVersion;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Acquires a connection only if the version is unknown and this thread holds none, since a
	 * second one would break the one-per-thread rule. Otherwise it compares against the stored
	 * numbers, which are zero while unknown. Example with 12.1 stored: asking (11, 5) gives true,
	 * (12, 1) gives true and (12, 2) gives false.
	 */
	public boolean hasAtLeastVersion(int major, int minor) {
		if (this.databaseProductVersion == null && this.issuedConnection.get() == null) {
			try {
				DefaultExtendedConnection connection = this.getConnection();
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		return this.databaseMajorVersion > major || this.databaseMajorVersion >= major && this.databaseMinorVersion >= minor;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Cheapest round trip to prove the connection works; the caller only pings connections it has
	 * locked.
	 */
	public void keepAlive(Connection connection) throws SQLException {
		assert connection.getAutoCommit();

		assert !this.isEmbedded();

		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("SELECT 1")) {
			resultSet.next();
		}
	}

	/**
	 * Lets threads acquire while already holding a connection.
	 */
	public void setConnectionIssuedCheckDisabled(boolean disable) {
		this.connectionIssuedCheckDisabled = disable;
	}

	public int getIssuedConnectionCount() {
		return this.issuedConnections.size();
	}

	/**
	 * Closes every wrapper still issued, whichever thread owns it.
	 */
	@Deprecated
	public void applySynchManagerRepairAndDefragLocalDataStoreHack() {
		for (DefaultExtendedConnection connection : this.issuedConnections) {
			connection.close();
		}

	}

	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		return null;
	}

	/**
	 * True while some slot is marked dead but still holds a real connection object rather than the
	 * sentinel, i.e. a failed connection has not been replaced yet.
	 */
	public boolean isReconnecting() {
		for (NativeConnection connection : this.connections) {
			if (connection.dead && connection.connection != ClosedConnection.INSTANCE) {
				return true;
			}
		}

		return false;
	}

	public static void setTimeFactorForCurrentThread(int timeFactor) {
		TIME_FACTOR_PER_THREAD.set(timeFactor);
	}

	public long getConnectionAcquireNanos() {
		return this.connectionAcquireNanos.get();
	}

	public long getConnectingToServerNanos() {
		return this.connectingToServerNanos.get();
	}

	public SpeedMonitor getReadMonitor() {
		return this.readMonitor;
	}

	public double getAverageBytesPerSecondSince(long nanoTime) {
		return this.readMonitor.getAverageBytesPerSecondSince(nanoTime);
	}

	public void resetAverageBytesPerSecond() {
		this.readMonitor.resetAverageBytesPerSecond();
	}

	public long getTotalByteReadCount() {
		return this.readMonitor.getTotalByteCount();
	}

	public long getTotalQueryNanos() {
		return this.totalQueryNanos.get();
	}

	public long getTotalQueryCount() {
		return this.totalQueryCount.get();
	}

	public long getTotalQueryRowCount() {
		return this.totalQueryRowCount.get();
	}

	public long getLogQueryMinimalExecutionMillis() {
		return this.logQueryMinimalExecutionMillis;
	}

	public void setLogQueryMinimalExecutionMillis(long millis) {
		this.logQueryMinimalExecutionMillis = millis;
	}

	/**
	 * If this thread holds no connection, one is acquired briefly so the server time is refreshed.
	 * Otherwise the value stored when this thread's connection was issued is returned.
	 */
	public long getCurrentServerTime() throws SQLException {
		if (this.serverTime == null) {
			throw new UnsupportedOperationException("serverTime not set");
		} else {
			DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
			if (connection == null) {
				this.execute(this.serverTime::update);
			}

			return this.serverTime.get();
		}
	}

	/**
	 * Reuses this thread's connection when it holds one; otherwise it acquires one for the lookup.
	 */
	public long getTableModificationTime(String tableName) throws SQLException {
		if (this.tableModificationTimes == null) {
			throw new UnsupportedOperationException("tableModificationTimeProvider not set");
		} else {
			DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
			return connection == null ? (Long)this.tryExecute((con) -> {
				return this.tableModificationTimes.getModificationTime(con, tableName);
			}) : this.tableModificationTimes.getModificationTime(connection, tableName);
		}
	}

	/**
	 * Long.MIN_VALUE means nothing was touched; closeConnection uses that value to skip notifying
	 * tableModificationTimes.
	 */
	long touchTableModificationTime(ExtendedConnection connection, String tableName) throws SQLException {
		if (this.tableModificationTimes == null) {
			return Long.MIN_VALUE;
		} else {
			return tableName == null ? Long.MIN_VALUE : this.tableModificationTimes.touchTableModificationTime(connection, tableName);
		}
	}

	/**
	 * Forwarded only when a provider is set and a table name is given.
	 */
	public void afterCommit(String tableName, long tableTouchedTransactionTime) throws SQLException {
		if (this.tableModificationTimes != null) {
			if (tableName != null) {
				this.tableModificationTimes.afterCommit(tableName, tableTouchedTransactionTime);
			}

		}
	}

	public TableModificationTimes getTableModificationTimes() {
		return this.tableModificationTimes;
	}

	/**
	 * Fixed at 900000 ms, i.e. 15 minutes.
	 */
	public long getToleranceMillis() {
		return 900000L;
	}

	/**
	 * The row index passed by the caller is added as the row count of that query.
	 */
	public void logQueryNanos(long nanos, int rowIndex) {
		this.totalQueryNanos.addAndGet(nanos);
		this.totalQueryRowCount.addAndGet((long)rowIndex);
		this.totalQueryCount.incrementAndGet();
	}

	/**
	 * Searches all open sources for a live connection bound to t that is running a statement, and
	 * returns that statement's SQL with parameters; null if there is none.
	 */
	public static String getRunningSqlWithParameters(Thread t) {
		for (DefaultExtendedDataSource dataSource : DATA_SOURCES) {
			for (NativeConnection connection : dataSource.connections) {
				if (connection.connection != ClosedConnection.INSTANCE && connection.thread == t) {
					DefaultExtendedStatement runningStatement = connection.runningStatement;
					if (runningStatement != null) {
						return runningStatement.getSqlWithParameters();
					}
				}
			}
		}

		return null;
	}

	public void logInfo() {
		if (log.isInfoEnabled()) {
			log.info(this.getInfoText());
		}

	}

	/**
	 * Lists the URL label, the free count and every slot. Server-side connections are added only
	 * for non-embedded sources that are not reconnecting and when getServerConnectionsInfos
	 * returns non-null; an SQLException simply leaves that part out.
	 */
	private String getInfoText() {
		List<String> lines = new ArrayList();
		lines.add(this.urlUserPassword.getLabelOrUrl());
		if (this.isEmbedded()) {
			lines.add("Connections");
		} else {
			lines.add("Connections from this client");
		}

		lines.add("free " + this.getFreeConnectionCount());
		int i;
		for(i = 0; i < this.connections.length; ++i) {
			lines.add(i + 1 + " : " + this.connections[i].toString(this.isEmbedded()));
		}

		if (!this.isEmbedded() && !this.isReconnecting()) {
			ServerConnectionInfos infos;
			try {
				infos = this.getServerConnectionsInfos();
			} catch (SQLException e) {
				return TextUtils.join((List)lines, '\n');
			}

			if (infos == null) {
				return TextUtils.join((List)lines, '\n');
			} else {
				lines.add("All open connections");
				int count = infos.size();

				for(i = 0; i < count; ++i) {
					lines.add(i + 1 + " : " + infos.get(i));
				}

				return TextUtils.join((List)lines, '\n');
			}
		} else {
			return TextUtils.join((List)lines, '\n');
		}
	}

	/**
	 * Counts the background queue, every private queue, and the EDT connection whenever it exists,
	 * whether or not it is in use. Example: 3 free background, one reservation with 1 of 2 free,
	 * plus EDT gives 5.
	 */
	private int getFreeConnectionCount() {
		int freeConnectionCount = this.backgroundFreeConnections.size();

		for (TripleBox<BlockingQueue<NativeConnection>, Integer, String> dedicatedFreeConnections : this.perThreadFreeConnections.values()) {
			freeConnectionCount += dedicatedFreeConnections.getValue0().size();
		}

		if (this.edtConnection != null) {
			++freeConnectionCount;
		}

		return freeConnectionCount;
	}

	/**
	 * Column names match in any case and order. Null means no index on exactly those columns, or
	 * an index whose uniqueness differs from the request.
	 */
	public String getIndexName(String tableName, boolean unique, String... columnNames) throws SQLException {
		Map<ArrayWrapper<String>, Box<String, Boolean>> indexInfo = this.getIndexInfo(tableName);
		Box<String, Boolean> info = (Box)indexInfo.get(createArrayWrapper(columnNames));
		if (info == null) {
			return null;
		} else {
			return info.getObject1() != unique ? null : (String)info.getObject0();
		}
	}

	/**
	 * Gives one name per distinct column set, since readIndexInfo keeps a single index per set.
	 */
	public String[] getIndexNames(String tableName) throws SQLException {
		Map<ArrayWrapper<String>, Box<String, Boolean>> indexInfo = this.getIndexInfo(tableName);
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		for (Box<String, Boolean> box : indexInfo.values()) {
			builder.add((String)box.getObject0());
		}

		return (String[])builder.build();
	}

	/**
	 * Works on a copy so the caller's array is left unchanged. Upper-casing then sorting matches
	 * the keys readIndexInfo builds from its sorted sets. Example: ("b", "A") becomes [A, B].
	 */
	private static ArrayWrapper<String> createArrayWrapper(String[] columnNames) {
		String[] temp = (String[])Clasz.strings.copyOfArray(columnNames);

		for(int i = 0; i < temp.length; ++i) {
			temp[i] = temp[i].toUpperCase();
		}

		Arrays.sort(temp);
		ArrayWrapper<String> key = new ArrayWrapper(temp);
		return key;
	}

	/**
	 * Served from the cache by upper-cased name, always as a copy so callers cannot change the
	 * cache. On a miss the name is resolved case-insensitively to its stored spelling, and an
	 * unknown table throws with the list of known tables. putIfAbsent keeps the first result if
	 * two threads read at once.
	 */
	public String[] getPrimaryKey(String tableName) throws SQLException {
		String[] primaryKey = (String[])this.cachedPrimaryKeys.get(tableName.toUpperCase());
		if (primaryKey != null) {
			return (String[])Clasz.strings.copyOfArray(primaryKey);
		} else {
			String originalTableName = (String)this.getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
			if (originalTableName == null) {
				throw new SQLException("Table " + tableName + " not found in '" + TextUtils.join(this.getTableNamesSet(), ',') + "'");
			} else {
				DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
				primaryKey = connection == null ? (String[])this.tryExecute((con) -> {
					return readPrimaryKey(con, originalTableName);
				}) : readPrimaryKey(connection, originalTableName);
				this.cachedPrimaryKeys.putIfAbsent(tableName.toUpperCase(), primaryKey);
				return (String[])Clasz.strings.copyOfArray(primaryKey);
			}
		}
	}

	/**
	 * KEY_SEQ is 1-based and is shifted to 0-based. If the rows did not come in key order, each
	 * column is placed at its sequence. Example: rows (B, 2), (A, 1) give sequences [1, 0] and
	 * then [A, B].
	 */
	private static String[] readPrimaryKey(Connection connection, String originalTableName) throws SQLException {
		List<String> columnNames = new ArrayList(10);
		IntArrayList pkSequences = new IntArrayList(10);
		DatabaseMetaData meta = connection.getMetaData();
		long nanos = ThreadUtils.checkInterrupted();
		try (ResultSet rows = meta.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), originalTableName)) {
			while(rows.next()) {
				nanos = ThreadUtils.checkInterrupted(nanos);
				columnNames.add(rows.getString("COLUMN_NAME"));
				pkSequences.add(rows.getInt("KEY_SEQ") - 1);
			}
		}

		String[] ret = (String[])Clasz.strings.newArrayFrom(columnNames);
		int[] pkSequencesArray = pkSequences.toArray();
		if (IntArrayUtils.isAscending(pkSequencesArray)) {
			return ret;
		} else {
			String[] primaryKey = (String[])Clasz.strings.newArray(columnNames.size());

			for(int i = 0; i < pkSequencesArray.length; ++i) {
				primaryKey[pkSequencesArray[i]] = ret[i];
			}

			return primaryKey;
		}
	}

	/**
	 * The lookup key is the sorted upper-cased column set. Null means no foreign key on exactly
	 * those columns; otherwise the box holds the referenced table and its columns.
	 */
	public Box<String, String[]> getForeignKey(String tableName, String... columnNames) throws SQLException {
		Map<StringArrayWrapper, Box<String, String[]>> value = (Map)this.cachedForeignKeys.get(tableName.toUpperCase());
		String[] columnNamesSorted = (String[])Clasz.strings.copyOfArray(columnNames);
		StringArrayUtils.toUpperCase(columnNamesSorted);
		Arrays.sort(columnNamesSorted);
		StringArrayWrapper key = new StringArrayWrapper(columnNamesSorted);
		if (value != null) {
			return (Box)value.get(key);
		} else {
			String originalTableName = (String)this.getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
			if (originalTableName == null) {
				throw new SQLException("Table " + tableName + " not found");
			} else {
				DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
				value = getForeignKeyInfo(connection == null ? (Map)this.tryExecute((con) -> {
					return readImportedKeysMetaData(con, originalTableName);
				}) : readImportedKeysMetaData(connection, originalTableName));
				this.cachedForeignKeys.putIfAbsent(tableName.toUpperCase(), value);
				return (Box)value.get(key);
			}
		}
	}

	/**
	 * Groups metadata rows by FK_NAME. Column pairs keep their row order, and the referenced table
	 * is taken from the first row of each key.
	 */
	private static Map<String, TripleBox<List<String>, String, List<String>>> readImportedKeysMetaData(ExtendedConnection connection, String originalTableName) throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		long nanos = ThreadUtils.checkInterrupted();
		Map<String, TripleBox<List<String>, String, List<String>>> fkTables = new HashMap(10);
		try (ResultSet rows = meta.getImportedKeys(connection.getCatalog(), connection.getSchema(), originalTableName)) {
			while(rows.next()) {
				nanos = ThreadUtils.checkInterrupted(nanos);
				String fkName = rows.getString("FK_NAME");
				String pkTableName = rows.getString("PKTABLE_NAME");
				TripleBox<List<String>, String, List<String>> triple = (TripleBox)fkTables.computeIfAbsent(fkName, (t) -> {
					return new TripleBox(new ArrayList(), pkTableName, new ArrayList());
				});
				((List)triple.getValue0()).add(rows.getString("FKCOLUMN_NAME"));
				((List)triple.getValue2()).add(rows.getString("PKCOLUMN_NAME"));
			}
		}

		return fkTables;
	}

	/**
	 * Re-keys the groups by their sorted upper-cased foreign-key columns; the referenced columns
	 * keep metadata row order.
	 */
	private static Map<StringArrayWrapper, Box<String, String[]>> getForeignKeyInfo(Map<String, TripleBox<List<String>, String, List<String>>> fkTables) {
		Map<StringArrayWrapper, Box<String, String[]>> map = new HashMap();
		for (TripleBox<List<String>, String, List<String>> triple : fkTables.values()) {
			String[] foreignKeyColumns = (String[])Clasz.strings.newArrayFrom((List)triple.getValue0());
			StringArrayUtils.toUpperCase(foreignKeyColumns);
			Arrays.sort(foreignKeyColumns);
			String table = (String)triple.getValue1();
			String[] primaryKeyColumns = (String[])Clasz.strings.newArrayFrom((List)triple.getValue2());
			StringArrayWrapper key = new StringArrayWrapper(foreignKeyColumns);
			map.put(key, new Box(table, primaryKeyColumns));
		}

		return map;
	}

	/**
	 * Case-insensitive: the lookup hashes with hash32IgnoreCase and compares with
	 * equalsIgnoreCase, as the set was built.
	 */
	public boolean tableExists(String tableName) throws SQLException {
		return this.getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
	}

	/**
	 * A result with one column labelled blob is rejected as invalid table metadata.
	 */
	public MemoryResultSetMetaData getTableMetaData(String tableName) throws SQLException {
		MemoryResultSetMetaData metaData = this.getPrivateMemoryResultSetMetaData(tableName);
		if (metaData.getColumnCount() == 1 && metaData.getColumnLabel(1).equalsIgnoreCase("blob")) {
			throw new SQLException("Invalid table metadata");
		} else {
			return metaData;
		}
	}

	/**
	 * WHERE 1=2 returns no rows, so only the column metadata is fetched. This thread's connection
	 * is reused when it holds one.
	 */
	public MemoryResultSetMetaData getPrivateMemoryResultSetMetaData(String tableName) throws SQLException {
		DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
		return connection != null ? (MemoryResultSetMetaData)connection.tryExecute("SELECT * FROM " + tableName + " WHERE 1=2", ExtendedPreparedStatement::getMetaData) : (MemoryResultSetMetaData)this.tryExecute("SELECT * FROM " + tableName + " WHERE 1=2", ExtendedPreparedStatement::getMetaData);
	}

	/**
	 * Cached by upper-cased table name; putIfAbsent keeps the first stored map if reads race.
	 */
	private Map<ArrayWrapper<String>, Box<String, Boolean>> getIndexInfo(String tableName) throws SQLException {
		Map<ArrayWrapper<String>, Box<String, Boolean>> indexInfo = (Map)this.cachedIndexInfo.get(tableName.toUpperCase());
		if (indexInfo != null) {
			return indexInfo;
		} else {
			String originalTableName = (String)this.getTableNamesSet().get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
			if (originalTableName == null) {
				throw new SQLException("Table " + tableName + " not found");
			} else {
				DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
				indexInfo = connection == null ? (Map)this.tryExecute((con) -> {
					return this.readIndexInfo(originalTableName, con);
				}) : this.readIndexInfo(originalTableName, connection);
				this.cachedIndexInfo.putIfAbsent(tableName.toUpperCase(), indexInfo);
				return indexInfo;
			}
		}
	}

	private Map<ArrayWrapper<String>, Box<String, Boolean>> readIndexInfo(String originalTableName, Connection connection) throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		Map<String, TreeSet<String>> columnsByIndex = new HashMap();
		Set<String> uniqueIndices = new HashSet();
		try (ResultSet rows = meta.getIndexInfo(connection.getCatalog(), connection.getSchema(), originalTableName, false, true)) {
			while(rows.next()) {
				this.readIndexMetaDataRow(rows, columnsByIndex, uniqueIndices);
			}
		}

		Map<ArrayWrapper<String>, Box<String, Boolean>> indexInfo = new HashMap();
		for (Map.Entry<String, TreeSet<String>> e : columnsByIndex.entrySet()) {
			TreeSet<String> columns = e.getValue();
			String indexName = e.getKey();
			Box<String, Boolean> box = new Box(indexName, uniqueIndices.contains(indexName));
			ArrayWrapper<String> key = new ArrayWrapper((String[])Clasz.strings.newArrayFrom(columns));

			try {
				CollectionUtils.extend(indexInfo, key, box);
			} catch (DuplicateException duplicate) {
				if (!this.isAutoGeneratedIndex(indexName)) {
					Box<String, Boolean> oldBox = (Box)duplicate.getExistingValue();
					if (this.isAutoGeneratedIndex(oldBox.getObject0())) {
						CollectionUtils.replace(indexInfo, key, box);
					} else {
						if (!oldBox.getObject1() && box.getObject1()) {
							CollectionUtils.replace(indexInfo, key, box);
						}

						log.error("Duplicate indices {} and {} for table {} on the same columns {}", indexName, oldBox.getObject0(), originalTableName, TextUtils.join(columns, ' '));
					}
				}
			}
		}

		return indexInfo;
	}

	protected boolean isAutoGeneratedIndex(String indexName) {
		return false;
	}

	/**
	 * Columns 4, 6 and 9 are NON_UNIQUE, INDEX_NAME and COLUMN_NAME of the JDBC getIndexInfo
	 * result. Rows without a column or index name, filtered column names and system indexes are
	 * skipped.
	 */
	private void readIndexMetaDataRow(ResultSet rows, Map<String, TreeSet<String>> columnsByIndex, Set<String> uniqueIndices) throws SQLException {
		String columnName = rows.getString(9);
		if (columnName == null) {
		} else if (columnName.indexOf(36) != -1) {
		} else {
			String indexName = rows.getString(6);
			if (indexName == null) {
			} else if (this.isSystemIndex(indexName)) {
			} else {
				TreeSet<String> columns = (TreeSet)columnsByIndex.get(indexName);
				if (columns == null) {
					columns = new TreeSet();
					CollectionUtils.extend(columnsByIndex, indexName, columns);
				}

				columns.add(columnName.toUpperCase());
				boolean unique;
				try {
					// NON_UNIQUE false means unique. For drivers whose getBoolean fails on this
					// column, the text "F" is taken as unique.
					unique = !rows.getBoolean(4);
				} catch (SQLException e) {
					unique = "F".equals(rows.getString(4));
				}

				if (unique) {
					uniqueIndices.add(indexName);
				}

			}
		}
	}

	protected boolean isSystemIndex(String indexName) {
		return false;
	}

	/**
	 * Read lazily and kept in a volatile field; racing first calls may both read, and the last one
	 * stored wins. This thread's connection is reused when it holds one.
	 */
	private ReadOnlyHashSet<String> getTableNamesSet() throws SQLException {
		ReadOnlyHashSet<String> tableNamesSet = this.cachedTableNamesSet;
		if (tableNamesSet != null) {
			return tableNamesSet;
		} else {
			DefaultExtendedConnection connection = (DefaultExtendedConnection)this.issuedConnection.get();
			String[] tableNames = connection == null ? (String[])this.tryExecute(SqlUtils::getTableNames) : SqlUtils.getTableNames(connection);
			tableNamesSet = new ReadOnlyHashSet(tableNames, TextUtils::hash32IgnoreCase);
			this.cachedTableNamesSet = tableNamesSet;
			return tableNamesSet;
		}
	}

	/**
	 * Drops the table name cache and the pooled prepared statements of every connection, then
	 * tells table modification times about the affected table.
	 */
	void afterTableAltered(String affectedTable) {
		this.cachedTableNamesSet = null;
		ObjectArrayUtils.forEach(this.connections, NativeConnection::clearPreparedStatementPool);
		if (this.tableModificationTimes != null) {
			this.tableModificationTimes.afterTableCreated(affectedTable);
		}

	}

	/**
	 * Drops all four metadata caches and resets table modification times; each cache is filled
	 * again on next use.
	 */
	public void clearMetaDataCache() {
		this.cachedTableNamesSet = null;
		this.cachedPrimaryKeys.clear();
		this.cachedIndexInfo.clear();
		this.cachedForeignKeys.clear();
		if (this.tableModificationTimes != null) {
			this.tableModificationTimes.reset();
		}

	}

	public void refreshTableModificationTimesNow() throws SQLException {
		if (this.tableModificationTimes == null) {
			throw new UnsupportedOperationException("tableModificationTimeProvider not set");
		} else {
			this.tableModificationTimes.invalidate();
			// acquiring a connection refreshes the invalidated modification times
			this.execute((connection) -> {
			});
		}
	}

	/**
	 * Throws an Error rather than SQLException, so use after close is not handled like a retryable
	 * database failure.
	 */
	protected void ensureOpen() {
		if (this.closedByStackTraceElements == null) {
		} else {
			throw new Error("dataSource is closed " + this + " by\n" + TextUtils.join(this.closedByStackTraceElements));
		}
	}

	/**
	 * Always throws; the declared return type lets callers write throw rethrow(...). The checks
	 * run in order: AbstractMethodError becomes feature-not-supported; recoverable throwables are
	 * wrapped; other Errors pass; interruption becomes Interruption (Thread.interrupted clears the
	 * flag); recoverable and login-cancel exceptions pass; fatal ones become Error; constraint
	 * violations get typed. An SQLException whose message already contains the detail passes, and
	 * anything else is wrapped with ":" and the detail, which may be null.
	 */
	protected SQLException rethrow(Throwable e, String detailedMessage) throws SQLException {
		if (e instanceof AbstractMethodError) {
			throw new SQLFeatureNotSupportedException(e.getMessage(), e);
		} else if (this.isRecoverableThrowable(e)) {
			throw new SQLRecoverableException(e);
		} else if (e instanceof Error) {
			throw (Error)e;
		} else if (Thread.interrupted()) {
			throw new Interruption();
		} else if (ExceptionUtils.isInterruption(ExceptionUtils.getDeepestCause(e))) {
			throw new Interruption();
		} else if (this.isInterruptedException((Exception)e)) {
			throw new Interruption();
		} else if (e instanceof SQLRecoverableException) {
			throw (SQLRecoverableException)e;
		} else if (e instanceof SQLLoginCanceledByUserException) {
			throw (SQLLoginCanceledByUserException)e;
		} else if (this.isFatalException((Exception)e)) {
			throw new Error("Fatal " + this.databaseTypeName + " exception " + e.getMessage(), e);
		} else if (e instanceof SQLException && this.isUniqueConstraintViolation((SQLException)e)) {
			throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(e) + ":" + detailedMessage, e);
		} else if (e instanceof SQLException && this.isForeignKeyConstraintViolation((SQLException)e)) {
			throw new SQLForeignKeyConstraintViolationException(ExceptionUtils.getMessage(e) + ":" + detailedMessage, e);
		} else if (e instanceof SQLException && detailedMessage != null && e.getMessage() != null && e.getMessage().contains(detailedMessage)) {
			throw (SQLException)e;
		} else {
			throw new SQLException(ExceptionUtils.getMessage(e) + ":" + detailedMessage, e);
		}
	}

	/**
	 * Dialect hooks below classify driver exceptions for rethrow and the login flow; subclasses
	 * override them to recognise their driver's error codes.
	 */
	protected boolean isRecoverableThrowable(Throwable e) {
		return e instanceof SQLRecoverableException;
	}

	protected boolean isFatalException(Exception e) {
		return false;
	}

	protected boolean isInterruptedException(Exception e) {
		return false;
	}

	protected boolean isUniqueConstraintViolation(SQLException e) {
		return e instanceof SQLUniqueConstraintViolationException;
	}

	protected boolean isForeignKeyConstraintViolation(SQLException e) {
		return e instanceof SQLForeignKeyConstraintViolationException;
	}

	protected boolean isUserPasswordException(SQLException e) {
		return false;
	}
}
