package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

/**
 * Returns the file name of the RatingCurve chart with the given id, or an empty string when that fails.
 */
public final class RatingCurveChartFunction implements TemplateFunction {
    private final Template template;

    public RatingCurveChartFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "RATING_CURVE_CHART";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String id = args[0];
        // Any exception from the lookup is swallowed, so the template gets an empty string instead
        // of failing.
        try {
            return template.getSettingsProvider().getChartFilename(id);
        } catch (Exception e) {
            return "";
        }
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
