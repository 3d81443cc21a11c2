package nl.ixvodex.fews.system.workflow;

/**
 * Thrown when an activity of a workflow fails. Workflow, Sequence and Parallel wrap the failure of
 * a dependent activity in a new WorkflowException that names the failing activity.
 */
public class WorkflowException extends Exception {

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowException(Throwable cause) {
        super(cause);
    }
}
