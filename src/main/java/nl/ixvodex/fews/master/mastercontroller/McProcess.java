/*
 * Defines a supervised, repeating task whose call method drives its lifecycle: init once, then
 * run, heartBeat and a sleep of getHeartBeatTime in a loop until isShutdown is true, with close in
 * a finally block. Explicit stop or restart requests and interruptions are rethrown, Errors end
 * the task and are returned, and other failures are retried until getMaxRetryCount is exceeded
 * without a healthy heartbeat in between. createThread runs call on a new thread named after the
 * task.
 */
package nl.ixvodex.fews.master.mastercontroller;

import java.util.concurrent.Callable;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.util.ExitInterruption;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.Logger;

public interface McProcess extends Initializable, Callable<Throwable>, AutoCloseable {
    Logger getLogger();
    String getName();

    /**
     * Number of further attempts allowed after the first failure since the last healthy heartbeat;
     * see the counting in call.
     */
    default int getMaxRetryCount() {
        return 5;
    }

    default long getHeartBeatTime() {
        return 10000;
    }

    void start() throws Exception;
    default void init() throws Exception {
    }
    void run() throws Exception;
    boolean isAlive();
    boolean isRestartPossible();
    boolean isClosed();
    @Override
    void close();

    /**
     * Loop condition of call; by default the same as isClosed, so closing the process ends the
     * loop.
     */
    default boolean isShutdown() {
        return isClosed();
    }

    /**
     * Tried before isFatal, so ThreadDeath, although an Error, is rethrown rather than returned as
     * a fatal result.
     */
    default boolean isInterruption(Throwable t) {
        return t instanceof Interruption || t instanceof ThreadDeath || t instanceof InterruptedException;
    }

    default boolean isFatal(Throwable t) {
        return t instanceof Error;
    }

    /**
     * The Throwable returned by call is not used; an Interruption ends the thread without
     * propagating, and other exceptions are rethrown unchecked through sneakyThrow so they escape
     * the thread.
     */
    default Thread createThread() {
        Thread t = new Thread(() -> {
            try {
                call();
            }
            catch(Interruption i) {
                if (!isClosed()) {
                    return;
                }
            }
            catch (Exception e) {
                ExceptionUtils.sneakyThrow(e);
            }
        });
        t.setName("_" + getName());
        return t;
    }

    /**
     * Called after each successful run.
     * @return true to reset retry counter.
     */
    default boolean heartBeat(boolean firstHeartBeat) throws Exception {
        return true;
    }

    @Override
    default Throwable call() throws Exception {
        // nanoTime base for every duration reported in the log messages.
        long processStartTime = System.nanoTime();
        final Logger logger = getLogger();
        String name = getName();

        logger.info("Starting " + name);
        try {
            try {
                init();
            }
            catch(Exception e) {
                logger.error("Error initializing process " + name + " after " + DateUtils.formatDurationNanos(processStartTime) + ": " + e.getMessage(), e);
                throw e;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(name + " init successful after " + DateUtils.formatDurationNanos(processStartTime));
            }

            final int maxRetryCount = getMaxRetryCount();
            int mainExceptionCount = 0; // retry count for main exception (first exception that has not been recovered) after last healthy period
            Throwable mainException = null;
            boolean firstHeartBeat = true;
            ThreadUtils.checkInterrupted();
            // Start of the current healthy period, then the time of the last heartbeat that
            // cleared the failure state; the resume message reports downtime from it.
            long healthBeforeCalculateTime = processStartTime;
            long totalRuntime = 0;
            long maxRuntime = 0;
            int runCount = 0;
            while (!isShutdown()) { // runs until a clean shutdown or a fatal error
                try {
                    // If isShutdown is overridden to outlast close, a closed process skips run and
                    // only sleeps.
                    if (!isClosed()) {
                        ElapsedTime runElapsedTime = ElapsedTime.start();
                        ++runCount;
                        run();
                        if (runCount == 1) {
                            logger.info("%s.Started: Run %s in %s", name, name, runElapsedTime);
                        }
                        long runTime = runElapsedTime.toMillis();
                        totalRuntime += runTime;
                        if (runTime > maxRuntime) {
                            maxRuntime = runTime;
                        }
                        // Only a heartbeat returning true clears the failure state; a successful
                        // run whose heartBeat returns false leaves the count and main exception as
                        // they were.
                        if (heartBeat(firstHeartBeat)) {
                            if (mainExceptionCount != 0) {
                                logger.info("Resumed " + name + " at " + DateUtils.formatDurationNanos(processStartTime) + " downtime " + DateUtils.formatDurationNanos(healthBeforeCalculateTime));
                            }
                            firstHeartBeat = false;
                            mainExceptionCount = 0;
                            mainException = null;
                            healthBeforeCalculateTime = System.nanoTime();
                        }
                    }
                    // A failing run skips this sleep, so the next attempt starts at once;
                    // exceptions from the sleep or interrupt check reach the same handlers.
                    ThreadUtils.sleep(getHeartBeatTime());
                    ThreadUtils.checkInterrupted();
                }
                catch (ExitInterruption | RestartInterruption e) {
                    throw e; // explicit stop or restart, do not retry
                }
                catch (Throwable t) {
                    String message = name + ", runs: " + runCount + " process time: " + DateUtils.formatDurationNanos(processStartTime)
                            + " total runtime: " + DateUtils.formatTimeSpanMillis(totalRuntime)
                            + " max runtime: " + DateUtils.formatTimeSpanMillis(maxRuntime)
                            + " avg runtime: " + (runCount == 0 ? DateUtils.formatTimeSpanMillis(totalRuntime) : DateUtils.formatTimeSpanMillis(totalRuntime / runCount))
                            ;
                    if (isInterruption(t)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(message + " interrupted");
                        }
                        throw t;
                    }
                    if (isFatal(t)) { // when process has unrecoverable error, stop immediately
                        logger.error("Fatal exception, stopped %s: %s", message, t);
                        final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
                        if (appender != null) {
                            appender.flush();
                        }
                        return t;
                    }
                    // The first unrecovered exception is kept and is the one reported and
                    // returned, even if later attempts fail differently.
                    if (mainException == null) {
                        mainException = t;
                    }
                    // With the default limit of 5, failures one to five raise the count to 5, and
                    // the sixth consecutive failure returns mainException.
                    if (mainExceptionCount >= maxRetryCount) {
                        logger.error("Exceeded maxRetryCount, stopped " + message + ": " + mainException.getMessage(), mainException);
                        final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
                        if (appender != null) {
                            appender.flush();
                        }
                        return mainException;
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Error running " + message + " attempt " + mainExceptionCount + ", " + t.getMessage());
                    }
                    mainExceptionCount++;
                }
            }
            // Reached when isShutdown turns true; ThreadDeath marks an orderly stop.
            return new ThreadDeath();
        }
        finally {
            // Runs on every exit path, including a failed init, rethrown interruptions and
            // returned errors.
            close();
            logger.info(name + ".Stopped: Stopped " + name + " after " + DateUtils.formatDurationNanos(processStartTime));
            final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            if (appender != null) {
                appender.flush();
            }
        }
    }
}
