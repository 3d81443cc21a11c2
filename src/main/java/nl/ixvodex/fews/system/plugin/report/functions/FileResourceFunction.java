/*
 * Returns the file name of a resource, found by the single id argument through the settings
 * provider. The template can then reference the file, where FileIncludeFunction would inline its
 * contents.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class FileResourceFunction extends AbstractFunction {
	public FileResourceFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "FILERESOURCE";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        return template.getSettingsProvider().getResourceFilename(id);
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
