package nl.ixvodex.fews.gui.plugin.modifiersdisplay.api;

import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Interface implemented by modifier code that accepts the time step of the model.
 */
public interface ModelTimeStepConsumer {
    /**
     * Receives the time step of the model that the modifier code works with.
     */
    void setModelTimeStep(TimeStep modelTimeStep);
}
