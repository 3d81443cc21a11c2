/*
 * Log4j appender that turns logging events into LogEntry records and writes them in batches to a
 * shared LogEntriesTable from a background thread. append adds each entry to whichever of two
 * lists BUFFER currently points at. The flush thread wakes after waiting up to 5000 ms on SYNCH,
 * or when flush() notifies it, swaps its own list into BUFFER and writes the list it took out.
 * SYNCH is the monitor both sides wait and notify on. setLogTable must run before the thread
 * starts, and dispose flushes, stops and joins the thread before closing the table.
 */
package nl.ixvodex.fews.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.tables.LogEntriesTable;
import nl.ixvodex.fews.util.tables.LogEntry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class LogEntriesTableLogAppender extends AppenderSkeleton {
    private static final Logger log = Logger.getLogger(LogEntriesTableLogAppender.class);
    /**
     * Static and shared by every appender instance; flush returns at once while it is still null.
     */
    private static LogEntriesTable logTable = null;

    private Level level = Level.INFO;
    /**
     * The two lists trade places on every pass: append fills the one BUFFER points at while the
     * flush thread holds the other. Example: append fills FIRST while the thread holds SECOND;
     * after the swap append fills SECOND and the thread writes and clears FIRST, then holds FIRST
     * for its next swap.
     */
    private static final List<LogEntry> FIRST_BUFFER = new ArrayList<LogEntry>(10);
    private static final List<LogEntry> SECOND_BUFFER = new ArrayList<LogEntry>(10);
    private static final AtomicReference<List<LogEntry>> BUFFER = new AtomicReference(FIRST_BUFFER);

    private static final Object SYNCH = new Object();
    private static volatile boolean flushDisabled = false;
    private static volatile boolean terminated = false;
    private static volatile boolean ldsFree = false;
    private static volatile boolean oc = false;
    /**
     * Stays Long.MIN_VALUE until the first flush request or write.
     */
    private static volatile long lastLocalModificationTime = Long.MIN_VALUE;
    public static final Thread FLUSH_THREAD =
            new Thread(LogEntriesTableLogAppender::flushRunnable, "_log entries table flush");

    private static void flushRunnable() {
        // setLogTable assigns the table before it starts this thread.
        assert (logTable != null);
        List<LogEntry> localBuffer = SECOND_BUFFER;
        try {
            // One connection serves this thread for its whole life and is released by the outer
            // finally.
            logTable.allocateConnectionToCurrentThread();
        } catch (Interruption e) {
            assert terminated;
            return;
        }
        try {
            // noinspection InfiniteLoopStatement
            synchronized (SYNCH) {
                // The thread holds SYNCH except while waiting, so a flush caller can only notify
                // it during that wait.
                while (true) {
                    try {
                        ThreadUtils.wait(SYNCH, 5000);
                    } catch (Interruption e) {
                        assert terminated;
                        return;
                    }
                    if (flushDisabled) {
                        // Nothing is written while disabled, but this still wakes a caller already
                        // blocked in flush(true).
                        SYNCH.notify();
                        continue;
                    }
                    try {
                        // Hands the drained list to appenders and takes the filled one.
                        localBuffer = BUFFER.getAndSet(localBuffer);
                        // An append may still hold this list from a BUFFER.get() made before the
                        // swap; the lock makes that add land before the write or after the clear,
                        // so it waits for the next pass.
                        synchronized (localBuffer) {
                            addEvents(localBuffer);
                            localBuffer.clear();
                        }
                    } finally {
                        // In a finally so a blocking flush caller wakes even if the write throws.
                        SYNCH.notify();
                    }
                }
            }
        } finally {
            logTable.deallocateConnectionFromCurrentThread();
        }
    }

    private static void addEvents(final List<LogEntry> list) {
        assert !flushDisabled;
        assert !terminated;
        // An empty pass makes no table call and leaves lastLocalModificationTime as it was.
        if (list.isEmpty()) return;
        final LogEntry[] logEntries = list.toArray(new LogEntry[list.size()]);
        try {
            logTable.addAll(logEntries);
        } catch (Exception e) {
            //noinspection NonJREEmulationClassesInClientCode
            System.err.println("Could not insert log entry into database log table: " + logEntries[0]);
            e.printStackTrace(System.out);
        }
        lastLocalModificationTime = System.currentTimeMillis();
    }

    public void setLevel(Level level) {
        // Levels below INFO become INFO; for example DEBUG is stored as INFO.
        if (level.toInt() < Level.INFO.toInt())
            this.level = Level.INFO;
        else
            this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }


    public static void setLogTable(LogEntriesTable logTable) {
        LogEntriesTableLogAppender.logTable = logTable;
        // The thread is started once; later calls only replace the table.
        if (FLUSH_THREAD.isAlive()) return;
        FLUSH_THREAD.setPriority(Thread.NORM_PRIORITY - 1);
        FLUSH_THREAD.start();
    }

    public static LogEntriesTable getLogTable() {
        return logTable;
    }

    public static long getLastLocalModificationTime() {
        return lastLocalModificationTime;
    }

    public static void flush() {
        flush(true);
    }

    /**
     * The class lock lets only one caller at a time wait on SYNCH. Its notify wakes the flush
     * thread, and the thread's notify after writing then wakes this caller.
     */
    public static synchronized void flush(boolean blocking) {
        if (terminated) return;
        if (logTable == null) return;
        if (flushDisabled) return;
        lastLocalModificationTime = System.currentTimeMillis();
        // notify flush thread
        synchronized (SYNCH) {
            SYNCH.notify();
            if (!blocking) return;
            // wait while flush thread propagate messages to database
            try {
                // Waits until the flush thread notifies after its pass.
                ThreadUtils.wait(SYNCH, Long.MAX_VALUE);
            } catch (Interruption e) {
                // Restores the interrupt flag that the Interruption consumed.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected void append(LoggingEvent loggingEvent) {
        if (terminated) return;
        if (!loggingEvent.getLevel().isGreaterOrEqual(level))
            return;
        boolean errorOrFatal = loggingEvent.getLevel().isGreaterOrEqual(Level.ERROR);
        boolean warn = loggingEvent.getLevel() == Level.WARN;
        if (errorOrFatal || warn) {
            // Warnings and errors mark the current task run; an IllegalStateException from that
            // run is ignored.
            TaskRunDescriptor descriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
            if (descriptor != null && descriptor != TaskRunDescriptor.NONE)
                try {
                    if (errorOrFatal)
                        descriptor.getRunTime().markErrorLogged();
                    else
                        descriptor.getRunTime().markWarningLogged();
                } catch (IllegalStateException e) {
                    // ignore
                }
        }
        final LogEntry logEntry = createLogEntry(loggingEvent);
        // createLogEntry returns null for filtered events, which are not buffered.
        if (logEntry == null) return;
        // two buffers are swapped by the flush thread
        final List<LogEntry> localBuffer = BUFFER.get();
        synchronized (localBuffer) {
            localBuffer.add(logEntry);
        }
        // While disabled, entries pile up until flushing is enabled again or clearBuffer empties
        // them.
        if (flushDisabled) return;
        // propagate run status entries immediately to database
        if (logEntry.getType() == 5) {
            flush(true);
            return;
        }
        // wait for more entries before flushing
        if (localBuffer.size() < 100) return;
        // block when the buffer grows too large
        final boolean blocking = localBuffer.size() >= 1000;
        // Fewer than 100 entries wait for the timer. From 100 on, flush does not block, and from
        // 1000 on it blocks, e.g. 150 entries give a non-blocking flush. The size is read outside
        // the lock, so it is approximate.
        flush(blocking);
    }

    private static LogEntry createLogEntry(final LoggingEvent loggingEvent) {
        // messages that already are log entries are used as is
        final Object message = loggingEvent.getMessage();
        // Only an exact LogEntry is passed through, not a subclass.
        if (message != null && message.getClass() == LogEntry.class)
            return (LogEntry) message;
        String taskRunId = FewsInstance.getCurrentThreadInfo().getRunningTaskRunId();
        // skip entries outside task runs when the LDS is free
        if (ldsFree && taskRunId == null)
            return null;
        // Events outside any task run fall back to the root task run id.
        if (taskRunId == null)
            taskRunId = FewsInstance.getRootTaskRunId();

        String moduleInstanceId = FewsInstance.getCurrentThreadInfo().getRunningModuleInstanceId();
        if (moduleInstanceId == null)
            moduleInstanceId = "none";

        // determine event code
        final String eventCode = EventCodeHelper.getEventCodeForDatabase(loggingEvent);
        // Events with no database event code are dropped.
        if (eventCode == null) return null;
        // determine log type
        final int logType = getLogType(eventCode);

        boolean temporary = false;
        TaskRunDescriptor taskRun = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
        if (taskRun != null && taskRun.getSystemActivityDescriptor().isTemporary())
            temporary = true;

        // With both ldsFree and oc set, only type 5 entries or those of temporary task runs are
        // kept.
        if (ldsFree && oc && logType != 5 && !temporary)
            return null;

        String msg = EventCodeHelper.getMessage(loggingEvent.getRenderedMessage());

        final ThrowableInformation information = loggingEvent.getThrowableInformation();
        if (information != null) {
            // The throwable's message is merged with the rendered message.
            msg = ExceptionUtils.getMessage(information.getThrowable(), msg);
        }

        return new LogEntry.Builder().setTaskRunId(taskRunId).setTemporary(temporary)
                .setEnsemblePartition(FssEnsembleRun.getPartition())
                .setEnsemblePartitionCount(FssEnsembleRun.getPartitionCount())
                .setModuleInstanceId(moduleInstanceId)
                .setEventCode(eventCode).setMessage(msg).setType(logType)
                .setLevel(loggingEvent.getLevel().toInt())
                .setCreationTime(loggingEvent.timeStamp).build();
    }

    /**
     * Returns 5 for codes containing "Manual." or equal to "DataStore.NewCurrentRun", e.g.
     * "Import.Manual.Start" gives 5; null and any other code give 1.
     */
    public static int getLogType(String eventCode) {
        if (eventCode == null) return 1;
        if (eventCode.contains("Manual."))
            return 5;
        if (eventCode.equals("DataStore.NewCurrentRun"))
            return 5;
        return 1;
    }

    public static boolean isFlushDisabled() {
        return flushDisabled;
    }

    public static void setFlushDisabled(boolean flushDisabled) {
        LogEntriesTableLogAppender.flushDisabled = flushDisabled;
    }

    public static void clearBuffer() {
        // Clears only the list appenders currently fill; the thread's list is already cleared
        // after each write.
        List<LogEntry> localBuffer = BUFFER.get();
        synchronized (localBuffer) {
            localBuffer.clear();
        }
    }

    public static boolean isLdsFree() {
        return ldsFree;
    }

    public static void setLdsFree(boolean ldsFree) {
        LogEntriesTableLogAppender.ldsFree = ldsFree;
    }

    public static boolean isOc() {
        return oc;
    }

    public static void setOc(boolean oc) {
        LogEntriesTableLogAppender.oc = oc;
    }

    public static void dispose() {
        // Must run before terminated is set, because flush returns at once once terminated is
        // true.
        flush();
        terminated = true;
        // The interrupt makes the thread's wait throw Interruption so it returns and releases its
        // connection; join waits for that.
        FLUSH_THREAD.interrupt();
        try {
            ThreadUtils.join(FLUSH_THREAD);
        } catch (Interruption ignore) {
        }
        // With no table the thread was never started, so there is nothing to close.
        if (logTable == null) return;
        log.info("Pending log messages flushed to database");
        logTable.close();
    }
}
