package nl.ixvodex.fews.system.synch;

/**
 * SynchSource interface
 */
public interface SynchSource {
	/**
	 * Add a listener
	 * @param synchListener SynchListener to add
	 */
    void addSynchListener(SynchListener synchListener);

	/**
	 * Remove a listener
	 * @param synchListener SynchListener to remove
	 */
    void removeSynchListener(SynchListener synchListener);

	/**
	 * Fires a SynchEvent
	 * @param synchEvent SynchEvent to fire
	 */
    void fireSynchEvent(SynchEvent synchEvent);
}
