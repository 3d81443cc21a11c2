/*
 * Immutable pair of the current and maximum number of forecasting shell server connections. Both
 * are boxed Integers and may be null.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class ForecastingShellServerConnectionData {

    private final Integer numberOfForecastingShellServerConnections;
    private final Integer maxNumberOfForecastingShellServerConnections;

    public ForecastingShellServerConnectionData(
        Integer numberOfForecastingShellServerConnections,
        Integer maxNumberOfForecastingShellServerConnections
    ) {
        this.numberOfForecastingShellServerConnections = numberOfForecastingShellServerConnections;
        this.maxNumberOfForecastingShellServerConnections = maxNumberOfForecastingShellServerConnections;
    }

    public Integer getNumberOfForecastingShellServerConnections() {
        return numberOfForecastingShellServerConnections;
    }

    public Integer getMaxNumberOfForecastingShellServerConnections() {
        return maxNumberOfForecastingShellServerConnections;
    }

    /**
     * Private no-argument constructor with both counts null, callable only from this class or
     * through reflection.
     */
    private ForecastingShellServerConnectionData() {
        numberOfForecastingShellServerConnections = null;
        maxNumberOfForecastingShellServerConnections = null;
    }
}
