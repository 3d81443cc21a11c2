/*
 * Defines the fixed set of node kinds shown in the workflow navigator tree. Each kind carries a
 * display label, an integer id, an icon loaded once when the enum class initialises, and a
 * CustomViewerType. A static block indexes the constants into an array by their integer id, so
 * getByIntId can map a stored number back to a constant. WorkflowNavigatorTreeNode reads the label
 * and icon from here to build its text and to stack status overlays on the base icon.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import nl.ixvodex.util.IconUtils;

/**
 * Each constant lists, in order, its display label, its integer id, its icon and its
 * CustomViewerType. The id, not the ordinal, is what getByIntId resolves, so moving a constant
 * changes lookups only where it shares an id with another constant.
 */
public enum NavigatorObjectType
{
    /**
     * The icon expression runs once per constant while the class initialises, so every tree node
     * of a given type gets the same ImageIcon instance from getIcon.
     */
    CONFIGURATION(	    "configuration", 			   	 0, IconUtils.getIcon(NavigatorObjectType.class, "icons", "configuration.png"), 	  	 CustomViewerType.NONE),
    WORKFLOWS(	        "workflows",   			    	 1, IconUtils.getIcon(NavigatorObjectType.class, "icons", "workflows.gif"), 		  	 CustomViewerType.NONE),
    /**
     * WORKFLOW, PARALLEL, SEQUENCE and FALLBACK all use id 2; because the static block fills the
     * array in declaration order, getByIntId(2) returns FALLBACK, the last of them.
     */
    WORKFLOW(	        "workflow", 	               	 2, IconUtils.getIcon(NavigatorObjectType.class, "icons", "workflow.png"), 			 CustomViewerType.NONE),
    PARALLEL(	        "parallel",  	   			 	 2, IconUtils.getIcon(NavigatorObjectType.class, "icons", "parallel.png"), 			 CustomViewerType.NONE),
    SEQUENCE(	        "sequence",  	   			 	 2, IconUtils.getIcon(NavigatorObjectType.class, "icons", "sequence.png"), 			 CustomViewerType.NONE),
    FALLBACK(	        "fallback",  	   			 	 2, IconUtils.getIcon(NavigatorObjectType.class, "icons", "fallback.png"), 			 CustomViewerType.NONE),
    PROCESS(	        "process",   	           		 3, IconUtils.getIcon(NavigatorObjectType.class, "icons", "process.png"), 				 CustomViewerType.NONE),
    ID_MAP(	            "id map",   	           		 4, IconUtils.getIcon(NavigatorObjectType.class, "icons", "id_map.gif"), 				 CustomViewerType.NONE),
    UNIT_CONVERSION(	"unit conv",          			 5, IconUtils.getIcon(NavigatorObjectType.class, "icons", "unit_conv.gif"), 			 CustomViewerType.NONE),
    /**
     * MODULE_PARAMETER_FILE is the only constant here whose viewer type is not
     * CustomViewerType.NONE.
     */
    MODULE_PARAMETER_FILE("model parameters",		     6, IconUtils.getIcon(NavigatorObjectType.class, "icons", "module_parameter_file.gif"),  CustomViewerType.MODULE_PARAMETER_PROPERTYEDITOR),
    TIMESERIES(	        "timeseries",                           7, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),             		CustomViewerType.NONE),
    INPUT_TIMESERIES(	"input timeseries", 	         8, IconUtils.getIcon(NavigatorObjectType.class, "icons", "input_timeseries.png"),		    CustomViewerType.NONE),
    OUTPUT_TIMESERIES(	"output timeseries", 	         9, IconUtils.getIcon(NavigatorObjectType.class, "icons", "output_timeseries.png"),	        CustomViewerType.NONE),
    GENERAL_ADAPTER(	"GA",                           10, IconUtils.getIcon(NavigatorObjectType.class, "icons", "general_adapter.gif"),            	CustomViewerType.NONE),
    TIME_SERIES_IMPORT( "tms import",                   11, IconUtils.getIcon(NavigatorObjectType.class, "icons", "tms_import.gif"),              	    CustomViewerType.NONE),
    TIME_SERIES_EXPORT( "tms export",                   12, IconUtils.getIcon(NavigatorObjectType.class, "icons", "tms_export.gif"),              		CustomViewerType.NONE),
    /**
     * TRANSFORMATION_OLD and TRANSFORMATION carry the same label, so their toString output is
     * identical and only the icon and id tell them apart in the tree.
     */
    TRANSFORMATION_OLD( "transformation",               13, IconUtils.getIcon(NavigatorObjectType.class, "icons", "transformation_old.gif"),       		CustomViewerType.NONE),
    TRANSFORMATION(	    "transformation",               14, IconUtils.getIcon(NavigatorObjectType.class, "icons", "transformation.gif"),           		CustomViewerType.NONE),
    INTERPOLATION( 	    "interpolation",        	    15, IconUtils.getIcon(NavigatorObjectType.class, "icons", "interpolation.gif"),            	CustomViewerType.NONE),
    ERROR_MODEL(        "error model",                  16, IconUtils.getIcon(NavigatorObjectType.class, "icons", "error_model.png"),             	    CustomViewerType.NONE),
    FORECAST_LENGTH_ESTIMATOR( "forecast length estimator", 17, IconUtils.getIcon(NavigatorObjectType.class, "icons", "forecast_len_estimator.gif"),     CustomViewerType.NONE),
    LOOKUP_CONTROLLER(  "lookup",                       18, IconUtils.getIcon(NavigatorObjectType.class, "icons", "lookup.gif"),                        CustomViewerType.NONE),
    AMALGAMATE(	        "amalgamate",           	    19, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),	                        CustomViewerType.NONE),
    REPORTS(            "reports",               	    20, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),				            CustomViewerType.NONE),
    REPORT_EXPORT(	    "report export",         	    21, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), 				        CustomViewerType.NONE),
    PERFORMANCE_INDICATORS( "performance indicators",   22, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),                 		CustomViewerType.NONE),
    PCR_TRANSFORMATION( "pcr transformation",           23, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),                        	CustomViewerType.NONE),
    CORRELATION(        "correlation",           	    24, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),	                        CustomViewerType.NONE),
    SCENARIO(           "scenarion",                    25, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),                         CustomViewerType.NONE),
    SUPPORT_STATION(    "support station",              26, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),                         CustomViewerType.NONE),
    SECONDARY_VALIDATION("secondary validation", 		27, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), 					   CustomViewerType.NONE),
    /**
     * This shares id 27 with SECONDARY_VALIDATION, so getByIntId(27) returns SYSTEM_METRICS, the
     * later declaration.
     */
    SYSTEM_METRICS(     "system_metrics",         		27, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), 					   CustomViewerType.NONE),
    MASS_BALANCE(       "mass balance",              	28, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), 					   CustomViewerType.NONE),
    WORKFLOW_LOOP_RUNNER( "workflow loop runner",       29, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), 					   CustomViewerType.NONE),
    ARCHIVER( 			"archiver",                     30, IconUtils.getIcon(NavigatorObjectType.class, "icons", "archiver.png"),					CustomViewerType.NONE),
    CONFIG_UPDATE_SCRIPT(	"config update script",     31, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),	                    CustomViewerType.NONE),
    THRESHOLD_EVENT_CROSSING(	"Threshold Event Crossing", 32, IconUtils.getIcon(NavigatorObjectType.class, "icons", "threshold_event_crossing.png"), CustomViewerType.NONE),
    /**
     * The ids jump from 32 to 35 and from 35 to 37, so getByIntId(33), getByIntId(34) and
     * getByIntId(36) find no constant and return null.
     */
    DEPRECATED_MARKED_RECORD_MANAGER(	"deprecated marked record manager",	35, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),	        CustomViewerType.NONE),
    RDBMS_EXPORT( 		"rdbms export",              	37, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"),			    	    CustomViewerType.NONE),
    ARCHIVE_IMPORT("archive import", 38, IconUtils.getIcon(NavigatorObjectType.class, "icons", "archive_import.png"), CustomViewerType.NONE), 
    ARCHIVE_EXPORT("archive export", 39, IconUtils.getIcon(NavigatorObjectType.class, "icons", "archive_export.png"), CustomViewerType.NONE),
    CONTENT_UPDATE_CHECKER("content update checker", 40, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE), 	
    EXTERNAL_TABLES_MIRROR_UPDATE("ExternalTablesMirrorUpdate", 41, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    DECISION_MODULE( "DecisionModule",               42, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    THRESHOLD_EXPORT( "threshold export",            43, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    FLOODPERIODSMODULE( "flood period module",       44, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    TIME_SERIES_STATUS_SNAPSHOT_UPDATE("time series status snapshot update", 45,IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    CONFIG_UPDATE_MODULE("config update module",	46, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    DEPRECATED_COMPACT_CACHE_FILES("deprecated compact cache files (rolling barrel)", 47, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),

    UNKNOWN(            "UNKNOWN",			            48,	IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE),
    INVALID_ACTIVITY(   "invalid activity - config file missing",49, IconUtils.getIcon(NavigatorObjectType.class, "icons", "empty.gif"), CustomViewerType.NONE);

    /**
     * Indexed by intId rather than by ordinal; slots that no constant claims hold null.
     */
    private static final NavigatorObjectType[] TYPES;
    /**
     * Keyed by display label; when two constants share a label, the later declaration replaces the
     * earlier entry.
     */
    private static final Map<String, NavigatorObjectType> MAP;
    static
    {
        // This runs after every constant has been constructed, because enum constants are
        // initialised first, in declaration order. The constructor could not fill these tables
        // itself, since Java forbids an enum constructor from referring to the enum's non-constant
        // static fields.
        NavigatorObjectType[] constants = NavigatorObjectType.class.getEnumConstants();
        MAP = new HashMap<String, NavigatorObjectType>(constants.length);
        // The array is sized by the number of constants, not by the largest id, so a constant
        // whose id is at or above that count would make this loop throw
        // ArrayIndexOutOfBoundsException during class initialisation.
        TYPES = new NavigatorObjectType[constants.length];
        for (NavigatorObjectType type : constants)
        {
            MAP.put(type.name, type);
            // A later constant overwrites an earlier one that has the same id.
            TYPES[type.intId] = type;
        }
    }

    /**
     * Display label, returned by both getName and toString and used as the MAP key.
     */
    private final String name;
    /**
     * Numeric id looked up by getByIntId; it is independent of the ordinal, and several constants
     * may share one.
     */
    private final int intId;
    private final ImageIcon icon;
    private final CustomViewerType customViewerType;

    NavigatorObjectType(final String name,
                        final int intId,
                        final ImageIcon icon,
                        final CustomViewerType customViewerType)
    {
        this.name = name;
        this.intId = intId;
        this.icon = icon;
        this.customViewerType = customViewerType;
    }        


    /**
     * Returns null rather than throwing for a negative id, for an id at or past the array length,
     * and for an in-range id that no constant uses. For example, getByIntId(-1), getByIntId(60)
     * and getByIntId(33) all give null.
     */
    public static NavigatorObjectType getByIntId(final int intId)
    {
 		if (intId < 0)
 			return null;
 		if (intId >= TYPES.length)
 			return null;
 		return TYPES[intId];
    }


    public String getName()
    {
        return name;
    }


    public int getIntId()
    {
        return intId;
    }


    public ImageIcon getIcon()
    {
        return icon;
    }


    public CustomViewerType getCustomViewerType()
    {
        return customViewerType;
    }

    /**
     * Any code that prints a constant therefore shows its label rather than the constant's Java
     * name.
     */
    @Override
    public String toString()
    {
        return name;
    }

}
