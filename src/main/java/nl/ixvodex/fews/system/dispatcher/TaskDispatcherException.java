package nl.ixvodex.fews.system.dispatcher;

/**
 * Thrown when a task can not be dispatched or run by a TaskDispatcher.
 */
public class TaskDispatcherException extends Exception {

    public TaskDispatcherException(String message) {
        super(message);
    }

    public TaskDispatcherException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaskDispatcherException(Throwable cause) {
        super(cause);
    }
}
