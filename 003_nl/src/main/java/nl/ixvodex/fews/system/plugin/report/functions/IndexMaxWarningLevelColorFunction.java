/*
 * Returns the threshold color for one value of a time series: args[0] selects the index and
 * args[1] names the series. A missing series, an index of -1 or a NaN value each yield an empty
 * string rather than the no-data text. A series without threshold values raises a parse exception
 * instead.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class IndexMaxWarningLevelColorFunction implements TemplateFunction {
    /**
     * Returned wherever there is no value to color.
     */
    private static final String NO_DATA_AVAILABLE_COLOR_STRING = "";
    private final Template template;

    IndexMaxWarningLevelColorFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "INDEXMAXWARNINGLEVELCOLOR";
    }

    @SuppressWarnings({"ConstantConditions"})
    public String parse(String[] args) throws Exception {
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[1]);
        if (timeSeries == null)
            return NO_DATA_AVAILABLE_COLOR_STRING;

        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        // This is checked before the index is resolved, so the exception is raised even when the
        // indexed value would have been missing.
        if (thresholdValueSet == null)
            throw template.parseException("No thresholdValueSet in "+ header);

        int index = FunctionUtils.getTimeSeriesIndex(template, timeSeries, args[0]);

        if (index == -1)
            return NO_DATA_AVAILABLE_COLOR_STRING;

        final float value = timeSeries.getValue(index);
        if (Float.isNaN(value))
            return NO_DATA_AVAILABLE_COLOR_STRING;

        String colorString;
        ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();

        template.getSettingsProvider().getThresholdWarningLevels();
        // The color is derived from the value, the series aggregation length, its threshold
        // values, the configured threshold groups and the time at the selected index.
        colorString = FunctionUtils.getThresholdColor(value, header.getAggregationMillis(), thresholdValueSet, thresholdGroups, header, timeSeries.getTime(index));
        return colorString;
    }

    public int minArgCount() {
        return 2;
    }

    public int maxArgCount() {
        return 2;
    }
}
