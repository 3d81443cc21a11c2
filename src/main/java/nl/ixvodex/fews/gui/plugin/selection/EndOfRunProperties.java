/*
 * Holds the chosen end of a run in one of three ways: an explicit forecast length, an explicit end
 * time, or a flag meaning use the default length. Long.MIN_VALUE marks a value that is not set.
 */
package nl.ixvodex.fews.gui.plugin.selection;

public class EndOfRunProperties {
    private long forecastLength = Long.MIN_VALUE;
    private long endTime = Long.MIN_VALUE;
    private boolean defaultForecastLength = false;

    /**
     * Choosing a forecast length clears the end time and the default flag, so only one explicit
     * choice is held.
     */
    public void setForecastLength(long forecastLength) {
        this.forecastLength = forecastLength;
        this.defaultForecastLength = false;
        this.endTime = Long.MIN_VALUE;
    }

    /**
     * Choosing an end time likewise clears the forecast length and the default flag.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        this.forecastLength = Long.MIN_VALUE;
        this.defaultForecastLength = false;
    }

    /**
     * Only raises the flag; any stored forecast length or end time keeps its value.
     */
    public void setUseDefaultForecastLength() {
        this.defaultForecastLength = true;
    }

    public long getForecastLength() {
        return this.forecastLength;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public boolean isDefaultForecastLength() {
        return this.defaultForecastLength;
    }
}
