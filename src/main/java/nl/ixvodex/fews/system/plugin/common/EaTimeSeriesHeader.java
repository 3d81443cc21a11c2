/*
 * Time series header that adds a data type, time unit, region, description and duplicate index to
 * the base header, and includes all of them in equality. Data type, time unit and region go
 * through trimToNull, so blank input is stored as null, while description is stored as given. Time
 * unit starts as "Unspecified", but setting it to null or blank replaces that with null.
 */
package nl.ixvodex.fews.system.plugin.common;

import java.util.Objects;

import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class EaTimeSeriesHeader extends DefaultTimeSeriesHeader {

    private String dataType = null;
    private String timeUnit = "Unspecified";
    private String region = null;
    private String description = null;
    private int duplicatIndex = 0;


    public EaTimeSeriesHeader() {
    }

    public EaTimeSeriesHeader(TimeSeriesHeader header) {
        super(header);
    }

    /**
     * Copies only data type, time unit and region from the other header, so the copy starts with a
     * null description and a duplicate index of 0.
     */
    public EaTimeSeriesHeader(EaTimeSeriesHeader header) {
        super(header);
        dataType = header.dataType;
        timeUnit = header.timeUnit;
        region = header.region;
    }

    public void incrementIndex() {
        duplicatIndex++;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(final String dataType) {
        this.dataType = trimToNull(dataType);
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(final String timeUnit) {
        this.timeUnit = trimToNull(timeUnit);
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = trimToNull(region);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;
        if (EaTimeSeriesHeader.class != o.getClass()) return false;
        return equals((EaTimeSeriesHeader) o);
    }

    public boolean equals(final EaTimeSeriesHeader o) {
        if (this == o) return true;
        if (o == null) return false;
        // Two headers that are identical except for the index are unequal; incrementIndex is how
        // otherwise equal headers are kept apart.
        if (duplicatIndex != o.duplicatIndex) return false;
        if (!Objects.equals(dataType, o.dataType) || !Objects.equals(timeUnit, o.timeUnit)
                || !Objects.equals(region, o.region) || !Objects.equals(description, o.description)) return false;
        return super.equals(o);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
