/*
 * Signals observers that a task lost its connection; it carries only the task.
 */
package nl.ixvodex.fews.system.synchronisation.event;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;

public class SynchronisationConnectionLostEvent extends SynchronisationEvent {

	public SynchronisationConnectionLostEvent(SynchronisationTask task) {
		super(task);
	}
}
