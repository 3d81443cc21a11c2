/*
 * Template function keyed FIRSTVALUEATTRIBUTE. It resolves the series named by args[0] and returns
 * an attribute value that FunctionUtils picks from it, starting the search at index 0. A missing
 * or empty series yields the template's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueAttributeFunction implements TemplateFunction, VariableIdProvider {
	private final Template template;

	FirstValueAttributeFunction(final Template template) {
		this.template = template;
	}

    public String getVariableId(final String[] args) {
        return args[0];
    }

	public String getKey() {
		return "FIRSTVALUEATTRIBUTE";
	}

	@Override
	public String parse(final String[] args) throws Exception {
		// Both guards run before args[0] is read, so a null or empty array fails with
		// IllegalArgumentException and never reaches the series lookup.
		if (args == null) throw new IllegalArgumentException("args == null");
		if (args.length == 0) throw new IllegalArgumentException("args.length == 0");

        TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (series == null || series.isEmpty()) {
			return template.getSettingsProvider().getNoDataAvailableText();
		}

		return FunctionUtils.getFirstReliableOrDoubtfulValueAttribute(args, template, 0, series);
	}

	public int minArgCount() {
		return 2;
	}

	public int maxArgCount() {
		return 3;
	}

}
