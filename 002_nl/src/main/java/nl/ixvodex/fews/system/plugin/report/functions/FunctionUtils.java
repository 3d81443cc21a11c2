/*
 * Static helpers shared by the report template functions. Most of them branch on the concrete type
 * of the template's settings provider. A VariableTimeSeriesProvider resolves series by variable id
 * and reads format ids from args[1], while a TemplateTimeSeriesProvider supplies one series and
 * reads format ids from args[0]. Any other provider type raises IllegalArgumentException. Further
 * helpers format attributes, numbers and booleans, locate a series index relative to time zero,
 * describe and colour threshold crossings, and map a series value through a value attribute map.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.awt.Color;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Not instantiable; it keeps no state besides the logger.
 */
final class FunctionUtils {
    private static final Logger log = Logger.getLogger(FunctionUtils.class);

    private FunctionUtils() {
    }

    /**
     * Works only when the settings provider also implements ParameterProvider; any other provider
     * throws.
     */
    public static Parameter getParameter(Template template, String parameterNameAttribute) throws Exception {
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof ParameterProvider)
            return ((ParameterProvider) settingsProvider).getParameter(parameterNameAttribute);
        throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
    }

    /**
     * A TemplateTimeSeriesProvider ignores variableId and always returns its single series.
     */
    public static TimeSeriesArray getTimeSeriesArray(Template template, String variableId) throws Exception {
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            return ((VariableTimeSeriesProvider) settingsProvider).getTimeSeriesArray(variableId);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return ((TemplateTimeSeriesProvider) settingsProvider).getTimeSeriesArray();
        }
        throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
    }

    public static TimeSeriesArrays getTimeSeriesArrays(Template template, String variableId) throws Exception {
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            return ((VariableTimeSeriesProvider) settingsProvider).getTimeSeriesArrays(variableId);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            // Wraps the provider's single series in a one-element TimeSeriesArrays, so callers can
            // treat both provider types the same way.
            return new TimeSeriesArrays(new TimeSeriesArray[] {((TemplateTimeSeriesProvider) settingsProvider).getTimeSeriesArray()});
        }
        throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
    }

    /**
     * Throws when args is null or empty, and also when a VariableTimeSeriesProvider gets fewer
     * than two arguments.
     */
    public static DateFormat getDateFormat(Template template, String[] args) throws Exception {
        if (args == null || args.length < 1)
            throw new IllegalArgumentException("args == null or args.length < 1");
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            if (args.length < 2) throw new IllegalArgumentException("DateFormat argument is missing !");
            return template.getSettingsProvider().getDateFormat(args[1]);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return template.getSettingsProvider().getDateFormat((args[0]));
        }
        throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
    }


    /**
     * Decides whether the caller passed a number format argument. For a VariableTimeSeriesProvider
     * this holds only when args has exactly maxArgCount entries. For a TemplateTimeSeriesProvider
     * the count must be one less and the last argument non-empty. For example, with maxArgCount 2,
     * {"fmt"} gives true and {""} gives false.
     */
    public static boolean containsNumberFormat(Template template, int maxArgCount, String[] args) throws Exception {
        if (args == null || args.length < 1)
            throw new IllegalArgumentException("args == null or args.length < 1");
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            return args.length == maxArgCount;
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            int numberFormatArgumentIndex = args.length-1;
            return  args.length == (maxArgCount - 1) && !args[numberFormatArgumentIndex].isEmpty();
        }
        throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
    }

    /**
     * Uses the same argument positions as getDateFormat: args[1] with a VariableTimeSeriesProvider
     * and args[0] with a TemplateTimeSeriesProvider.
     */
    public static Format getNumberFormat(Template template, String[] args) throws Exception {
        if (args == null || args.length < 1)
            throw new IllegalArgumentException("args == null or args.length < 1");
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            if (args.length < 2) throw new IllegalArgumentException("NumberFormat argument is missing !");
            return template.getSettingsProvider().getNumberFormat(args[1]);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return template.getSettingsProvider().getNumberFormat((args[0]));
        }
        throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
    }


    /**
     * Dispatches on the attribute type and resolves the value against the current task run
     * descriptor. Any type other than TEXT, NUMBER or BOOLEAN returns null.
     */
    public static String formatAttribute(Template template, Attributes attributes, AttributeDef attributeDef, String numberFormatId) throws Exception {
        TaskRunDescriptor descriptor = template.getSettingsProvider().getTaskRunDescriptor();
        if (attributeDef.getType() == AttributeDef.Type.TEXT) {
            return attributes.getText(descriptor, attributeDef);
        } else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            return formatNumber(template, attributes.getNumber(descriptor, attributeDef), numberFormatId);
        } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            boolean booleanAttribute = attributes.getBoolean(descriptor, attributeDef);
            return formatBoolean(booleanAttribute, numberFormatId);
        } else {
            return null;
        }
    }

    /**
     * Without a format id the double is printed as is, so 2.5 becomes "2.5". With an id, the
     * number is first narrowed to float, so digits beyond float precision are lost before
     * formatting.
     */
    public static String formatNumber(Template template, double d, String numberFormatId) throws Exception {
        if (numberFormatId == null) return String.valueOf(d);
        return TextUtils.removeRedundantMinusSign(template.getSettingsProvider().getNumberFormat(numberFormatId).format(new Object[] {TextUtils.toDoublePreserveStringPresentation((float) d)}));
    }

    /**
     * The format id is ignored, and the result is always "Yes" or "No".
     */
    public static String formatBoolean(boolean booleanAttribute, String numberFormatId) throws Exception {
        return booleanAttribute ? "Yes" : "No";
    }

    /**
     * Returns a series index given as an offset from time zero, or -1 in each of these cases: an
     * empty series, no sample near time zero, an unparsable offset, or a result outside the
     * series. Non-scalar series throw. For example, with time zero at index 10, offset "-3" gives
     * 7, and with size 5 that is out of range, so the method returns -1.
     */
    public static int getTimeSeriesIndex(Template template, TimeSeriesArray timeSeriesArray, String indexAttribute) {
        if (timeSeriesArray.isEmpty()) return -1;
        if (timeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR)
            throw new IllegalArgumentException("timeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR");
        int start = getClosestIndexOfTime(timeSeriesArray, template.getSettingsProvider().getTime0());
        if (start == -1) {
            if (log.isDebugEnabled()) log.debug("No data for time series " + timeSeriesArray);
            return -1;
        }
        int index = parseInteger(indexAttribute);
        // Integer.MIN_VALUE is the failure marker from parseInteger, so the offset is never added
        // to it.
        if (index == java.lang.Integer.MIN_VALUE) return -1;
        index += start;
        if (index < 0 || index >= timeSeriesArray.size()) {
            if (log.isDebugEnabled()) log.debug("Configured index " + indexAttribute + "(= timeSeries index " + index + ") is out of timeSeries indices 0 - " + (timeSeriesArray.size() - 1));
            return -1;
        }
        return index;
    }

    /**
     * Logs and returns Integer.MIN_VALUE for any unparsable text, including null, because
     * Integer.parseInt throws NumberFormatException for null.
     */
    public static int parseInteger(String s) {
        int index;
        try {
            index = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            log.error("Invalid integer number configured: " + s);
            index = Integer.MIN_VALUE;
        }
        return index;
    }

    /**
     * For a non-equidistant time step the closest index is accepted whatever its distance. For an
     * equidistant step it must lie within one step of the requested time. For example, with a 1 h
     * step and a target of 12:00, a closest sample at 10:30 is before 11:00 and gives -1.
     */
    private static int getClosestIndexOfTime(TimeSeriesArray timeSeriesArray, long time) {
        int index = timeSeriesArray.closestIndexOfTime(time);
        if (index == -1) return -1;
        if (!timeSeriesArray.getTimeStep().isEquidistantMillis()) return index;
        long closestTime = timeSeriesArray.getTime(index);
        long tStep = timeSeriesArray.getTimeStep().getStepMillis();
        if (closestTime < time - tStep) return -1;
        if (closestTime > time + tStep) return -1;
        return index;
    }


    /**
     * Picks a description in a fixed order. First comes the name of the crossed threshold with the
     * highest warning level. Then comes the default threshold short name of the only group, if
     * there is just one group. Then comes the default short name of the assigned group. Otherwise
     * the method returns the no-data text.
     */
    public static String getThresholdDescription(float value, long time, ThresholdValueSet thresholdValueSet, ThresholdGroupList thresholdGroupList, String assignedThresholdGroupId, Template template) {
        LevelThreshold levelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(value, time, thresholdGroupList);
        if (levelThreshold != null) return levelThreshold.getName();
        if (thresholdGroupList.size() == 1)
            return thresholdGroupList.get(0).getDefaultThreshold().getShortName();
        // With several groups and a null or empty assigned id, the method goes straight to the
        // no-data text without logging.
        if (assignedThresholdGroupId != null && !assignedThresholdGroupId.isEmpty()) {
            ThresholdGroup assignedThresholdGroup = thresholdGroupList.get(assignedThresholdGroupId);
            if (assignedThresholdGroup != null)
                return assignedThresholdGroup.getDefaultThreshold().getShortName();
            else
                log.warn("Invalid report template file: thresholdGroup with id '" + assignedThresholdGroupId + "' used in (Index)MaxWarningLevel function is not defined in thresholds configuration file. If multiple thresholdGroups selected, then the last argument for (Index)MaxWarningLevel must be a valid thresholdGroupId.");
        }
        return template.getSettingsProvider().getNoDataAvailableText();
    }


    /**
     * Passes false as the last argument, and turns the colour of the returned warning level into
     * an RGB string.
     */
    public static String getThresholdColor(float value, long time, ThresholdValueSet thresholdValueSet, ThresholdGroupList thresholdGroupList) throws Exception {
        return convertColorToRGBString(thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, time, thresholdGroupList, false).getColor());
    }

    /**
     * Prefixes "#" to ColorUtils' hex string, which leaves out the alpha channel.
     */
    public static String convertColorToRGBString(Color maxWarningLevelColor) {
        StringBuffer colorString = new StringBuffer();
        colorString.append("#").append(ColorUtils.toHexStringWithoutAlpha(maxWarningLevelColor));

        return colorString.toString();
    }


    /**
     * Maps the first reliable or doubtful value at or after startIndex through the value attribute
     * map named by args[1]. Callers must pass at least two arguments.
     */
    static String getReliableOrDoubtfulValueAttribute(String[] args, Template template, int startIndex, TimeSeriesArray timeSeriesArray) throws Exception {
        ValueAttributeMap.Attributes attributes;
        String valueAttributeMapId = args[1];
        ValueAttributeMap valueAttributeMap = template.getSettingsProvider().getValueAttributeMap(valueAttributeMapId);
        // An unknown map id is treated as an error and throws an IOException, unlike missing data,
        // which yields the no-data text.
        if (valueAttributeMap == null)
            throw new IOException("ValueAttributeMap " + valueAttributeMapId + " not found !");
        // find first reliable or doubtful series value
        int index = timeSeriesArray.indexOfReliableOrDoubtful(startIndex, true);
        if (index == -1) {
            return template.getSettingsProvider().getNoDataAvailableText();
        }
        float value = timeSeriesArray.getValue(index);
        // A NaN value cannot be looked up in the map, so the method returns the no-data text.
        if (Float.isNaN(value)) {
            return template.getSettingsProvider().getNoDataAvailableText();
        } else {
            attributes = valueAttributeMap.getAttributes(value);
            if (attributes == null) {
                if (log.isDebugEnabled()) log.debug("No attributes found in map " + valueAttributeMapId + " for value " + value);
                return template.getSettingsProvider().getNoDataAvailableText();
            } else {
                // A number format id in args[2] takes precedence: if it resolves to a format, the
                // attribute's numeric value is returned instead of its description. If it resolves
                // to null, the method falls through to the description.
                if (args.length > 2) {
                    String numberFormatId = args[2];
                    Format numberFormat = template.getSettingsProvider().getNumberFormat(numberFormatId);
                    if (numberFormat != null) {
                        float attributeValue = attributes.getValue();
                        return TextUtils.removeRedundantMinusSign(numberFormat.format(new Object[] {TextUtils.toDoublePreserveStringPresentation(attributeValue)}));
                    }
                }
                // A null description ends in the no-data text, so the method never returns null.
                String description = attributes.getDescription();
                if (description != null) {
                    return description;
                }
                return template.getSettingsProvider().getNoDataAvailableText();
            }
        }
    }
}
