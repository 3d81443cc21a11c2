/*
 * Template function keyed TABLEHEADER that takes exactly one id argument and returns only the
 * header part of the settings provider's table for that id.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class TableHeaderFunction implements TemplateFunction {

    private final Template template;

    public TableHeaderFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "TABLEHEADER";
    }

    public String parse(String[] arguments) throws Exception {
        String summaryId = arguments[0];
        return template.getSettingsProvider().getTableHeaders(summaryId);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }

}
