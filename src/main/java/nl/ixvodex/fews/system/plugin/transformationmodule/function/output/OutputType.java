package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Interface to obtain information about the output type for the module
 */
public interface OutputType {
	/**
	 * Method to return the output type for the module
	 * @return the output type of the module
	 */
	public Type getOutputType();

	/**
	 * Output across a location set, or a single data point.
	 */
	public static enum Type {
		LOCATIONSET, SINGLE_DATA_POINT_AT_TO
	}
}
