/*
 * Formats the current report's time for template function EVENTTIME, using the one argument as the
 * date format name. It works only when the settings provider is a ReportSettings; any other
 * provider causes an UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.Template;

final class EventTimeFunction implements TemplateFunction {

    private final Template template;

    public EventTimeFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "EVENTTIME";
    }

    @Override
    public String parse(String[] args) throws Exception {

        if (!(template.getSettingsProvider() instanceof ReportSettings))
            throw new UnsupportedOperationException("Function EVENTTIME is supported only in Reports");

        long reportTime = ((ReportSettings) template.getSettingsProvider()).getReportTime();

        // Long.MIN_VALUE as report time gives the no-data text instead of a formatted date.
        if (reportTime == Long.MIN_VALUE)
            return template.getSettingsProvider().getNoDataAvailableText();

        return template.getSettingsProvider().getDateFormat(args[0]).format(reportTime);
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 1;
    }
}
