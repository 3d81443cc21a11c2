package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 *
 * Marker interface for function implementations that wish to have the time bounds of the
 * run period compiled to enclose the time bounds of every input view period.
 */

public interface LargestViewPeriodAsRunPeriodFunction {
}
