/*
 * Implements PROPERTY: the single argument is a property key, and the result is the value the
 * template's settings provider returns for that key, passed through unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class PropertyFunction implements TemplateFunction {

    private final Template template;

    public PropertyFunction(Template template1) {
        template = template1;
    }

    public String getKey() {
        return "PROPERTY";
    }

    public String parse(String[] args) throws Exception {
        String propertyKey = args[0];
        return template.getSettingsProvider().getProperty(propertyKey);
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
