/*
 * Holds three settings: whether data is downloaded from the archive, the requested observed-data
 * period and the forecast period. The values are fixed at construction because there are no
 * setters. NONE stands for no download, with both periods set to Period.NEVER.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import nl.ixvodex.util.Period;

public class SeamlessIntegrationParameters {
    private boolean downloadDataFromArchive = false;
    private Period requestedObservedDataPeriod = Period.NEVER;
    private Period forecastPeriod = Period.NEVER;

    /**
     * Shared default built by the private constructor: download off and both periods NEVER.
     */
    public static SeamlessIntegrationParameters NONE = new SeamlessIntegrationParameters();

    /**
     * Used only for NONE, so outside code must supply all three values.
     */
    private SeamlessIntegrationParameters() {
    }

    public SeamlessIntegrationParameters(boolean downloadDataFromArchive,
                                         Period requestedObservedDataPeriod,
                                         Period forecastPeriod) {
        this.downloadDataFromArchive = downloadDataFromArchive;
        this.requestedObservedDataPeriod = requestedObservedDataPeriod;
        this.forecastPeriod = forecastPeriod;
    }

    public boolean isDownloadDataFromArchive() {
        return downloadDataFromArchive;
    }

    public Period getRequestedObservedDataPeriod() {
        return requestedObservedDataPeriod;
    }

    public Period getForecastPeriod() {
        return forecastPeriod;
    }

}
