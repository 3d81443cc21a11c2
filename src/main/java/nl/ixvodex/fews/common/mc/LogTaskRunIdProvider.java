package nl.ixvodex.fews.common.mc;

/**
 * Supplies the log task run id of the implementing object.
 */
public interface LogTaskRunIdProvider {
	/**
	 * Gets log task run id.
	 */
	String getLogTaskRunId();
}
