/*
 * Implements SPATIAL_PLOT_SNAPSHOT: takes exactly one argument, a snapshot id, and returns the
 * file name the template's settings provider gives for it, without further checks.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class SpatialPlotSnapshotFunction implements TemplateFunction {

    private final Template template;

    public SpatialPlotSnapshotFunction(Template template1) {
        template = template1;
    }

    public String getKey() {
        return "SPATIAL_PLOT_SNAPSHOT";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        return template.getSettingsProvider().getSpatialPlotSnapshotFilename(id);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
