/*
 * Holds the data for one location: coordinates and identifier attributes read at construction, a
 * height series, a full and an aggregated flood-class series, and peak results. calculatePeaks
 * scans the height series for its largest reliable value and records that value's time, index and
 * unit. getPeakFloodClass then reads the full flood-class series at that index, while
 * getFloodClass reads the aggregated series per period. Numeric classes 0 to 3 become text names,
 * other numbers fall back to "less-than-minor", and NaN gives an empty string.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class LocationSeries {
    public final static Clasz<LocationSeries> clasz = Clasz.get(LocationSeries.class);

    private Location location;

    private TimeSeriesArray heightArray = null;

    public TimeSeriesArray getFullFloodClassArray() {
        return fullFloodClassArray;
    }

    public void setFullFloodClassArray(final TimeSeriesArray fullFloodClassArray) {
        this.fullFloodClassArray = fullFloodClassArray;
    }

    private TimeSeriesArray fullFloodClassArray = null;
    private TimeSeriesArray aggregatedFloodClassArray = null;
    private TimeSeriesArray flowArray = null;

    /**
     * Stays 0 until calculatePeaks finds a reliable value.
     */
    private long peakTime;
    private float peakValue = Float.NaN;
    private String externalId;
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;

    private String peakTimeString = "";
    private String peakHeight = "";
    private String peakUnit = "";
    private String flow = "";
    private String rainfall = "";
    private String rainfallUnit = "";
    private String flowUnit = "";

    /**
     * Integer.MIN_VALUE means no peak, and getPeakFloodClass then returns an empty string.
     */
    private int peakIndex = Integer.MIN_VALUE;

    public Long getPeriodStart() {
        return periodStart;
    }

    public Long getPeriodEnd() {
        return periodEnd;
    }

    /**
     * These hold Long.MAX_VALUE and Long.MIN_VALUE until calculatePeaks sets them from a non-empty
     * height series.
     */
    private Long periodStart = Long.MAX_VALUE;
    private Long periodEnd = Long.MIN_VALUE;
    private String locationId;

    public String getLocationId() {
        return locationId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Coordinates and attributes are read at the task run's time0. Each id falls back to "unknown"
     * when its attribute name has no definition or the location has no text for it.
     */
    public LocationSeries(Location location, TaskRunDescriptor taskRunDescriptor, String locationIdAttribute, String externalIdAttribute) {
        this.location = location;
        this.latitude = location.getGeoPoint(taskRunDescriptor.getTime0()).getLatitude();
        this.longitude = location.getGeoPoint(taskRunDescriptor.getTime0()).getLongitude();
        Attributes attributes = location.getAttributes(taskRunDescriptor.getTime0());
        AttributeDefs attributeDefs = attributes.getDefs();
        AttributeDef locationIdDef = attributeDefs.get(locationIdAttribute);
        this.locationId = "unknown";
        if (locationIdDef != null && attributes.getText(taskRunDescriptor, locationIdDef) != null) {
            this.locationId = attributes.getText(taskRunDescriptor, locationIdDef);
        }
        AttributeDef externalIdDef = attributeDefs.get(externalIdAttribute);
        this.externalId = "unknown";
        if (externalIdDef != null && attributes.getText(taskRunDescriptor, externalIdDef) != null) {
            this.externalId = attributes.getText(taskRunDescriptor, externalIdDef);
        }
    }

    public Location getLocation() {
        return location;
    }

    public TimeSeriesArray getHeightArray() {
        return heightArray;
    }

    public void setHeightArray(TimeSeriesArray heightArray) {
        this.heightArray = heightArray;
    }

    public TimeSeriesArray getAggregatedFloodClassArray() {
        return aggregatedFloodClassArray;
    }

    public void setAggregatedFloodClassArray(TimeSeriesArray aggregatedFloodClassArray) {
        this.aggregatedFloodClassArray = aggregatedFloodClassArray;
    }

    public String getExternalId() {
        return externalId;
    }

    public long getPeakTime() {
        return peakTime;
    }

    public String getPeakHeight() {
        return peakHeight;
    }

    public String getPeakUnit() {
        return peakUnit;
    }

    public String getFlow() {
        return flow;
    }

    public String getRainfall() {
        return rainfall;
    }

    public String getRainfallUnit() {
        return rainfallUnit;
    }

    public String getFloodClass(int jEpicPeriod) {
        if (jEpicPeriod == Integer.MIN_VALUE) {
            return "";
        }
        // An index past the end of the aggregated series gives an empty string instead of a
        // lookup.
        if (jEpicPeriod >= aggregatedFloodClassArray.size()) {
            return "";
        }

        float floodClassArrayValue = aggregatedFloodClassArray.getValue(jEpicPeriod);
        String floodClass = "";

        // maps flood class values 0..3 to their names
        if (!Float.isNaN(floodClassArrayValue)) {
            // Any non-NaN value starts with this name, so values such as 4.0 or 1.5 are reported
            // as "less-than-minor".
            floodClass = "less-than-minor";

            if (aggregatedFloodClassArray != null) {

                if (floodClassArrayValue == 0.0f) {
                    floodClass = "less-than-minor";
                }
                if (floodClassArrayValue == 1.0f) {
                    floodClass = "minor";
                }
                if (floodClassArrayValue == 2.0f) {
                    floodClass = "moderate";
                }
                if (floodClassArrayValue == 3.0f) {
                    floodClass = "major";
                }
            }
        }

        return floodClass;
    }

    public float getPeakValue() {
        return peakValue;
    }

    /**
     * Reads heightArray, so setHeightArray must come first. The peak getters and getPeakFloodClass
     * only report results after this runs.
     */
    public void calculatePeaks() {
        float maxValue = Float.NaN;
        int iMax = 0;

        // An empty series returns early and leaves the period bounds, peak fields and peakIndex as
        // they were.
        if (heightArray.size() == 0) {
            return;
        }

        periodStart = heightArray.getStartTime();
        periodEnd = heightArray.getEndTime();

        // Only reliable values count. The first one seeds the maximum, and later ones replace it
        // only when strictly larger, so ties keep the earliest. For values 1.2, 3.4 (unreliable),
        // 2.5, 2.5 the peak is 2.5 at index 2.
        for (int i = 0; i < heightArray.size(); i++) {
            float val = heightArray.getValue(i);
            if (heightArray.isValueReliable(i)) {
                if (Float.isNaN(maxValue)) {
                    maxValue = val;
                    iMax = i;
                } else {
                    if (val > maxValue) {
                        maxValue = val;
                        iMax = i;
                    }
                }
            }
        }

        // peakIndex stays Integer.MIN_VALUE when there is no reliable value
        peakIndex = Integer.MIN_VALUE;
        if (!Float.isNaN(maxValue)) {
            peakValue = maxValue;
            // The height text is String.valueOf of the float, for example "2.5"; the serializer
            // may reformat it.
            peakHeight = String.valueOf(peakValue);
            peakTime = heightArray.getTime(iMax);
            peakIndex = iMax;

            peakUnit = heightArray.getHeader().getUnit();
        }
    }

    /**
     * Returns the unit taken from the height series header in calculatePeaks, or an empty string
     * before that.
     */
    public String getHeightUnit() {
        return peakUnit;
    }

    public String getFlowUnit() {
        return flowUnit;
    }

    /**
     * The index comes from the height series and is used at the same position in the full
     * flood-class series.
     */
    public String getPeakFloodClass() {
        if (peakIndex == Integer.MIN_VALUE) {
            return "";
        }

        float floodClassArrayValue = fullFloodClassArray.getValue(peakIndex);
        String floodClass = "";

        if (!Float.isNaN(floodClassArrayValue)) {
            floodClass = "less-than-minor";

            // With no aggregated series set, every non-NaN class here stays "less-than-minor".
            if (aggregatedFloodClassArray != null) {

                if (floodClassArrayValue == 0.0f) {
                    floodClass = "less-than-minor";
                }
                if (floodClassArrayValue == 1.0f) {
                    floodClass = "minor";
                }
                if (floodClassArrayValue == 2.0f) {
                    floodClass = "moderate";
                }
                if (floodClassArrayValue == 3.0f) {
                    floodClass = "major";
                }
            }
        }

        return floodClass;
    }

    public void setAggregation(int aggregation) {
        this.aggregation = aggregation;
    }

    private int aggregation;

    public int getAggregation() {
        return aggregation;
    }
}
