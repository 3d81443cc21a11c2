package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Add this interface to functions that can have inputs that are longer than
 * the output, that can be used to extend the run period and add initial/future state
 * <p/>
 */
public interface DoNotTruncateRunPeriodUsingInputPeriods {
}
