/*
 * Abstract checked exception thrown by TaskDispatcher.dispatch; its constructors are protected, so
 * only subclasses can be created, and they mirror the five forms of Exception.
 */
package nl.ixvodex.fews.openapi;

public abstract class TaskDispatcherException extends Exception {

    protected TaskDispatcherException() {
    }

    protected TaskDispatcherException(String message) {
        super(message);
    }

    protected TaskDispatcherException(String message, Throwable cause) {
        super(message, cause);
    }

    protected TaskDispatcherException(Throwable cause) {
        super(cause);
    }

    /**
     * The four-argument form lets a subclass turn off suppressed exceptions and stack trace
     * capture.
     */
    protected TaskDispatcherException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
