package nl.ixvodex.fews.system.plugin.report.functions;

/**
 * TemplateFunction that takes the results of other TemplateFunctions as inputs.
 */
@Deprecated
public interface TemplateFunctionGroup extends TemplateFunction {
    /**
     * This overload receives other functions' results instead of raw argument strings.
     */
    String[] parse(String[][] data) throws Exception;
}
