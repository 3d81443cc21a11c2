/*
 * Signals observers that a task's connection was restored; it carries nothing but the task.
 */
package nl.ixvodex.fews.system.synchronisation.event;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;

public class SynchronisationConnectionRestoredEvent extends SynchronisationEvent {

	public SynchronisationConnectionRestoredEvent(SynchronisationTask task) {
		super(task);
	}
}
