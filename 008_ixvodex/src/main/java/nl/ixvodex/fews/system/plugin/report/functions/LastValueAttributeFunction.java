/*
 * Template function keyed LASTVALUEATTRIBUTE, the counterpart of the first-value variant. It
 * resolves the series named by args[0] and asks FunctionUtils for an attribute value, starting
 * from the last index of the series. A missing or empty series yields the template's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LastValueAttributeFunction implements TemplateFunction, VariableIdProvider {
	private final Template template;

	LastValueAttributeFunction(final Template template) {
		this.template = template;
	}

    public String getVariableId(final String[] args) {
        return args[0];
    }

	public String getKey() {
		return "LASTVALUEATTRIBUTE";
	}

	@Override
	public String parse(final String[] args) throws Exception {
        if (args == null) throw new IllegalArgumentException("args == null");
        if (args.length == 0) throw new IllegalArgumentException("args.length == 0");

        TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (series == null || series.isEmpty()) {
            return template.getSettingsProvider().getNoDataAvailableText();
        }

        // The emptiness check above guarantees size() is at least 1, so the start index is never
        // negative; a 10-step series starts at index 9.
        int seriesIndex = series.size()-1;

        return FunctionUtils.getLastReliableOrDoubtfulValueAttribute(args, template, seriesIndex, series);
	}

	public int minArgCount() {
		return 2;
	}

	public int maxArgCount() {
		return 3;
	}

}
