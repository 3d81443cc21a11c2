/*
 * Handles the MAXVALUE key by returning the largest reliable, non-NaN value of the series named by
 * the first argument. If the default table options show labels for the series and no number format
 * argument is given, it returns the label at the time of that value. Otherwise it formats the
 * value with the template's number format.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class MaxValueFunction implements TemplateFunction, VariableIdProvider {
	private final DefaultTableOptions displayOptions = new DefaultTableOptions();
	private final Template template;

	public MaxValueFunction(Template template) {
		this.template = template;
	}

	public String getVariableId(String[] args) {
		return args[0];
	}

	public String getKey() {
		return "MAXVALUE";
	}

	public String parse(String[] args) throws Exception {
		final TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (timeSeriesArray == null)
			return template.getSettingsProvider().getNoDataAvailableText();

		float maxValue = Float.NEGATIVE_INFINITY;
		// indexOfMax stays -1 only when no value qualifies, and in that case the infinity check
		// returns before the index is used.
		int indexOfMax = -1;
		for (int i = 0; i < timeSeriesArray.size(); i++) {
			if (!timeSeriesArray.isValueUnreliable(i)) {
				float v = timeSeriesArray.getValue(i);
				// The strict > keeps the first index of a repeated maximum, and that index decides
				// which label time is used.
				if (!Float.isNaN(v) && v > maxValue) {
					maxValue = v;
					indexOfMax = i;
				}
			}
		}

		if (maxValue == Float.NEGATIVE_INFINITY)
			return template.getSettingsProvider().getNoDataAvailableText();

		if (displayOptions.isLabelsVisible(timeSeriesArray) &&
				!FunctionUtils.containsNumberFormat(template, maxArgCount(), args)) {
			return displayOptions.getLabel(timeSeriesArray, timeSeriesArray.getTime(indexOfMax));
		} else {
			// The float is turned into a double in a way that keeps its string form, then
			// formatted, and finally a redundant minus sign is removed.
			return TextUtils.removeRedundantMinusSign(FunctionUtils.getNumberFormat(template, args).format(new Object[]{TextUtils.toDoublePreserveStringPresentation(maxValue)}));
		}
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}
}
