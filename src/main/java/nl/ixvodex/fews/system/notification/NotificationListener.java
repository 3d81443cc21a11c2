package nl.ixvodex.fews.system.notification;

import java.util.EventListener;

/**
 * Receives events fired by a NotificationManager.
 */
public interface NotificationListener extends EventListener {

    /**
     * Notifies listeners about an event.
     */
    abstract public void notify(NotificationEvent ne);
}
