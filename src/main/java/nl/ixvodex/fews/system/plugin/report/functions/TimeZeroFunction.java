/*
 * Formats the time zero of the first array in a named time series set with the date format named
 * by the second argument. The set's time series type decides where time zero comes from. External
 * forecasts use the array's forecast time, and simulated series from a non-dummy task run use a
 * task run's time zero. Any other case yields the no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeZeroFunction extends AbstractFunction {

	public TimeZeroFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "TIMEZERO";
	}

	public String parse(String[] args) throws Exception {
		String timeSeriesSetId = args[0];
		TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
		if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
		TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();

		// Long.MIN_VALUE is the not-found marker checked below. Types other than these two, or a
		// simulated series whose header task run is a dummy, leave it set.
		long time0 = Long.MIN_VALUE;
		if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
			time0 = timeSeriesArray.getForecastTime();
		} else if (timeSeriesType.isSimulated() && !header.getTaskRunDescriptor().isDummy()) {
			ModuleInstanceRunDescriptor modInstRunDescriptor = header.getModuleInstanceRunDescriptor();
			// The module instance run's own task run is preferred, and the header's task run is
			// used when that one is a dummy.
			if (!modInstRunDescriptor.getTaskRunDescriptor().isDummy()) {
				time0 = modInstRunDescriptor.getTaskRunDescriptor().getTime0();
			} else {
				time0 = header.getTaskRunDescriptor().getTime0();
			}
		}
		if (time0 == Long.MIN_VALUE) return template.getSettingsProvider().getNoDataAvailableText();
		String formatId = args[1];
		DateFormat dateFormat = template.getSettingsProvider().getDateFormat(formatId);
		return dateFormat.format(new Date(time0));
	}

	public int minArgCount() {
		return 2;
	}

	public int maxArgCount() {
		return 2;
	}

}
