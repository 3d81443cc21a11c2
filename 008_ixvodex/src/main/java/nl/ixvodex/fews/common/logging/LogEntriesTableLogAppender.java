package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.impl.MutableLogEvent;

public class LogEntriesTableLogAppender extends AbstractAppender {
	private static final Logger log = LogManager.getLogger();

	private static final AtomicLong IDENTITY = new AtomicLong();

	private final BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter;

	private final Map<LogEntry.Key, TemporaryLogWriter> temporaryWriters = new ConcurrentHashMap<>();
	private volatile String defaultDecoratedTaskRunId;
	private volatile String manualDecoratedTaskRunId;
	private volatile String onlyLogMessageForDecoratedTaskRunId;
	private final LogEntriesTable logTable;
	private Level level = Level.INFO;
	private volatile boolean flushDisabled;
	private final AtomicBoolean terminated = new AtomicBoolean(false);
	private volatile boolean errorLogged;

	private final Thread flushThread;
	private final Semaphore sleepSemaphore;
	private final AutoLock explicitFlushLock;
	private final AtomicBoolean explicitFlushRequested;
	private final Semaphore explicitFlushCompletedSemaphore;
	private volatile boolean explicitFlushInProgress;

	public LogEntriesTableLogAppender(LogEntriesTable logTable,
	                                  String defaultDecoratedTaskRunId,
	                                  BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter)
	{
		// The counter gives each instance a distinct appender name.
		super("LogEntriesTableLogAppender@" + IDENTITY.getAndIncrement(), null, null);
		this.defaultDecoratedTaskRunId = null;
		this.manualDecoratedTaskRunId = null;
		this.onlyLogMessageForDecoratedTaskRunId = null;
		this.level = Level.INFO;
		this.flushDisabled = false;
		this.errorLogged = false;
		this.flushThread = new Thread(this::flushRunnable, "_log entries table flush");
		this.sleepSemaphore = new Semaphore(0);
		this.explicitFlushLock = new AutoLock();
		this.explicitFlushRequested = new AtomicBoolean();
		this.explicitFlushCompletedSemaphore = new Semaphore(0);
		this.explicitFlushInProgress = false;

		this.logTable = logTable;
		this.defaultDecoratedTaskRunId = defaultDecoratedTaskRunId;
		this.manualDecoratedTaskRunId = defaultDecoratedTaskRunId;
		this.log4jToLogEntryConverter = log4jToLogEntryConverter;

		// The flush thread starts in the constructor and runs one step below normal priority.
		flushThread.setPriority(Thread.NORM_PRIORITY - 1);
		flushThread.start();
	}

	private void flushRunnable() {
		assert this.logTable != null;
		try {
			// Periodically check if we should move temporary log files to the database
			while (!terminated.get()) {
				if (flushDisabled) {
					// While flushing is disabled, the thread only polls every 100 ms. A flush
					// request can cut this wait short.
					ThreadUtils.tryAcquire(sleepSemaphore, 100);
					continue;
				}

				// Read all log files and copy the data to the database
				boolean flushDone = false;
				final long currentTimeMillis = System.currentTimeMillis();
				// Read once per pass, so a request arriving during the pass is served by the next
				// full pass over all writers.
				boolean explicitFlush = explicitFlushRequested.getAndSet(false);
				try {
					for (TemporaryLogWriter writer : temporaryWriters.values()) {
						if (writer.isIfdRun()) {
							continue; // skip IFD runs
						}

						if (writer.count() == 0) {
							continue; // file still empty, nothing to do
						}

						// Without its own id or a default id there is no task run to store the
						// entries under.
						if (writer.getDecoratedTaskRunId() == null && defaultDecoratedTaskRunId == null) {
							continue; // no task run to store the log for
						}

						// move to database log after 4 seconds, 100 entries or 1 MB, or when a flush is requested
						if (currentTimeMillis - writer.getFirstEntryCreationTime() < 4000L
						    && writer.count() < 100L
						    && writer.getByteSize() < 1048576
						    && !explicitFlush)
						{
							continue;
						}

						flushDone = true;
						try (TemporaryLogReader entries = writer.getReaderAndStartNewOne(defaultDecoratedTaskRunId)) {
							logTable.addAll(entries);
						} catch (Exception e) {
							logFailureInOtherAppenders(ExceptionUtils.getMessage(e), e);
						}
					}
				} finally {
					// Releases only while a caller is still waiting in flush(). Otherwise a stray
					// permit would complete a later flush early.
					if (explicitFlush && explicitFlushInProgress) {
						explicitFlushCompletedSemaphore.release();
					}
				}

				// After a pass that moved data, the loop runs again without sleeping, so a backlog
				// drains quickly.
				if (!flushDone && !terminated.get()) {
					ThreadUtils.tryAcquire(sleepSemaphore, 100); // wait 100 ms
				}
			}
		} catch (Interruption | ThreadDeath e) {
			// Terminate silently when Interrupted
			log.debug("Flush thread interrupted");
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		} finally {
			log.debug("Flush thread stopped");
			// Unblocks a waiting flush() when the thread ends, so the caller does not wait out its
			// whole timeout.
			if (explicitFlushInProgress)
				explicitFlushCompletedSemaphore.release();
		}
	}

	/**
	 * When set logging to database will only be done when the decorated task run id of the log entry equals this value,
	 * otherwise no log message will go to the database log writer.
	 *
	 * @param onlyLogMessageForDecoratedTaskRunId DecoratedTaskRunId for wich only log should be saved. Null for all.
	 */
	public void setOnlyLogMessageForDecoratedTaskRunId(String onlyLogMessageForDecoratedTaskRunId) {
		this.onlyLogMessageForDecoratedTaskRunId = onlyLogMessageForDecoratedTaskRunId;
	}

	public void setDefaultDecoratedTaskRunId(String defaultDecoratedTaskRunId) {
		this.defaultDecoratedTaskRunId = defaultDecoratedTaskRunId;
	}

	public void setManualDecoratedTaskRunId(String manualDecoratedTaskRunId) {
		this.manualDecoratedTaskRunId = manualDecoratedTaskRunId;
	}

	private static void logFailureInOtherAppenders(String message, Throwable e) {
		org.apache.logging.log4j.Logger log = LogManager.getLogger();
		for (Appender appender : LogUtils.getAppenders().values()) {
			// Skips every appender of this type, so reporting a table failure does not feed back
			// into the table path.
			if (appender instanceof LogEntriesTableLogAppender)
				continue; // skip this one

			try {
				MutableLogEvent event = new MutableLogEvent(new StringBuilder(TextUtils.defaultIfNull(message, "no message")), null);
				event.setTimeMillis(System.currentTimeMillis());
				appender.append(event);
				if (e != null)
					e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				System.err.println(e1.getMessage());
			}

		}
	}

	@SuppressWarnings("unused")
	/**
	 * Move TemporaryLogStor to permanent storage.
	 *
	 * @param decoratedTaskRunId run key
	 */
	public void saveTemporary(String decoratedTaskRunId) {
		if (terminated.get()) throw new IllegalStateException("terminated");

		// Writers are looked up under the run id paired with -1.
		TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
		if (writer == null) return;

		try (TemporaryLogReader entries = writer.getReaderAndStartNewOne(decoratedTaskRunId)) {
			logTable.addAll(entries);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void deleteTemporary(String decoratedTaskRunId) {
		if (terminated.get()) throw new IllegalStateException("terminated");

		TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
		if (writer == null) return;

		writer.dispose();
	}

	/**
	 * Remove the temporary log writer, save its entries to the database and dispose the writer.
	 * Do not call when log entries can not be saved, because we are currently disconnecting from database,
	 * database is shutting down or may generate an exception for some other reason.
	 *
	 * @param decoratedTaskRunId run key
	 */
	public void flushAndDelete(String decoratedTaskRunId) {
		if (terminated.get()) throw new IllegalStateException("terminated");
		Arguments.require.notNull(decoratedTaskRunId);

		TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
		if (writer == null) return;

		if(writer.count() == 0) {
			writer.dispose();
			return;
		}

		try (TemporaryLogReader entries = writer.getReaderAndStartNewOne(decoratedTaskRunId)) {
			logTable.addAll(entries);
		} catch (Exception e) {
			logFailureInOtherAppenders(e.getMessage(), e);
		} finally {
			writer.dispose();
		}
	}

	/**
	 * Close the stream of the log writer but keep the writer and its file, logging this run is not finished.
	 *
	 * @param decoratedTaskRunId run key
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void closeAndKeepFile(String decoratedTaskRunId) {
		if (terminated.get()) throw new IllegalStateException("terminated");
		Arguments.require.notNull(decoratedTaskRunId);

		// Uses get, not remove, so the writer stays registered for later entries of this run.
		TemporaryLogWriter writer = temporaryWriters.get(new LogEntry.Key(decoratedTaskRunId, -1));
		if (writer == null) return;

		try {
			writer.closeStream();
		} catch (IOException e) {
			logFailureInOtherAppenders(e.getMessage(), e);
		}
	}

	public void setLevel(Level level) {
		// Log4j intLevel is smaller for more severe levels. Settings stricter than INFO, such as
		// WARN or ERROR, are raised to INFO, so INFO and more severe events always pass.
		if (level.intLevel() < Level.INFO.intLevel()) this.level = Level.INFO;
		else this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	public LogEntriesTable getLogTable() {
		return logTable;
	}

	/**
	 * Wait for queued logging to be flushed to database.
	 */
	public void flush() {
		flush(Long.MAX_VALUE);
	}

	/**
	 * Wait for queued logging to be flushed to database.
	 */
	public boolean flush(long timeoutMilliSeconds) {
		if (terminated.get()) throw new IllegalStateException("terminated");

		long t0 = System.currentTimeMillis();
		AutoLock lock;
		try (AutoLock autoLock = explicitFlushLock.tryLock(timeoutMilliSeconds)) {
			lock = autoLock;
			try {
				if (lock == null) return false;
				this.explicitFlushInProgress = true;
				this.explicitFlushRequested.set(true);
				sleepSemaphore.release(); // prevent sleep in flush thread
				while (true) {
					// Waits at most 1 s per round so that a dead flush thread is noticed within
					// about a second, even with a long timeout.
					boolean result = ThreadUtils.tryAcquire(explicitFlushCompletedSemaphore, Math.min(1000L, timeoutMilliSeconds));
					if (!flushThread.isAlive()) {
						log.error("Log entries flush thread died");
						return true; // do not wait, auto lock will be released
					}
					if (result) return true;
					if (flushDisabled) return false; // flush thread does not serve requests while disabled
					// With the Long.MAX_VALUE timeout from flush(), the elapsed time never exceeds
					// it, so this only returns when a finite timeout has passed.
					if (System.currentTimeMillis() - t0 > timeoutMilliSeconds) return false;
					/// wait until flush completed
				}
			} finally {
				// Cleared before draining the permit so the flush thread no longer releases for
				// this request. A permit released after the timeout is taken here, so it cannot
				// satisfy the next caller's flush.
				this.explicitFlushInProgress = false;
				// release permit, in case we timed out while requesting it should not finish the next flush
				explicitFlushCompletedSemaphore.tryAcquire();
			}
		}
	}

	@Override
	public void append(LogEvent event) {
		if (terminated.get())
			return; // don't write messages after termination

		// Drops events less severe than the configured level.
		if (event.getLevel().intLevel() > level.intLevel()) return;

		if (event.getLevel().intLevel() <= Level.ERROR.intLevel())
			errorLogged = true;

		LogEntry entry = createLogEntry(event);
		if (entry == null) return;

		if (onlyLogMessageForDecoratedTaskRunId != null &&
		    !TextUtils.equals(onlyLogMessageForDecoratedTaskRunId, entry.getDecoratedTaskRunId()))
			return;

		// Synch level 5 entries skip the temporary writer and go straight to the table. With
		// flushing disabled they are reported elsewhere and not stored.
		if (entry.getSynchLevel() == 5) {
			if (flushDisabled || logTable == null) {
				logFailureInOtherAppenders("Manual message can not be written when flush is disabled", null);
			} else {
				try {
					logTable.addAll(new LogEntry[]{entry});
				} catch (Exception e) {
					logFailureInOtherAppenders(e.getMessage(), e);
				}
			}
		} else {
			try {
				// One writer exists per task run key. The first entry for a key fixes the writer's
				// decorated task run id and temporary flag.
				TemporaryLogWriter writer = temporaryWriters.computeIfAbsent(
						entry.getTaskRunKey(),
						k -> new TemporaryLogWriter(entry.getDecoratedTaskRunId(), entry.isTemporary()));
				writer.write(entry);
			} catch (IOException e) {
				logFailureInOtherAppenders(e.getMessage(), e);
			}
		}
	}

	private LogEntry createLogEntry(LogEvent e) {
		LogEntry logEntry = LogEntry.getLogEntry(e);
		if (logEntry != null)
			return logEntry;
		if (log4jToLogEntryConverter == null)
			return null;

		LogEntry.Builder builder = new LogEntry.Builder();
		logEntry = log4jToLogEntryConverter.apply(e, builder);
		// A synch level 5 entry without a task run id is rebuilt from the same builder with the
		// manual id, so it can still be stored.
		if (logEntry != null &&
		    logEntry.getDecoratedTaskRunId() == null &&
		    logEntry.getSynchLevel() == 5)
		{
			builder.setDecoratedTaskRunId(manualDecoratedTaskRunId);
			return builder.build();
		}
		return logEntry;
	}

	public void setFlushDisabled(boolean flushDisabled) {
		this.flushDisabled = flushDisabled;
	}

	public void disposeLogWriters() {
		temporaryWriters.values().forEach(TemporaryLogWriter::dispose);
		temporaryWriters.clear();
	}

	public void clearErrorLogged() {
		this.errorLogged = false;
	}

	public void markErrorLogged() {
		this.errorLogged = true;
	}

	public boolean isErrorLogged() {
		return errorLogged;
	}

	@Override
	public void stop() {
		dispose();
		super.stop();
	}

	public void dispose() {
		// Uses a short 1 s wait while the data source reconnects, and 10 s otherwise.
		long timeout = logTable.getDataSource().isReconnecting() ? 1000 : 10000;
		// Flush runs before terminated is set, because flush() throws once terminated.
		if (!terminated.get()) flush(timeout);
		// getAndSet makes only the first caller dispose the writers and stop the thread. Later
		// calls, such as stop() after dispose(), return here.
		if (terminated.getAndSet(true)) return;

		ThreadUtils.stop(timeout, flushThread); // give the flush a last chance to do the logging on database
		disposeLogWriters();
	}
}
