package nl.ixvodex.fews.system.data.config.coldStates;

import nl.ixvodex.util.Identifiable;

/**
 * Names the cold state file of a module instance and cold state group, e.g.
 * "HBV_Rhine Default": the module instance id and the group id separated by a space.
 */
public final class ColdStateDescriptor implements Identifiable {
	private final String id;

	public ColdStateDescriptor(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
