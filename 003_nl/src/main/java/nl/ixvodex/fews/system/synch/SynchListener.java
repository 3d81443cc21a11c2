package nl.ixvodex.fews.system.synch;

import java.util.EventListener;

/**
 * A listener to synchronisation related events.
 */
public interface SynchListener extends EventListener {
    /**
     * Fired when a synch activity starts.
     */
    void synchStarted(SynchEvent synchActivity);

    /**
     * Fired when a synch activity reports progress.
     */
    void synchProgressed(SynchEvent synchActivity);

    /**
     * Fired when a synch activity has finished.
     */
    void synchFinished(SynchEvent synchActivity);

    /**
     * Fired when a synch activity has failed.
     */
    void synchFailed(SynchEvent synchActivity);

    /**
     * Fired when the synch queue has become empty.
     */
    void synchQueueEmpty(SynchEvent synchActivity);
}
