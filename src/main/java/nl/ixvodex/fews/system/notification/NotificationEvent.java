/*
 * Base for the events a NotificationManager sends; it keeps the source manager and leaves the
 * user-facing text to subclasses.
 */
package nl.ixvodex.fews.system.notification;

public abstract class NotificationEvent {
    private NotificationManager source;

    public NotificationManager getSource() {
        return source;
    }

    public NotificationEvent(NotificationManager source) {
        this.source = source;
    }

    /**
     * Returns a suitable message
     */
    abstract public String getMessage();
}
