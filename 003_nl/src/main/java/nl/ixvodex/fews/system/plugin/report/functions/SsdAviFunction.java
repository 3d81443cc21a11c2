/*
 * Implements SSD_AVI: takes exactly one id argument and returns the AVI file name that the
 * template's settings provider reports for that id, unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class SsdAviFunction implements TemplateFunction {

    private final Template template;

    public SsdAviFunction(Template template1) {
        template = template1;
    }

    public String getKey() {
        return "SSD_AVI";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        return template.getSettingsProvider().getSsdAviFilename(id);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
