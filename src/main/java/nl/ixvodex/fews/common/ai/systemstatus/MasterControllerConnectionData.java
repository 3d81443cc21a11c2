/*
 * Holds one nullable count of master controller connections, fixed at construction.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class MasterControllerConnectionData {

	private final Integer numberOfMasterControllerConnections;

	public MasterControllerConnectionData(Integer numberOfMasterControllerConnections) {
		this.numberOfMasterControllerConnections = numberOfMasterControllerConnections;
	}
	public Integer getNumberOfMasterControllerConnections() {
		return numberOfMasterControllerConnections;
	}

	public Integer getMaxNumberOfMasterControllerConnections() {
		return numberOfMasterControllerConnections;
	}

	/**
	 * Usable only from inside this class or by reflection; it leaves the count null.
	 */
	private MasterControllerConnectionData() {
		this.numberOfMasterControllerConnections = null;
	}
}
