/*
 * Enumerates the kinds of navigator object, each with a display label, an integer id, an icon name
 * and a custom viewer type. A static block runs once, after all constants exist, and indexes them
 * by id into TYPES and by label into MAP. getByIntId reads TYPES, getIcon turns the icon name into
 * a Swing Icon, and toString returns the label.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;

public enum NavigatorObjectType {

    CONFIGURATION("configuration", 0, "configuration.png", CustomViewerType.NONE),
    /**
     * "Tree.closedIcon" is not a file but a Swing UIManager key; getIcon checks for this exact
     * string and returns the look-and-feel's closed-folder icon instead of loading a file.
     */
    WORKFLOWS("workflows", 1, "Tree.closedIcon", CustomViewerType.NONE),

    /**
     * Ids need not be unique: these six constants all use 2, and the static block overwrites the
     * slot in declaration order, so getByIntId(2) returns only DELETE_TEMPORARY.
     */
    WORKFLOW("workflow", 2, "workflow.png", CustomViewerType.NONE),
    PARALLEL("parallel", 2, "parallel.png", CustomViewerType.NONE),
    SEQUENCE("sequence", 2, "sequence.png", CustomViewerType.NONE),
    FALLBACK("fallback", 2, "fallback.png", CustomViewerType.NONE),
    COMPLETED("completed", 2, "empty.gif", CustomViewerType.NONE),
    DELETE_TEMPORARY("delete temporary", 2, "empty.gif", CustomViewerType.NONE),
    PROCESS("process", 3, "process.png", CustomViewerType.NONE),
    ID_MAP("id map", 4, "id_map.gif", CustomViewerType.NONE),
    UNIT_CONVERSION("unit conv", 5, "unit_conv.gif", CustomViewerType.NONE),
    /**
     * The only constant whose custom viewer type is not NONE.
     */
    MODULE_PARAMETER_FILE("model parameters", 6, "module_parameter_file.gif", CustomViewerType.MODULE_PARAMETER_PROPERTYEDITOR),
    TIMESERIES("timeseries", 7, "empty.gif", CustomViewerType.NONE),
    INPUT_TIMESERIES("input timeseries", 8, "input_timeseries.png", CustomViewerType.NONE),
    OUTPUT_TIMESERIES("output timeseries", 9, "output_timeseries.png", CustomViewerType.NONE),
    GENERAL_ADAPTER("GA", 10, "general_adapter.gif", CustomViewerType.NONE),
    TIME_SERIES_IMPORT("tms import", 11, "tms_import.gif", CustomViewerType.NONE),
    TIME_SERIES_EXPORT("tms export", 12, "tms_export.gif", CustomViewerType.NONE),
    TRANSFORMATION_OLD("transformation", 13, "transformation_old.gif", CustomViewerType.NONE),
    /**
     * Shares the label "transformation" with TRANSFORMATION_OLD, so in MAP this later constant
     * replaces the older entry.
     */
    TRANSFORMATION("transformation", 14, "transformation.gif", CustomViewerType.NONE),
    INTERPOLATION("interpolation", 15, "interpolation.gif", CustomViewerType.NONE), 
    ERROR_MODEL("error model", 16, "error_model.png", CustomViewerType.NONE), 
    FORECAST_LENGTH_ESTIMATOR("forecast length estimator", 17, "forecast_len_estimator.gif", CustomViewerType.NONE),
    LOOKUP_CONTROLLER("lookup", 18, "lookup.gif", CustomViewerType.NONE),
    AMALGAMATE("amalgamate", 19, "empty.gif", CustomViewerType.NONE),
    REPORTS("reports", 20, "empty.gif", CustomViewerType.NONE),
    REPORT_EXPORT("report export", 21, "empty.gif", CustomViewerType.NONE),
    PERFORMANCE_INDICATORS("performance indicators", 22, "empty.gif", CustomViewerType.NONE),
    PCR_TRANSFORMATION("pcr transformation", 23, "empty.gif", CustomViewerType.NONE),
    CORRELATION("correlation", 24, "empty.gif", CustomViewerType.NONE),
    SCENARIO("scenarion", 25, "empty.gif", CustomViewerType.NONE),
    SUPPORT_STATION("support station", 26, "empty.gif", CustomViewerType.NONE),
    SECONDARY_VALIDATION("secondary validation", 27, "empty.gif", CustomViewerType.NONE),
    /**
     * Shares id 27 with SECONDARY_VALIDATION, so TYPES[27] ends up holding SYSTEM_METRICS.
     */
    SYSTEM_METRICS("system_metrics", 27, "empty.gif", CustomViewerType.NONE),
    MASS_BALANCE("mass balance", 28, "empty.gif", CustomViewerType.NONE),
    WORKFLOW_LOOP_RUNNER("workflow loop runner", 29, "empty.gif", CustomViewerType.NONE),
    ARCHIVER("archiver", 30, "archiver.png", CustomViewerType.NONE),
    CONFIG_UPDATE_SCRIPT("config update script", 31, "empty.gif", CustomViewerType.NONE),
    THRESHOLD_EVENT_CROSSING("Threshold Event Crossing", 32, "threshold_event_crossing.png", CustomViewerType.NONE),
    /**
     * No constant uses ids 33, 34 or 36, so getByIntId returns null for them.
     */
    DEPRECATED_MARKED_RECORD_MANAGER("deprecated marked record manager", 35, "empty.gif", CustomViewerType.NONE),
    RDBMS_EXPORT("rdbms export", 37, "empty.gif", CustomViewerType.NONE),
    ARCHIVE_IMPORT("archive import", 38, "archive_import.png", CustomViewerType.NONE),
    ARCHIVE_EXPORT("archive export", 39, "archive_export.png", CustomViewerType.NONE),
    CONTENT_UPDATE_CHECKER("content update checker", 40, "empty.gif", CustomViewerType.NONE),
    EXTERNAL_TABLES_MIRROR_UPDATE("ExternalTablesMirrorUpdate", 41, "empty.gif", CustomViewerType.NONE),
    DECISION_MODULE("DecisionModule", 42, "empty.gif", CustomViewerType.NONE),
    THRESHOLD_EXPORT("threshold export", 43, "empty.gif", CustomViewerType.NONE),
    FLOODPERIODSMODULE("flood period module", 44, "empty.gif", CustomViewerType.NONE),
    TIME_SERIES_STATUS_SNAPSHOT_UPDATE("time series status snapshot update", 45, "empty.gif", CustomViewerType.NONE),
    CONFIG_UPDATE_MODULE("config update module", 46, "empty.gif", CustomViewerType.NONE),
    DEPRECATED_COMPACT_CACHE_FILES("deprecated compact cache files (rolling barrel)", 47, "empty.gif", CustomViewerType.NONE),
    
    /**
     * UNKNOWN and EMPTY_LOOP_LOCATION_SET share id 48, so getByIntId(48) returns
     * EMPTY_LOOP_LOCATION_SET.
     */
    UNKNOWN("UNKNOWN", 48, "empty.gif", CustomViewerType.NONE), 
    EMPTY_LOOP_LOCATION_SET("empty loop location set", 48, "empty.gif", CustomViewerType.NONE), 
    INVALID_ACTIVITY("invalid activity - config file missing", 49, "empty.gif", CustomViewerType.NONE);

    /**
     * Both tables are sized from the constant count (54), not from the largest id (49), so ids 50
     * to 53 fit in TYPES but stay null.
     */
    private final static Map<String, NavigatorObjectType> MAP = new HashMap<>(NavigatorObjectType.class.getEnumConstants().length);
    private final static NavigatorObjectType[] TYPES = new NavigatorObjectType[NavigatorObjectType.class.getEnumConstants().length];

    private final String name;
    private final int intId;
    private final String iconName;
    private final CustomViewerType customViewerType;

    static {
        // Enum static fields are initialized after the constants, so the constants already exist
        // here. The loop walks them in declaration order, which is why the later constant wins
        // when two share a label or an id.
        for (final NavigatorObjectType type : NavigatorObjectType.class.getEnumConstants()) {
            MAP.put(type.name, type);
            TYPES[type.intId] = type;
        }
    }

    NavigatorObjectType(final String name, final int intId, final String iconName, final CustomViewerType customViewerType) {
        this.name = name;
        this.intId = intId;
        this.iconName = iconName;
        this.customViewerType = customViewerType;
    }

    /**
     * Returns null for a negative id, for an id at or beyond the table length, and for an id that
     * no constant uses, such as 33. Otherwise it returns the last-declared constant with that id.
     */
    public static NavigatorObjectType getByIntId(final int intId) {
        if (intId < 0) {
            return null;
        }
        if (intId >= TYPES.length) {
            return null;
        }
        return TYPES[intId];
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    /**
     * Builds the icon on each call. "Tree.closedIcon" is read from UIManager at call time, so it
     * follows the current look and feel. Any other name is passed to IconUtils together with this
     * class and the string "icons".
     */
    public Icon getIcon() {
        if( TextUtils.equals(iconName, "Tree.closedIcon") ) {
            return (Icon) UIManager.get("Tree.closedIcon");
        }
        return IconUtils.getIcon(NavigatorObjectType.class, "icons", iconName );
    }

    public CustomViewerType getCustomViewerType() {
        return customViewerType;
    }

    /**
     * Returns the label, not the constant name; for example, TIME_SERIES_IMPORT gives "tms
     * import".
     */
    @Override public String toString() {
        return name;
    }
}
