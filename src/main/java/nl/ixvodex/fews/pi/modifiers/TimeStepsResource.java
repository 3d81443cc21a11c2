package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The configured time steps as the PI modifiers writer and reader see them: a time step by its
 * configured id, and the configured id of a time step (null when it has none, then the time step
 * is written out).
 */
public interface TimeStepsResource {

    TimeStep get(String timeStepId);

    String getConfiguredId(TimeStep timeStep);
}
