/*
 * Counts the values of a variable's time series in one category, such as all, missing or reliable,
 * and returns the count as text. parse resolves the series, and countNumberOfValues maps the type
 * argument to the matching TimeSeriesArray counter.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class ValueCountFunction implements TemplateFunction, VariableIdProvider {

	private final Template template;

	ValueCountFunction(Template template) {
		this.template = template;
	}

	public String getVariableId(String[] args) {
		// Returns null for a single argument, while parse then uses an empty variable id instead.
		return args.length > 1 ? args[1] : null;
	}

	public String getKey() {
		return "VALUECOUNT";
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}

	public String parse(String[] args) throws Exception {
		String variableId = args.length > 1 ? args[1] : "";
		TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, variableId);
		// A missing or empty series gives "0" for any type, even an unknown one, because the type
		// is checked only afterwards.
		if (timeSeries == null || timeSeries.isEmpty())
			return String.valueOf(0);
		int valueCount = countNumberOfValues(args[0], timeSeries);
		return String.valueOf(valueCount);
	}


	// Private

	private static int countNumberOfValues(String functionType, TimeSeriesArray timeSeries) throws Exception {
		// Type names must match exactly, including case; anything else throws with the list of
		// accepted names.
		if (functionType.equals("ALL"))
			return timeSeries.size();
		else if (functionType.equals("MISSINGS"))
			return timeSeries.countMissings();
		else if (functionType.equals("COMPLETED"))
			return timeSeries.countCompletedValues();
		else if (functionType.equals("CORRECTED"))
			return timeSeries.countCorrectedValues();
		else if (functionType.equals("RELIABLES"))
			return timeSeries.countReliableValues();
		else if (functionType.equals("UNRELIABLES"))
			return timeSeries.countUnreliableValues();
		else if (functionType.equals("DOUBTFULS"))
			return timeSeries.countDoubtfulValues();
		else
			throw new Exception("Unknown function type: " + functionType + " should be one of ALL, MISSINGS, COMPLETED, CORRECTED, RELIABLES, UNRELIABLES, DOUBTFULS");
	}
}
