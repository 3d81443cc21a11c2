/*
 * Collects, as string constants, the message class "Proxy", the names of its completion,
 * launch-failure, invalid-run and time messages, and the property keys for run id, exit code and
 * error code; the private constructor blocks instantiation.
 */
package nl.ixvodex.fews.master.common.taskinitiating;

public final class TaskCompletion {

    public static final String MESSAGE_CLASS = "Proxy";
    public static final String MESSAGE_NAME_TASK_RUN_COMPLETE = "TaskRunComplete";
    public static final String MESSAGE_NAME_TASK_RUN_LAUNCH_FAIL = "TaskRunLaunchFail";
    public static final String MESSAGE_NAME_TASK_RUN_INVALID = "TaskRunInvalid";
    public static final String MESSAGE_NAME_TIME = "Time";
    public static final String MSG_PROP_TASK_RUN_ID = "TaskRunID";
    public static final String MSG_PROP_EXIT_CODE = "ExitCode";
    public static final String MSG_PROP_ERROR_CODE = "ErrorCode";


    // hide the default constructor
    private TaskCompletion() {
    }

}
