package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/** Indicator interface for transformation module function runfiles to allow splitting in
 * a transformation time series period in multiple runfile periods.
 *
 */
public interface AllowSplitRunPeriods {
}
