/*
 * Returns the string definition that the template's settings provider holds under the single id
 * argument. The text is passed through as the function's output without any further formatting or
 * checks.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class DefinitionFunction extends AbstractFunction {
	public DefinitionFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "DEFINITION";
    }

    public String parse(String[] args) throws Exception {
        String id = args[0];
        return template.getSettingsProvider().getStringDefinition(id);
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
