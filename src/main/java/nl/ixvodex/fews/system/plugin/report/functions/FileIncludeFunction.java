/*
 * Returns the contents of a resource file, found by the single id argument through the settings
 * provider, so the text is inlined into the report. FileResourceFunction returns only the file
 * name instead.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class FileIncludeFunction extends AbstractFunction {
	public FileIncludeFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "FILEINCLUDE";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        String contents = template.getSettingsProvider().getResourceFileContents(id);
        return contents;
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
