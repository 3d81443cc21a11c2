/*
 * Lists every kind of node the workflow navigator tree can show. Each kind has a display name, a
 * numeric id, an icon key and the custom viewer type used for it. getIcon turns the icon key into
 * an Icon: either the look-and-feel icon registered as Tree.closedIcon, or an icon that IconUtils
 * loads by file name from the icons folder for this class. toString returns the display name, so
 * the constants print as their labels wherever they are shown as text.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;

public enum NavigatorObjectType {

    /**
     * The declaration order (ordinal) does not follow intId. Code that sorts or compares node
     * kinds by number must use getIntId, not ordinal() or compareTo.
     */
    CONFIGURATION("configuration", 0, "configuration.svg", CustomViewerType.NONE),

    /**
     * Tree.closedIcon is a special key that getIcon recognizes; it is not a file name.
     */
    WORKFLOWS("workflows", 1, "Tree.closedIcon", CustomViewerType.NONE),
    WORKFLOW("workflow", 2, "workflow.svg", CustomViewerType.NONE),
    PARALLEL("parallel", 2, "parallel.svg", CustomViewerType.NONE),
    SEQUENCE("sequence", 2, "sequence.svg", CustomViewerType.NONE),
    FALLBACK("fallback", 2, "fallback.svg", CustomViewerType.NONE),
    COMPLETED("completed", 2, "Tree.closedIcon", CustomViewerType.NONE),
    DELETE_TEMPORARY("delete temporary", 2, "Tree.closedIcon", CustomViewerType.NONE),
    PROCESS("process", 3, "process.svg", CustomViewerType.NONE),
    ID_MAP("id map", 4, "id_map.svg", CustomViewerType.NONE),
    UNIT_CONVERSION("unit conv", 5, "unit_conv.svg", CustomViewerType.NONE),
    /**
     * The only constant whose custom viewer type is not NONE.
     */
    MODULE_PARAMETER_FILE("model parameters", 6, "module_parameter_file.svg", CustomViewerType.MODULE_PARAMETER_PROPERTYEDITOR),
    TIMESERIES("timeseries", 7, "Tree.closedIcon", CustomViewerType.NONE),
    INPUT_TIMESERIES("input timeseries", 8, "input_timeseries.svg", CustomViewerType.NONE),
    OUTPUT_TIMESERIES("output timeseries", 9, "output_timeseries.svg", CustomViewerType.NONE),
    GENERAL_ADAPTER("GA", 10, "general_adapter.svg", CustomViewerType.NONE),
    TIME_SERIES_IMPORT("tms import", 11, "tms_import.svg", CustomViewerType.NONE),
    TIME_SERIES_EXPORT("tms export", 12, "tms_export.svg", CustomViewerType.NONE),
    /**
     * TRANSFORMATION_OLD and TRANSFORMATION share the display name transformation, so getName and
     * toString cannot tell them apart; compare the constants themselves, or their intIds, 13 and
     * 14.
     */
    TRANSFORMATION_OLD("transformation", 13, "transformation_old.svg", CustomViewerType.NONE),
    TRANSFORMATION("transformation", 14, "transformation.svg", CustomViewerType.NONE),
    INTERPOLATION("interpolation", 15, "interpolation.svg", CustomViewerType.NONE),
    ERROR_MODEL("error model", 16, "error_model.svg", CustomViewerType.NONE),
    FORECAST_LENGTH_ESTIMATOR("forecast length estimator", 17, "forecast_len_estimator.svg", CustomViewerType.NONE),
    LOOKUP_CONTROLLER("lookup", 18, "lookup.svg", CustomViewerType.NONE),
    AMALGAMATE("amalgamate", 19, "Tree.closedIcon", CustomViewerType.NONE),
    /**
     * intId is not unique: this constant shares 19 with AMALGAMATE, SECONDARY_VALIDATION and
     * SYSTEM_METRICS share 27, and UNKNOWN and EMPTY_LOOP_LOCATION_SET share 48. An intId
     * therefore cannot be mapped back to a single constant.
     */
    UNREFERENCED_NC_FILES_CLEANER("unreferenced nc files cleaner", 19, "Tree.closedIcon", CustomViewerType.NONE),
    REPORTS("reports", 20, "Tree.closedIcon", CustomViewerType.NONE),
    REPORT_EXPORT("report export", 21, "Tree.closedIcon", CustomViewerType.NONE),
    PERFORMANCE_INDICATORS("performance indicators", 22, "Tree.closedIcon", CustomViewerType.NONE),
    PCR_TRANSFORMATION("pcr transformation", 23, "Tree.closedIcon", CustomViewerType.NONE),
    CORRELATION("correlation", 24, "Tree.closedIcon", CustomViewerType.NONE),
    SCENARIO("scenarion", 25, "Tree.closedIcon", CustomViewerType.NONE),
    SUPPORT_STATION("support station", 26, "Tree.closedIcon", CustomViewerType.NONE),
    SECONDARY_VALIDATION("secondary validation", 27, "Tree.closedIcon", CustomViewerType.NONE),
    SYSTEM_METRICS("system_metrics", 27, "Tree.closedIcon", CustomViewerType.NONE),
    MASS_BALANCE("mass balance", 28, "Tree.closedIcon", CustomViewerType.NONE),
    WORKFLOW_LOOP_RUNNER("workflow loop runner", 29, "Tree.closedIcon", CustomViewerType.NONE),
    ARCHIVER("archiver", 30, "archiver.svg", CustomViewerType.NONE),

    /**
     * The numbering has gaps, for example 31, 33 to 37, and 47, so intIds cannot be used as
     * contiguous indices.
     */
    THRESHOLD_EVENT_CROSSING("Threshold Event Crossing", 32, "threshold_event_crossing.svg", CustomViewerType.NONE),
    ARCHIVE_IMPORT("archive import", 38, "archive_import.svg", CustomViewerType.NONE),
    ARCHIVE_EXPORT("archive export", 39, "archive_export.svg", CustomViewerType.NONE),

    CONTENT_UPDATE_CHECKER("content update checker", 40, "Tree.closedIcon", CustomViewerType.NONE),
    EXTERNAL_TABLES_MIRROR_UPDATE("ExternalTablesMirrorUpdate", 41, "Tree.closedIcon", CustomViewerType.NONE),
    DECISION_MODULE("DecisionModule", 42, "Tree.closedIcon", CustomViewerType.NONE),
    THRESHOLD_EXPORT("threshold export", 43, "Tree.closedIcon", CustomViewerType.NONE),
    FLOODPERIODSMODULE("flood period module", 44, "Tree.closedIcon", CustomViewerType.NONE),
    TIME_SERIES_STATUS_SNAPSHOT_UPDATE("time series status snapshot update", 45, "Tree.closedIcon", CustomViewerType.NONE),
    CONFIG_UPDATE_MODULE("config update module", 46, "Tree.closedIcon", CustomViewerType.NONE),

    /**
     * DefaultConfigLoader starts with this type and keeps it when the plugin class is not
     * supported.
     */
    UNKNOWN("UNKNOWN", 48, "Tree.closedIcon", CustomViewerType.NONE),

    EMPTY_LOOP_LOCATION_SET("empty loop location set", 48, "Tree.closedIcon", CustomViewerType.NONE),
    IMPORT_STATUS_CHECKER("Import Status Checker", 49, "Tree.closedIcon", CustomViewerType.NONE),
    INVALID_ACTIVITY("invalid activity - config file missing", 50, "Tree.closedIcon", CustomViewerType.NONE),
    EXPORT_STATUS_CHECKER("Export Status Checker", 51, "Tree.closedIcon", CustomViewerType.NONE),
    REVALIDATION("revalidation module", 52, "Tree.closedIcon", CustomViewerType.NONE);

    /**
     * The display label returned by getName and toString. It differs from the enum's name(), so
     * valueOf needs the constant identifier, not this label.
     */
    private final String name;
    private final int intId;
    private final String iconName;
    /**
     * Viewer type read by package code through getCustomViewerType.
     */
    private final CustomViewerType customViewerType;

    NavigatorObjectType(final String name, final int intId, final String iconName, final CustomViewerType customViewerType) {
        this.name = name;
        this.intId = intId;
        this.iconName = iconName;
        this.customViewerType = customViewerType;
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    /**
     * The special key is compared with TextUtils.equals and returns whatever the current look and
     * feel registers under Tree.closedIcon; UIManager.get gives null if nothing is registered. Any
     * other key goes to IconUtils as a file name in the icons folder.
     */
    public Icon getIcon() {
        return TextUtils.equals(iconName, "Tree.closedIcon") ? (Icon) UIManager.get("Tree.closedIcon") : IconUtils.getIcon(NavigatorObjectType.class, "icons", iconName);
    }

    /**
     * Package-private, so only code in the navigator package reads the viewer type.
     */
    CustomViewerType getCustomViewerType() {
        return customViewerType;
    }

    @Override
    public String toString() {
        return name;
    }
}
