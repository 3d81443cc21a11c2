/*
 * Base type for template functions. Each subclass supplies the key it is looked up by, the range
 * of argument counts it accepts, and a parse method that turns string arguments into output text
 * using the shared template.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public abstract class AbstractFunction {

    protected Template template;

	public AbstractFunction(Template aTemplate) {
        template = aTemplate;
    }

    public abstract String getKey();

    public abstract String parse(String[] args) throws Exception;

    public abstract int minArgCount();

    public abstract int maxArgCount();
}
