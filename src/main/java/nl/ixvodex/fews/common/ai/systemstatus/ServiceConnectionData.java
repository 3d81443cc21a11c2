package nl.ixvodex.fews.common.ai.systemstatus;

/**
 * Service Connection Data
 */
public final class ServiceConnectionData {

	/**
	 * Total number of service connections to Master controller.
	 */
	private final Integer numberOfServiceConnections;

	/**
	 * Constructor.
	 */
	public ServiceConnectionData(
			final Integer numberOfServiceConnections) {
		this.numberOfServiceConnections = numberOfServiceConnections;
	}

	/**
	 * Number of service connections
	 * @return Number of service connections
	 */
	public Integer getNumberOfServiceConnections() {
		// May return null, unlike the operator client count, which maps null to 0.
		return numberOfServiceConnections;
	}

	/**
	 * Number of max service connections
	 * @return Number of max service connections
	 */
	public Integer getMaxNumberOfServiceConnections() {
		// Fixed limit of 100, independent of the stored count.
		return 100;
	}

	private ServiceConnectionData() {
		numberOfServiceConnections = null;
	}
}
