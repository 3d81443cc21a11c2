/*
 * Reports a finished synchronisation with two sets of changed class names, one for each side, and
 * neither getter ever returns null.
 */
package nl.ixvodex.fews.system.synchronisation.event;

import java.util.Collections;
import java.util.Set;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;

/**
 * Names the persisted classes whose rows changed on the client (downloaded) and on the server
 * (uploaded).
 */
public class SynchronisationFinishedEvent extends SynchronisationEvent {
	private final Set<String> classNamesChangedOnClient;
	private final Set<String> classNamesChangedOnServer;

	public SynchronisationFinishedEvent(SynchronisationTask task, Set<String> classNamesChangedOnClient, Set<String> classNamesChangedOnServer) {
		super(task);
		// A null set becomes an immutable empty set, so callers can iterate without null checks. A
		// given set is stored as passed, not copied.
		this.classNamesChangedOnClient = classNamesChangedOnClient == null ? Collections.<String>emptySet() : classNamesChangedOnClient;
		this.classNamesChangedOnServer = classNamesChangedOnServer == null ? Collections.<String>emptySet() : classNamesChangedOnServer;
	}

	public Set<String> getClassNamesChangedOnClient() {
		return classNamesChangedOnClient;
	}

	public Set<String> getClassNamesChangedOnServer() {
		return classNamesChangedOnServer;
	}
}
