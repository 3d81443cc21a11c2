/*
 * Finds the time at which the first array of a named time series set reaches its minimum over
 * reliable, non-NaN values. It then formats that time with the date format named by the second
 * argument.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MinTimeFunction extends AbstractFunction {

	public MinTimeFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "MINTIME";
	}

	public String parse(String[] args) throws Exception {
		String timeSeriesSetId = args[0];
		TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
		if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
		TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);

		// Positive infinity means no usable value has been accepted yet, and time keeps its
		// initial 0 until one is.
		float min = Float.POSITIVE_INFINITY;
		long time = 0;

		int valueCount = timeSeriesArray.size();
		for (int i = 0; i < valueCount; i++) {
			if (!timeSeriesArray.isValueUnreliable(i)) {
				float value = timeSeriesArray.getValue(i);
				if (!Float.isNaN(value))
					if (value < min) {
						min = value;
						time = timeSeriesArray.getTime(i);
					}
			}
		}


		// This is reached when all values are unreliable or NaN, or when the array is empty. The
		// format id is only read after this check.
		if (min == Float.POSITIVE_INFINITY) return template.getSettingsProvider().getNoDataAvailableText();
		String formatId = args[1];
		DateFormat dateFormat = template.getSettingsProvider().getDateFormat(formatId);
		return dateFormat.format(new Date(time));
	}

	public int minArgCount() {
		return 2;
	}

	public int maxArgCount() {
		return 2;
	}

}
