/*
 * Template function FILEINCLUDE: its one argument is a resource name, and the text returned by the
 * settings provider's getResourceFileContents for that name is inserted as output.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

final class FileIncludeFunction implements TemplateFunction {

    private final Template template;

    public FileIncludeFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "FILEINCLUDE";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String name = args[0];
        return template.getSettingsProvider().getResourceFileContents(name);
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
