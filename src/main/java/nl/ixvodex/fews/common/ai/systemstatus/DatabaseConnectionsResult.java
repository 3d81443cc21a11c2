/*
 * Immutable aggregate holding one connection summary per source: the database overall, operator
 * clients, forecasting shell servers, services, web services, master controllers and the admin
 * interface. The constructor stores each reference as given, without null checks, and each getter
 * returns its field unchanged.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class DatabaseConnectionsResult {

    private final DatabaseConnectionData databaseConnections;
    private final OperatorClientConnectionData operatorClientConnections;
    private final ForecastingShellServerConnectionData forecastingShellServerConnections;
    private final ServiceConnectionData serviceConnections;
    private final WebServicesConnectionData webServicesConnections;
    private final MasterControllerConnectionData masterControllerConnections;
    private final AdminInterfaceConnectionData adminInterfaceConnectionData;

    /**
     * Arguments are stored in declaration order. Any of them may be null, in which case the
     * matching getter returns null.
     */
    public DatabaseConnectionsResult(
        final DatabaseConnectionData databaseConnections,
        final OperatorClientConnectionData operatorClientConnections,
        final ForecastingShellServerConnectionData forecastingShellServerConnections,
        final ServiceConnectionData serviceConnections,
        final WebServicesConnectionData webServicesConnections,
        final MasterControllerConnectionData masterControllerConnections,
        final AdminInterfaceConnectionData adminInterfaceConnectionData)
    {
        this.databaseConnections = databaseConnections;
        this.operatorClientConnections = operatorClientConnections;
        this.forecastingShellServerConnections = forecastingShellServerConnections;
        this.serviceConnections = serviceConnections;
        this.webServicesConnections = webServicesConnections;
        this.masterControllerConnections = masterControllerConnections;
        this.adminInterfaceConnectionData = adminInterfaceConnectionData;
    }

    public DatabaseConnectionData getDatabaseConnections() {
        return databaseConnections;
    }

    public OperatorClientConnectionData getOperatorClientConnections() {
        return operatorClientConnections;
    }

    public ForecastingShellServerConnectionData getForecastingShellServerConnections() {
        return forecastingShellServerConnections;
    }

    public ServiceConnectionData getServiceConnections() {
        return serviceConnections;
    }

    public WebServicesConnectionData getWebServicesConnections() {
        return webServicesConnections;
    }

    public MasterControllerConnectionData getMasterControllerConnections() {
        return masterControllerConnections;
    }

    /**
     * The getter name ends in Connections while the field ends in ConnectionData; both refer to
     * the same admin interface summary.
     */
    public AdminInterfaceConnectionData getAdminInterfaceConnections() {
        return adminInterfaceConnectionData;
    }

    /**
     * Private no-argument constructor that leaves every summary null; only this class or
     * reflective instantiation can reach it.
     */
    private DatabaseConnectionsResult() {
        databaseConnections = null;
        operatorClientConnections = null;
        forecastingShellServerConnections = null;
        serviceConnections = null;
        webServicesConnections = null;
        masterControllerConnections = null;
        adminInterfaceConnectionData = null;
    }

}
