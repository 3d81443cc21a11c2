/*
 * Routes log4j events into a database log table. An event at or above this appender's level, never
 * lower than INFO, becomes a LogEntry. Entries with synch level 5 are inserted at once, and all
 * others are buffered in per-task-run temporary writers held in one static map that every instance
 * shares. setLogTable starts a background thread that writes a writer's entries once it holds 100
 * of them or its first entry is 4 seconds old; static methods can flush, save, delete or close a
 * run's buffer directly. setLogTable must come before those methods, and dispose must run before
 * another table is set.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public class LogEntriesTableLogAppender extends AppenderSkeleton {
    private static final Logger log = Logger.getLogger(LogEntriesTableLogAppender.class);
    /**
     * While this converter is null, only events whose message already is a LogEntry are stored.
     */
    private static BiFunction<LoggingEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter = null;
    /**
     * Run-level operations look writers up with a key built from the decorated run id and -1.
     */
    private static final Map<LogEntry.Key, TemporaryLogWriter> temporaryWriters = new ConcurrentHashMap<>();
    /**
     * Passed to the writers on every automatic flush; a writer with no run id of its own is
     * skipped while this is also null.
     */
    private static volatile String defaultDecoratedTaskRunId = null;
    /**
     * Given to synch-level-5 entries that the converter produced without a decorated run id.
     */
    private static volatile String manualDecoratedTaskRunId = null;
    private static LogEntriesTable logTable = null;
    private Level level = Level.INFO;
    /**
     * While true, the flush thread only sleeps in 100 ms steps and synch-level-5 messages are
     * rejected.
     */
    private static volatile boolean flushDisabled = false;
    private static volatile boolean terminated = false;
    /**
     * Set by any event at ERROR or above that passes the level filter; only clearErrorLogged
     * resets it.
     */
    private static volatile boolean errorLogged = false;
    private static Thread flushThread = null;

    /**
     * Body of the flush thread; it loops until an Interruption escapes, which ends the thread
     * quietly.
     */
    private static void flushRunnable() {
        assert logTable != null;

        try {
            // A failed key and index check is only logged; the flush loop still starts.
            logTable.checkKeysAndIndices();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }

        try {
            while (true) {
                if (flushDisabled) {
                    ThreadUtils.sleep(100);
                } else {
                    long now = System.currentTimeMillis();
                    boolean flushSomething = false;

                    for (TemporaryLogWriter temporaryWriter : temporaryWriters.values()) {
                        // Skipped are IFD runs, empty writers and writers that have no run id when
                        // no default id is set either.
                        if (temporaryWriter.isIfdRun() ||
                            temporaryWriter.count() == 0 ||
                            (temporaryWriter.getDecoratedTaskRunId()==null && defaultDecoratedTaskRunId == null))
                            continue;

                        // For example, a writer with 3 entries whose first was created at 10000 ms
                        // is written once now reaches 14000, and a writer reaching 100 entries is
                        // written at once.
                        if (now - temporaryWriter.getFirstEntryCreationTime() >= 4000 || temporaryWriter.count() >= 100) {
                            flushSomething = true;

                            try {
                                // addAll gets the buffered entries through this supplier, which
                                // also starts a new buffer in the same writer, so the writer stays
                                // registered for later appends.
                                logTable.addAll(() -> temporaryWriter.getReaderAndStartNewOne(defaultDecoratedTaskRunId));
                            } catch (Exception e) {
                                // The error goes to the other root appenders, so it is not fed
                                // back into this appender.
                                logFailureInOtherAppenders(e.getMessage(), e);
                            }
                        }
                    }

                    // The thread sleeps only when nothing was written, so a backlog is drained
                    // without pauses.
                    if (!flushSomething)
                        ThreadUtils.sleep(100);
                }
            }
        } catch (Interruption e) {
            // just leave the thread
        }
    }

    public static void setDefaultDecoratedTaskRunId(String defaultDecoratedTaskRunId) {
        LogEntriesTableLogAppender.defaultDecoratedTaskRunId = defaultDecoratedTaskRunId;
    }

    public static void setManualDecoratedTaskRunId(String manualDecoratedTaskRunId) {
        LogEntriesTableLogAppender.manualDecoratedTaskRunId = manualDecoratedTaskRunId;
    }

    /**
     * Sends an ERROR event on this class's logger to every root appender that is not one of these
     * appenders; logException may be null.
     */
    private static void logFailureInOtherAppenders(String message, Throwable logException) {
        Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            if (appender instanceof LogEntriesTableLogAppender)
                continue;
            appender.doAppend(new LoggingEvent("org.apache.log4j.Category", log, System.currentTimeMillis(), Level.ERROR, message, logException));
        }
    }

    public static boolean isFlushThread() {
        return Thread.currentThread() == flushThread;
    }

    /**
     * Causes entries for the given decorated taskRunId to be written to the database.
     * After this call, any entries with the given ID that are appended to this appender
     * will go to a new temporary writer.
     */
    public static void saveTemporary(String decoratedTaskRunId) {
        // Removing the writer first means that new appends for this run create a fresh writer
        // instead of joining the one being saved.
        TemporaryLogWriter temporaryWriter = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
        if (temporaryWriter == null)
            return;
        try {
            try (AutoLock l = logTable.lock()) {
                logTable.addAll(() -> temporaryWriter.getReaderAndStartNewOne(decoratedTaskRunId));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        // The writer is disposed whether or not the write succeeded.
        temporaryWriter.dispose();
    }

    /**
     * Causes temporary entries for the given decorated taskRunId to be deleted.
     * After this method completes, this appender behaves as if no messages for this taskRunId had ever been
     * written to it.
     */
    public static void deleteTemporary(String decoratedTaskRunId) {
        TemporaryLogWriter temporaryWriter = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
        if (temporaryWriter == null)
            return;
        temporaryWriter.dispose();
    }

    /**
     * Causes entries for the given decorated taskRunId to be immediately written to the database.
     * After this call, any entries with the given ID that are appended to this appender
     * will be written to a new temporary entry file.
     */
    public static void flushAndDelete(String decoratedTaskRunId) {
        Arguments.require.notNull(decoratedTaskRunId);
        TemporaryLogWriter temporaryWriter = temporaryWriters.remove(new LogEntry.Key(decoratedTaskRunId, -1));
        if (temporaryWriter == null)
            return;
        // An empty writer is disposed without touching the table.
        if (temporaryWriter.count() == 0) {
            temporaryWriter.dispose();
            return;
        }

        try {
            try (AutoLock l = logTable.lock()) {
                logTable.addAll(() -> temporaryWriter.getReaderAndStartNewOne(decoratedTaskRunId));
                // Disposal happens only after addAll has returned, still under the table lock.
                temporaryWriter.dispose();
            }
        } catch (Exception e) {
            logFailureInOtherAppenders(e.getMessage(), e);
        }
    }

    /**
     * Closes the stream of the temporary log file for the given decorated taskRunId,
     * keeping the writer registered.
     */
    public static void closeAndKeepFile(String decoratedTaskRunId) {
        Arguments.require.notNull(decoratedTaskRunId);
        // get instead of remove keeps the writer registered, so later appends for this run still
        // go to it.
        TemporaryLogWriter temporaryWriter = temporaryWriters.get(new LogEntry.Key(decoratedTaskRunId, -1));
        if (temporaryWriter == null)
            return;

        try {
            temporaryWriter.closeStream();
        } catch (IOException e) {
            logFailureInOtherAppenders(e.getMessage(), e);
        }
    }

    public void setLevel(Level level) {
        // Levels below INFO are raised to INFO: DEBUG becomes INFO, while WARN stays WARN.
        if (level.toInt() < Level.INFO.toInt())
            this.level = Level.INFO;
        else
            this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static void setLog4jToLogEntryConverter(BiFunction<LoggingEvent, LogEntry.Builder, LogEntry, Error> log4jToLogEntryConverter) {
        LogEntriesTableLogAppender.log4jToLogEntryConverter = log4jToLogEntryConverter;
    }

    public static void setLogTable(LogEntriesTable logTable) {
        // Only one table at a time; dispose sets it back to null.
        if (LogEntriesTableLogAppender.logTable != null)
            throw new IllegalStateException("Log table already set, first call dispose");

        LogEntriesTableLogAppender.logTable = logTable;
        // Reset so that append accepts events again after an earlier dispose.
        terminated = false;

        flushThread = new Thread(LogEntriesTableLogAppender::flushRunnable, "_log entries table flush");
        // The flush thread runs one step below normal priority.
        flushThread.setPriority(Thread.NORM_PRIORITY - 1);
        flushThread.start();
    }

    public static LogEntriesTable getLogTable() {
        return logTable;
    }

    public static void flush() {
        // Uses the same skip rules as the flush thread but ignores the count and age thresholds,
        // and holds the table lock for the whole pass; logTable must already be set.
        try (AutoLock l = logTable.lock()) {
            for (TemporaryLogWriter temporaryWriter : temporaryWriters.values()) {
                if (temporaryWriter.isIfdRun() || temporaryWriter.getDecoratedTaskRunId()==null && defaultDecoratedTaskRunId == null
                    || temporaryWriter.count() == 0)
                    continue;

                try {
                    logTable.addAll(() -> temporaryWriter.getReaderAndStartNewOne(defaultDecoratedTaskRunId));
                } catch (Exception e) {
                    logFailureInOtherAppenders(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    protected void append(LoggingEvent event) {
        // After dispose every event is dropped, before any level check or conversion.
        if (terminated)
            return;

        if (!event.getLevel().isGreaterOrEqual(level))
            return;

        // The error flag is set even when conversion then yields no entry.
        if (event.getLevel().isGreaterOrEqual(Level.ERROR))
            errorLogged = true;

        LogEntry logEntry = createLogEntry(event);
        if (logEntry == null)
            return;

        // Synch-level-5 entries bypass the buffers and are inserted one at a time, which needs a
        // table and flushing enabled.
        if (logEntry.getSynchLevel() == 5) {
            if (flushDisabled || logTable == null) {
                logFailureInOtherAppenders("Manual message can not be written when flush is disabled", null);
            } else {
                try {
                    logTable.addAll(new LogEntry[]{logEntry});
                } catch (Exception e) {
                    logFailureInOtherAppenders(e.getMessage(), e);
                }
            }
        } else {
            try {
                // computeIfAbsent creates one writer per task-run key, taking the run id and
                // temporary flag from the first entry; later entries with the same key reuse it.
                temporaryWriters.computeIfAbsent(logEntry.getTaskRunKey(), k -> new TemporaryLogWriter(logEntry.getDecoratedTaskRunId(), logEntry.isTemporary())).write(logEntry);
            } catch (IOException e) {
                logFailureInOtherAppenders(e.getMessage(), e);
            }
        }
    }

    private static LogEntry createLogEntry(LoggingEvent event)
    {
        Object message = event.getMessage();
        // An exact class match is required; a subclass of LogEntry goes through the converter.
        if (message != null && message.getClass() == LogEntry.class)
            return (LogEntry) message;

        if (log4jToLogEntryConverter == null)
            return null;
        LogEntry.Builder builder = new LogEntry.Builder();
        LogEntry logEntry = log4jToLogEntryConverter.apply(event, builder);
        // A synch-level-5 entry without a run id is rebuilt from the builder the converter filled,
        // with the manual run id added.
        if (logEntry != null && logEntry.getDecoratedTaskRunId() == null && logEntry.getSynchLevel() == 5)
        {
            builder.setDecoratedTaskRunId(manualDecoratedTaskRunId);
            return builder.build();
        }
        return logEntry;
    }

    /**
     * Nothing is released here; buffered entries stay until dispose or disposeLogWriters.
     */
    public void close() {
    }

    public static void setFlushDisabled(boolean flushDisabled) {
        LogEntriesTableLogAppender.flushDisabled = flushDisabled;
    }

    public static void disposeLogWriters() {
        // Each writer is disposed without writing its entries to the table, then the map is
        // emptied.
        temporaryWriters.values().forEach(TemporaryLogWriter::dispose);
        temporaryWriters.clear();
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }

    public static void clearErrorLogged() {
        errorLogged = false;
    }

    public static boolean isErrorLogged() {
        return errorLogged;
    }

    public static void dispose() {
        // terminated first makes append() drop every event. Then the thread is stopped, which
        // waits up to 1000 ms, the writers are disposed and the table is cleared.
        terminated = true;
        ThreadUtils.stop(1000, flushThread);
        disposeLogWriters();
        logTable = null;
    }
}
