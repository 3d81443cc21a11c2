/*
 * Declares four callbacks, for a synchronisation starting, progressing, finishing or failing, and
 * each receives the SynchEvent involved.
 */
package nl.ixvodex.fews.system.synch;

import java.util.EventListener;

/**
 * Listener for synchronisation events.
 */
public interface SynchListener extends EventListener
{
    public void synchStarted(SynchEvent e);
    public void synchProgressed(SynchEvent e);
    public void synchFinished(SynchEvent e);
    public void synchFailed(SynchEvent e);
}
