/*
 * Shared helpers for the report template functions. Most helpers branch on the kind of settings
 * provider the template holds. A VariableTimeSeriesProvider serves series per variable id, so
 * arguments start with that id and a format follows it; a TemplateTimeSeriesProvider serves one
 * series for the whole template, so arguments carry no id and a format name comes first. Any other
 * provider type makes these helpers throw IllegalArgumentException. Further helpers format
 * attribute values, map a time offset from the template's time0 to an array index, pick threshold
 * names and colours, and translate a value through a value attribute map.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.awt.Color;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class FunctionUtils {
    private static final Logger log = LogManager.getLogger();

    private FunctionUtils() {
    }

    /**
     * Only providers that also implement ParameterProvider can supply parameters; any other
     * provider type throws.
     */
    public static Parameter getParameter(Template template, String variableId) throws Exception {
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof ParameterProvider) {
            return ((ParameterProvider) settingsProvider).getParameter(variableId);
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }
    }

    /**
     * With a template-level provider the variableId is ignored, and the template's single series
     * is returned for every id.
     */
    public static TimeSeriesArray getTimeSeriesArray(Template template, String variableId) throws Exception {
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            return ((VariableTimeSeriesProvider) settingsProvider).getTimeSeriesArray(variableId);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return ((TemplateTimeSeriesProvider) settingsProvider).getTimeSeriesArray();
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }
    }

    /**
     * For a template-level provider the single series is wrapped in a one-element
     * TimeSeriesArrays, so callers can treat both cases alike.
     */
    public static TimeSeriesArrays getTimeSeriesArrays(Template template, String variableId) throws Exception {
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            return ((VariableTimeSeriesProvider) settingsProvider).getTimeSeriesArrays(variableId);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[]{((TemplateTimeSeriesProvider) settingsProvider).getTimeSeriesArray()};
            return new TimeSeriesArrays(timeSeriesArrays);
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }
    }

    /**
     * The date format name sits at args[1] after the variable id, or at args[0] when the template
     * supplies the series, e.g. {"H.1", "date"} versus {"date"}. A variable provider given only
     * one argument throws.
     */
    public static DateFormat getDateFormat(Template template, String[] args) throws Exception {
        if (args == null || args.length < 1)
            throw new IllegalArgumentException("args == null or args.length < 1");
        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            if (args.length < 2) {
                throw new IllegalArgumentException("DateFormat argument is missing !");
            }
            return template.getSettingsProvider().getDateFormat(args[1]);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return template.getSettingsProvider().getDateFormat(args[0]);
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }
    }

    /**
     * Tells whether the caller's args include a number format, given the function's maxArgCount.
     * Example with maxArgCount 2: a variable provider gives true for {"H.1", "fmt"} and false for
     * {"H.1"}. A template provider gives true for {"fmt"} but false for {""}, because an empty
     * last argument counts as no format.
     */
    public static boolean containsNumberFormat(Template template, int maxArgCount, String[] args) throws Exception {
        if (args == null || args.length < 1)
            throw new IllegalArgumentException("args == null or args.length < 1");

        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            return args.length == maxArgCount;
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return args.length == maxArgCount - 1 && !args[args.length - 1].isEmpty();
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }
    }

    /**
     * Uses the same argument positions as getDateFormat: args[1] under a variable provider,
     * args[0] under a template provider.
     */
    public static Format getNumberFormat(Template template, String[] args) throws Exception {
        if (args == null || args.length < 1)
            throw new IllegalArgumentException("args == null or args.length < 1");

        TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
        if (settingsProvider instanceof VariableTimeSeriesProvider) {
            if (args.length < 2) {
                throw new IllegalArgumentException("NumberFormat argument is missing !");
            }
            return template.getSettingsProvider().getNumberFormat(args[1]);
        } else if (settingsProvider instanceof TemplateTimeSeriesProvider) {
            return template.getSettingsProvider().getNumberFormat(args[0]);
        } else {
            throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
        }
    }

    /**
     * Reads the attribute for the provider's current task run and formats it according to its
     * declared type; null is returned when the type matches none of the four handled cases.
     */
    public static String formatAttribute(Template template, Attributes attributes, AttributeDef attribute, String formatName) throws Exception {
        TaskRunDescriptor taskRun = template.getSettingsProvider().getTaskRunDescriptor();
        switch (attribute.getType()) {
            case TEXT:
                return attributes.getText(taskRun, attribute);
            case NUMBER:
                return formatNumber(template, attributes.getNumber(taskRun, attribute), formatName);
            case BOOLEAN:
                return formatBoolean(attributes.getBoolean(taskRun, attribute), formatName);
            case DATETIME:
                return formatDateTime(template, attributes.getDateTime(taskRun, attribute), formatName);
        }
        return null;
    }

    /**
     * Without a format name the full double is printed by String.valueOf. With one, the value is
     * first narrowed to float, so digits beyond float precision are dropped before the TextUtils
     * conversion and formatting.
     */
    public static String formatNumber(Template template, double number, String formatName) throws Exception {
        if (formatName == null)
            return String.valueOf(number);
        double vd = TextUtils.toDoublePreserveStringPresentation((float) number);
        Format format = template.getSettingsProvider().getNumberFormat(formatName);
        return TextUtils.removeRedundantMinusSign(format.format(new Object[]{vd}));
    }

    public static String formatBoolean(boolean b, String formatName) throws Exception {
        return b ? "Yes" : "No";
    }

    /**
     * A null format name falls back to DateUtils.toString; otherwise the named date format from
     * the settings provider is used.
     */
    public static String formatDateTime(Template template, long time, String formatName) throws Exception {
        if (formatName == null)
            return DateUtils.toString(time);
        return template.getSettingsProvider().getDateFormat(formatName).format(time);
    }

    /**
     * Returns the index that lies timeOffset steps from the index matched to the provider's time0.
     * It returns -1 when the series is empty, time0 has no acceptable match, the offset is not an
     * integer, or the result falls outside the array. Example: time0 matches index 10 and
     * timeOffset is "-3", giving 7, which is valid for size 8; with timeOffset "2" the index 12 is
     * out of range and -1 is returned.
     */
    public static int getTimeSeriesIndex(Template template, TimeSeriesArray timeSeriesArray, String timeOffset) {
        if (timeSeriesArray.isEmpty())
            return -1;
        // Only scalar series are accepted, but the emptiness check runs first, so an empty
        // non-scalar series returns -1 instead of throwing.
        if (timeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR)
            throw new IllegalArgumentException("timeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR");
        int timeOffsetIndex = getTimeOffsetIndex(timeSeriesArray, template.getSettingsProvider().getTime0());

        if (timeOffsetIndex == -1) {
            if (log.isDebugEnabled())
                log.debug("No data for time series " + timeSeriesArray);
            return -1;
        }

        int offsetFromReferenceTime = parseInteger(timeOffset);
        // Integer.MIN_VALUE is parseInteger's marker for an unparsable offset.
        if (offsetFromReferenceTime == Integer.MIN_VALUE)
            return -1;

        int index = timeOffsetIndex + offsetFromReferenceTime;
        if (index < 0 || index >= timeSeriesArray.size()) {
            if (log.isDebugEnabled())
                log.debug("Configured index " + timeOffset + "(= timeSeries index " + index + ") is out of timeSeries indices 0 - " + (timeSeriesArray.size() - 1));
            return -1;
        }

        return index;
    }

    /**
     * Non-numeric text, including null, is logged as an error and reported as Integer.MIN_VALUE,
     * which callers must test for.
     */
    public static int parseInteger(String timeOffset) {
        try {
            return Integer.parseInt(timeOffset);
        } catch (NumberFormatException e) {
            log.error("Invalid integer number configured: " + timeOffset);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Maps a time to the index of the closest time in the array, or -1 when the array gives none.
     */
    private static int getTimeOffsetIndex(TimeSeriesArray timeSeriesArray, long time) {
        int closestIndexOfTime = timeSeriesArray.closestIndexOfTime(time);
        if (closestIndexOfTime == -1)
            return -1;
        // Without an equidistant step there is no fixed width to check against, so the closest
        // index is accepted at any distance.
        if (!timeSeriesArray.getTimeStep().isEquidistantMillis())
            return closestIndexOfTime;

        // Only accept the closest time when it lies within one time step of the requested time
        long closestTime = timeSeriesArray.getTime(closestIndexOfTime);
        long stepMillis = timeSeriesArray.getTimeStep().getStepMillis();
        // Example with an hourly step and a requested time of 12:00: a closest time of 13:00 is
        // accepted, while 13:30 yields -1.
        if (closestTime >= time - stepMillis && closestTime <= time + stepMillis)
            return closestIndexOfTime;

        return -1;
    }

    /**
     * Returns the name of the crossed level threshold with the highest up-warning severity, over
     * all threshold seasons that contain seasonTime. When none is crossed, it falls back to the
     * default threshold's short name of the only group. With several groups it uses the group
     * named by thresholdGroupId instead, and otherwise returns the no-data text.
     */
    public static String getThresholdDescription(
            float value,
            long time,
            ThresholdValueSet exceedances,
            ThresholdGroupList thresholds,
            String thresholdGroupId,
            Template template,
            FewsTimeSeriesHeader header,
            long seasonTime
    ) {
        LevelThreshold threshold = null;
        Set<Season> thresholdSeasons = ThresholdUtils.getThresholdSeasons(header);
        for (Season season : thresholdSeasons) {
            if (!season.contains(seasonTime)) continue;
            LevelThreshold ithThreshold = exceedances.getCrossedLevelThresholdWithMaxWarningLevel(value, time, thresholds, season);
            // Only a strictly higher severity replaces the current pick, so on a tie the threshold
            // from the season met first in iteration order is kept.
            if (ithThreshold != null && (threshold == null || ithThreshold.getUpWarningLevel().getSeverity() > threshold.getUpWarningLevel().getSeverity()))
                threshold = ithThreshold;
        }
        if (threshold != null) {
            return threshold.getName();
        } else {
            if (thresholds.size() == 1) {
                return ((ThresholdGroup) thresholds.get(0)).getDefaultThreshold().getShortName();
            } else if (thresholdGroupId != null && !thresholdGroupId.isEmpty()) {
                ThresholdGroup group = thresholds.get(thresholdGroupId);
                // An unknown group id is logged as a warning and then falls through to the no-data
                // text.
                if (group != null)
                    return group.getDefaultThreshold().getShortName();
                else
                    log.warn("Invalid report template file: thresholdGroup with id '"
                            + thresholdGroupId
                            + "' used in (Index)MaxWarningLevel function is not defined in thresholds configuration file. If multiple thresholdGroups selected,"
                            + " then the last argument for (Index)MaxWarningLevel must be a valid thresholdGroupId.");
            }
            return template.getSettingsProvider().getNoDataAvailableText();
        }
    }

    /**
     * Picks the highest warning-level threshold over all seasons through ThresholdUtils and
     * returns its colour as a hex string.
     */
    public static String getThresholdColor(
            float value,
            long time,
            ThresholdValueSet exceedances,
            ThresholdGroupList thresholds,
            FewsTimeSeriesHeader header,
            long seasonTime
    ) throws Exception {
        LevelThreshold threshold = ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(thresholds, false, header, exceedances, time, seasonTime, value);
        Color color = threshold.getColor();
        return convertColorToRGBString(color);
    }

    /**
     * Builds a '#'-prefixed hex colour string with the alpha channel left out, as produced by
     * ColorUtils.
     */
    public static String convertColorToRGBString(Color color) {
        StringBuffer sb = new StringBuffer();
        String hexString = ColorUtils.toHexStringWithoutAlpha(color);
        sb.append("#").append(hexString);
        return sb.toString();
    }

    /**
     * lastArgIndex is passed on as the start index, and the search runs backwards from it for the
     * last value.
     */
    static String getLastReliableOrDoubtfulValueAttribute(String[] args, Template template, int lastArgIndex, TimeSeriesArray timeSeriesArray) throws Exception {
        return getReliableOrDoubtfulValueAttribute(args, template, false, lastArgIndex, timeSeriesArray);
    }

    /**
     * Same lookup, but searching forward from lastArgIndex for the first value.
     */
    static String getFirstReliableOrDoubtfulValueAttribute(String[] args, Template template, int lastArgIndex, TimeSeriesArray timeSeriesArray) throws Exception {
        return getReliableOrDoubtfulValueAttribute(args, template, true, lastArgIndex, timeSeriesArray);
    }

    /**
     * Maps a reliable or doubtful value of the series through the value attribute map named by
     * args[1]. A missing map throws IOException. No qualifying index, a NaN value, or a value the
     * map does not cover all give the no-data text; otherwise the result is the mapped attribute's
     * description or its formatted number.
     */
    private static String getReliableOrDoubtfulValueAttribute(String[] args, Template template, boolean firstValue, int lastArgIndex, TimeSeriesArray timeSeriesArray) throws Exception {
        ValueAttributeMap map = template.getSettingsProvider().getValueAttributeMap(args[1]);
        if (map == null)
            throw new IOException("ValueAttributeMap " + args[1] + " not found !");

        int i = firstValue
                ? timeSeriesArray.indexOfReliableOrDoubtful(lastArgIndex, true)
                : timeSeriesArray.indexOfPreviousReliableOrDoubtful(lastArgIndex, true);
        if (i == -1)
            return template.getSettingsProvider().getNoDataAvailableText();
        float value = timeSeriesArray.getValue(i);
        if (Float.isNaN(value))
            return template.getSettingsProvider().getNoDataAvailableText();
        ValueAttributeMap.Attributes attributes = map.getAttributes(value);
        if (attributes == null) {
            if (log.isDebugEnabled())
                log.debug("No attributes found in map " + args[1] + " for value " + value);
            return template.getSettingsProvider().getNoDataAvailableText();
        }
        if (args.length > 2) {
            // With a number format, the mapped attribute number is printed instead of its
            // description. The format name is looked up directly from args[2].
            Format numberFormat = template.getSettingsProvider().getNumberFormat(args[2]);
            // A null format falls back to the description below.
            if (numberFormat != null) {
                float number = attributes.getValue();
                double vd = TextUtils.toDoublePreserveStringPresentation(number);
                return TextUtils.removeRedundantMinusSign(numberFormat.format(new Object[]{vd}));
            }
        }
        String description = attributes.getDescription();
        // A null description also maps to the no-data text.
        return description != null ? description : template.getSettingsProvider().getNoDataAvailableText();
    }

}
