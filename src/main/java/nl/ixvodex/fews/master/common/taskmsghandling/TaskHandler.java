/*
 * Callbacks that TaskRunner uses. doHandleTask runs one dequeued run. onInvalidTask and
 * onLaunchFailed receive its MCInvalidRequestException or MCUnavailableException outcomes.
 * doKillTask is retried while a running task must stop. getRequestContext supplies heartbeats and
 * logging.
 */
package nl.ixvodex.fews.master.common.taskmsghandling;

import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.taskinitiating.TaskRunProperties;

public interface TaskHandler {

    public RequestContext getRequestContext() throws MCException;

    public void doHandleTask(final TaskRunProperties theTaskProps)
            throws MCException;

    public void onInvalidTask(final TaskRunProperties theTaskProps, final String theErrorCode)
            throws MCException;

    public void onLaunchFailed(final TaskRunProperties theTaskProps, final String theErrorMsg)
            throws MCException;

    public void doKillTask(final String theTaskRunID)
            throws MCException;

}
