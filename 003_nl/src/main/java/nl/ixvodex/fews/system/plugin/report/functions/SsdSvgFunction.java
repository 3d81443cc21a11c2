/*
 * Implements SSD_SVG: takes exactly one id argument and returns the SVG file name that the
 * template's settings provider reports for that id, unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class SsdSvgFunction implements TemplateFunction {

    private final Template template;

    public SsdSvgFunction(Template template1) {
        template = template1;
    }

    public String getKey() {
        return "SSD_SVG";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        return template.getSettingsProvider().getSsdSvgFilename(id);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
