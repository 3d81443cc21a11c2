/*
 * Checked exception for a workflow test run whose configuration cannot be read or whose activity
 * fails.
 */
package nl.ixvodex.fews.system.workflowtestrun;

public class WorkflowTestRunException extends Exception {
    public WorkflowTestRunException(final String message){
        super(message);
    }

    /**
     * Keeps the underlying error as the cause, so the logged stack trace shows it.
     */
    public WorkflowTestRunException(final String message, final Throwable e){
        super(message, e);
    }

}
