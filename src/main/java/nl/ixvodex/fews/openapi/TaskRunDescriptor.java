package nl.ixvodex.fews.openapi;

/**
 * Read-only record of one task run: its task, controller and shell ids, creation, dispatch,
 * completion and time0 as long times, a finished flag and a status.
 */
public interface TaskRunDescriptor {

    String getId();

    TaskDescriptor getTaskDescriptor();

    String getMasterControllerId();

    String getForecastingShellId();

    long getCreationTime();

    long getCompletionTime();

    long getTime0();

    boolean isFinished();

    long getDispatchTime();

    TaskRunStatus getStatus();
}
