/*
 * Lists the observed characteristics a pairing can report, each with a display label.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

public enum ObservedCharacteristicsType {
    MINOR_FLOODING_EXCEEDANCE("Minor Flooding (Exceedance)"),
    MODERATE_FLOODING_EXCEEDANCE("Moderate Flooding (Exceedance)"),
    MAJOR_FLOODING_EXCEEDANCE("Major Flooding (Exceedance)"),
    MINOR_FLOODING_FALL_BELOW("Minor Flooding (Fall Below)"),
    MODERATE_FLOODING_FALL_BELOW("Moderate Flooding (Fall Below)"),
    MAJOR_FLOODING_FALL_BELOW("Major Flooding (Fall Below)"),
    PEAK("Peak"),
    LOWEST_VALUE_IN_THE_FORECAST_PERIOD("Lowest value in the forecast period"),
    HIGHEST_VALUE_IN_THE_FORECAST_PERIOD("Highest value in the forecast period"),
    NO_PAIRING_POSSIBLE("No Paring Possible");

    /**
     * getName returns this label, separate from Enum's own name(): PEAK.name() is "PEAK", while
     * getName() gives "Peak".
     */
    private final String name;

    private ObservedCharacteristicsType(final String name) {
        this.name = name;

    }

    public String getName() {
        return this.name;
    }
}
