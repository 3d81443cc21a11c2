/*
 * Holds the data for one row of the threshold crossing table: location and parameter, time, value
 * with its datum offset, the Crossing it belongs to, and display color and precision. An optional
 * set of transformation factors is stored with a flag telling whether it was given. Fields are
 * private with getters only, so a row does not change after construction.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;

public class TableRowTab3 {

    private String locationId;
    private String locationName;
    private String parameterName;
    private long time;
    private float datumOffset;
    private float value;
    private Crossing crossing;
    private Color color;
    private int precision;
    private boolean transformationDefined;
    private float multiplier;
    private float divider;
    private float incrementer;


    /**
     * Delegates for the checks and common fields, then stores the three factors and marks the
     * transformation as defined.
     */
    public TableRowTab3(long time, float value, float datumOffset, Crossing crossing, String locationId, String locationName, String parameterName, Color color, int precision, float multiplier, float divider, float incrementer) {
        this(time, value, datumOffset, crossing, locationId, locationName, parameterName, color, precision);
        this.multiplier = multiplier;
        this.divider = divider;
        this.incrementer = incrementer;
        this.transformationDefined = true;
    }

    public TableRowTab3(long time, float value, float datumOffset, Crossing crossing, String locationId, String locationName, String parameterName, Color color, int precision) {

        // Defaults are set first, but only the factors 1, 1 and 0 and the false flag survive; the
        // other fields are overwritten below once the checks pass.
        this.locationId = "";
        this.locationName = "";
        this.parameterName = "";
        this.time = 0;
        this.datumOffset = 0;
        this.value = 0;
        this.crossing = null;
        this.color = Color.white;
        this.precision = 3;
        this.transformationDefined = false;
        this.multiplier = 1;
        this.divider = 1;
        this.incrementer = 0;

        // Only object arguments are checked; time, value, offset and precision are taken as given.
        if (crossing == null) {
            throw new IllegalArgumentException("Argument 'crossing' is null.");
        }

        if (locationId == null) {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }

        if (locationName == null) {
            throw new IllegalArgumentException("Argument 'locationName' is null.");
        }

        if (parameterName == null) {
            throw new IllegalArgumentException("Argument 'parameterName' is null.");
        }

        if (color == null) {
            throw new IllegalArgumentException("Argument 'color' is null.");
        }

        this.time = time;
        this.value = value;
        this.datumOffset = datumOffset;
        this.crossing = crossing;
        this.locationId = locationId;
        this.locationName = locationName;
        this.parameterName = parameterName;
        this.color = color;
        this.precision = precision;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public long getTime() {
        return time;
    }

    /**
     * The constructor rejects a null crossing, so this call always has a target; TableModelTab3
     * adds the result to time for its date column.
     */
    public long getTimeOffset() {
        return crossing.getTimeOffset();
    }

    public String getParameterName() {
        return parameterName;
    }

    public float getValue() {
        return value;
    }

    public float getDatumOffset() {
        return datumOffset;
    }

    public Crossing getCrossing() {
        return crossing;
    }

    public Color getColor() {
        return color;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * False unless the twelve-argument constructor was used, in which case the factors below hold
     * the values passed there.
     */
    public boolean isTransformationDefined() {
        return transformationDefined;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getDivider() {
        return divider;
    }

    public float getIncrementer() {
        return incrementer;
    }
}
