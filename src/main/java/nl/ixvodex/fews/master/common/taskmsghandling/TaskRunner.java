/*
 * Runs queued task runs one at a time on a worker loop held in the inner QueueMonitor, which is
 * also the lock for the queue and the current run. addTaskRun and killTaskRun change the queue
 * under that lock and notify waiters. The loop takes the first entry, marks it current, runs it
 * through a TaskRunRequest outside the lock, and then clears it. TaskRunRequest routes
 * invalid-request and unavailable failures to the TaskHandler. Between runs the loop heartbeats
 * and idles while the queue is empty.
 */
package nl.ixvodex.fews.master.common.taskmsghandling;

import java.util.Iterator;

import nl.ixvodex.fews.master.common.root.MCCallBack;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCThreader;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.root.RequestCommand;
import nl.ixvodex.fews.master.common.root.Stoppable;
import nl.ixvodex.fews.master.common.taskinitiating.TaskRunProperties;
import nl.ixvodex.fews.master.common.util.Condition;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.MultiMap;
import nl.ixvodex.fews.master.common.util.TreeMultiMap;

/**
 * Task runner service that encapsulates prioritized task running over global request role capacity. Allows synchronous
 * message facade for task launch requests to implement the "priority" field.
 */

public class TaskRunner
        extends MCThreader {

    public TaskRunner(MCCallBack theGuarantor, TaskHandler theHandler, Interval theHeartbeatTime)
            throws MCException {
        myHandler = theHandler;
        myHeartbeatTime = theHeartbeatTime;
        myQueueMonitor = new QueueMonitor(theGuarantor);
    }


    public MCCallBack getCallBack() throws MCException {
        return myQueueMonitor;
    }

    public int getQueueLength() throws MCException {
        return myQueueMonitor.getQueueLength();
    }

    public void addTaskRun(final TaskRunProperties theTaskProps, final int thePriority)
            throws MCException {
        myQueueMonitor.addTaskRun(theTaskProps, thePriority);
    }

    public void killTaskRun(final String theTaskRunID)
            throws MCException {
        myQueueMonitor.killTaskRun(theTaskRunID);
    }

    public void doMonitor()
            throws MCException {
    }


    private class QueueMonitor
            extends MCCallBack {

        QueueMonitor(MCCallBack theGuarantor) throws MCException {
            super(theGuarantor);
        }

        public int getQueueLength() throws MCException {
            synchronized (this) {
                // The running task is counted too: two queued runs and one running give 3.
                return myQueue.size() + (myTaskPropsCurrent != null ? 1 : 0);
            }
        }

        public void addTaskRun(final TaskRunProperties theTaskProps, final int thePriority)
                throws MCException {
            synchronized (this) {
                // Keys are negated priorities, so ascending key order puts priority 5 (key -5)
                // ahead of priority 2 (key -2). Equal priorities share a key, which the multimap
                // allows. Integer.MIN_VALUE negates to itself.
                myQueue.put(new Integer(-thePriority), theTaskProps);
                notifyAll();
            }
            doMonitor();
        }

        public void killTaskRun(final String theTaskRunID) throws MCException {
            synchronized (this) {
                // Every queued entry with the id is removed, not just the first one, so a run id
                // queued twice is dropped entirely.
                for (final Iterator eachTaskRun = myQueue.values().iterator(); eachTaskRun.hasNext();) {
                    final TaskRunProperties aTaskProps = (TaskRunProperties) eachTaskRun.next();
                    if (aTaskProps.getTaskRunID().equals(theTaskRunID)) {
                        eachTaskRun.remove();
                        notifyAll();
                    }
                }
                // if the specified task has already been launched then wait until kill commands are accepted
                while (myTaskPropsCurrent != null && myTaskPropsCurrent.getTaskRunID().equals(theTaskRunID)) {
                    // Sent again on each pass. wait releases the lock, so doRun's finally block
                    // can clear myTaskPropsCurrent and notifyAll, which ends this loop. An
                    // interrupt aborts it with MCUnavailableException.
                    myHandler.doKillTask(theTaskRunID);
                    try {
                        wait(KILL_ATTEMPT_INTERVAL.getTime());
                    } catch (InterruptedException anException) {
                        throw new MCUnavailableException("Couldn't wait for running task to be terminated");
                    }
                }
            }
            doMonitor();
        }

        public void doRun() throws MCException {
            doMonitor();
            for (;;) {
                // This unlocked check only avoids locking when idle. Both conditions are tested
                // again under the lock before anything is done.
                if (isRequestedToStop() || !myQueue.isEmpty()) {
                    final TaskRunProperties aTaskProps;
                    synchronized (this) {
                        if (isRequestedToStop()) {
                            // Stop is acted on only here, between runs. A Stoppable handler is
                            // stopped before the loop returns.
                            if(myHandler instanceof Stoppable){
                                ((Stoppable)myHandler).stop();
                            }
                            return;
                        }
                        if (myQueue.isEmpty()) {
                            continue;
                        }
                        final Iterator anEachTaskRun = myQueue.values().iterator();
                        // The first value in iteration order becomes the current run and leaves
                        // the queue. getQueueLength then counts it through myTaskPropsCurrent.
                        myTaskPropsCurrent = (TaskRunProperties) anEachTaskRun.next();
                        anEachTaskRun.remove();
                        notifyAll();
                        aTaskProps = myTaskPropsCurrent;
                        myHandler.getRequestContext().doHeartbeat();
                    }
                    doMonitor();
                    try {
                        // Runs outside the lock, so addTaskRun and killTaskRun can proceed and a
                        // kill can wait for this run to end.
                        new TaskRunRequest(aTaskProps).run();
                    } finally {
                        synchronized (this) {
                            // Only this loop sets and clears the current run, so a different value
                            // here means that invariant was broken.
                            if (aTaskProps != myTaskPropsCurrent)
                                throw new IllegalStateException("Internal error");
                            myTaskPropsCurrent = null;
                            notifyAll();
                        }
                        doMonitor();
                    }
                } else {
                    // Heartbeats, then idles with a condition that holds while the queue is empty,
                    // bounded by the heartbeat interval.
                    myHandler.getRequestContext().doHeartbeat();
                    idleWhile(new Condition() {
                        public boolean predicate() {
                            return myQueue.isEmpty();
                        }
                    }, myHeartbeatTime);
                }
            }
        }

        public void doReportException(MCException theException) throws MCException {
            // Failures that escape the run loop are logged as fatal through the handler's request
            // context.
            myHandler.getRequestContext().getLogger().logFatalError(
                    0, "TASK:RunnerFailed", "Task runner failed: " + theException.getDebugTrace());
        }

        public void requestToStop(boolean isRequestedToStop) throws MCException {
            super.requestToStop(isRequestedToStop);
            // Killing the current run lets doRun get back to its locked stop check. killTaskRun
            // re-enters this same monitor.
            if (isRequestedToStop) {
                synchronized (this) {
                    if (myTaskPropsCurrent != null)
                        killTaskRun(myTaskPropsCurrent.getTaskRunID());
                }
            }
        }

        private final MultiMap myQueue = new TreeMultiMap();
        private TaskRunProperties myTaskPropsCurrent = null;
    }


    private class TaskRunRequest
            extends RequestCommand {

        public TaskRunRequest(TaskRunProperties theTaskProps) throws MCException {
            myTaskProps = theTaskProps;
        }

        /**
         * An MCInvalidRequestException is logged at level 40000 and reported through onInvalidTask
         * with its error code. An MCUnavailableException goes to onLaunchFailed with its message
         * and is not logged. Any other MCException is rethrown.
         */
        public void doRun()
                throws MCException {
            try {
                myHandler.doHandleTask(myTaskProps);
            } catch (MCException anException) {
                if (anException instanceof MCInvalidRequestException) {
                    doReportException(anException, 40000);
                    myHandler.onInvalidTask(myTaskProps, ((MCInvalidRequestException) anException).getErrorCode());
                } else if (anException instanceof MCUnavailableException) {
                    myHandler.onLaunchFailed(myTaskProps, anException.getMessage());
                } else {
                    throw anException;
                }
            }
        }

        public void doReportException(MCException theException, int theLogLevel) throws MCException {
            myHandler.getRequestContext().getLogger().logEntry(
                    0, "TASK:RequestFailed", theLogLevel,
                    "Task run " + myTaskProps.getTaskRunID() + " (Workflow " + myTaskProps.getWorkflowID() +
                            "): execution failed: " + theException.getDebugTrace());
        }

        public void doReportException(MCException theException) throws MCException {
            doReportException(theException, 40000);
        }

        private final TaskRunProperties myTaskProps;

    }

    /**
     * The wait between repeated doKillTask calls while a running task is being stopped.
     */
    private static final Interval KILL_ATTEMPT_INTERVAL = new Interval(new Double(".05"));

    private final TaskHandler myHandler;
    private final Interval myHeartbeatTime;
    private final QueueMonitor myQueueMonitor;

}
