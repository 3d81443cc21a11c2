/*
 * Defines string keys for legend series captions; each key's value equals its field name except
 * one. Callers that compare against these keys match on the value.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

public class LegendFormatSeriesCaptionString {
    public static final String LOCATION_ID = "LOCATION_ID";
    public static final String LOCATION_NAME = "LOCATION_NAME";
    public static final String LOCATION_SHORTNAME = "LOCATION_SHORTNAME";
    public static final String PARAMETER_ID = "PARAMETER_ID";
    public static final String PARAMETER_NAME = "PARAMETER_NAME";
    public static final String FORECAST_INDEX = "FORECAST_INDEX";
    public static final String MODULE_INSTANCE = "MODULE_INSTANCE";
    public static final String ENSEMBLE_ID = "ENSEMBLE_ID";
    public static final String ENSEMBLE_MEMBER_ID = "ENSEMBLE_MEMBER_ID";
    public static final String QUALIFIER_NAME = "QUALIFIER_NAME";
    public static final String ADDITIONAL_PREFIX = "ADDITIONAL_PREFIX";
    public static final String HISTORICAL_EVENT_NAME = "HISTORICAL_EVENT_NAME";
    public static final String MODIFIED = "MODIFIED";
    /**
     * The field name reads EXTENTION but the value is CUSTOM_LABEL_EXTENSION; text is matched
     * against the value.
     */
    public static final String CUSTOM_LABEL_EXTENTION = "CUSTOM_LABEL_EXTENSION";
    public static final String FUNCTION_LABEL = "FUNCTION_LABEL";
    public static final String POSTPROCESSING = "POSTPROCESSING";
}
