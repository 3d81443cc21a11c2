package nl.ixvodex.fews.system.data.externaldatasource.opendatabase;

/**
 * This class defines the parameters that must be set by the client
 * application that exports simulated data to the archive database.
 */
public class SimulatedExportConfigSettings {
    /**
     * Fixed at construction, so these settings never change once passed to
     * setSimulatedExportSettings.
     */
    private final boolean overwritePreviousForecast;
    public SimulatedExportConfigSettings(final boolean overwritePreviousForecast) {
        this.overwritePreviousForecast = overwritePreviousForecast;
    }    
    public boolean isOverwritePreviousForecast() {
        return overwritePreviousForecast;
    }
}
