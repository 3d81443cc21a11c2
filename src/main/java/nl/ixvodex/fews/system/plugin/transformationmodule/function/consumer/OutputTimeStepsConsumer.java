package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Lets a function receive its output time steps; the setter may throw any Exception.
 */
public interface OutputTimeStepsConsumer {
	void setOutputTimeSteps(TimeStep[] outputTimeSteps) throws Exception;
}
