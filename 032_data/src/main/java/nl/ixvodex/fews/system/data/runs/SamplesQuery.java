/*
 * Matches samples against optional criteria and supplies the hash bucket key that Samples uses to
 * find them. Long.MIN_VALUE for the times, null for the external id and -1 for the row id mean
 * "unset". The location is always compared, and defaults to "none".
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;

public final class SamplesQuery implements Predicate<Sample, Error> {

    private String locationId;
    private long time;
    private long externalTime;
    private long rowId = -1;
    private @Nullable String externalSampleId;
    private boolean onlyVisible = false;

    public SamplesQuery() {
        locationId = "none";
        time = Long.MIN_VALUE;
        externalTime = Long.MIN_VALUE;
        externalSampleId = null;
    }

    public void setLocation(Location location) {
        assert location.getPersistentId() != null;
        this.locationId = location.getPersistentId();
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setExternalTime(long externalTime) {
        this.externalTime = externalTime;
    }

    public void setExternalSampleId(String externalSampleId) {
        this.externalSampleId = externalSampleId;
    }

    public void setOnlyVisible(boolean onlyVisible) {
        this.onlyVisible = onlyVisible;
    }

    /**
     * A set row id decides the match on its own. Otherwise every set criterion must hold, and
     * onlyVisible also rejects deleted samples.
     */
    @Override
    public boolean test(Sample sample) {
        // use rowId to enable query for duplicates
        if (rowId != -1) return rowId == sample.getRowId();

        if (time != Long.MIN_VALUE && sample.getTime() != time) return false;
        if (onlyVisible && !sample.isVisible()) return false;
        if (onlyVisible && sample.isDeleted()) return false;
        if (externalTime != Long.MIN_VALUE && sample.getExternalTime() != externalTime) return false;
        if (externalSampleId != null && !TextUtils.equals(externalSampleId, sample.getExternalSampleId())) return false;
        return TextUtils.equals(locationId, sample.getLocationId());
    }

    /**
     * Keys on external time when it is set, otherwise on time. A row-id query still needs location
     * and time to pick the right bucket in Samples.get.
     */
    @Override
    public int hashCode() {
        return externalTime != Long.MIN_VALUE ? Sample.calculateHashCode(locationId, externalTime) : Sample.calculateHashCode(locationId, time);
    }

    /**
     * Identity equality: queries are mutable lookup keys, not values.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other;
    }
}
