/*
 * Formats the smallest reliable, non-NaN value of a time series array with a MessageFormat chosen
 * by id. With two arguments, the array is the first of a named set and the second argument is the
 * format id. With one argument, the provider's current array is used and the only argument is the
 * format id.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.MessageFormat;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MinValueFunction extends AbstractFunction {

	public MinValueFunction(final Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "MINVALUE";
	}

	public String parse(String[] arguments) throws Exception {

		TimeSeriesArray timeSeriesArray;
		MessageFormat numberFormat;

		TemplateSettingsProvider templateSettingsProvider = template.getSettingsProvider();
		if (arguments.length == 2) {
			final String timeSeriesSetId = arguments[0];
			TimeSeriesArrays timeSeriesArrays = templateSettingsProvider.getTimeSeriesArrays(timeSeriesSetId);
			// An empty named set gives the no-data text before any number format is looked up.
			if (timeSeriesArrays.isEmpty()) return templateSettingsProvider.getNoDataAvailableText();
			timeSeriesArray = timeSeriesArrays.get(0);
			final String numberFormatId = arguments[1];
			numberFormat = templateSettingsProvider.getNumberFormat(numberFormatId);
		} else {
			assert (arguments.length == 1);
			timeSeriesArray = templateSettingsProvider.getTimeSeriesArray();
			final String numberFormatId = arguments[0];
			numberFormat = templateSettingsProvider.getNumberFormat(numberFormatId);
		}

		float min = Float.POSITIVE_INFINITY;

		int valueCount = timeSeriesArray.size();
		for (int i = 0; i < valueCount; i++) {
			if (!timeSeriesArray.isValueUnreliable(i)) {
				float value = timeSeriesArray.getValue(i);
				if (!Float.isNaN(value))
					if (value < min) min = value;
			}
		}

		// Positive infinity is left when no value was accepted, for example when all values are
		// unreliable or NaN.
		if (min == Float.POSITIVE_INFINITY) return template.getSettingsProvider().getNoDataAvailableText();
		// The minimum is passed as the single argument {0} of the message format.
		return numberFormat.format(new Object[]{new Float(min)});
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}
}
