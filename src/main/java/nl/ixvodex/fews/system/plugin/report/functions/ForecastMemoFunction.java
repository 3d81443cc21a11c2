/*
 * Takes one memo key and yields the function's own key followed by a fixed suffix, whatever key is
 * given.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class ForecastMemoFunction extends AbstractFunction {
	public ForecastMemoFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "FORECASTMEMO";
    }

    public String parse(String[] args) throws Exception {
        String memoKey = args[0];
        String memo = getKey() + " not implemented";
        // The parse exception raised by the template names the key that was requested.
        if (memo == null)
            template.throwParseException("Memo key not found: " + memoKey);
        return memo;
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
