package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Implementors decide whether an input is supplied at every time point, including missing ones.
 */
public interface AllowMissingInputValueFunction {

	/**
	 * Indicates whether an input value should be made available for all time points,
	 * even if not present at some of those time points.
	 *
	 * @return true or false
	 */
	boolean allowMissingInput();

}
