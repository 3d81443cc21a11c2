/*
 * Log4j appender that stores log events in a LogEntriesTable. append drops events below the level
 * threshold and turns the rest into a LogEntry. Entries with synch level 5 go straight to the
 * table; all others are buffered in one TemporaryLogWriter per key. A background flush thread
 * polls every 100 ms and moves buffered entries into the table when a writer needs flushing or a
 * caller asked for it. flush(timeout) hands its request to that thread through an atomic flag and
 * two semaphores, then waits. dispose flushes, marks the appender terminated, stops the thread and
 * disposes the writers; after that, append and flush do nothing and the other public operations
 * throw.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.impl.MutableLogEvent;

public final class LogEntriesTableLogAppender extends AbstractAppender
{
    private static final Logger log = LogManager.getLogger();

    /**
     * One thread group, shared by the flush threads of every instance.
     */
    public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("#LogEntriesTableLogAppender");

    private static final AtomicLong IDENTITY = new AtomicLong();

    /**
     * Converts events that LogEntry.getLogEntry cannot map; when it is null, such events are
     * dropped.
     */
    private final BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter;

    /**
     * Concurrent map because append, the flush thread and the public save, delete and flush
     * methods all use it at the same time; those public methods look writers up with
     * Key(taskRunId, -1).
     */
    private final Map<LogEntry.Key, TemporaryLogWriter> temporaryWriters = new ConcurrentHashMap<>();
    /**
     * Passed to getReaderAndStartNewOne by the flush thread; while it is null, writers without
     * their own id are skipped.
     */
    private volatile String defaultDecoratedTaskRunId = null;
    /**
     * Filled into synch level 5 entries from the converter that carry no task run id.
     */
    private volatile String manualDecoratedTaskRunId = null;

    private final LogEntriesTable logTable;
    /**
     * Threshold for append: events whose intLevel is larger, meaning less severe, are ignored.
     */
    private Level level = Level.INFO;
    /**
     * While true, the flush thread only sleeps, manual messages are rejected and flush(timeout)
     * gives up with false.
     */
    private volatile boolean flushDisabled = false;
    private final AtomicBoolean terminated = new AtomicBoolean(false);
    /**
     * Set by append for any event at ERROR or more severe, and cleared only by clearErrorLogged.
     */
    private volatile boolean errorLogged = false;

    private final ExtendedThread flushThread = ThreadUtils.newThread(THREAD_GROUP, this::flushRunnable, "_log entries table flush");
    /**
     * A permit wakes the flush thread early from its 100 ms sleep; flush(timeout) releases one.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);

    /**
     * Lets only one explicit flush run at a time.
     */
    private final AutoLock explicitFlushLock = new AutoLock("explicitLogFlush");
    private final AtomicBoolean explicitFlushRequested = new AtomicBoolean();
    /**
     * Released by the flush thread after a requested pass, but only while a caller is waiting.
     */
    private final Semaphore explicitFlushCompletedSemaphore = new Semaphore(0);
    private volatile boolean explicitFlushInProgress = false;

    private final long autoCloseableHandle;
    /**
     * Registered with SystemUtils in the constructor and unregistered at the end of dispose.
     */
    private final AutoCloseable autoCloseable = this::dispose;

    public LogEntriesTableLogAppender(final LogEntriesTable logTable, final String defaultDecoratedTaskRunId, final BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter)
    {
        // Arguments are the filter, no layout, and ignoreExceptions set to true.
        super("LogEntriesTableLogAppender@" + IDENTITY.getAndIncrement(), UnitTestAppenderFilter.create(), null, true, Property.EMPTY_ARRAY);

        this.logTable = logTable;
        this.defaultDecoratedTaskRunId = defaultDecoratedTaskRunId;
        this.manualDecoratedTaskRunId = defaultDecoratedTaskRunId;
        this.log4jToLogEntryConverter = log4jToLogEntryConverter;

        // All fields are assigned before this call, so the new thread sees the table and
        // converter.
        flushThread.start();
        autoCloseableHandle = SystemUtils.onAutoCloseableOpen(autoCloseable);
    }

    private void flushRunnable()
    {
        assert logTable != null;

        try
        {
            for (; ; )
            {
                if (Thread.currentThread().isInterrupted()) return;
                if (terminated.get()) return;

                if (flushDisabled)
                {
                    ThreadUtils.tryAcquire(sleepSemaphore, Timeout.start(100));
                    continue;
                }

                boolean anyFlushed = false;
                // getAndSet clears the flag, so one request is served by one pass; a request that
                // arrives during a pass is served by the next one.
                final boolean flushRequested = explicitFlushRequested.getAndSet(false);
                try
                {
                    for (final TemporaryLogWriter writer : temporaryWriters.values())
                    {
                        // A writer is skipped when it belongs to an IFD run, is empty, has no task
                        // run id (own or default), or needs no flush and no flush was requested.
                        if (writer.isIfdRun()) continue;
                        if (writer.count() == 0) continue;
                        if (writer.getDecoratedTaskRunId() == null && defaultDecoratedTaskRunId == null) continue;
                        if (!writer.isFlushRequired() && !flushRequested) continue;

                        anyFlushed = true;
                        // The reader takes the entries written so far while the writer starts a
                        // new buffer, so append can keep writing during the insert.
                        try (TemporaryLogReader reader = writer.getReaderAndStartNewOne(defaultDecoratedTaskRunId))
                        {
                            logTable.addAll(reader);
                        }
                        catch (final Exception e)
                        {
                            ThreadUtils.checkInterrupted();
                            // Failures are reported through the other appenders only, because
                            // logging them here would feed back into this appender.
                            logFailureInOtherAppenders(ExceptionUtils.getMessage(e), e);
                        }
                    }
                }
                finally
                {
                    // Released only while a caller waits, so no permits pile up; the finally block
                    // wakes the caller even if the pass throws.
                    if (flushRequested && explicitFlushInProgress)
                        explicitFlushCompletedSemaphore.release();
                }
                // Sleeps only after an idle pass, so a backlog is drained without pauses.
                if (!anyFlushed && !terminated.get())
                    ThreadUtils.tryAcquire(sleepSemaphore, Timeout.start(100));
            }
        }
        catch (final Interruption | ThreadDeath e)
        {
            // Interruption and ThreadDeath are rethrown so ThreadUtils.stop can end the thread;
            // any other throwable is logged and also ends the loop.
            throw e;
        }
        catch (final Throwable e)
        {
            log.error(e);
        }
        finally
        {
            log.debug("Flush thread stopped");
            // Wakes a waiting flush caller so it does not wait out its whole timeout.
            if (explicitFlushInProgress)
                explicitFlushCompletedSemaphore.release();
        }
    }

    public void setDefaultDecoratedTaskRunId(final String defaultDecoratedTaskRunId)
    {
        this.defaultDecoratedTaskRunId = defaultDecoratedTaskRunId;
    }

    public void setManualDecoratedTaskRunId(final String manualDecoratedTaskRunId)
    {
        this.manualDecoratedTaskRunId = manualDecoratedTaskRunId;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void logFailureInOtherAppenders(final String message, final Throwable t)
    {
        final Collection<Appender> appenders = (Collection<Appender>) (Collection) LogUtils.getAppenders().values();
        for (final Appender appender : appenders)
            if (!(appender instanceof LogEntriesTableLogAppender))
            {
                try
                {
                    // Builds a minimal event with only the message (default "no message") and the
                    // current time; the stack trace is printed once for each other appender.
                    final MutableLogEvent event = new MutableLogEvent(new StringBuilder(TextUtils.defaultIfNull(message, "no message")), null);
                    event.setTimeMillis(System.currentTimeMillis());
                    appender.append(event);
                    if (t != null)
                        t.printStackTrace();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                    System.err.println(e.getMessage());
                }
            }
    }

    /**
     * Removes the writer for the id, writes all its entries to the table and disposes it even if
     * the insert fails; failures go to log.error.
     */
    public void saveTemporary(final String taskRunId)
    {
        if (terminated.get())
            throw new IllegalStateException("terminated");

        final TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(taskRunId, -1));
        if (writer == null) return;
        try (TemporaryLogReader reader = writer.getReaderAndStartNewOne(taskRunId))
        {
            logTable.addAll(reader);
        }
        catch (final Exception e)
        {
            log.error(e);
        }
        finally
        {
            writer.dispose();
        }
    }

    public void deleteTemporary(final TaskRunId id)
    {
        if (terminated.get())
            throw new IllegalStateException("terminated");

        // Discards the buffered entries for every decorated id without writing them to the table.
        id.forEachDecorated(s ->
        {
            final TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(s, -1));
            if (writer == null) return;
            writer.dispose();
        });
    }

    public void flushAndDelete(final String taskRunId)
    {
        if (terminated.get())
            throw new IllegalStateException("terminated");

        Arguments.require.notNull(taskRunId);
        final TemporaryLogWriter writer = temporaryWriters.remove(new LogEntry.Key(taskRunId, -1));
        if (writer == null) return;
        // An empty writer is disposed without a call to the table.
        if (writer.count() == 0)
        {
            writer.dispose();
            return;
        }
        try (TemporaryLogReader reader = writer.getReaderAndStartNewOne(taskRunId))
        {
            logTable.addAll(reader);
        }
        catch (final Exception e)
        {
            logFailureInOtherAppenders(e.getMessage(), e);
        }
        finally
        {
            writer.dispose();
        }
    }

    public void closeAndKeepFile(final String taskRunId)
    {
        if (terminated.get())
            throw new IllegalStateException("terminated");

        Arguments.require.notNull(taskRunId);
        // Unlike the methods above, this one leaves the writer in the map.
        final TemporaryLogWriter writer = temporaryWriters.get(new LogEntry.Key(taskRunId, -1));
        if (writer == null) return;
        writer.close();
    }

    public LogEntriesTable getLogTable()
    {
        return logTable;
    }

    public void flush()
    {
        flush(Timeout.INFINITE);
    }

    /**
     * Returns true when the appender is terminated, the pass completed, or the flush thread has
     * died. Returns false when the lock cannot be taken in time, flushing is disabled, or the
     * timeout expires.
     */
    public boolean flush(final Timeout timeout)
    {
        if (terminated.get()) return true;

        try (AutoLock lock = explicitFlushLock.tryLock(timeout))
        {
            try
            {
                if (lock == null)
                    return false;

                explicitFlushInProgress = true;
                explicitFlushRequested.set(true);
                sleepSemaphore.release();

                do
                {
                    // Waits in slices of at most one second, so that a dead thread or disabled
                    // flushing is noticed before the full timeout.
                    final boolean flushed = ThreadUtils.tryAcquire(explicitFlushCompletedSemaphore, timeout.limitMillis(1000));
                    if (!flushThread.isAlive())
                    {
                        log.error("Log entries flush thread died");
                        return true;
                    }
                    if (flushed)
                        return true;
                    // The flush thread serves no request while flushing is disabled.
                    if (flushDisabled)
                        return false;
                }
                while (!timeout.isExpired());

                return false;
            }
            finally
            {
                explicitFlushInProgress = false;
                // Takes back a permit the thread may have released after the wait ended, so the
                // next flush cannot return early on a stale permit.
                ObjectUtils.ignoreResult(explicitFlushCompletedSemaphore.tryAcquire());
            }
        }
    }

    @Override
    public void append(final LogEvent event)
    {
        if (terminated.get()) return;

        // In Log4j a smaller intLevel is more severe: with the default INFO (400), a DEBUG event
        // (500) is dropped and an ERROR event (200) is kept.
        if (event.getLevel().intLevel() > level.intLevel())
            return;

        if (event.getLevel().intLevel() <= Level.ERROR.intLevel())
            errorLogged = true;

        final LogEntry entry = createLogEntry(event);
        if (entry == null)
            return;

        // synch level 5: manual message, written directly to the table
        if (entry.getSynchLevel() == 5)
        {
            if (flushDisabled || logTable == null)
            {
                logFailureInOtherAppenders("Manual message can not be written when flush is disabled", null);
                return;
            }
            if (entry.getDecoratedTaskRunId() == null)
            {
                logFailureInOtherAppenders("Manual message can not be written when no session is set", null);
                return;
            }
            try
            {
                logTable.addAll(new LogEntry[]{entry});
            }
            catch (final Exception e)
            {
                logFailureInOtherAppenders(e.getMessage(), e);
            }
            return;
        }

        try
        {
            // The first entry for a key creates that key's writer, using the entry's task run id
            // and temporary flag.
            temporaryWriters
                .computeIfAbsent(entry.getTaskRunKey(), k -> new TemporaryLogWriter(entry.getDecoratedTaskRunId(), entry.isTemporary()))
                .write(entry);
        }
        catch (final IOException e)
        {
            logFailureInOtherAppenders(e.getMessage(), e);
        }
    }

    private LogEntry createLogEntry(final LogEvent event)
    {
        // Entries that LogEntry itself can extract from the event take priority over the
        // converter.
        final LogEntry logEntry = LogEntry.getLogEntry(event);
        if (logEntry != null)
            return logEntry;

        if (log4jToLogEntryConverter == null)
            return null;
        final LogEntry.Builder builder = new LogEntry.Builder();
        final LogEntry log4jEntry = log4jToLogEntryConverter.apply(event, builder);
        if (log4jEntry == null)
            return null;

        // A level 5 entry without an id is rebuilt from the same builder with the manual id, so
        // append can write it directly.
        if (log4jEntry.getDecoratedTaskRunId() == null && log4jEntry.getSynchLevel() == 5)
        {
            builder.setDecoratedTaskRunId(manualDecoratedTaskRunId);
            return builder.build();
        }

        return log4jEntry;
    }

    public void setFlushDisabled(final boolean flushDisabled)
    {
        this.flushDisabled = flushDisabled;
    }

    public void disposeLogWriters()
    {
        temporaryWriters.values().forEach(TemporaryLogWriter::dispose);
        temporaryWriters.clear();
    }

    public void clearErrorLogged()
    {
        errorLogged = false;
    }

    public void markErrorLogged()
    {
        errorLogged = true;
    }

    public boolean isErrorLogged()
    {
        return errorLogged;
    }

    @Override
    public void stop()
    {
        // dispose runs before super.stop, so buffered entries are flushed while the appender is
        // still started.
        dispose();
        super.stop();
    }

    public void dispose()
    {
        final Timeout timeout = getTimeout();

        // Flushes before terminated is set, because flush returns at once once the appender is
        // terminated.
        if (!terminated.get())
            flush(timeout);

        // getAndSet makes sure only the first caller runs the teardown.
        if (terminated.getAndSet(true))
            return;

        // The thread is stopped first, so it does not use writers that are being disposed.
        ThreadUtils.stop(timeout, new Thread[]{flushThread});
        // The thread is already stopped here, so writers are not disposed while a pass is reading
        // them.
        disposeLogWriters();

        SystemUtils.onAutoCloseableClose(autoCloseableHandle, autoCloseable);
    }

    private Timeout getTimeout()
    {
        // Wait limits are 60 s under unit tests, 1 s while the data source is reconnecting, and 10
        // s otherwise.
        if (SystemUtils.isUnitTestRunning())
            return Timeout.start(60000);
        else if (logTable.getDataSource().isReconnecting())
            return Timeout.start(1000);
        else
            return Timeout.start(10000);
    }

    public boolean isTerminated()
    {
        return terminated.get();
    }

    @Override
    public String toString()
    {
        final Filter filter = getFilter();
        if (filter != null)
            return filter.toString();

        return super.toString();
    }
}
