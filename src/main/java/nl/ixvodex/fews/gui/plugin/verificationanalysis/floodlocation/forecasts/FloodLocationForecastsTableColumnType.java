package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import java.util.Date;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.util.language.Messages;

/**
 * Flood location column types.
 */
public enum FloodLocationForecastsTableColumnType
        implements FloodLocationForecastsTableColumn {
    /**
     * The second argument is the intId; the constants use 0 to 20 in declaration order. A new
     * constant needs the next free id, 21.
     */
    FORECAST_WARNING_NUMBER("ColumnName.ForecastWarningNumber", 0, 40,
            false, Long.class, null),
    FORECAST_ISSUE_TIME("ColumnName.IssueTime", 1, 160,
            false, Date.class, null),
    FORECAST_NEXT_ISSUE_TIME("ColumnName.NextIssueTime", 2, 160,
            false, Date.class, null),
    FORECAST_PREDICTION_START_TIME("ColumnName.ForecastPredictionStartTime", 3, 160,
            false, Date.class, null),
    FORECAST_PREDICTION_END_TIME("ColumnName.ForecastPredictionEndTime", 4, 160,
            false, Date.class, null),
    FORECAST_PART_DAY_TYPE("ColumnName.ForecastPartDayType", 5, 80,
            true, String.class, null),
    FORECAST_PART_DAY("ColumnName.ForecastPartDay", 6, 100,
            true, String.class, null),
    FORECAST_WARNING_TIME("ColumnName.ForecastWarningTime", 7, 160,
            false, Date.class, null),
    OBSERVED_DATE_TIME("ColumnName.ObservedDateTime", 8, 200,
            true, Date.class, null),
    FORECAST_FLOOD_PREDICTION_TYPE("ColumnName.ForecastFloodPredictionType", 9, 90,
            true, String.class, null),

    OBSERVED_CHARACTERISTICS("ColumnName.ObservedCharacteristics", 10, 200,
            true, String.class, null),
    FORECAST_LEVEL("ColumnName.ForecastLevel", 11, 80,
            true, String.class, null),
    FORECAST_SEVERITY("ColumnName.ForecastSeverity", 12, 70,
            true, String.class, null),
    FORECAST_UPPER_VALUE("ColumnName.ForecastUpperValue", 13, 80,
            true, Double.class, null),
    FORECAST_LOWER_VALUE("ColumnName.ForecastLowerValue", 14, 80,
            true, Double.class, null),
    FORECAST_CENTRAL_VALUE("ColumnName.ForecastCentralValue", 15, 80,
            true, Double.class, null),
    OBSERVED_MAGNITUDE("ColumnName.ForecastObservedMagnitude", 16, 80,
            true, Double.class, null),
    FORECAST_LEAD_TIME("ColumnName.ForecastLeadTime", 17, 80,
            false, Double.class, null),
    OBSERVED_ACTUAL_LEAD_TIME("ColumnName.ObservedLeadTime", 18, 80,
            false, Double.class, null),
    FORECAST_DUPLICATE("ColumnName.ForecastDuplicate", 19, 60,
            true, String.class, null),

    FORECAST_STATUS("ColumnName.ForecastStatus", 20, 120,
            true, String.class, null);


    /**
     * Sized to the number of constants and filled in the static block below by intId, not by
     * declaration order.
     */
    private static final FloodLocationForecastsTableColumnType[] TYPES =
            new FloodLocationForecastsTableColumnType
                    [FloodLocationForecastsTableColumnType.class.getEnumConstants().length];

    private final Class clazz;
    private final boolean editable;
    private final String name;
    private final int intId;
    private final int width;
    private final ImageIcon icon;

    static {
        // A duplicate intId overwrites another slot and leaves one null. An intId of 21 or more,
        // with 21 constants, throws ArrayIndexOutOfBoundsException while the class initializes.
        for (FloodLocationForecastsTableColumnType type : FloodLocationForecastsTableColumnType.class.getEnumConstants()) {
            TYPES[type.getIntId()] = type;
        }
    }

    /**
     * Constructor.
     *
     * @param key       the column name key
     * @param intId     the column id
     * @param width     the column width
     * @param editable  whether column may be edited by table model
     * @param clazz     the column class for the column
     * @param imageIcon the column icon
     */
    FloodLocationForecastsTableColumnType(String key, int intId, int width,
            boolean editable, Class clazz, ImageIcon imageIcon) {
        // The display name is read from the verification analysis message bundle only once, when
        // the enum is first loaded. A later language change does not alter it.
        name = Messages.initLanguage(
                VerificationAnalysisDisplay.class.getPackage().getName(), "messages").getString(key);
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        // The value type reported for the column, for example Date for the time columns and Double
        // for the numeric values.
        this.clazz = clazz;
        // Every current constant passes null, so getIcon returns null and the renderer left-aligns
        // all columns.
        this.icon = imageIcon;
    }

    /**
     * Returns table columns length.
     *
     * @return table columns length
     */
    public static int getLength() {
        // Equals the number of constants, 21, which is one more than the largest intId.
        return TYPES.length;
    }

    /**
     * Returns the column id as int.
     *
     * @return the column id as int
     */
    public int getIntId() {
        return intId;
    }

    /**
     * Returns the width.
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Whether column may be edited by table model.
     *
     * @return TRUE if column may be edited by table model
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Returns the column class for the column.
     *
     * @return the column class for the column
     */
    public Class getClazz() {
        return clazz;
    }

    /**
     * Returns image icon based on type.
     *
     * @return image icon based on type.
     */
    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * Returns column name.
     *
     * @return column name
     */
    public String toString() {
        // Returns the localized column name, not the constant name, so code matching on toString
        // sees the translated text.
        return name;
    }
}
