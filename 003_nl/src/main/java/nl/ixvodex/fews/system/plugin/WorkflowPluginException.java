/*
 * Checked exception for workflow plug-in failures, built from a message, a cause, or both. The
 * message-only constructor passes a null cause.
 */
package nl.ixvodex.fews.system.plugin;

public class WorkflowPluginException extends Exception {

    public WorkflowPluginException(String message) {
        this(message, null);
    }

    public WorkflowPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowPluginException(Throwable cause) {
        super(cause);
    }
}
