/*
 * Takes the configured TimeStep array, like the one TimeStepSelectionPanel lists.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.util.timeseries.TimeStep;

public interface ConfiguredTimeStepsConsumer {

    public void setConfiguredTimeSteps( TimeStep[] timeSteps );
}
