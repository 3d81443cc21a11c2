/*
 * Holds everything the threshold overview needs for one input variable. That covers its required
 * id and time series set, the loaded series arrays, per-location crossings by time step, and
 * display settings such as name, unit, precision and column width. It also stores an optional
 * linear transformation (multiplier, divider, incrementer) that renderers apply to values. Series
 * for a location are found by a case-insensitive scan of the input arrays, and isMissing builds on
 * that lookup.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ThresholdOverviewInputVariable {

    private final String id;
    private String name = "";
    private String userUnit = null;
    private TimeSeriesSet timeSeriesSet = null;
    private TimeSeriesArrays inputTimeSeriesArrays = null;
    // map: key=locationId and value is the crossings per time step
    private HashMap<String, HashMap<Long, Crossings>> locationTimeCrossingsMap = new HashMap<>();
    private ValueAttributeMap valueAttributeMap = null;
    /**
     * -1 is the initial value and stays until setColumnWidth is called.
     */
    private int columnWidth = -1;
    private int precision = 3;
    private boolean analyse = false;
    private boolean display = false;
    private boolean datumLocal = true;
    /**
     * Package-private and only ever set to true: calling any one of the three transform setters
     * turns it on, and nothing here turns it off again.
     */
    boolean transformationDefined = false;
    private float multiplier = 1.0f;
    private float divider = 1.0f;
    private float incrementer = 0.0f;

    public ThresholdOverviewInputVariable(String id, TimeSeriesSet timeSeriesSet) {
        if (id == null) {
            throw new IllegalArgumentException("Argument 'id' is null.");
        }
        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("Argument 'timeSeriesSet' is null.");
        }
        this.id = id;
        this.timeSeriesSet = timeSeriesSet;
    }

    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 'name' is null.");
        }
        this.name = name;
    }

    public void setInputTimeSeriesArrays(TimeSeriesArrays inputTimeSeriesArrays) {
        if (inputTimeSeriesArrays == null) {
            throw new IllegalArgumentException("Argument 'inputTimeSeriesArrays' is null.");
        }

        this.inputTimeSeriesArrays = inputTimeSeriesArrays;
    }

    public void setValueAttributeMap(ValueAttributeMap valueAttributeMap) {
        if (valueAttributeMap == null) {
            throw new IllegalArgumentException("Argument 'valueAttributeMap' is null.");
        }
        this.valueAttributeMap = valueAttributeMap;
    }

    public void setAnalyse(boolean analyse) {
        this.analyse = analyse;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setUserUnit(String userUnit) {
        this.userUnit = userUnit;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * Swaps in a fresh map rather than clearing the old one, so maps previously handed out by
     * getTimeCrossingsMapForLocation are left intact.
     */
    public void clearCrossings() {
        locationTimeCrossingsMap = new HashMap<String, HashMap<Long, Crossings>>();
    }

    /**
     * The first map added for a location wins; later calls for the same location are ignored until
     * clearCrossings runs, and passing a null map leaves the slot open.
     */
    public void addTimeCrossingsMapForLocation(String locationId, HashMap<Long, Crossings> timeCrossingsMap) {
        if (locationTimeCrossingsMap.get(locationId) == null)
            locationTimeCrossingsMap.put(locationId, timeCrossingsMap);
    }

    /**
     * A location counts as missing when no series matches it, when its series is completely
     * missing, or when it is empty, so only a series with at least one real value returns false.
     */
    public boolean isMissing(String locationId) {
        TimeSeriesArray ts;
        boolean locationIsMissing = true;

        ts = getTimeSeriesArray(locationId);
        if (ts != null && !ts.isCompletelyMissing() && !ts.isEmpty())
            locationIsMissing = false;

        return locationIsMissing;
    }

    /**
     * Returns null when no crossings were added for the location since the last clearCrossings.
     */
    public HashMap<Long, Crossings> getTimeCrossingsMapForLocation(String locationId) {
        HashMap<Long, Crossings> timeCrossingsMap = locationTimeCrossingsMap.get(locationId);
        if (timeCrossingsMap != null)
            return timeCrossingsMap;
        return null;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * A unit set through setUserUnit overrides the unit of the time series set's parameter group.
     */
    public String getUnit() {
        if (userUnit != null)
            return userUnit;
        return timeSeriesSet.getParameter().getGroup().getUnit();
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return this.timeSeriesSet;
    }

    public TimeSeriesArrays getInputTimeSeriesArrays() {
        return this.inputTimeSeriesArrays;
    }

    public ValueAttributeMap getValueAttributeMap() {
        return this.valueAttributeMap;
    }

    public boolean isAnalyse() {
        return this.analyse;
    }

    public boolean isDisplay() {
        return this.display;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
        this.transformationDefined = true;
    }

    public void setDivider(float divider) {
        this.divider = divider;
        this.transformationDefined = true;
    }

    public void setIncrementer(float incrementer) {
        this.incrementer = incrementer;
        this.transformationDefined = true;
    }

    public boolean isTransformationDefined() {
        return this.transformationDefined;
    }

    public float getMultiplier() {
        return this.multiplier;
    }

    public float getDivider() {
        return this.divider;
    }

    public float getIncrementer() {
        return this.incrementer;
    }

    public boolean isDatumLocal() {
        return this.datumLocal;
    }

    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
    }

    /**
     * Returns the first series whose header location id equals locationId, ignoring case. It
     * returns null when arrays were never set or nothing matches, and a null locationId throws
     * NullPointerException once any array is present.
     */
    public TimeSeriesArray getTimeSeriesArray(String locationId) {
        TimeSeriesArray ts;
        TimeSeriesArray result = null;

        if (inputTimeSeriesArrays != null) {
            for (int j = 0; j < inputTimeSeriesArrays.size(); j++) {
                ts = inputTimeSeriesArrays.get(j);

                if (locationId.equalsIgnoreCase(ts.getHeader().getLocationId())) {
                    return ts;
                }
            }
        }

        return result;
    }
}
