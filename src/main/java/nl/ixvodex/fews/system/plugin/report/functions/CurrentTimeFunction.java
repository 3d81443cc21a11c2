/*
 * Formats the moment of the call with a date format that the settings provider looks up by the
 * single id argument.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.report.Template;

public class CurrentTimeFunction extends AbstractFunction {
	public CurrentTimeFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "CURRENTTIME";
    }

    public String parse(String[] args) throws Exception {
        String formatId = args[0];
        DateFormat dateFormat = template.getSettingsProvider().getDateFormat(formatId);
        // The clock is read on every parse, so the same template gives a different text each time
        // it is filled, and two uses in one report can differ if rendering crosses a time
        // boundary.
        return dateFormat.format(new Date(System.currentTimeMillis()));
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
