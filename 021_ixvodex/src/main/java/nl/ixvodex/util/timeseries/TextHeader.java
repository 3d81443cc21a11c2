package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.coverage.Geometry;

/**
 * Header identified only by its text. Two instances with the same text are equal, so in
 * SimpleTimeSeriesContentHandler they share one column.
 */
public class TextHeader implements TimeSeriesHeader {
    private final String text;

    public TextHeader(String text) {
        if (text == null)
            throw new IllegalArgumentException("text == null");
        this.text = text;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Unequal hashes settle inequality before the full text compare.
        if (hashCode() != o.hashCode()) return false;
        final TextHeader that = (TextHeader) o;
        if (!text.equals(that.text)) return false;
        return true;
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }

    // Location

    public String getLocationId() {
        return null;
    }

    /**
     * Agrees with getLocationId, which is always null: only a null id matches.
     */
    public boolean locationIdEquals(final String locationId) {
        return locationId == null;
    }

    public String getLocationName() {
        return null;
    }

    public String getLocationDescription() {
        return null;
    }

    public Geometry getGeometry() {
        return null;
    }


    // Parameter

    public String getParameterId() {
        return null;
    }

    public String getParameterName() {
        return null;
    }

    /**
     * Agrees with getParameterId, which is always null: only a null id matches.
     */
    public boolean parameterIdEquals(final String parameterId) {
        return parameterId == null;
    }

    public String getParameterQualifier() {
        return null;
    }

    public ParameterType getParameterType() {
        return null;
    }

    public String getUnit() {
        return null;
    }

    /**
     * SimpleTimeSeriesContentHandler.setHeader passes this null time step to each new
     * TimeSeriesArray.
     */
    public TimeStep getTimeStep() {
        return null;
    }


    // Qualifier

    public String getEnsembleId() {
        return null;
    }

    public int getEnsembleMemberIndex() {
        return -1;
    }

    public long getForecastTime() {
        return Long.MIN_VALUE;
    }

    public long getCreationTime() {
        return Long.MIN_VALUE;
    }

    public int getVersion() {
        return 0;
    }

    public boolean isStatisticsResult() {
        return false;
    }
}
