/*
 * Reports a failed synchronisation with the throwable that caused it; toString appends that cause
 * after a colon.
 */
package nl.ixvodex.fews.system.synchronisation.event;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;

public class SynchronisationFailedEvent extends SynchronisationEvent {
	private final Throwable cause;

	public SynchronisationFailedEvent(SynchronisationTask task, Throwable cause) {
		super(task);
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		// A null cause prints as "null".
		return super.toString() + ": " + cause;
	}
}
