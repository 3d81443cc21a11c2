/*
 * Maps the template function key AVI to the settings provider's getAviFilename, called with the
 * single required argument; whatever that returns is the function's output text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class AviFunction implements TemplateFunction {
    private final Template template;

    public AviFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "AVI";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String filename = args[0];
        return template.getSettingsProvider().getAviFilename(filename);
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
