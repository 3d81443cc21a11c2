package nl.ixvodex.archive.util.metadata.simulation;

import nl.ixvodex.archive.util.metadata.states.StateContent;

/**
 * Metadata that lists the module states of an archived simulation.
 */
public interface SimulationMetaDataProvider
{
	int statesFileCount();

	StateContent getState(int index);
}
