/*
 * Statistics computed over forecast and observed value pairs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.performanceindicators;

public enum ValuePairsStatisticsType {
   BIAS,
   ROOT_MEAN_SQUARE_ERROR
}
