/*
 * Log4j Logger that measures, per thread, how long each logging call takes and adds that time to
 * the logging time of the task run the thread is running. Each overridden log method calls
 * ensureStartLoggingTime before delegating to Logger and incrementLoggingTime after it. The
 * isXxxEnabled checks start the clock early, so the time spent building a message behind such a
 * guard is counted too. Calls that carry a Throwable pass it to checkCause first. Events are
 * stamped with VirtualTime, and on the log entries table flush thread appenders of type
 * LogEntriesTableCellRenderer are skipped.
 */
package nl.ixvodex.fews.system.log;

import java.util.Enumeration;

import nl.ixvodex.fews.gui.plugin.systemmonitor.LogEntriesTableCellRenderer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class FewsLogger extends Logger {
//-------------------------Nested Types-------------------------//
    private static class ThreadInfo {
//-------------------------Fields-------------------------//
        long startNanos = Long.MIN_VALUE;
        /**
         * Level of the measurement now open on this thread, or null when none is open; startNanos
         * stays Long.MIN_VALUE until a measurement first starts.
         */
        Priority level = null;

    }

//-------------------------Private Fields-------------------------//
    private final ThreadLocal<ThreadInfo> threadInfos = new ThreadLocal<>();

//-------------------------Constructor-------------------------//
    public FewsLogger(final String name) {
        super(name);
    }

//-------------------------Public Methods-------------------------//
    public void debug(final Object message) {
        // Reuses a start set by a matching isDebugEnabled() guard; a null message is not logged,
        // but the measurement is still closed below.
        ensureStartLoggingTime(Level.DEBUG);
        if (message != null)
            super.debug(message);
        incrementLoggingTime();
    }

    public void debug(final Object message, final Throwable t) {
        ensureStartLoggingTime(Level.DEBUG);
        checkCause(t);
        super.debug(message, t);
        incrementLoggingTime();
    }

    public void error(final Object message) {
        ensureStartLoggingTime(Level.ERROR);
        super.error(message);
        incrementLoggingTime();
    }

    public void error(final Object message, final Throwable t) {
        ensureStartLoggingTime(Level.ERROR);
        checkCause(t);
        super.error(message, t);
        incrementLoggingTime();
    }

    public void fatal(final Object message) {
        ensureStartLoggingTime(Level.FATAL);
        super.fatal(message);
        incrementLoggingTime();
    }

    public void fatal(final Object message, final Throwable t) {
        ensureStartLoggingTime(Level.FATAL);
        checkCause(t);
        super.fatal(message, t);
        incrementLoggingTime();
    }

    public void log(final String callerFQCN, final Priority level, final Object message, final Throwable t) {
        ensureStartLoggingTime(level);
        checkCause(t);
        super.log(callerFQCN, level, message, t);
        incrementLoggingTime();
    }

    public void trace(final Object message) {
        ensureStartLoggingTime(Level.TRACE);
        if (message != null)
            super.trace(message);
        incrementLoggingTime();
    }

    public void trace(final Object message, final Throwable t) {
        ensureStartLoggingTime(Level.TRACE);
        checkCause(t);
        super.trace(message, t);
        incrementLoggingTime();
    }

    public void warn(final Object message) {
        ensureStartLoggingTime(Level.WARN);
        if (message != null)
            super.warn(message);
        incrementLoggingTime();
    }

    public void warn(final Object message, final Throwable t) {
        ensureStartLoggingTime(Level.WARN);
        checkCause(t);
        super.warn(message, t);
        incrementLoggingTime();
    }

    public void info(final Object message) {
        ensureStartLoggingTime(Level.INFO);
        if (message != null)
            super.info(message);
        incrementLoggingTime();
    }

    public void info(final Object message, final Throwable t) {
        ensureStartLoggingTime(Level.INFO);
        checkCause(t);
        super.info(message, t);
        incrementLoggingTime();
    }

    public void l7dlog(final Priority priority, final String key, final Throwable t) {
        ensureStartLoggingTime(priority);
        checkCause(t);
        super.l7dlog(priority, key, t);
        incrementLoggingTime();
    }

    public void l7dlog(final Priority priority, final String key, final Object[] params, final Throwable t) {
        ensureStartLoggingTime(priority);
        checkCause(t);
        super.l7dlog(priority, key, params, t);
        incrementLoggingTime();
    }

    public void log(final Priority priority, final Object message, final Throwable t) {
        ensureStartLoggingTime(priority);
        checkCause(t);
        super.log(priority, message, t);
        incrementLoggingTime();
    }

    public void log(final Priority priority, final Object message) {
        ensureStartLoggingTime(priority);
        super.log(priority, message);
        incrementLoggingTime();
    }

    /**
     * Measured at ERROR whether or not the assertion fails.
     */
    public void assertLog(final boolean assertion, final String msg) {
        ensureStartLoggingTime(Level.ERROR);
        super.assertLog(assertion, msg);
        incrementLoggingTime();
    }

    /**
     * Unlike the debug, info and isEnabledFor checks, a false result here also closes any open
     * measurement.
     */
    public boolean isTraceEnabled() {
        final boolean res = super.isTraceEnabled();
        if (res)
            startLoggingTime(Level.TRACE);
        else
            clearStartLoggingTime();
        return res;
    }

    /**
     * A true result restarts the clock at DEBUG; a false result leaves any open measurement as it
     * is.
     */
    public boolean isDebugEnabled() {
        final boolean res = super.isDebugEnabled();
        if (res)
            startLoggingTime(Level.DEBUG);
        return res;
    }

    public boolean isInfoEnabled() {
        final boolean res = super.isInfoEnabled();
        if (res)
            startLoggingTime(Level.INFO);
        return res;
    }

    public boolean isEnabledFor(final Priority level) {
        final boolean res = super.isEnabledFor(level);
        if (res)
            startLoggingTime(level);
        return res;
    }

//-------------------------Private Methods-------------------------//
    private void startLoggingTime(final Priority level) {
        // Always overwrites the start time and level, even when a measurement is already open, and
        // creates this thread's ThreadInfo the first time it is needed.
        final long nanoTime = System.nanoTime();
        ThreadInfo threadInfo = threadInfos.get();
        if (threadInfo == null) {
            threadInfo = new ThreadInfo();
            threadInfos.set(threadInfo);
        }
        threadInfo.startNanos = nanoTime;
        threadInfo.level = level;
    }

    /**
     * Returns early when a measurement at the same level is open, which is how a guard's start
     * time is kept. Example: isInfoEnabled() at 0 ms, then info(msg) at 5 ms; the level matches,
     * so the start stays at 0 ms and all 5 ms plus the append are counted.
     */
    private void ensureStartLoggingTime(final Priority level) {
        final ThreadInfo threadInfo = threadInfos.get();
        if (threadInfo != null && threadInfo.level == level)
            return;
        final long nanoTime = System.nanoTime();
        ThreadInfo ti = threadInfo;
        if (ti == null) {
            ti = new ThreadInfo();
            threadInfos.set(ti);
        }
        ti.startNanos = nanoTime;
        ti.level = level;
    }

    /**
     * Closes the open measurement and adds the time since its start to the running task run.
     */
    private void incrementLoggingTime() {
        final ThreadInfo threadInfo = threadInfos.get();
        assert threadInfo != null;
        assert threadInfo.startNanos != Long.MIN_VALUE;
        assert threadInfo.level != null;
        // Closes the measurement, also when nothing is added below, so the next call starts a new
        // one.
        threadInfo.level = null;
        // Time is added only while the thread runs a task run whose status is RUNNING; otherwise
        // the measurement is just dropped.
        final TaskRunDescriptor runningTaskRunDescriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE)
            return;
        if (runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
            return;

        TaskRunTime runTime;
        // A task run whose run time cannot be got throws IllegalStateException here; that
        // measurement is then dropped.
        try {
            runTime = runningTaskRunDescriptor.getRunTime();
        } catch (final IllegalStateException e) {
            return;
        }

        runTime.incrementLoggingTime(System.nanoTime() - threadInfo.startNanos);
    }

    /**
     * Does nothing on a thread that has never measured.
     */
    private void clearStartLoggingTime() {
        final ThreadInfo threadInfo = threadInfos.get();
        if (threadInfo == null)
            return;
        threadInfo.level = null;
    }

    /**
     * Ignores the fqcn it is given and passes this class's name, which log4j uses to find the
     * caller for location info; the timestamp comes from VirtualTime, not the system clock.
     */
    protected void forcedLog(final String fqcn, final Priority level, final Object message, final Throwable t) {
        callAppenders(new LoggingEvent("nl.ixvodex.fews.system.log.FewsLogger", this, VirtualTime.currentTimeMillis(), level, message, t));
    }

    /**
     * Runs only when debug is enabled, and the isDebugEnabled call also restarts this thread's
     * clock at DEBUG. When the deepest cause is an interruption, it logs a new Exception whose
     * stack trace shows where the interruption was logged.
     */
    private void checkCause(final Throwable e) {
        if (!isDebugEnabled())
            return;
        if (e == null)
            return;
        final Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
        final boolean interrupted = deepestCause instanceof InterruptedException || deepestCause instanceof Interruption;
        if (!interrupted)
            return;
        debug("Interrupted exceptions should not be logged", new Exception());
    }

    public void callAppenders(final LoggingEvent event) {
        // on the log entries table flush thread, LogEntriesTableCellRenderer appenders are skipped
        if (Thread.currentThread() == LogEntriesTableLogAppender.FLUSH_THREAD) {
            // getAllAppenders holds only this logger's own appenders, so on this thread the
            // appenders of ancestor loggers are not reached, whereas super.callAppenders walks up
            // the hierarchy.
            for (final Enumeration appenders = getAllAppenders(); appenders.hasMoreElements(); ) {
                final Appender appender = (Appender) appenders.nextElement();
                if (!(appender instanceof LogEntriesTableCellRenderer))
                    appender.doAppend(event);
            }
        } else
            super.callAppenders(event);
    }
}
