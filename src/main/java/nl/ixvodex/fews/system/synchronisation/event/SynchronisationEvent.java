package nl.ixvodex.fews.system.synchronisation.event;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;

/**
 * Base of the events a SynchronisationTask passes to its observers.
 */
public abstract class SynchronisationEvent {
	private final SynchronisationTask task;

	protected SynchronisationEvent(SynchronisationTask task) {
		this.task = task;
	}

	public SynchronisationTask getTask() {
		return task;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + task;
	}
}
