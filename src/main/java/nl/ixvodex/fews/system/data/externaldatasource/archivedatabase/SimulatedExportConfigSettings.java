/*
 * Immutable holder for one flag saying whether a simulated export overwrites the previous
 * forecast.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

/**
 * Contains settings for simulated export
 */
public class SimulatedExportConfigSettings {
    private final boolean overwritePreviousForecast;


    public SimulatedExportConfigSettings(boolean overwritePreviousForecast) {
        this.overwritePreviousForecast = overwritePreviousForecast;
    }

    public boolean isOverwritePreviousForecast() {
        return overwritePreviousForecast;
    }
}
