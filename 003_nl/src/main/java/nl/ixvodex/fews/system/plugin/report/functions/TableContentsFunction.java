/*
 * Template function keyed TABLECONTENT that takes exactly one id argument and returns the settings
 * provider's table for it without its header rows.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class TableContentsFunction implements TemplateFunction {
    private final Template template;

    public TableContentsFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "TABLECONTENT";
    }

    public String parse(String[] arguments) throws Exception {
        String summaryId = arguments[0];
        return template.getSettingsProvider().getTableWithoutHeaders(summaryId);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }

}
