/*
 * A log4j appender that queues events in one static buffer shared by all instances and lets a
 * single background thread write them in batches through the LogEntriesTable given to setLogTable.
 * append keeps events at or above its level that are ERROR or worse or carry an event code, and
 * tags each one with the logging thread's task run and module instance. Once more than 100 events
 * are buffered, append wakes the thread. The thread swaps the filled list for an empty one, writes
 * it, and interrupts any thread waiting in flush. dispose sets terminated and waits for the
 * thread's final write.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.EventCodeHelper;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

@SuppressWarnings({"unchecked"})
public class LogEntriesTableLogAppender extends AppenderSkeleton
{
    private static final Logger log = Logger.getLogger(LogEntriesTableLogAppender.class);

    private static LogEntriesTable logTable = null;

    private Level level = Level.INFO;

    // The flush thread swaps the list out atomically. Producers lock the list they obtained, and
    // the flush thread holds the same lock while writing and clearing, so an add never runs
    // concurrently with that write.
    private static AtomicReference<List<LoggingEvent>> buffer = new AtomicReference<List<LoggingEvent>>(new ArrayList<LoggingEvent>(10));

    private static volatile Thread flushWaitingThread = null;

    private static volatile boolean flushDisabled = false;
    private static volatile boolean terminated = false;

    private static final Thread FLUSH_THREAD = new Thread("log entries table flush")
    {
        public void run()
        {
            List<LoggingEvent> localBuffer = new ArrayList<LoggingEvent>(10);
            do
            {
                // Without a table, with flushing disabled, or with fewer than 100 buffered events,
                // the thread waits up to a second; an interrupt from append, flush or dispose cuts
                // the wait short.
                if (buffer.get().size() < 100 || logTable == null || flushDisabled)
                    try
                    {
                        sleep(1000);
                    }
                    catch (InterruptedException e)
                    {//ignore
                    }
                // After termination, the loop makes one last write unless no table was ever set or
                // flushing is disabled.
                if ((logTable == null || flushDisabled) && terminated)
                    return;
                if (logTable == null || flushDisabled)
                    continue;

                // The empty list from the previous round becomes the live buffer, and the filled
                // one is written outside the swap.
                localBuffer = buffer.getAndSet(localBuffer);
                synchronized (localBuffer)
                {
                    addEvents(localBuffer);
                    localBuffer.clear();
                }

                // Copied to a local first because flush resets the field to null when it stops
                // waiting.
                Thread flushWaitingThread = LogEntriesTableLogAppender.flushWaitingThread;
                if (flushWaitingThread != null)
                    flushWaitingThread.interrupt();

                if (terminated)
                    break;

            }
            while (true);
        }
    };

    // The thread starts when the class is loaded, before any table is set, and idles until
    // setLogTable provides one.
    static
    {
        FLUSH_THREAD.setPriority(Thread.MIN_PRIORITY + 3);
        FLUSH_THREAD.start();
    }

    private static void addEvents(final List<LoggingEvent> loggingEvents)
    {
        if (loggingEvents.isEmpty()) return;
        LoggingEvent[] loggingEventsArray = loggingEvents.toArray(new LoggingEvent[loggingEvents.size()]);

        try
        {
            logTable.addLogEvents(loggingEventsArray);
        }
        catch (Exception e)
        {
            System.err.println("Could not insert log entry into database log table: " + loggingEventsArray[0]);
            e.printStackTrace(System.out);
        }
    }

    public void setLevel(Level level)
    {
        // Levels above INFO are capped to INFO, so WARN (30000 > 20000) still yields INFO, while
        // DEBUG is kept. The threshold can be lowered but never raised above INFO.
        if (level.toInt() > Level.INFO.toInt())
        {
            this.level = Level.INFO;
        }
        else
        {
            this.level = level;
        }
    }

    public Level getLevel()
    {
        return level;
    }

    public static void setLogTable(LogEntriesTable logTable)
    {
        LogEntriesTableLogAppender.logTable = logTable;
    }

    public static LogEntriesTable getLogTable()
    {
        return logTable;
    }

    // Synchronized, so only one caller at a time registers as the waiter. The caller interrupts
    // the flush thread and sleeps until that thread interrupts it back after writing, or for at
    // most 10 seconds.
    public static synchronized void flush()
    {
        if (terminated)
            return;
        if (logTable == null) return;
        if (flushDisabled) return;

        //register as waiting thread so the flush thread can wake us up when done
        flushWaitingThread = Thread.currentThread();
        try
        {
            FLUSH_THREAD.interrupt(); // ask for flush by interrupting thread
            try
            {
                Thread.sleep(10000L); // if interrupt missed sleep for 10 sec.
            }
            catch (InterruptedException e)
            {//ignore
            }
        }
        finally
        {
            flushWaitingThread = null;
        }
        // Clears an interrupt that arrived after the sleep ended, so the caller does not return
        // with its interrupt flag set.
        Thread.interrupted(); // if sleep missed interrupt
    }

    protected void append(LoggingEvent loggingEvent)
    {
        if (terminated)
            return;
        if (!loggingEvent.getLevel().isGreaterOrEqual(level))
            return;

        boolean errorOrFatal = loggingEvent.getLevel().isGreaterOrEqual(Level.ERROR);
        if (errorOrFatal)
        {
            // Errors are marked on the running task run's descriptor before the buffering checks,
            // so this happens even when flushing is disabled.
            TaskRunDescriptor descriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
            if (descriptor != null) descriptor.markErrorLogged();
        }

        boolean eventCodeAvailable = loggingEvent.getMessage() instanceof String && EventCodeHelper.getEventCode((String) loggingEvent.getMessage()) != null;
        // Below ERROR, only String messages that carry an event code are buffered.
        if ((!errorOrFatal) && (!eventCodeAvailable)) return;

        // The flush thread writes the event, so the task run and module instance of the logging thread go with it.
        String taskRunId = FewsInstance.getCurrentThreadInfo().getRunningTaskRunId();
        if (taskRunId != null) loggingEvent.setProperty("taskRunId", taskRunId);
        String moduleInstanceId = FewsInstance.getCurrentThreadInfo().getRunningModuleInstanceId();
        if (moduleInstanceId != null) loggingEvent.setProperty("moduleInstanceId", moduleInstanceId);

        List<LoggingEvent> localBuffer = buffer.get();
        synchronized (localBuffer)
        {
            localBuffer.add(loggingEvent);
        }

        if (flushDisabled)
            return;

        // Above 1000 buffered events, the logging thread blocks in flush until the write is done;
        // above 100, it only wakes the flush thread.
        if (localBuffer.size() > 1000)
            flush();
        else if (localBuffer.size() > 100)
            FLUSH_THREAD.interrupt();
    }

    public static boolean isFlushDisabled()
    {
        return flushDisabled;
    }

    public static void setFlushDisabled(boolean flushDisabled)
    {
        LogEntriesTableLogAppender.flushDisabled = flushDisabled;
    }

    public void close()
    {
        //do nothing
    }

    public boolean requiresLayout()
    {
        return false;
    }

    // After terminated is set, append and flush do nothing. The join waits until the thread has
    // made its final write, or has returned without one when no table is set or flushing is
    // disabled.
    public static void dispose()
    {
        terminated = true;
        FLUSH_THREAD.interrupt();
        try
        {
            FLUSH_THREAD.join();
        }
        catch (InterruptedException e)
        {//ignore
        }

        if (logTable == null) return;
        log.info("Pending log messages flushed to database");
    }
}
