package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.util.Period;

/**
 * Lets a function receive the Period over which the transformation runs.
 */
public interface TransformationRunPeriodConsumer {
	void setTransformationRunPeriod(Period transformationRunPeriod);
}
