/*
 * Template function DEFINITION: its one argument is a name passed to the settings provider's
 * getStringDefinition, and the returned string becomes the function's output.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class DefinitionFunction implements TemplateFunction {
    private final Template template;

    public DefinitionFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "DEFINITION";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String name = args[0];
        return template.getSettingsProvider().getStringDefinition(name);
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
