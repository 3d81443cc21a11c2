/*
 * TASKRUN template function. Its second argument names a time series, and the task run descriptor
 * is taken from that series' header. The descriptor goes to the inherited resolveKey with the
 * first argument as the property key and an optional third argument as the date format.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.io.IOException;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class TaskRunFunction extends TaskRunDescriptorFunction implements TemplateFunction, VariableIdProvider {

    TaskRunFunction(Template template) {
        super(template);
    }

    public String getVariableId(String[] arguments) {
        return arguments[1];
    }

    public String getKey() {
        return "TASKRUN";
    }

    public String parse(String[] arguments) throws Exception {
        String timeSeriesKey = arguments[1];
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, timeSeriesKey);
        // A series that can't be found yields the settings provider's no-data text rather than an
        // error.
        if (timeSeries == null)
            return template.getSettingsProvider().getNoDataAvailableText();

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        // Only a simulated series is read for its task run here; any other type raises an
        // IOException.
        if (!header.getTimeSeriesType().isSimulated())
            throw new IOException("Function TASKRUN supports only simulated time series");

        return resolveKey(header.getTaskRunDescriptor(), arguments[0], arguments.length > 2 ? arguments[2] : null);
    }

    public int minArgCount() {
        return 2;
    }

    public int maxArgCount() {
        return 3;
    }
}
