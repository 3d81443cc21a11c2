/*
 * Immutable pair of the current and maximum number of admin interface connections. Both are boxed
 * and may be null.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class AdminInterfaceConnectionData {

    private final Integer numberOfAdminInterfaceConnections;
    private final Integer maxNumberOfAdminInterfaceConnections;

    public AdminInterfaceConnectionData(
        Integer numberOfAdminInterfaceConnections,
        Integer maxNumberOfAdminInterfaceConnections
    ) {
        this.numberOfAdminInterfaceConnections = numberOfAdminInterfaceConnections;
        this.maxNumberOfAdminInterfaceConnections = maxNumberOfAdminInterfaceConnections;
    }

    public Integer getNumberOfAdminInterfaceConnections() {
        return numberOfAdminInterfaceConnections;
    }

    public Integer getMaxNumberOfAdminInterfaceConnections() {
        return maxNumberOfAdminInterfaceConnections;
    }

    /**
     * Private no-argument constructor that leaves both counts null; only this class or reflection
     * can call it.
     */
    private AdminInterfaceConnectionData() {
        numberOfAdminInterfaceConnections = null;
        maxNumberOfAdminInterfaceConnections = null;
    }
}
