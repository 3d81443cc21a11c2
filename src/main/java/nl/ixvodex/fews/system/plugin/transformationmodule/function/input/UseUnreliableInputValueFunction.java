package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Indicates whether unreliable values should be used.
 *
 */
public interface UseUnreliableInputValueFunction {

	/**
	 * Indicates whether unrealiable values should be used.
	 *
	 * @return true or false
	 */
	boolean useUnreliables();

}
