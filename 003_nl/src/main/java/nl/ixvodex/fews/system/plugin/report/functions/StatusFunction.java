/*
 * Implements STATUS: the single argument is a status variable id, and the text returned is
 * whatever the template's settings provider gives as that variable's status contents.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class StatusFunction implements TemplateFunction {

    private final Template template;

    public StatusFunction(Template template1) {
        template = template1;
    }

    public String getKey() {
        return "STATUS";
    }

    public String parse(String[] args) throws Exception {
        String statusVariableId = args[0];
        return template.getSettingsProvider().getStatusContents(statusVariableId);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
