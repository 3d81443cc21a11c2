/*
 * Template function registered under the key FORECASTMEMO that takes exactly one argument, a memo
 * key; a null key makes parse throw the template's parse exception carrying that key.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class ForecastMemoFunction implements TemplateFunction {
    private final Template template;

    public ForecastMemoFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "FORECASTMEMO";
    }

    public String parse(String[] args) throws Exception {
        String memoKey = args[0];
        if (memoKey == null)
            throw template.parseException("Memo key not found: " + memoKey);
        return getKey() + " not implemented";
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}
