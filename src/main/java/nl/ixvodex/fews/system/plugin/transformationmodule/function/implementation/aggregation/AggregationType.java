/*
 * Lists four kinds: instantaneous, instantaneous-to-mean, mean-to-mean, accumulative.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

public enum AggregationType {
	INSTANTANEOUS, INSTANTANEOUS_TO_MEAN, MEAN_TO_MEAN, ACCUMULATIVE
}
