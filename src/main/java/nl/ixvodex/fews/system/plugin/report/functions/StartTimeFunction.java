/*
 * Formats the start of the relative view period configured for a time series array's set, resolved
 * against the provider's time zero. The array is either the first in a named set or the provider's
 * current array. Only the header's time series set is consulted, so the array's values are never
 * read.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class StartTimeFunction extends AbstractFunction {

	public StartTimeFunction(Template template) {
		super(template);
	}

	public String getKey() {
		return "STARTTIME";
	}

	/**
	 * One argument is a date format id, applied to the current array. Two arguments are a set id
	 * and then a date format id; a set without arrays gives the no-data text.
	 */
	public String parse(String[] arguments) throws Exception {
		TemplateSettingsProvider templateSettingsProvider = template.getSettingsProvider();
		TimeSeriesArray timeSeriesArray;
		DateFormat dateFormat;

		if (arguments.length == 2) {
			final String timeSeriesSetId = arguments[0];
			TimeSeriesArrays timeSeriesArrays = templateSettingsProvider.getTimeSeriesArrays(timeSeriesSetId);
			if (timeSeriesArrays.isEmpty()) return templateSettingsProvider.getNoDataAvailableText();
			timeSeriesArray = timeSeriesArrays.get(0);
			final String dateFormatId = arguments[1];
			dateFormat = templateSettingsProvider.getDateFormat(dateFormatId);
		} else {
			assert (arguments.length == 1);
			timeSeriesArray = templateSettingsProvider.getTimeSeriesArray();
			final String dateFormatId = arguments[0];
			dateFormat = templateSettingsProvider.getDateFormat(dateFormatId);
		}

		// The header cast gives access to the time series set that owns the relative view period.
		FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		TimeSeriesSet timeSeriesSet = fewsTimeSeriesHeader.getTimeSeriesSet();
		long timeZero = templateSettingsProvider.getTime0();
		// The view period is relative, so it is anchored at time zero to obtain an absolute
		// period, and only its start is kept.
		long startTime = timeSeriesSet.getRelativeViewPeriod().getPeriod(timeZero).getStartTime();
		// DateFormat.format accepts a Number and treats it as milliseconds since the epoch, so the
		// boxed long needs no Date wrapper.
		return dateFormat.format(Long.valueOf(startTime));
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}
}
