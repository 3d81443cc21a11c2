/*
 * Prints the end of the relative view period configured for a referenced time series, as template
 * function ENDTIME. The series is found by the first argument, and its header's time-series set
 * supplies the relative view period. That period is resolved against the settings provider's time0
 * and formatted with a format that FunctionUtils chooses from the arguments.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class EndTimeFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    public EndTimeFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getVariableId(String[] args) {
        return args[0];
    }

    @Override
    public String getKey() {
        return "ENDTIME";
    }

    @Override
    public String parse(String[] args) throws Exception {

        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeriesArray == null) return template.getSettingsProvider().getNoDataAvailableText();

        TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesSet();
        long time0 = template.getSettingsProvider().getTime0();

        long endTime = timeSeriesSet.getRelativeViewPeriod().getPeriod(time0).getEndTime();

        // An end time at either extreme long value is not formatted; the no-data text is returned
        // instead, just as for a missing series.
        if (endTime == Long.MIN_VALUE || endTime == Long.MAX_VALUE) {
            return template.getSettingsProvider().getNoDataAvailableText();
        }

        return FunctionUtils.getDateFormat(template, args).format(endTime);
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 2;
    }
}
