/*
 * Extends the log4j Logger so that the time a thread spends logging is added to the task run it is
 * executing. Each logging overload records a per-thread start with ensureStartLoggingTime,
 * delegates to log4j, then calls incrementLoggingTime, which adds the elapsed nanoseconds to the
 * running task's run time and clears the start. The isXxxEnabled checks also record a start, so
 * time spent building a message between the check and the logging call is counted too. Events are
 * stamped with VirtualTime, and on the log-table flush thread the appenders are called directly,
 * skipping the table renderer.
 */
package nl.ixvodex.fews.system.log;

import java.sql.SQLRecoverableException;
import java.util.Enumeration;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.gui.plugin.systemmonitor.LogEntriesTableCellRenderer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class FewsLogger extends Logger {
    /**
     * Per-thread pending start: startNanos from System.nanoTime and the level it was recorded for,
     * where a null level means no start is pending. Each thread gets its own instance, so
     * concurrent logging threads do not share timing state.
     */
    private final ThreadLocal<ThreadInfo> threadInfos = ThreadLocal.withInitial(() -> new ThreadInfo(null));

    public FewsLogger(String name) {
        super(name);
    }

    public void debug(Object message) {
        ensureStartLoggingTime(Level.DEBUG);
        // A null message is not passed to log4j, so nothing is written, but timing still runs and
        // the pending start is consumed.
        if (message != null) {
            super.debug(message);
        }
        incrementLoggingTime();
    }

    public void debug(Object message, Throwable t) {
        ensureStartLoggingTime(Level.DEBUG);
        checkCause(t);
        super.debug(message, t);
        incrementLoggingTime();
    }

    public void error(Object message) {
        ensureStartLoggingTime(Level.ERROR);
        super.error(message);
        incrementLoggingTime();
    }

    public void error(Object message, Throwable t) {
        // a recoverable SQL error should be retried, not logged; wrap it so it shows up as a program error
        if (t != null && ExceptionUtils.getDeepestCause(t) instanceof SQLRecoverableException)
            t = new Exception("Program error. SQLRecoverableException should not be logged as error, dataSource.getConnection() should be in do loop with retry on SQLRecoverableException", t);
        // Timing starts after the optional wrapping, so building the wrapper exception is not
        // charged as logging time.
        ensureStartLoggingTime(Level.ERROR);
        checkCause(t);
        super.error(message, t);
        incrementLoggingTime();
    }

    public void fatal(Object message) {
        ensureStartLoggingTime(Level.FATAL);
        super.fatal(message);
        incrementLoggingTime();
    }

    public void fatal(Object message, Throwable t) {
        ensureStartLoggingTime(Level.FATAL);
        checkCause(t);
        super.fatal(message, t);
        incrementLoggingTime();
    }

    /**
     * The pending start is keyed by the Priority object passed in, so a start left by isEnabledFor
     * with the same level object is reused.
     */
    public void log(String callerFQCN, Priority level, Object message, Throwable t) {
        ensureStartLoggingTime(level);
        checkCause(t);
        super.log(callerFQCN, level, message, t);
        incrementLoggingTime();
    }

    public void trace(Object message) {
        ensureStartLoggingTime(Level.TRACE);
        // As in debug(Object), a null message is dropped but still timed.
        if (message != null) {
            super.trace(message);
        }
        incrementLoggingTime();
    }

    public void trace(Object message, Throwable t) {
        ensureStartLoggingTime(Level.TRACE);
        checkCause(t);
        super.trace(message, t);
        incrementLoggingTime();
    }

    public void warn(Object message) {
        ensureStartLoggingTime(Level.WARN);
        if (message != null) {
            super.warn(message);
        }
        incrementLoggingTime();
    }

    public void warn(Object message, Throwable t) {
        ensureStartLoggingTime(Level.WARN);
        checkCause(t);
        super.warn(message, t);
        incrementLoggingTime();
    }

    public void info(Object message) {
        ensureStartLoggingTime(Level.INFO);
        if (message != null) {
            super.info(message);
        }
        incrementLoggingTime();
    }

    public void info(Object message, Throwable t) {
        ensureStartLoggingTime(Level.INFO);
        checkCause(t);
        super.info(message, t);
        incrementLoggingTime();
    }

    public void l7dlog(Priority priority, String key, Throwable t) {
        ensureStartLoggingTime(priority);
        checkCause(t);
        super.l7dlog(priority, key, t);
        incrementLoggingTime();
    }

    public void l7dlog(Priority priority, String key, Object[] params, Throwable t) {
        ensureStartLoggingTime(priority);
        checkCause(t);
        super.l7dlog(priority, key, params, t);
        incrementLoggingTime();
    }

    public void log(Priority priority, Object message, Throwable t) {
        ensureStartLoggingTime(priority);
        checkCause(t);
        super.log(priority, message, t);
        incrementLoggingTime();
    }

    public void log(Priority priority, Object message) {
        ensureStartLoggingTime(priority);
        super.log(priority, message);
        incrementLoggingTime();
    }

    /**
     * Timed at ERROR level whether or not the assertion holds; log4j writes the message only when
     * the assertion is false.
     */
    public void assertLog(boolean assertion, String msg) {
        ensureStartLoggingTime(Level.ERROR);
        super.assertLog(assertion, msg);
        incrementLoggingTime();
    }

    public boolean isTraceEnabled() {
        boolean val = super.isTraceEnabled();
        // A false result also clears any pending start, so a later trace call starts timing from
        // its own entry.
        if (val)
            startLoggingTime(Level.TRACE);
        else
            clearStartLoggingTime();
        return val;
    }

    /**
     * A true result records a DEBUG start that a following debug call reuses. Example: check at
     * 1000 ns, debug returns at 4000 ns, so 3000 ns are added to the running task.
     */
    public boolean isDebugEnabled() {
        boolean val = super.isDebugEnabled();
        if (val)
            startLoggingTime(Level.DEBUG);
        return val;
    }

    public boolean isInfoEnabled() {
        boolean val = super.isInfoEnabled();
        if (val)
            startLoggingTime(Level.INFO);
        return val;
    }


    public boolean isEnabledFor(Priority level) {
        boolean val = super.isEnabledFor(level);
        if (val)
            startLoggingTime(level);
        return val;
    }

    private void startLoggingTime(Priority level) {
        ThreadInfo threadInfo = threadInfos.get();
        threadInfo.startNanos = System.nanoTime();
        threadInfo.level = level;
    }

    // starts timing, unless a start for the same level is still pending (e.g. set by an isXxxEnabled check)
    private void ensureStartLoggingTime(Priority level) {
        ThreadInfo threadInfo = threadInfos.get();
        // Levels are compared by identity; Level constants are shared instances, so isDebugEnabled
        // followed by debug matches and keeps the earlier start.
        if (threadInfo != null && threadInfo.level == level) return;
        long nanoTime = System.nanoTime();
        if (threadInfo == null) {
            threadInfo = new ThreadInfo(null);
            threadInfos.set(threadInfo);
        }

        threadInfo.startNanos = nanoTime;
        threadInfo.level = level;
    }

    private void incrementLoggingTime() {
        ThreadInfo threadInfo = threadInfos.get();
        assert threadInfo != null;
        assert threadInfo.startNanos != Long.MIN_VALUE;
        assert threadInfo.level != null;
        // Clearing the level consumes the pending start, also when nothing is charged below, so
        // the next call at this level starts timing afresh.
        threadInfo.level = null;

        // Time is charged only when this thread runs a task whose status is RUNNING; with no task
        // or any other status the elapsed time is dropped.
        TaskRunDescriptor task = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
        if (task == TaskRunDescriptor.NONE)
            return;

        if (task.getStatus() != TaskRunStatus.RUNNING)
            return;

        TaskRunTime runTime;
        // An IllegalStateException from getRunTime is treated like having no task: nothing is
        // charged.
        try {
            runTime = task.getRunTime();
        } catch (IllegalStateException ignored) {
            return;
        }

        // Elapsed since the pending start, which may have been recorded by an earlier isXxxEnabled
        // check rather than by the logging call itself.
        runTime.incrementLoggingTime(System.nanoTime() - threadInfo.startNanos);
    }

    /**
     * Only the level is cleared; the old startNanos stays but is ignored, because
     * ensureStartLoggingTime resets it whenever the level differs.
     */
    private void clearStartLoggingTime() {
        ThreadInfo threadInfo = threadInfos.get();
        if (threadInfo == null) return;
        threadInfo.level = null;
    }


    protected void forcedLog(final String callerFQCN, final Priority level, final Object message, final Throwable t) {
        // The event's caller class name is always FewsLogger's own name, and its time comes from
        // VirtualTime.currentTimeMillis().
        callAppenders(new LoggingEvent(FewsLogger.class.getName(), this, VirtualTime.currentTimeMillis(), level, message, t));
    }

    /**
     * When debug logging is enabled, logs a debug message with a stack trace if the deepest cause of the
     * given throwable is an Interruption or InterruptedException.
     */
    private void checkCause(Throwable t) {
        // isDebugEnabled also records a pending DEBUG start for this thread, replacing the start
        // the calling logging method set.
        if (!isDebugEnabled()) return;

        if (t == null) return;

        Throwable deepest = ExceptionUtils.getDeepestCause(t);
        if (!(deepest instanceof InterruptedException || deepest instanceof Interruption))
            return;

        // The new Exception supplies the stack of the code that tried to log the interruption;
        // this debug call goes through the same timing path.
        debug("Interrupted exceptions should not be logged", new Exception());
    }

    public void callAppenders(LoggingEvent event) {
        // On the log-table flush thread only this logger's own appenders are called, without
        // log4j's walk up the parent loggers, and LogEntriesTableCellRenderer appenders are
        // skipped.
        if (LogEntriesTableLogAppender.isFlushThread()) {
            for (Enumeration e = getAllAppenders(); e.hasMoreElements(); ) {
                Appender appender = (Appender) e.nextElement();
                if (appender instanceof LogEntriesTableCellRenderer) continue; // skip the renderer, only append to the others
                appender.doAppend(event);
            }
        } else {
            super.callAppenders(event);
        }
    }

}
