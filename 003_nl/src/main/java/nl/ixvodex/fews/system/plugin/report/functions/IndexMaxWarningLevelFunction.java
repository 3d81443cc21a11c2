/*
 * Describes the warning level reached by one value of a time series: args[0] selects the index,
 * args[1] names the series, and an optional third argument names a threshold group. The value at
 * that index is matched against the series' threshold values and the threshold groups to produce a
 * text. A missing series, an index of -1 or a NaN value yields the settings' no-data text, while a
 * series without threshold values raises a parse exception.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.scada.ScadaTemplateSettingsProvider;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class IndexMaxWarningLevelFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    IndexMaxWarningLevelFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        // The series id is the second argument, the same one parse reads.
        return args[1];
    }

    public String getKey() {
        return "INDEXMAXWARNINGLEVEL";
    }

    @SuppressWarnings({"ConstantConditions"})
    public String parse(String[] args) throws Exception {

        final TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[1]);
        if (timeSeries == null)
            return template.getSettingsProvider().getNoDataAvailableText();

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null)
            throw template.parseException("No thresholdValueSet in " + header);

        int index = FunctionUtils.getTimeSeriesIndex(template, timeSeries, args[0]);
        if (index == -1)
            return template.getSettingsProvider().getNoDataAvailableText();

        float value = timeSeries.getValue(index);
        if (Float.isNaN(value))
            return template.getSettingsProvider().getNoDataAvailableText();

        // The group name defaults to none. Report settings take it from a third argument, while
        // Scada settings with exactly two arguments take args[1], the same argument that names the
        // series.
        String thresholdGroupName = "none";
        if(template.getSettingsProvider() instanceof ReportSettings && args.length == 3)
            thresholdGroupName = args[2];
        if(template.getSettingsProvider() instanceof ScadaTemplateSettingsProvider && args.length == 2)
        	thresholdGroupName = args[1];

        ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();
        // Passes the value, aggregation length, threshold values, threshold groups, chosen group
        // name and the time of the selected index. The returned text is whatever FunctionUtils
        // builds from these.
        return FunctionUtils.getThresholdDescription(value, header.getAggregationMillis(), thresholdValueSet, thresholdGroups, thresholdGroupName, template, header, timeSeries.getTime(index));
    }

    public int minArgCount() {
        return 2;
    }

    public int maxArgCount() {
        // Three allows room for the optional threshold group name.
        return 3;
    }
}
