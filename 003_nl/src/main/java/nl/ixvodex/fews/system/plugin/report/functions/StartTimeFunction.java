/*
 * Implements STARTTIME. For the variable in the first argument, it takes the time series set from
 * the series header and resolves its relative view period against the template's time zero. It
 * then formats the resulting start time with the date format chosen by the optional second
 * argument.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class StartTimeFunction implements TemplateFunction, VariableIdProvider {

    private final Template template;

    public StartTimeFunction(Template template1) {
        template = template1;
    }

    @Override
    public String getVariableId(final String[] args) {
        return args[0];
    }

    public String getKey() {
        return "STARTTIME";
    }

    public String parse(String[] args) throws Exception {
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeries == null) return template.getSettingsProvider().getNoDataAvailableText();

        final TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getTimeSeriesSet();

        final long time0 = template.getSettingsProvider().getTime0();
        // The start comes from the configured view period relative to time zero, not from the data
        // values in the series. Either extreme long value is treated as having no usable start and
        // gives the no-data text.
        long startAbsoluteTime = timeSeriesSet.getRelativeViewPeriod().getPeriod(time0).getStartTime();
        if (startAbsoluteTime == Long.MIN_VALUE || startAbsoluteTime == Long.MAX_VALUE)
            return template.getSettingsProvider().getNoDataAvailableText();

        return FunctionUtils.getDateFormat(template, args).format(startAbsoluteTime);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 2;
    }
}
