/*
 * Keeps a fixed catalogue of the kinds of object a workflow navigator can show, with a display
 * name, a numeric id, an icon and a custom viewer type for each. Each constant builds its icon
 * from a classpath resource under "icons/" next to this class when the enum is initialised. A
 * static block then indexes every constant by display name and by numeric id, so getByIntId can
 * turn a stored integer back into a constant in constant time. toString returns the display name,
 * so text built from a constant shows that name rather than the Java constant name.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * The order of the constants matters only because each numeric id equals its declaration position,
 * 0 through 37. The static index relies on that match.
 */
public enum NavigatorObjectType {
    /**
     * The second argument is the slot this constant takes in TYPES. Ids must be unique and lie in
     * 0..count-1, or the static block fails with an array index error or silently replaces an
     * earlier constant. The icon URL comes from Class.getResource, and ImageIcon(URL) fails on a
     * null URL, so a missing icon file breaks initialisation of the whole enum.
     */
    CONFIGURATION("configuration", 0, new ImageIcon(NavigatorObjectType.class.getResource("icons/configuration.png")),CustomViewerType.NONE),
    WORKFLOWS("workflows", 1, new ImageIcon(NavigatorObjectType.class.getResource("icons/workflows.gif")),CustomViewerType.NONE),
    WORKFLOW("workflow", 2, new ImageIcon(NavigatorObjectType.class.getResource("icons/workflow.png")),CustomViewerType.NONE),
    PROCESS("process", 3, new ImageIcon(NavigatorObjectType.class.getResource("icons/process.png")),CustomViewerType.NONE),
    ID_MAP("id map", 4, new ImageIcon(NavigatorObjectType.class.getResource("icons/id_map.gif")),CustomViewerType.NONE),
    UNIT_CONVERSION("unit conv", 5, new ImageIcon(NavigatorObjectType.class.getResource("icons/unit_conv.gif")),CustomViewerType.NONE),
    /**
     * Only this constant has a custom viewer type other than NONE.
     */
    MODULE_PARAMETER_FILE("model parameters", 6, new ImageIcon(NavigatorObjectType.class.getResource("icons/module_parameter_file.gif")),CustomViewerType.MODULE_PARAMETER_PROPERTYEDITOR),
    TIMESERIES("timeseries", 7, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    INPUT_TIMESERIES("input timeseries", 8, new ImageIcon(NavigatorObjectType.class.getResource("icons/input_timeseries.png")),CustomViewerType.NONE),
    OUTPUT_TIMESERIES("output timeseries", 9, new ImageIcon(NavigatorObjectType.class.getResource("icons/output_timeseries.png")),CustomViewerType.NONE),
    GENERAL_ADAPTER("GA", 10, new ImageIcon(NavigatorObjectType.class.getResource("icons/general_adapter.gif")),CustomViewerType.NONE),
    TIME_SERIES_IMPORT("tms import", 11, new ImageIcon(NavigatorObjectType.class.getResource("icons/tms_import.gif")),CustomViewerType.NONE),
    TIME_SERIES_EXPORT("tms export", 12, new ImageIcon(NavigatorObjectType.class.getResource("icons/tms_export.gif")),CustomViewerType.NONE),
    TRANSFORMATION_OLD("transformation", 13, new ImageIcon(NavigatorObjectType.class.getResource("icons/transformation_old.gif")),CustomViewerType.NONE),
    /**
     * This constant has the same display name as TRANSFORMATION_OLD. In MAP the later put wins, so
     * "transformation" resolves to this constant. Both remain reachable by id, 13 and 14.
     */
    TRANSFORMATION("transformation", 14, new ImageIcon(NavigatorObjectType.class.getResource("icons/transformation.gif")),CustomViewerType.NONE),
    INTERPOLATION("interpolation", 15, new ImageIcon(NavigatorObjectType.class.getResource("icons/interpolation.gif")),CustomViewerType.NONE),
    ERROR_MODEL("error model", 16, new ImageIcon(NavigatorObjectType.class.getResource("icons/error_model.png")),CustomViewerType.NONE),
    FORECAST_LENGTH_ESTIMATOR("forecast length estimator", 17, new ImageIcon(NavigatorObjectType.class.getResource("icons/forecast_len_estimator.gif")),CustomViewerType.NONE),
    LOOKUP_CONTROLLER("lookup", 18, new ImageIcon(NavigatorObjectType.class.getResource("icons/lookup.gif")),CustomViewerType.NONE),
    AMALGAMATE("amalgamate", 19, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    REPORTS("reports", 20, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    REPORT_EXPORT("report export", 21, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    PERFORMANCE_INDICATORS("performance indicators", 22, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    PCR_TRANSFORMATION("pcr transformation", 23, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    CORRELATION("correlation", 24, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    SCENARIO("scenarion", 25, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    SUPPORT_STATION("support station", 26, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    SECONDARY_VALIDATION("secondary validation", 27, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    MASS_BALANCE("mass balance", 28, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    WORKFLOW_LOOP_RUNNER("workflow loop runner", 29, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    ARCHIVER("archiver", 30, new ImageIcon(NavigatorObjectType.class.getResource("icons/archiver.png")),CustomViewerType.NONE),
    CONFIG_UPDATE_SCRIPT("config update script", 31, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    THRESHOLD_EVENT_CROSSING("Threshold Event Crossing", 32, new ImageIcon(NavigatorObjectType.class.getResource("icons/threshold_event_crossing.png")),CustomViewerType.NONE),
    ROLLING_BARREL("rolling barrel", 33, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    MARKED_RECORD_MANAGER("marked record manager", 34, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    REPAIR_AND_DEFRAG_LOCALDATASTORE("repair and defrag LocalDataStore", 35, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    RDBMS_EXPORT("rdbms export", 36, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE),
    /**
     * UNKNOWN carries the highest id, so TYPES has 38 slots. Any id at or above 38 makes
     * getByIntId return null rather than UNKNOWN.
     */
    UNKNOWN("UNKNOWN", 37, new ImageIcon(NavigatorObjectType.class.getResource("icons/empty.gif")),CustomViewerType.NONE);

    /**
     * Display name to constant. Holds one entry fewer than there are constants, because two
     * constants share a name.
     */
    private static final Map<String, NavigatorObjectType> MAP;
    /**
     * Constant by numeric id. It is filled in the static block, so every slot is non-null only
     * while the ids cover 0..length-1 without gaps.
     */
    private static final NavigatorObjectType[] TYPES;

    static {
        // The enum constants are already constructed when this block runs, because Java
        // initialises them before later static initialisers.
        NavigatorObjectType[] constants = NavigatorObjectType.class.getEnumConstants();
        MAP = new HashMap<String, NavigatorObjectType>(constants.length);
        TYPES = new NavigatorObjectType[constants.length];
        for (NavigatorObjectType constant : constants) {
            MAP.put(constant.name, constant);
            TYPES[constant.intId] = constant;
        }
    }

    private final String name;
    private final int intId;
    private final ImageIcon icon;
    private final CustomViewerType customViewerType;

    NavigatorObjectType(String name, int intId, ImageIcon icon, CustomViewerType customViewerType) {
        this.name = name;
        this.intId = intId;
        this.icon = icon;
        this.customViewerType = customViewerType;
    }

    /**
     * Returns null for ids out of range instead of throwing. For example, -1 and 38 both give
     * null, and 14 gives TRANSFORMATION.
     */
    public static NavigatorObjectType getByIntId(int intId) {
        if (intId < 0) {
            return null;
        }
        if(intId >= TYPES.length){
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

    public ImageIcon getIcon() {
        return icon;
    }

    public CustomViewerType getCustomViewerType() {
        return customViewerType;
    }

    /**
     * Returns the display name, such as "tms export", not the constant name TIME_SERIES_EXPORT.
     */
    public String toString() {
        return name;
    }
}
