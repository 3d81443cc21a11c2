/*
 * Matches samples by location and by any of row id, time, external time, external sample id and
 * visibility, and supplies the hash that Samples uses to pick the bucket to search.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;

public class SamplesQuery implements Predicate<Sample, Error> {
    private String locationId;
    private long time;
    private long externalTime;
    /**
     * -1 means no row id; unsaved samples use -3 and below.
     */
    private long rowId = -1;
    private String externalSampleId;
    private boolean onlyVisible = false;

    /**
     * A Long.MIN_VALUE time field or a null external id leaves that field unconstrained, but
     * location is always compared, defaulting to none.
     */
    public SamplesQuery() {
        this.locationId = "none";
        this.time = Long.MIN_VALUE;
        this.externalTime = Long.MIN_VALUE;
        this.externalSampleId = null;
    }

    public void setLocation(final Location location) {
        this.locationId = location.getPersistentId();
    }

    public void setRowId(final long rowId) {
        this.rowId = rowId;
    }

    public void setLocationId(final String locationId) {
        this.locationId = locationId;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public void setExternalTime(final long externalTime) {
        this.externalTime = externalTime;
    }

    public void setExternalSampleId(final String externalSampleId) {
        this.externalSampleId = externalSampleId;
    }

    public void setOnlyVisible(final boolean onlyVisible) {
        this.onlyVisible = onlyVisible;
    }

    @Override
    public boolean test(final Sample sample) {
        // A set row id decides on its own, ignoring location, times and visibility.
        if (rowId != -1) return rowId == sample.getRowId();
        if (time != Long.MIN_VALUE && sample.getTime() != time) return false;
        if (onlyVisible && !sample.isVisible()) return false;
        if (onlyVisible && sample.isDeleted()) return false;
        if (externalTime != Long.MIN_VALUE && sample.getExternalTime() != externalTime)
            return false;
        if (externalSampleId != null && !TextUtils.equals(externalSampleId, sample.getExternalSampleId()))
            return false;
        return TextUtils.equals(locationId, sample.getLocationId());
    }

    @Override
    public int hashCode() {
        // Must follow Sample.calculateHashCode on the key the samples were stored under; with
        // neither time set, it hashes Long.MIN_VALUE.
        if (externalTime != Long.MIN_VALUE) return Sample.calculateHashCode(locationId, externalTime);
        return Sample.calculateHashCode(locationId, time);
    }
}
