package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Marker interface.
 */
public interface MultipleTimeSeriesMatcherInputDataInjectorFunction {
}
