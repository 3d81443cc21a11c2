/*
 * Template function FILERESOURCE: its one argument is a resource name, and the value returned by
 * the settings provider's getResourceFilename for that name is inserted as output.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class FileResourceFunction implements TemplateFunction {

    private final Template template;

    public FileResourceFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "FILERESOURCE";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String name = args[0];
        return template.getSettingsProvider().getResourceFilename(name);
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
