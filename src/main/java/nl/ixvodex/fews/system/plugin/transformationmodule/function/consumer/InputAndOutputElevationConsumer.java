/*
 * Lets a function receive separate float arrays of input and output elevations.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

public interface InputAndOutputElevationConsumer {

	void setInputElevations(float[] inputElevations);
	void setOutputElevations(float[] outputElevations);
}
