/*
 * Runnable base for work on its own thread, with a shared failure path and cooperative stop,
 * termination and fatal signals. run calls the subclass's doRun, turns any failure into an
 * MCException, reports it through doReportException and then calls onFail, which marks this object
 * failed and raises the fatal flag of an owner, if one was given. The three signal flags are set
 * under this object's monitor with notifyAll, so code blocked in idleWhile wakes, and
 * isRequestedToStop turns fatal notice or termination into exceptions that end doRun. A shared
 * uncaught-exception handler keeps the callbacks whose doRun is in progress and fails them when a
 * thread it is installed on dies.
 */
package nl.ixvodex.fews.master.common.root;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.master.common.util.Condition;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.ThrowableUtils;

public abstract class MCCallBack implements Runnable {
    /**
     * One handler shared by all callbacks, so its registry spans all of them.
     */
    private final static MCCallBackUncaughtExceptionHandler UNCAUGHT_EXCEPTION_HANDLER = new MCCallBackUncaughtExceptionHandler();

    /**
     * Registry of running callbacks, each used as its own key in a concurrent map; run adds and
     * removes entries.
     */
    private static class MCCallBackUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        ConcurrentHashMap<MCCallBack, MCCallBack> mcCallBacks = new ConcurrentHashMap<MCCallBack, MCCallBack>();

        public void uncaughtException(Thread t, Throwable e) {
            // With no thread, only the message is printed and no callback is failed.
            if (t == null) {
                System.err.println("Unknown exception " + e);
                return;
            } else if (e == null) {
                System.err.println("Uncaught exception in thread " + t.getName() + mcCallBacks.size());
            } else {
                System.err.println("Uncaught exception in thread " + t.getName() + ", message " + e.getMessage() + " " + mcCallBacks.size() + " " + ThrowableUtils.getBriefDeepestCauseMessage(e));
            }
            Set<MCCallBack> keySet = mcCallBacks.keySet();
            // Snapshots the registry and removes each entry before failing it; an MCException from
            // onFail is ignored so the remaining callbacks are still failed.
            MCCallBack[] mcCallBacksArray = mcCallBacks.keySet().toArray(new MCCallBack[keySet.size()]);
            for (MCCallBack mcCallBack : mcCallBacksArray) {
                mcCallBacks.remove(mcCallBack);
                try {
                    mcCallBack.onFail();
                } catch (MCException e1) {
                }
            }
        }

        public void remove(MCCallBack mcCallBack) {
            mcCallBacks.remove(mcCallBack);
        }

        public void add(MCCallBack mcCallBack) {
            // Once more than 1000 callbacks are registered, the next add empties the registry
            // first, so 1001 entries shrink to just the new one; dropped callbacks are then not
            // failed by the handler.
            if (mcCallBacks.size() > 1000)
                mcCallBacks.clear();
            mcCallBacks.put(mcCallBack, mcCallBack);
        }
    }

    private volatile boolean failed = false;
    private volatile boolean requestedToStop = false;
    private volatile boolean notifiedFatal = false;
    private volatile boolean requestedToTerminate;
    /**
     * Parent whose notifyFatal is called when this callback fails; null for a top-level callback.
     */
    private final MCCallBack owner;

    public MCCallBack() {
        this(null);
    }

    public MCCallBack(MCCallBack owner) {
        this.owner = owner;
        // Installs the shared handler on the thread that constructs the callback, not on the
        // thread that later runs it.
        Thread.currentThread().setUncaughtExceptionHandler(UNCAUGHT_EXCEPTION_HANDLER);
    }

    public final void run() {
        try {
            try {
                try {
                    // Registered only while doRun runs; the finally removes it whether doRun
                    // returns or throws.
                    UNCAUGHT_EXCEPTION_HANDLER.add(this);
                    try {
                        doRun();
                    } finally {
                        UNCAUGHT_EXCEPTION_HANDLER.remove(this);
                    }
                } catch (RuntimeException e) {
                    // Wrapping an unchecked exception in MCRuntimeException sends it down the same
                    // report-and-fail path as a checked one.
                    throw new MCRuntimeException(e);
                }
            } catch (MCException e) {
                // Also reached by MCFatalException and MCTerminationException raised from
                // isRequestedToStop inside doRun.
                reportException(e);
                try {
                    try {
                        onFail();
                    } catch (RuntimeException cleanup) {
                        throw new MCRuntimeException(cleanup);
                    }
                } catch (MCException eCleanup) {
                    // A failure in onFail is reported as well, but onFail is not retried.
                    reportException(eCleanup);
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Uncaught exception:");
            e.printStackTrace();
            // Any unchecked exception that still escapes ends the process with exit status 2.
            System.exit(2);
        }
    }

    /**
     * Unchecked exceptions from doReportException are wrapped; if reporting fails, both the
     * original and the reporting failure are printed to standard output via getDebugTrace.
     */
    public final void reportException(MCException mcException) {
        try {
            try {
                doReportException(mcException);
            } catch (RuntimeException e) {
                throw new MCRuntimeException(e);
            }
        } catch (MCException e) {
            System.out.println();
            System.out.println(mcException.getDebugTrace());
            System.out.println();
            System.out.println("Couldn't report because:");
            System.out.println(e.getDebugTrace());
            System.out.println();
        }

    }

    public abstract void doRun() throws MCException;

    /**
     * The owner sees the raised fatal flag as an MCFatalException at its next isRequestedToStop or
     * idleWhile.
     */
    public void onFail() throws MCException {
        synchronized (this) {
            failed = true;
        }
        if (owner != null)
            owner.notifyFatal();
    }

    public abstract void doReportException(MCException mcException) throws MCException;

    public boolean isFailed() {
        synchronized (this) {
            return failed;
        }
    }

    /*
     * Request the thread to stop its current activity and continually idle.
     * The isRequestedToStop() should be verified periodically to allow idling.
     * The mechanism does not guarantee a reliable interrupt since the thread
     * could be doing stuff at the time of the request or at the 'same time'.
     */
    public void requestToStop(boolean requestedToStop) throws MCException {
        synchronized (this) {
            this.requestedToStop = requestedToStop;
            // Wakes a thread blocked in idleWhile so it sees the new value; MCThreader also passes
            // false here to clear a finished stop.
            notifyAll();
        }
    }

    /**
     * Checks fatal notice first, then termination, and only then returns the stop flag, which is
     * returned rather than thrown so a stopped callback can keep idling.
     */
    protected boolean isRequestedToStop() throws MCException {
        synchronized (this) {
            if (notifiedFatal)
                throw new MCFatalException("Nested command or thread failed");
            if (requestedToTerminate)
                throw new MCTerminationException("Nested command or thread was requested to terminate");
            return requestedToStop;
        }
    }

    public void notifyFatal() throws MCException {
        synchronized (this) {
            notifiedFatal = true;
            notifyAll();
        }
    }

    public void requestTermination() {
        synchronized (this) {
            requestedToTerminate = true;
            notifyAll();
        }
    }

    protected void idle() throws MCException {
        // While Condition.TRUE's predicate holds, only a stop, termination or fatal notice ends
        // this wait.
        idleWhile(Condition.TRUE);
    }

    protected void idle(Interval idleTime) throws MCException {
        idleWhile(Condition.TRUE, idleTime);
    }

    protected void idleWhile(final Condition condition) throws MCException {
        synchronized (this) {
            try {
                // The wait ends once any flag is set or the caller's condition turns false; this
                // object is passed to waitFor and is the same monitor the flag setters notify.
                new Condition() {
                    public boolean predicate() {
                        return
                                notifiedFatal ||
                                        requestedToStop ||
                                        requestedToTerminate ||
                                        !condition.predicate();
                    }
                }.waitFor(this);
                // Turns a fatal notice or termination into an exception; the boolean is dropped,
                // so a stop request simply returns to the caller.
                isRequestedToStop();
            } catch (InterruptedException e) {
                // An interrupt while waiting surfaces as MCUnavailableException.
                throw new MCUnavailableException("Couldn't idle", e);
            }
        }
    }

    protected void idleWhile(final Condition condition, Interval idleTime) throws MCException {
        synchronized (this) {
            try {
                new Condition() {
                    public boolean predicate() {
                        return
                                notifiedFatal ||
                                        requestedToStop ||
                                        requestedToTerminate ||
                                        !condition.predicate();
                    }
                }.waitFor(this, idleTime);
                isRequestedToStop();
            } catch (InterruptedException e) {
                throw new MCUnavailableException("Couldn't idle", e);
            }
        }
    }
}
