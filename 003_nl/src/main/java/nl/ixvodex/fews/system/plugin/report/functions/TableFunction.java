/*
 * Template function keyed TABLE that takes exactly one id argument and returns the settings
 * provider's full table contents for that id.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class TableFunction implements TemplateFunction {
    private final Template template;

    public TableFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "TABLE";
    }

    public String parse(String[] arguments) throws Exception {
        String summaryId = arguments[0];
        return template.getSettingsProvider().getTableContents(summaryId);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }

}
