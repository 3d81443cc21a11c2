package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * When using the coefficient fiters in the transformation module, by default the output
 * time series serves to determine which coefficient set has to be used.
 * When this interface has been implemented by a function then the input times are
 * connected to the transmisstion times in the coefficient filter, and
 * the coefficient filter also considers the input time series when choosing a coefficient set.
 *
 */
public interface UseInputTimesForCoefficientSetRangesFunction {
}
