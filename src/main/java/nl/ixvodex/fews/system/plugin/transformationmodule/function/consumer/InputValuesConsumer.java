/*
 * Lets a function receive a float array of input values.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

public interface InputValuesConsumer {
	void setInputValues(float[] inputValues);
}
