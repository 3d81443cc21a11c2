package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Identifiable;

/**
 * Names a coefficient sets file, by the id (file name) of the coefficient sets.
 */
public final class CoefficientSetsDescriptor implements Identifiable {
	private final String id;

	public CoefficientSetsDescriptor(String id) {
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
