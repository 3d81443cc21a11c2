package nl.ixvodex.fews.common.ai.systemstatus;

/**
 * Operator Client Connection Data
 */
public final class OperatorClientConnectionData {

	/**
	 * Total number of Operator Client connections to Master controller.
	 */
	private final Integer numberOfOperatorClientConnections;

	/**
	 * Maximum number of Operator Client connection to Master controller
	 */
	private final Integer maxNumberOfOperatorClientConnections;

	/**
	 * Constructor.
	 */
	public OperatorClientConnectionData(
			final Integer numberOfOperatorClientConnections,
			final Integer maxNumberOfOperatorClientConnections) {
		this.numberOfOperatorClientConnections = numberOfOperatorClientConnections;
		this.maxNumberOfOperatorClientConnections = maxNumberOfOperatorClientConnections;
	}

	/**
	 * Number of operator client connections
	 * @return Number of operator client connections
	 */
	public Integer getNumberOfOperatorClientConnections() {
		// A null count is reported as 0, so this getter never returns null even though the
		// constructor accepts null.
		return numberOfOperatorClientConnections == null ? 0 : numberOfOperatorClientConnections;
	}

	/**
	 * Number of max operator client connections
	 * @return Number of max operator client connections
	 */
	public Integer getMaxNumberOfOperatorClientConnections() {
		return maxNumberOfOperatorClientConnections == null ? 0 : maxNumberOfOperatorClientConnections;
	}

	/**
	 * Leaves both counts null; the getters then report 0 for each.
	 */
	private OperatorClientConnectionData() {
		numberOfOperatorClientConnections = null;
		maxNumberOfOperatorClientConnections = null;
	}
}
