/*
 * Resolves one chart id to the chart image file name held by the template's settings provider. It
 * takes exactly one argument, and the looked-up name is returned unchanged as the function's
 * output.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class ChartFunction extends AbstractFunction {
	public ChartFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "CHART";
    }

    public String parse(String[] args) throws Exception {
        String chartId = args[0];
        return template.getSettingsProvider().getChartFilename(chartId);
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
