/*
 * Holds the data for one row of a threshold crossing table: the time, the value and its datum
 * offset, the crossing, the location and parameter names, a display colour and a precision. The
 * longer constructor also records a multiplier, divider and incrementer and marks a transformation
 * as defined. The shorter constructor leaves the defaults of 1, 1 and 0 with the flag off. Every
 * field is set only in a constructor and read only through getters.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class TableRowTab3 {

    private String locationId = "";
    private String locationName = "";
    private String parameterName = "";
    private long time = 0;
    private float datumOffset = 0;
    private float value = 0;
    private Crossing crossing = null;

    /**
     * Default background, replaced by the non-null colour that both constructors require.
     */
    private Color color = PredefinedColor.TABLE_ROW_TAB_BACKGROUND.getColor();
    private int precision = 3;
    /**
     * Stays false unless the transformation constructor is used; the defaults 1, 1 and 0 are
     * neutral for multiplying, dividing and adding.
     */
    private boolean transformationDefined = false;
    private float multiplier = 1;
    private float divider = 1;
    private float incrementer = 0;

    /**
     * Runs the same null checks as the basic constructor first, then stores the three
     * transformation factors and sets the flag.
     */
    public TableRowTab3(long time, float value, float datumOffset, Crossing crossing,
        String locationId, String locationName, String parameterName, Color color, int precision,
        float multiplier, float divider, float incrementer) {
        this(time, value, datumOffset, crossing, locationId, locationName, parameterName, color,
            precision);
        this.multiplier = multiplier;
        this.divider = divider;
        this.incrementer= incrementer;
        this.transformationDefined = true;
    }

    /**
     * The crossing, the three name strings and the colour must be non-null, or an
     * IllegalArgumentException is thrown; time, value, offset and precision are stored as given.
     */
    public TableRowTab3(long time, float value, float datumOffset, Crossing crossing,
                        String locationId, String locationName, String parameterName, Color color, int precision) {
      super();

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
     * Delegates to the crossing, which the constructor guarantees is non-null.
     */
    public long getTimeOffset()
    {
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

    public boolean isTransformationDefined()
    {
      return transformationDefined;
    }

    public float getMultiplier()
    {
      return multiplier;
    }

    public float getDivider()
    {
      return divider;
    }

    public float getIncrementer()
    {
      return incrementer;
    }
  }
