/*
 * Extends the default time series header with a data type, time unit, region and description, plus
 * a counter that separates headers that are otherwise identical. Equality first rejects on
 * differing hash codes. It then requires the exact class, compares the counter and the four added
 * fields, and finally compares the base header attributes.
 */
package nl.ixvodex.fews.system.plugin.common;

import java.util.Objects;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class EaTimeSeriesHeader extends DefaultTimeSeriesHeader {

    private String dataType = null;
    /**
     * Starts as "Unspecified" until setTimeUnit replaces it.
     */
    private String timeUnit = "Unspecified";
    private String region = null;
    private String description= null;

    // Index that tells apart headers whose other attributes are identical; raised by incrementIndex.
    private int duplicatIndex = 0;

    public EaTimeSeriesHeader() {
    }

    public EaTimeSeriesHeader(TimeSeriesHeader timeSeriesHeader) {
        super(timeSeriesHeader);
    }

    /**
     * Copies dataType, timeUnit and region on top of the base header copy.
     */
    public EaTimeSeriesHeader(EaTimeSeriesHeader timeSeriesHeader) {
        super(timeSeriesHeader);
        this.dataType = timeSeriesHeader.dataType;
        this.timeUnit = timeSeriesHeader.timeUnit;
        this.region = timeSeriesHeader.region;
    }

    public void incrementIndex()
    {
        duplicatIndex++;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = TextUtils.trimToNull(dataType);
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = TextUtils.trimToNull(timeUnit);
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = TextUtils.trimToNull(region);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Cheap early reject: headers that differ only in duplicatIndex still share a hash,
        // because hashCode leaves the index out, so they fall through to the typed equals.
        if (hashCode() != obj.hashCode())
			return false;
        if (EaTimeSeriesHeader.class != obj.getClass())
            return false;
        return equals((EaTimeSeriesHeader) obj);
    }

    public boolean equals(EaTimeSeriesHeader obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The counter is checked first, so two headers with identical fields but different index
        // values are unequal.
        if( this.duplicatIndex != obj.duplicatIndex)
			return false;
        if (!Objects.equals(dataType, obj.dataType) || !Objects.equals(timeUnit, obj.timeUnit)
                || !Objects.equals(region, obj.region) || !Objects.equals(description, obj.description))
            return false;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
		// Mixes the base header's string form with the added fields; duplicatIndex is not
		// included.
		return Objects.hash(toString(), dataType, timeUnit, region, description);
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
