/*
 * Immutable pair of a web service connection count and a service count derived from it by integer
 * division by 5.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class WebServicesConnectionData
{
    private final Integer numberOfWebServicesConnections;
    private final Integer numberOfWebServices;

    /**
     * The argument must be non-null, since it is unboxed for the division; 12 connections give 2
     * services, and 4 give 0.
     */
    public WebServicesConnectionData(Integer numberOfWebServicesConnections)
    {
        this.numberOfWebServicesConnections = numberOfWebServicesConnections;
        this.numberOfWebServices = numberOfWebServicesConnections / 5;
    }

    public Integer getNumberOfWebServicesConnections() { return numberOfWebServicesConnections; }
    public Integer getMaxNumberOfWebServicesConnections() { return numberOfWebServicesConnections; }
    public Integer getNumberOfWebServices() { return numberOfWebServices; }

    /**
     * Private constructor that leaves both fields null; it can only be reached within the class or
     * by reflection.
     */
    @SuppressWarnings("unused")
    private WebServicesConnectionData()
    {
        numberOfWebServicesConnections = null;
        numberOfWebServices = null;
    }
}
