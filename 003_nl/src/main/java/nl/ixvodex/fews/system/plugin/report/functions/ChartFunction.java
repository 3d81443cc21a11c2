/*
 * Maps the template function key CHART to the settings provider's getChartFilename, called with
 * the single required argument; whatever that returns is the function's output text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class ChartFunction implements TemplateFunction {
    private final Template template;

    public ChartFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "CHART";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String filename = args[0];
        return template.getSettingsProvider().getChartFilename(filename);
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
