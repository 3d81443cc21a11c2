/*
 * Template function keyed SUMMARY that takes exactly one argument, an id, and returns whatever the
 * template's settings provider gives as the summary contents for that id.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class SummaryFunction implements TemplateFunction {
    private final Template template;

    public SummaryFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "SUMMARY";
    }

    public String parse(String[] arguments) throws Exception {
        String summaryId = arguments[0];
        return template.getSettingsProvider().getSummaryContents(summaryId);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }

}
