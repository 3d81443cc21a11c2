/*
 * Implements PARAMETERNAME: resolves the parameter for the variable id in the optional argument
 * through FunctionUtils and returns its name, or an empty string when no parameter is found.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.plugin.report.Template;

final class ParameterNameFunction implements TemplateFunction, VariableIdProvider {

    private final Template template;

    public ParameterNameFunction(Template template1) {
        template = template1;
    }

    @Override
    public String getVariableId(final String[] args) {
        // With zero arguments there is no variable id, so null is returned.
        return args.length > 0 ? args[0] : null;
    }

    @Override
    public boolean missingResultAllowed(final String[] args) {
        // Always false for every argument list.
        return false;
    }

    public String getKey() {
        return "PARAMETERNAME";
    }

    public String parse(String[] args) throws Exception {
        final Parameter parameter = FunctionUtils.getParameter(template, args[0]);
        return parameter != null ? parameter.getName() : "";
    }

    public int minArgCount() {
        return 0;
    }

    public int maxArgCount() {
        return 1;
    }
}
