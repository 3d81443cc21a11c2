/*
 * Mutable holder for one location's verification result: the location, a forecast and an observed
 * severity as strings, and a count of warnings alongside a count of checked warnings. Every field
 * starts null and only changes through its setter, so a getter returns null until its value has
 * been set.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.Clasz;

/**
 * The class for store information of area verification
 */
public class FloodLocationData {
    /**
     * Shared Clasz handle for this type, created once when the class loads.
     */
    public static final Clasz<FloodLocationData> clasz = Clasz.get(FloodLocationData.class);

    private Location location = null;
    private String forecastSeverity = null;
    private String observedSeverity = null;
    /**
     * Integer rather than int, so an unset count reads back as null instead of zero.
     */
    private Integer numberOfWarnings = null;
    private Integer numberOfCheckedWarnings = null;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getForecastSeverity() {
        return forecastSeverity;
    }

    public void setForecastSeverity(String forecastSeverity) {
        this.forecastSeverity = forecastSeverity;
    }

    public String getObservedSeverity() {
        return observedSeverity;
    }

    public void setObservedSeverity(String observedSeverity) {
        this.observedSeverity = observedSeverity;
    }

    public Integer getNumberOfWarnings() {
        return numberOfWarnings;
    }

    public void setNumberOfWarnings(Integer numberOfWarnings) {
        this.numberOfWarnings = numberOfWarnings;
    }

    public Integer getNumberOfCheckedWarnings() {
        return numberOfCheckedWarnings;
    }

    public void setNumberOfCheckedWarnings(Integer numberOfCheckedWarnings) {
        this.numberOfCheckedWarnings = numberOfCheckedWarnings;
    }
}
