package nl.ixvodex.fews.master.data.synchronisation.api;

/**
 * This interface is implemented by other classes in order to observe SynchEvents.
 */
public interface SynchObserver
{
    /**
     * Called when the synchronisation generates an event.
     * The event itself will be passed to the observer object.
     *
     * @param theEvent the SynchEvent to be received.
     */
    void notifyEvent(SynchEvent theEvent);
}
