/*
 * Signals observers that a task began synchronising; it carries only the task.
 */
package nl.ixvodex.fews.system.synchronisation.event;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;

public class SynchronisationStartedEvent extends SynchronisationEvent {

	public SynchronisationStartedEvent(SynchronisationTask task) {
		super(task);
	}
}
